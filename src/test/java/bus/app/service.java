package bus.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in service (stubs/busservice.java) once for the test run and points the app's address setting at it.
 */
class service {
  static void start() throws Exception {
    if (System.getProperty("bus.service") != null) return;
    Process stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/busservice.java", "0").start();
    Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
    String port = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
    System.setProperty("bus.service", "http://127.0.0.1:" + port + "/infotransit/userservices.asmx");
  }

  /**
   * runs the main looper until done holds, while the app's AsyncTask works on its own thread
   */
  static void await(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    assertTrue(done.getAsBoolean());
  }
}
