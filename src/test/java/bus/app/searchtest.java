/*
 * Tests that search narrows its names as the user types and, when a suggestion is committed,
 * starts displaylist with that stop's code and short name. Both stops are stored through dbhelper
 * and also passed as names and codes, because the intent carries no short name, so it must come
 * from the stored row.
 */
package bus.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class searchtest {
  @Test
  public void pickingANameOpensItsDepartures() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    dbhelper dbh = new dbhelper(context);
    dbh.addstand("Kongens gate", "Kongens gate from Midtbyen", "16010050");
    dbh.addstand("Kongens gate", "Kongens gate to Midtbyen", "16011050");
    Intent in = new Intent(context, search.class)
            .putExtra("names", new String[]{"Kongens gate from Midtbyen", "Kongens gate to Midtbyen"})
            .putExtra("codes", new String[]{"16010050", "16011050"});
    search activity = Robolectric.buildActivity(search.class, in).setup().get();
    AutoCompleteTextView actv = (AutoCompleteTextView) activity.findViewById(R.id.autoCompleteTextView1);
    actv.setText("Kongens gate t");
    // Filtering runs off the main thread, so await idles the looper until only Kongens gate to
    // Midtbyen matches.
    service.await(() -> actv.getAdapter().getCount() == 1);
    actv.showDropDown();
    // Committing completion 0 picks the single remaining suggestion, as a tap on the drop-down
    // would.
    actv.onCommitCompletion(new CompletionInfo(0, 0, null));
    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(displaylist.class.getName(), next.getComponent().getClassName());
    assertEquals("16011050", next.getStringExtra("id"));
    assertEquals("Kongens gate", next.getStringExtra("name"));
  }
}
