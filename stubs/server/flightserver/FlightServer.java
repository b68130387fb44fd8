/*
 * Stand-in for the two servers the app talks to: the airport's flight API (.../api/v2.0/: flight
 * boards by date, the device's subscribed flights, subscribe/unsubscribe, one flight's details,
 * the device language) with the airline logo and ad images it links to, and the push
 * subscription server (POST /subscribe/). It serves the flights and ads of flights.json (a
 * class path resource) on 127.0.0.1 and computes every answer from the request.
 */
package flightserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class FlightServer {

    // The airport's own city: arrivals are the flights whose city_to is this, departures the rest.
    private static final String AIRPORT_CITY = "Baku";
    private static final Pattern IMAGE = Pattern.compile("GET /img/([\\w-]+)\\.png");
    private static final Pattern SUBSCRIBE = Pattern.compile("POST /api/v2\\.0/(un)?subscribe/(\\d+)");
    private static final Pattern ITEM = Pattern.compile("GET /api/v2\\.0/flightitem/(\\d+)");
    private static final Pattern LIST = Pattern.compile("GET /api/v2\\.0/(arrivals|departures)(-by-date/|-by-date/my|/my)");

    private static FlightServer shared;

    private final HttpServer server;
    private final JSONArray flights;
    private final JSONArray ads;
    private final Map<String, Set<Integer>> subscriptions = new HashMap<>();
    private final Map<String, String> languages = new HashMap<>();
    private final List<String> pushBodies = new ArrayList<>();
    private int failStatus;
    private boolean servesAds = true;

    /** Starts the server once per class loader and points the app's settings at it. */
    public static synchronized FlightServer shared() {
        if (shared == null) {
            try {
                shared = new FlightServer();
            } catch (Exception e) {
                throw new IllegalStateException("flight server did not start", e);
            }
            System.setProperty("airport.api", shared.apiUrl());
            System.setProperty("airport.push", shared.pushUrl());
        }
        return shared;
    }

    private FlightServer() throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(read(FlightServer.class.getResourceAsStream("/flights.json")), StandardCharsets.UTF_8));
        flights = data.getJSONArray("flights");
        ads = data.getJSONArray("ads");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v2.0/";
    }

    public String pushUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/subscribe/";
    }

    /** The flight ids this device token is subscribed to. */
    public synchronized Set<Integer> subscriptions(String deviceToken) {
        return new HashSet<>(subscribed(deviceToken));
    }

    /** The last Content-Language this device token sent to "language", or null. */
    public synchronized String language(String deviceToken) {
        return languages.get(deviceToken == null ? "" : deviceToken);
    }

    /** The raw JSON bodies posted to the push subscription URL, oldest first. */
    public synchronized List<String> pushBodies() {
        return new ArrayList<>(pushBodies);
    }

    /** Forgets every subscription, language and push body, and ends a failWith and a serveAds. */
    public synchronized void reset() {
        subscriptions.clear();
        languages.clear();
        pushBodies.clear();
        failStatus = 0;
        servesAds = true;
    }

    /**
     * For tests: the flight list endpoints answer this HTTP status (0 = answer normally, below 0 =
     * close the connection without an answer).
     */
    public synchronized void failWith(int status) {
        failStatus = status;
    }

    /** For tests: whether the flight lists carry their "ads" array (false: the key is left out). */
    public synchronized void serveAds(boolean serve) {
        servesAds = serve;
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        String token = header(exchange, "Device-Token", "");
        String host = header(exchange, "Host", "127.0.0.1:" + server.getAddress().getPort());
        byte[] requestBody = read(exchange.getRequestBody());
        int status = 200;
        byte[] body = "{}".getBytes(StandardCharsets.UTF_8);
        String type = "application/json; charset=utf-8";
        Matcher m;
        try {
            if ((m = IMAGE.matcher(route)).matches()) {
                body = png(m.group(1));
                type = "image/png";
            } else if (route.equals("POST /subscribe/")) {
                pushBodies.add(new String(requestBody, StandardCharsets.UTF_8));
            } else if (route.equals("GET /api/v2.0/language")) {
                languages.put(token, header(exchange, "Content-Language", ""));
            } else if ((m = SUBSCRIBE.matcher(route)).matches()) {
                int id = Integer.parseInt(m.group(2));
                if (flight(id) == null) {
                    status = 404;
                } else if (m.group(1) == null) {
                    subscribed(token).add(id);
                } else {
                    subscribed(token).remove(id);
                    status = 204;
                }
            } else if ((m = ITEM.matcher(route)).matches()) {
                JSONObject flight = flight(Integer.parseInt(m.group(1)));
                if (flight == null) {
                    status = 404;
                } else {
                    JSONObject item = served(flight, host, token).put("exit_num", flight.getInt("exit_num"));
                    body = new JSONObject().put("data", item).toString().getBytes(StandardCharsets.UTF_8);
                }
            } else if ((m = LIST.matcher(route)).matches()) {
                if (failStatus < 0) {
                    exchange.close();
                    return;
                } else if (failStatus != 0) {
                    status = failStatus;
                } else {
                    String query = exchange.getRequestURI().getQuery();
                    String text = query != null && query.startsWith("s=") ? query.substring(2) : "";
                    body = list(m.group(1).equals("arrivals"), m.group(2).endsWith("my"), text,
                            header(exchange, "Timezone", "UTC"), host, token).toString().getBytes(StandardCharsets.UTF_8);
                }
            } else {
                status = 404;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        if (status != 200) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
        }
        exchange.close();
    }

    /**
     * {"data":{"flights":{"yyyy-MM-dd":[flight...]},"ads":[ad...]}}: one key per day that has
     * flights, each flight's "day" (-1, 0, 1) counted from today in the given zone.
     */
    private JSONObject list(boolean arrivals, boolean mine, String text, String zone, String host, String token) throws JSONException {
        LocalDate today = LocalDate.now(TimeZone.getTimeZone(zone).toZoneId());
        String search = text.toLowerCase(Locale.ROOT);
        JSONObject days = new JSONObject();
        for (int i = 0; i < flights.length(); i++) {
            JSONObject flight = flights.getJSONObject(i);
            boolean arrival = flight.getString("city_to").equals(AIRPORT_CITY);
            String city = arrival ? flight.getString("city_from") : flight.getString("city_to");
            if (arrival != arrivals || (mine && !subscribed(token).contains(flight.getInt("id")))) {
                continue;
            }
            if (!search.isEmpty() && !(flight.getString("flight_number") + "\n" + city + "\n"
                    + flight.getString("airline_name")).toLowerCase(Locale.ROOT).contains(search)) {
                continue;
            }
            String date = today.plusDays(flight.getInt("day")).toString();
            if (!days.has(date)) {
                days.put(date, new JSONArray());
            }
            days.getJSONArray(date).put(served(flight, host, token));
        }
        JSONArray servedAds = new JSONArray();
        for (int i = 0; i < ads.length(); i++) {
            JSONObject ad = new JSONObject(ads.getJSONObject(i).toString());
            servedAds.put(ad.put("image", "http://" + host + "/img/" + ad.getString("image") + ".png"));
        }
        return new JSONObject().put("data", new JSONObject().put("flights", days).put("ads", servesAds ? servedAds : null));
    }

    /** A flight as the API serves it: the stored keys but day and exit_num, plus subscriber and logo. */
    private JSONObject served(JSONObject flight, String host, String token) throws JSONException {
        JSONObject served = new JSONObject(flight.toString());
        served.remove("day");
        served.remove("exit_num");
        served.put("subscriber", subscribed(token).contains(flight.getInt("id")));
        return served.put("logo", "http://" + host + "/img/" + flight.getString("airline_code") + ".png");
    }

    private JSONObject flight(int id) throws JSONException {
        for (int i = 0; i < flights.length(); i++) {
            if (flights.getJSONObject(i).getInt("id") == id) {
                return flights.getJSONObject(i);
            }
        }
        return null;
    }

    private Set<Integer> subscribed(String token) {
        String key = token == null ? "" : token;
        if (!subscriptions.containsKey(key)) {
            subscriptions.put(key, new HashSet<Integer>());
        }
        return subscriptions.get(key);
    }

    private static String header(HttpExchange exchange, String name, String otherwise) {
        String value = exchange.getRequestHeaders().getFirst(name);
        return value == null || value.isEmpty() ? otherwise : value;
    }

    /** A 64x64 PNG of one colour taken from the name, so each logo and ad looks different. */
    private static byte[] png(String name) throws IOException {
        int[] pixels = new int[64 * 64];
        Arrays.fill(pixels, name.hashCode() & 0xFFFFFF);
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 64, 64, pixels, 0, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
