/*
 * Runs callapi for stop 16010476 against the local service and waits until some log entry tagged
 * response holds both the forecast result element and the quoted name Stavne.
 */
package bus.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class callapitest {
  @Test
  public void logsTheForecastForTheStop() throws Exception {
    service.start();
    new callapi().execute(16010476);
    service.await(() -> ShadowLog.getLogsForTag("response").stream()
            .anyMatch(log -> log.msg.contains("getUserRealTimeForecastExByStopResult") && log.msg.contains("\"Stavne\"")));
  }
}
