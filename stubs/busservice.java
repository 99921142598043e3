// Stand-in for the bus company's SOAP web service (infotransit/userservices.asmx), which can't be
// reached here. It answers GetBusStopsList and getUserRealTimeForecastExByStop from the stops and
// timetables in stubs/stops.txt, on a loopback port.
// Start: java stubs/busservice.java <port> [data file]; it prints the port it listens on (0: a free one).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class busservice {
  static Map<String, String> names = new LinkedHashMap<>();
  static Map<String, List<String[]>> timetables = new HashMap<>();
  static DateTimeFormatter format = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");

  public static void main(String[] args) throws IOException {
    String code = null;
    for (String line : Files.readAllLines(Paths.get(args.length > 1 ? args[1] : "stubs/stops.txt"))) {
      if (line.isBlank() || line.startsWith("#")) continue;
      String[] fields = line.trim().split("\\|");
      if (Character.isWhitespace(line.charAt(0))) {
        timetables.get(code).add(fields);
      } else {
        code = fields[0];
        names.put(code, fields[1]);
        timetables.put(code, new ArrayList<>());
      }
    }
    InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0]));
    HttpServer server = HttpServer.create(address, 0);
    server.createContext("/", busservice::answer);
    server.start();
    System.out.println(server.getAddress().getPort());
  }

  static void answer(HttpExchange exchange) throws IOException {
    String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction"));
    action = action.substring(action.lastIndexOf('/') + 1).replace("\"", "");
    String result;
    if (action.equals("GetBusStopsList")) {
      result = stops();
    } else if (action.equals("getUserRealTimeForecastExByStop")) {
      result = forecast(value(request, "busStopId"), Integer.parseInt(value(request, "nForecast")),
              Integer.parseInt(value(request, "nHours")));
    } else {
      exchange.sendResponseHeaders(500, -1);
      exchange.close();
      return;
    }
    byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
            + "<" + action + "Response xmlns=\"http://miz.it/infotransit\"><" + action + "Result>" + result
            + "</" + action + "Result></" + action + "Response></soap:Body></soap:Envelope>")
            .getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
    exchange.sendResponseHeaders(200, body.length);
    exchange.getResponseBody().write(body);
    exchange.close();
  }

  static String value(String request, String name) {
    Matcher m = Pattern.compile("<" + name + ">\\s*(.*?)\\s*</" + name + ">").matcher(request);
    return m.find() ? m.group(1) : "";
  }

  static String stops() {
    List<String> list = new ArrayList<>();
    names.forEach((code, name) -> list.add("{\"codAzNodo\":\"" + code + "\",\"descrizione\":\"" + name + "\"}"));
    return "{\"Fermate\":[" + String.join(",", list) + "],\"total\":" + list.size() + "}";
  }

  // the stop's departures whose real time lies from now to hours ahead, soonest first, at most count
  static String forecast(String stop, int count, int hours) {
    LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
    LocalDateTime end = now.plusHours(hours);
    List<Map.Entry<LocalDateTime, String>> departures = new ArrayList<>();
    for (LocalDate day = now.toLocalDate().minusDays(1); !day.isAfter(end.toLocalDate()); day = day.plusDays(1)) {
      for (String[] row : timetables.getOrDefault(stop, List.of())) {
        LocalDateTime scheduled = day.atTime(LocalTime.parse(row[2]));
        LocalDateTime real = scheduled.plusMinutes(Long.parseLong(row[3]));
        if (!real.isBefore(now) && !real.isAfter(end)) {
          departures.add(Map.entry(real, "{\"codAzLinea\":\"" + row[0] + "\",\"capDest\":\"" + row[1]
                  + "\",\"orario\":\"" + format.format(real) + "\",\"orarioSched\":\"" + format.format(scheduled) + "\"}"));
        }
      }
    }
    departures.sort(Map.Entry.comparingByKey());
    List<String> list = new ArrayList<>();
    for (Map.Entry<LocalDateTime, String> departure : departures.subList(0, Math.min(count, departures.size()))) {
      list.add(departure.getValue());
    }
    return "{\"Orari\":[" + String.join(",", list) + "]}";
  }
}
