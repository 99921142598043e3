package bus.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in service (stubs/busservice.java) once for the test run and points the app's address setting at it.
 */
class service {
  static void start() throws Exception {
    if (System.getProperty("bus.service") == null) System.setProperty("bus.service", run("stubs/stops.txt"));
  }

  /**
   * starts a stand-in that answers from the given data file, and gives its address
   */
  static String run(String data) throws Exception {
    Process stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/busservice.java", "0", data).start();
    Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
    String port = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
    return "http://127.0.0.1:" + port + "/infotransit/userservices.asmx";
  }

  /**
   * an address on this machine where nothing listens
   */
  static String nowhere() throws Exception {
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      return "http://127.0.0.1:" + socket.getLocalPort() + "/infotransit/userservices.asmx";
    }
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
