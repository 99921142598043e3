/*
 * Tests the departures screen displaylist against the local service. open builds the activity from
 * a stop id and name, then drives the main looper until the list gets an adapter, which marks the
 * end of the background request. The tests check the rows of a known stop, the empty list for an
 * unknown stop or a failed request, and what the back and refresh images do. setup runs
 * service.start before each test so the address property is set.
 */
package bus.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class displaylisttest {
  @Before
  public void setup() throws Exception {
    service.start();
  }

  displaylist open(String id) throws Exception {
    Intent in = new Intent(RuntimeEnvironment.getApplication(), displaylist.class).putExtra("id", id).putExtra("name", "Kongens gate");
    displaylist activity = Robolectric.buildActivity(displaylist.class, in).setup().get();
    ListView lv = (ListView) activity.findViewById(R.id.list);
    // await gives up after 500 rounds of at least 20 ms each, so the test fails if the adapter
    // never appears.
    service.await(() -> lv.getAdapter() != null);
    return activity;
  }

  String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  @Test
  public void listsTheStopsBuses() throws Exception {
    ListView lv = (ListView) open("16012310").findViewById(R.id.list);
    ListAdapter adapter = lv.getAdapter();
    assertEquals(20, adapter.getCount());
    for (int i = 0; i < adapter.getCount(); i++) {
      View row = adapter.getView(i, null, lv);
      assertEquals("5", text(row, R.id.textView1));
      assertEquals("Dragvoll", text(row, R.id.textView2));
      // The scheduled time must be one of four fixed half-hours, while the real time is only
      // checked for its two-digit hh:mm form.
      assertTrue(text(row, R.id.textView3).matches("ScheduledTime:(04|10|16|22):30"));
      assertTrue(text(row, R.id.textView4).matches("RealTime:\\d\\d:\\d\\d"));
    }
  }

  @Test
  public void unknownStopGivesEmptyList() throws Exception {
    ListView lv = (ListView) open("16019999").findViewById(R.id.list);
    assertEquals(0, lv.getAdapter().getCount());
  }

  @Test
  public void failedRequestShowsNoOtherStopsBuses() throws Exception {
    // A working stop is opened first, so one request has already succeeded when the address is
    // switched; the next screen must then be empty rather than showing that earlier stop's buses.
    open("16012310");
    String address = System.getProperty("bus.service");
    // nowhere closes its socket before returning, so nothing listens on that port and the
    // connection is refused.
    System.setProperty("bus.service", service.nowhere());
    try {
      ListView lv = (ListView) open("16010050").findViewById(R.id.list);
      assertEquals(0, lv.getAdapter().getCount());
    } finally {
      // The property is process-wide, so it is restored even when the assertion fails; otherwise
      // later tests in the same JVM would lose the service.
      System.setProperty("bus.service", address);
    }
  }

  @Test
  public void backClosesTheScreen() throws Exception {
    displaylist activity = open("16012310");
    activity.findViewById(R.id.imageView2).performClick();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void refreshAsksAgainForTheSameStop() throws Exception {
    displaylist activity = open("16012310");
    // bid is static and so outlives the activity; clearing it means the new screen cannot reuse
    // what the old one left there.
    displaylist.bid = null;
    activity.findViewById(R.id.imageView3).performClick();
    assertTrue(activity.isFinishing());
    // Refresh finishes this screen and starts a new one; that intent must carry the same id, and a
    // screen built from it must load the same 20 departures.
    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals("16012310", next.getStringExtra("id"));
    ListView lv = (ListView) Robolectric.buildActivity(displaylist.class, next).setup().get().findViewById(R.id.list);
    service.await(() -> lv.getAdapter() != null);
    assertEquals(20, lv.getAdapter().getCount());
  }
}
