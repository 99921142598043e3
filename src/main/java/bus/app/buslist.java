package bus.app;

/**
 * Class To store bus details
 */

public class buslist {

  /**
   * Constructor
   */

  public buslist() {
  }


  /**
   * Variables Of class
   */

  private String busno = "";
  private String destination = "";
  private String Scheduled = "";
  private String Realtime = "";

  /**
   * setter methods of bus attributes
   */

  public void setBusno(String busno) {
    this.busno = busno;
  }

  public void setdestination(String destination) {
    this.destination = destination;
  }

  public void setScheduled(String Scheduled) {
    this.Scheduled = Scheduled;
  }

  public void setRealtime(String Realtime) {
    this.Realtime = Realtime;
  }

  /**
   * getter methods of bus attributes
   */

  public String getBusno() {
    return busno;
  }

  public String getDestination() {
    return destination;
  }


  public String getRealtime() {
    return Realtime;
  }

  public String getScheduled() {
    return Scheduled;
  }

}
