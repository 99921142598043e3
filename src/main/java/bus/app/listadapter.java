/*
 * Feeds the departures list view from displaylist's static arrays. The constructor copies them
 * once into buslist objects, so later changes to the arrays only show in a new adapter; getView
 * fills four text views per row from that copy.
 */
package bus.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class listadapter extends BaseAdapter {

  List<buslist> AtBList;

  public listadapter() {

    // getCount, getItem and getView read only this list.
    AtBList = getDataForListView();


  }

  @Override
  public int getCount() {

    return AtBList.size();
  }

  @Override
  public buslist getItem(int i) {

    return AtBList.get(i);
  }

  @Override
  public long getItemId(int i) {

    return i;
  }


  @Override
  public View getView(int position, View convertView, ViewGroup viewGroup) {

    // A new row is inflated only when the list view offers no recycled one; a reused row just gets
    // its four texts overwritten.
    if (convertView == null) {
      // Needs displaylist.con, so a displaylist must have been created first.
      LayoutInflater inflater = (LayoutInflater) displaylist.con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(R.layout.listitem, viewGroup, false);
    }
    TextView busId = (TextView) convertView.findViewById(R.id.textView1);
    TextView busStopName = (TextView) convertView.findViewById(R.id.textView2);
    TextView scheduledtime = (TextView) convertView.findViewById(R.id.textView3);
    TextView realtime = (TextView) convertView.findViewById(R.id.textView4);

    buslist obj = AtBList.get(position);

    busId.setText(obj.getBusno());
    busStopName.setText(obj.getDestination());
    scheduledtime.setText(obj.getScheduled());
    realtime.setText(obj.getRealtime());


    return convertView;
  }

  public buslist getPosition(int position) {
    return AtBList.get(position);
  }

  public List<buslist> getDataForListView() {

    List<buslist> AtBsList = new ArrayList<buslist>();
    // no data when the forecast request failed
    if (displaylist.bid == null) {
      return AtBsList;
    }
    // des, schedtime and rtime must each be at least as long as bid; times get fixed prefixes,
    // such as ScheduledTime:12:30.
    for (int i = 0; i < displaylist.bid.length; i++) {
      buslist obj = new buslist();
      obj.setBusno(displaylist.bid[i]);
      obj.setdestination(displaylist.des[i]);
      obj.setScheduled("ScheduledTime:" + displaylist.schedtime[i]);
      obj.setRealtime("RealTime:" + displaylist.rtime[i]);
      AtBsList.add(obj);
    }

    return AtBsList;
  }


}
