/*
 * Lets the user pick a bus stop by its full name and opens displaylist for it. Suggestions come
 * from the names array in the launching intent; on a pick, the text is looked up through dbhelper
 * for the stop id and short name, which are sent on as extras.
 */
package bus.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

public class search extends Activity implements AdapterView.OnItemClickListener {
  AutoCompleteTextView actv;
  dbhelper dbh;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.search);
    dbh = new dbhelper(this);
    actv = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
    String nm[] = getIntent().getStringArrayExtra("names");
    // A missing names extra makes this loop throw.
    for (String temp : nm) {
      Log.e("ar", temp);
    }


    actv.setHint("Search for Bus Stop Name");
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, nm);
    actv.setAdapter(adapter);
    actv.setOnItemClickListener(this);
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onResume() {
    // Returning from the departures screen shows an empty search box.
    actv.setText("");
    super.onResume();
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    // Both lookups match this text exactly against stored full names.
    String fullname = actv.getText().toString();
    String busstandid = dbh.getbusstandid(fullname);
    String busstandname = dbh.getrealname(fullname);

    Intent in = new Intent(search.this, displaylist.class);

    in.putExtra("name", busstandname);
    in.putExtra("id", busstandid);
    startActivity(in);
  }
}
