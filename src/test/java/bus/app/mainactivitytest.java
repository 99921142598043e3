/*
 * Tests MainActivity's start-up under Robolectric. The shadow of the connectivity manager decides
 * whether a network is active, and the tests watch which activity gets started, the alert text
 * view and the stops stored through dbhelper. With a network and an empty table the activity
 * downloads the stop list, stores it and opens search with names and codes; with stops already
 * stored it opens search from the table once the 3 s splash ends. Without a network, or after a
 * failed download, it shows a message and starts nothing, and connectivity broadcasts either
 * restart it or show the alert.
 */
package bus.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class mainactivitytest {
  Application app;
  /**
   * Shared with online, which swaps the active network info on this manager's shadow before the
   * activity is built.
   */
  ConnectivityManager cm;

  @Before
  public void setup() throws Exception {
    service.start();
    app = RuntimeEnvironment.getApplication();
    cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
  }

  void online(boolean connected) {
    // A connected Wi-Fi info makes the network look available; null means there is no active
    // network at all.
    shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
  }

  void assertOffline(TextView tv) {
    assertEquals("No Internet Connection", tv.getText().toString());
    // The cast fails the test if the background is any drawable other than a plain colour.
    assertEquals(Color.YELLOW, ((ColorDrawable) tv.getBackground()).getColor());
  }

  @Test
  public void noNetworkShowsAlertAndAsksNothing() {
    online(false);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertOffline((TextView) activity.findViewById(R.id.alert_msg));
    // Five seconds covers the 3 s splash, so this proves no activity is started later either.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void firstStartStoresStopsAndOpensSearch() throws Exception {
    online(true);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // peek leaves the intent in place, so the next line can still take it with get.
    service.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
    Intent in = shadowOf(activity).getNextStartedActivity();
    assertEquals(search.class.getName(), in.getComponent().getClassName());
    // names and codes are parallel arrays: entry 1 of each, Kongens gate to Midtbyen and 16011050,
    // describe the same stop.
    String[] names = {"Kongens gate from Midtbyen", "Kongens gate to Midtbyen", "Studentbyen ...", "Sykehuset from Midtbyen"};
    assertArrayEquals(names, in.getStringArrayExtra("names"));
    assertArrayEquals(new String[]{"16010050", "16011050", "16012310", "16010476"}, in.getStringArrayExtra("codes"));
    // Each stored row reads as short name, full name, code; row 1 must match entry 1 of the arrays
    // above.
    Cursor cr = new dbhelper(app).getdata();
    assertEquals(4, cr.getCount());
    cr.moveToPosition(1);
    assertEquals("Kongens gate", cr.getString(0));
    assertEquals("Kongens gate to Midtbyen", cr.getString(1));
    assertEquals("16011050", cr.getString(2));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void laterStartOpensSearchFromTableAfterSplash() {
    online(true);
    // With one stored stop the intent must carry only this row and none of the service's stops.
    new dbhelper(app).addstand("Torget", "Torget ...", "16012999");
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // 2900 ms and then 100 ms more bracket the splash: nothing is started before 3 s, and search
    // is started by 3 s.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
    assertNull(shadowOf(activity).peekNextStartedActivity());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    Intent in = shadowOf(activity).getNextStartedActivity();
    assertEquals(search.class.getName(), in.getComponent().getClassName());
    assertArrayEquals(new String[]{"Torget ..."}, in.getStringArrayExtra("names"));
    assertArrayEquals(new String[]{"16012999"}, in.getStringArrayExtra("codes"));
  }

  @Test
  public void failedFirstDownloadKeepsNoStopsAndSaysSo() throws Exception {
    online(true);
    String address = System.getProperty("bus.service");
    // A service answering from another data file, under which the first download must fail.
    System.setProperty("bus.service", service.run("src/test/resources/shortid.txt"));
    try {
      MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      TextView tv = (TextView) activity.findViewById(R.id.alert_msg);
      // Waits for either outcome, so a wrong result fails on the assertions below rather than by
      // timeout.
      service.await(() -> shadowOf(activity).peekNextStartedActivity() != null || tv.length() > 0);
      assertNull(shadowOf(activity).getNextStartedActivity());
      assertEquals("Could not get the bus stops", tv.getText().toString());
      // The failed download must leave the table empty rather than partly filled.
      assertEquals(0, new dbhelper(app).getdata().getCount());
    } finally {
      System.setProperty("bus.service", address);
    }
  }

  @Test
  public void connectionBackRestartsMainActivity() {
    online(false);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    online(true);
    // The broadcast is delivered on the main looper, so idle() runs the receiver before the
    // checks.
    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    shadowOf(Looper.getMainLooper()).idle();
    // Coming back online must start a fresh MainActivity and finish this one.
    Intent in = shadowOf(app).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), in.getComponent().getClassName());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void connectionLostShowsAlert() {
    online(true);
    new dbhelper(app).addstand("Torget", "Torget ...", "16012999");
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    online(false);
    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    shadowOf(Looper.getMainLooper()).idle();
    // Losing the network after start-up must switch the alert to the same offline text and colour.
    assertOffline((TextView) activity.findViewById(R.id.alert_msg));
  }

  @Test
  public void menuShowsSettingsAndHandlesIt() {
    online(false);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    Menu menu = new RoboMenu(activity);
    assertTrue(activity.onCreateOptionsMenu(menu));
    assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
    // clickMenuItem passes the item to the activity's selection handler and returns its result, so
    // true means Settings was handled.
    assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
  }
}
