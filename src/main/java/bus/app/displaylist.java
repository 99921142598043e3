/*
 * Shows the upcoming departures for one bus stop. onCreate takes the stop id from the launching
 * intent and starts a background SOAP request. The task cuts the JSON array of departures out of
 * the response text and fills four static parallel arrays, then on the main thread builds a
 * listadapter, which copies those arrays into list rows. One image view closes the screen and the
 * other relaunches it to fetch again.
 */
package bus.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class displaylist extends Activity {
  /**
   * Static so that listadapter can get a layout inflater; it holds the most recently created
   * displaylist.
   */
  public static Context con;
  ImageView iv1, iv2;
  callapi cap;
  String id;
  /**
   * bid, des, schedtime and rtime are parallel, index i of each describing one departure; bid is
   * null after a failed fetch.
   */
  public static String bid[];
  public static String des[];
  public static String schedtime[];
  public static String rtime[];


  public ArrayList<buslist> CustomListViewValuesArr = new ArrayList<buslist>();


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    con = this;
    // The id extra must be a decimal integer string, or parseInt throws before the layout is set.
    id = getIntent().getStringExtra("id");
    cap = new callapi();
    // onPostExecute runs on the main thread, so it cannot reach lv until this onCreate has
    // returned and lv is assigned.
    cap.execute(Integer.parseInt(id));
    setContentView(R.layout.displaylist);
    lv = (ListView) findViewById(R.id.list);
    iv1 = (ImageView) findViewById(R.id.imageView2);
    iv2 = (ImageView) findViewById(R.id.imageView3);

    iv1.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Log.v("ImageButton", "Clicked!");
        finish();
      }
    });

    iv2.setOnClickListener(new View.OnClickListener() {
      public void onClick(View arg0) {
        // Restarting with the same intent reruns onCreate with the same id, which fetches the
        // departures again.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
      }
    });

    super.onCreate(savedInstanceState);
  }

  listadapter adapter;
  ListView lv;

  class callapi extends AsyncTask<Integer, String, Boolean> {
    @Override
    protected void onPreExecute() {
      super.onPreExecute();

    }

    @Override
    protected Boolean doInBackground(Integer... params) {
      publishProgress("Thread started");
      String envelope = String.format("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
              "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n" +
              "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
              "<soap:Body><getUserRealTimeForecastExByStop xmlns=\"http://miz.it/infotransit\"><auth><user>YOUR_API_USER</user><password>YOUR_API_PASSWORD</password></auth><handShakeUser><userIdentifier>string</userIdentifier><token>string</token><response>Success</response></handShakeUser><busStopId>" +
              params[0] +
              "</busStopId><nForecast>20</nForecast><nHours>500</nHours></getUserRealTimeForecastExByStop></soap:Body></soap:Envelope>");
      HttpPost httpPost = new HttpPost(System.getProperty("bus.service", "https://st.atb.no/infotransit/userservices.asmx"));

      try {
        StringEntity stringEntity = new StringEntity(envelope, "UTF-8");
        httpPost.setHeader("Host", "10.0.2.52");
        httpPost.setHeader("Content-Type", "text/xml;charset=UTF-8");
        httpPost.setHeader("SOAPAction", "http://miz.it/infotransit/getUserRealTimeForecastExByStop");
        httpPost.setEntity(stringEntity);
        HttpClient httpClient = new DefaultHttpClient();
        publishProgress("before request execute");
        HttpResponse response = httpClient.execute(httpPost);
        publishProgress("After request execute");
        String response_string = EntityUtils.toString(response.getEntity());
        publishProgress(response_string);

        // The array is the text after the first Orari": marker, up to the first /getUser marker,
        // minus its last two characters; if either marker is missing, splitar[1] throws and the
        // catch clears bid.
        String[] splitar = response_string.split("Orari\":");
        splitar = splitar[1].split("/getUser");
        splitar[0] = splitar[0].substring(0, splitar[0].length() - 2);
        publishProgress("result ok" + " " + splitar[0]);

        JSONArray jar = new JSONArray(splitar[0]);
        bid = new String[jar.length()];
        des = new String[jar.length()];
        rtime = new String[jar.length()];
        schedtime = new String[jar.length()];
        for (int i = 0; i < jar.length(); i++) {
          JSONObject obj = jar.getJSONObject(i);
          bid[i] = obj.getString("codAzLinea");
          des[i] = obj.getString("capDest");
          String shed = obj.getString("orario");
          // Only the second space-separated token is kept, so "d 12:30" gives "12:30"; a value
          // with no space throws and bid is cleared.
          String[] tm = shed.split(" ");
          rtime[i] = tm[1];
          String sched = obj.getString("orarioSched");
          String[] st = sched.split(" ");
          schedtime[i] = st[1];

        }
        for (int k = 0; k < bid.length; k++)
          Log.e("info", bid[k] + " " + des[k] + " " + rtime[k] + " " + schedtime[k]);
        Log.d("request", splitar[0]);
        publishProgress("result ok ");


      } catch (Exception e) {
        //no data for this stop, not the last stop's
        bid = null;
        publishProgress(e.toString());
      }

      return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
      Log.e("response", values[0]);
      super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
      // listadapter copies the static arrays when constructed, so it must be built after
      // doInBackground has filled or cleared them.
      adapter = new listadapter();
      lv.setAdapter(adapter);

      super.onPostExecute(aBoolean);
    }
  }

}
