package bus.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity {
  ProgressBar pd;


  static TextView tv;
  dbhelper dbh;

  Cursor cr1;

  Handler h;
  String busstandnames[];
  String busstandfullnames[];
  String busstandcodes[];
  String text;


  static boolean isConnected = false;
  int total = 0;
  static Activity mActivity = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    mActivity = this;
    getConnectivityStatus(MainActivity.this);
    dbh = new dbhelper(this);
    h = new Handler();

    tv = (TextView) findViewById(R.id.alert_msg);
    pd = (ProgressBar) findViewById(R.id.progressBar1);
    pd.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
    pd.setVisibility(View.GONE);
    cr1 = dbh.getdata();
    //check internet
    if (isConnected) {

      //check bus stands in database if exist use it otherwise get it from server
      if (cr1.moveToFirst()) {
        tv.setVisibility(View.INVISIBLE);
        int pos = 0;
        busstandcodes = new String[cr1.getCount()];
        busstandnames = new String[cr1.getCount()];
        busstandfullnames = new String[cr1.getCount()];
        do {
          busstandnames[pos] = cr1.getString(0);
          busstandfullnames[pos] = cr1.getString(1);
          busstandcodes[pos] = cr1.getString(2);
          pos++;
        } while (cr1.moveToNext());
        //use delay handler to hold splash screen.
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {

            //Passing data to search activity using intent extras

            Intent in = new Intent(MainActivity.this, search.class);
            in.putExtra("names", busstandfullnames);
            in.putExtra("codes", busstandcodes);
            startActivity(in);
            finish();
          }
        }, 3000);
      } else {
        callapi ca = new callapi();
        ca.execute("");
      }
    } else {
      tv.setText("No Internet Connection");
      tv.setBackgroundColor(Color.YELLOW);
    }
    cr1.close();

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_main, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle action bar item clicks here. The action bar will
    // automatically handle clicks on the Home/Up button, so long
    // as you specify a parent activity in AndroidManifest.xml.
    int id = item.getItemId();
    if (id == R.id.action_settings) {
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * method to check connection and set boolean valua of connection
   *
   */
  public static void getConnectivityStatus(Context context) {
    ConnectivityManager cm =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    isConnected = activeNetwork != null &&
            activeNetwork.isConnectedOrConnecting();
  }

  /**
   * Network change receiver to do change in app if connection is get changed.
   *
   */

  public static class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
      getConnectivityStatus(context);
      // restart activity when network changed
      if (isConnected) {
        Intent in = new Intent(context, MainActivity.class);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(in);
        mActivity.finish();
      } else {
        tv.setText("No Internet Connection");
        tv.setBackgroundColor(Color.YELLOW);
      }
    }
  }

  /**
   * CallApi class to call API and store data in database.
   *
   */

  class callapi extends AsyncTask<String, Integer, String> {
    @Override
    protected void onPreExecute() {
      pd.setVisibility(View.VISIBLE);
      pd.setMax(100);
      super.onPreExecute();

    }

    @Override
    protected String doInBackground(String... params) {

      String envelope = String.format("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
              "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n" +
              "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
              "<soap:Body><GetBusStopsList xmlns=\"http://miz.it/infotransit\">" +
              "<auth><user>YOUR_API_USER</user><password>YOUR_API_PASSWORD</password></auth>" +
              "</GetBusStopsList>" +
              "</soap:Body></soap:Envelope>");

      HttpPost httpPost = new HttpPost(System.getProperty("bus.service", "https://st.atb.no/infotransit/userservices.asmx"));

      try {
        StringEntity stringEntity = new StringEntity(envelope, "UTF-8");
        httpPost.setHeader("Host", "10.0.2.52");
        httpPost.setHeader("Content-Type", "text/xml;charset=UTF-8");
        httpPost.setHeader("SOAPAction", "http://miz.it/infotransit/GetBusStopsList");
        httpPost.setEntity(stringEntity);
        HttpClient httpClient = new DefaultHttpClient();
        //it will give some progress at initial stage
        publishProgress(10);
        HttpResponse response = httpClient.execute(httpPost);
        String response_string = EntityUtils.toString(response.getEntity());
        //update progress
        publishProgress(40);
        if (!response_string.equals("")) {
          //log response string

          Log.e("#$#$#$#$#", response_string);
          String[] splitar = response_string.split("Fermate");
          splitar[1] = splitar[1].substring(2, splitar[1].length());
          splitar = splitar[1].split(",\"total\":");
          publishProgress(50);


          JSONArray jar = new JSONArray(splitar[0]);
          busstandcodes = new String[jar.length()];
          busstandnames = new String[jar.length()];
          busstandfullnames = new String[jar.length()];

          publishProgress(70);
          for (int i = 0; i < jar.length(); i++) {

            //getting bus stand name and id

            JSONObject obj = jar.getJSONObject(i);
            String standname = obj.getString("descrizione");
            String standid = obj.getString("codAzNodo");

            Log.e("id", "" + standid.subSequence(3, 5));

            //setting full name according to id
            int num = Integer.parseInt(standid.subSequence(3, 5).toString());

            String standfullname;

            if (num == 10)
              standfullname = standname + " from Midtbyen";
            else if (num == 11)
              standfullname = standname + " to Midtbyen";
            else
              standfullname = standname + " ...";

            //adding bus stand name to database
            dbh.addstand(standname, standfullname, standid);

            //adding bus stand name to arrays
            busstandnames[i] = standname;
            busstandfullnames[i] = standfullname;
            busstandcodes[i] = standid;
          }
          //update progress
          publishProgress(100);
        }
      } catch (Exception e) {
        //drop what is stored of the list, so that the next start asks the server again
        dbh.getWritableDatabase().delete("standlist", null, null);
        busstandcodes = null;
      }
      return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
      pd.setProgress(values[0]);
      super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(String s) {
      //no bus stands from server: say so instead of opening search
      if (busstandcodes == null) {
        pd.setVisibility(View.GONE);
        tv.setText("Could not get the bus stops");
        tv.setBackgroundColor(Color.YELLOW);
        return;
      }
      Intent in = new Intent(MainActivity.this, search.class);
      in.putExtra("names", busstandfullnames);
      in.putExtra("codes", busstandcodes);
      startActivity(in);
      finish();
    }
  }

}
