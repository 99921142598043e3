/*
 * Sends a SOAP forecast request for one bus stop off the main thread and only logs what happens.
 * Each stage's message and the raw response body go from doInBackground through publishProgress to
 * onProgressUpdate, which writes them to the error log under the tag response. The stop id is the
 * first execute argument and is placed straight into the busStopId element, asking for 20
 * forecasts within 24 hours. Nothing is parsed or stored.
 */
package bus.app;

import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class callapi extends AsyncTask<Integer, String, Boolean> {
  @Override
  protected void onPreExecute() {
    super.onPreExecute();

  }

  @Override
  protected Boolean doInBackground(Integer... params) {
    publishProgress("Thread started");
    // params[0] is joined into the XML as text, so execute needs at least one argument; with none,
    // this line throws outside the try block.
    String envelope = String.format("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
            "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n" +
            "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
            "<soap:Body><getUserRealTimeForecastExByStop xmlns=\"http://miz.it/infotransit\"><auth><user>YOUR_API_USER</user><password>YOUR_API_PASSWORD</password></auth><handShakeUser><userIdentifier>string</userIdentifier><token>string</token><response>Success</response></handShakeUser><busStopId>" +
            params[0] +
            "</busStopId><nForecast>20</nForecast><nHours>24</nHours></getUserRealTimeForecastExByStop></soap:Body></soap:Envelope>");
    // The endpoint is the bus.service system property, or the built-in address when that property
    // is unset.
    HttpPost httpPost = new HttpPost(System.getProperty("bus.service", "https://st.atb.no/infotransit/userservices.asmx"));

    try {
      StringEntity stringEntity = new StringEntity(envelope, "UTF-8");
      httpPost.setHeader("Host", "10.0.2.52");
      httpPost.setHeader("Content-Type", "text/xml;charset=UTF-8");
      // SOAPAction names the same operation as the body element, as SOAP 1.1 over HTTP expects.
      httpPost.setHeader("SOAPAction", "http://miz.it/infotransit/getUserRealTimeForecastExByStop");
      httpPost.setEntity(stringEntity);
      HttpClient httpClient = new DefaultHttpClient();
      publishProgress("before request execute");
      HttpResponse response = httpClient.execute(httpPost);
      publishProgress("After request execute");
      String response_string = EntityUtils.toString(response.getEntity());
      publishProgress(response_string);

    } catch (Exception e) {
      // Any failure, from building the entity to reading the body, ends only as a log line.
      publishProgress(e.toString());
    }

    // Always null, so onPostExecute receives a null Boolean.
    return null;
  }

  @Override
  protected void onProgressUpdate(String... values) {
    Log.e("response", values[0]);
    super.onProgressUpdate(values);
  }

  @Override
  protected void onPostExecute(Boolean aBoolean) {


    super.onPostExecute(aBoolean);
  }
}
