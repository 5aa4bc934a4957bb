// Stands in for the app's outside HTTP services, all on one local server: the IP-geolocation
// service (ip-api style "json"), the Dark Sky style weather service ("forecast/KEY/lat,lon") and
// the content server ("quotes", "news", "gallery" and the images under "uploads/"). It answers
// from the data files in stubs/data, read from the class path as /stubdata/...
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    private static final Gson JSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final int NEWS_PER_PAGE = 3;
    private static final int GALLERY_PER_PAGE = 4;

    /** "http://127.0.0.1:PORT/" */
    public final String baseUrl;

    private final HttpServer server;
    private final ExecutorService executor;
    private final List<Map<String, String>> ipRanges = table("ip_ranges.tsv");
    private final List<Map<String, String>> places = table("weather_places.tsv");
    private final List<Map<String, String>> quotes = table("quotes.tsv");
    private final List<Map<String, String>> news = table("news.tsv");
    private final List<Map<String, String>> gallery = table("gallery.tsv");

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(stub.baseUrl);
        new CountDownLatch(1).await();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.equals("json") || path.startsWith("json/")) {
                ipLookup(exchange, path);
            } else if (path.startsWith("forecast/")) {
                forecast(exchange, path);
            } else if (path.equals("quotes")) {
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("status", "true");
                answer.put("data", quotes);
                sendJson(exchange, 200, answer);
            } else if (path.equals("news")) {
                page(exchange, news, NEWS_PER_PAGE, "uploads/news/");
            } else if (path.equals("gallery")) {
                page(exchange, gallery, GALLERY_PER_PAGE, "uploads/gallery/");
            } else if (path.startsWith("uploads/") && !path.contains("..")) {
                sendFile(exchange, path);
            } else {
                sendJson(exchange, 404, message("No such service: /" + path));
            }
        } catch (RuntimeException e) {
            sendJson(exchange, 500, message(String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    // IP service: "json" looks up the caller's address, "json/ADDRESS" the given one.
    private void ipLookup(HttpExchange exchange, String path) throws IOException {
        String address = path.startsWith("json/") ? path.substring(5)
                : exchange.getRemoteAddress().getAddress().getHostAddress();
        long ip = ipv4(address);
        Map<String, Object> answer = new LinkedHashMap<>();
        for (Map<String, String> range : ipRanges) {
            if (ip >= 0 && ip >= ipv4(range.get("from")) && ip <= ipv4(range.get("to"))) {
                // The answer carries only status, country, countryCode, regionName, city, lat,
                // lon, timezone and query; ip-api also returns region, zip, isp, org and as by
                // default and honours a fields parameter, which this stub ignores.
                answer.put("status", "success");
                answer.put("country", range.get("country"));
                answer.put("countryCode", range.get("countryCode"));
                answer.put("regionName", range.get("regionName"));
                answer.put("city", range.get("city"));
                answer.put("lat", Double.parseDouble(range.get("lat")));
                answer.put("lon", Double.parseDouble(range.get("lon")));
                answer.put("timezone", range.get("timezone"));
                answer.put("query", address);
                sendJson(exchange, 200, answer);
                return;
            }
        }
        answer.put("status", "fail");
        answer.put("message", ip < 0 ? "invalid query" : "reserved range");
        answer.put("query", address);
        sendJson(exchange, 200, answer);
    }

    /** The address as a number, or -1 when it is no IPv4 address. */
    private static long ipv4(String address) {
        String[] parts = address.split("\\.");
        if (parts.length != 4) return -1;
        long value = 0;
        for (String part : parts) {
            try {
                int octet = Integer.parseInt(part);
                if (octet < 0 || octet > 255) return -1;
                value = value * 256 + octet;
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return value;
    }

    // Weather: "forecast/KEY/LAT,LON?units=si|us&lang=en|ar" answers for the nearest place.
    private void forecast(HttpExchange exchange, String path) throws IOException {
        String[] parts = path.split("/");
        String[] coordinates = parts.length == 3 ? parts[2].split(",") : new String[0];
        double lat, lon;
        try {
            lat = Double.parseDouble(coordinates[0]);
            lon = Double.parseDouble(coordinates[1]);
        } catch (RuntimeException e) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("code", 400);
            error.put("error", "The given location is invalid.");
            sendJson(exchange, 400, error);
            return;
        }
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        // Only "us" gives Fahrenheit here; a missing or other units value gives Celsius and the
        // flag "si", while Dark Sky defaults to us and also accepts auto, ca and uk2.
        boolean fahrenheit = "us".equals(query.get("units"));
        // Any lang other than "ar" gives the English summary here, whereas Dark Sky translates
        // into many languages.
        String summaryKey = "ar".equals(query.get("lang")) ? "summary_ar" : "summary_en";

        Map<String, String> nearest = null;
        double best = Double.MAX_VALUE;
        for (Map<String, String> place : places) {
            double d = distanceKm(lat, lon, Double.parseDouble(place.get("lat")), Double.parseDouble(place.get("lon")));
            if (d < best) {
                best = d;
                nearest = place;
            }
        }
        double celsius = Double.parseDouble(nearest.get("temperature"));
        double temperature = fahrenheit ? Math.round((celsius * 9 / 5 + 32) * 1000) / 1000.0 : celsius;

        // currently holds just time, summary, icon and temperature, and no hourly or daily blocks
        // follow; a Dark Sky forecast carries many more current fields and those blocks.
        Map<String, Object> currently = new LinkedHashMap<>();
        currently.put("time", System.currentTimeMillis() / 1000);
        currently.put("summary", nearest.get(summaryKey));
        currently.put("icon", nearest.get("icon"));
        currently.put("temperature", temperature);
        Map<String, Object> flags = new LinkedHashMap<>();
        flags.put("units", fahrenheit ? "us" : "si");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("latitude", lat);
        answer.put("longitude", lon);
        answer.put("timezone", nearest.get("timezone"));
        answer.put("currently", currently);
        answer.put("flags", flags);
        sendJson(exchange, 200, answer);
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // Content: "news" and "gallery" take the form field page=N (1 when missing).
    private void page(HttpExchange exchange, List<Map<String, String>> items, int perPage, String folder) throws IOException {
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        int page;
        try {
            page = Integer.parseInt(params.getOrDefault("page", "1").trim());
        } catch (NumberFormatException e) {
            page = 0;
        }
        int from = (page - 1) * perPage;
        if (page < 1 || from >= items.size()) {
            sendJson(exchange, 200, message("No data found"));
            return;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "true");
        answer.put("imgurl", baseUrl + folder);
        answer.put("data", items.subList(from, Math.min(from + perPage, items.size())));
        sendJson(exchange, 200, answer);
    }

    private void sendFile(HttpExchange exchange, String path) throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/stubdata/" + path);
        if (in == null) {
            sendJson(exchange, 404, message("No such file: /" + path));
            return;
        }
        byte[] bytes;
        try (InputStream stream = in) {
            bytes = stream.readAllBytes();
        }
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, Object> message(String text) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "false");
        answer.put("message", text);
        return answer;
    }

    private static void sendJson(HttpExchange exchange, int code, Object value) throws IOException {
        byte[] bytes = JSON.toJson(value).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return params;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** A tab-separated data file: the first line names the columns, every other line is a row. */
    private static List<Map<String, String>> table(String name) {
        List<Map<String, String>> rows = new ArrayList<>();
        InputStream in = StubServer.class.getResourceAsStream("/stubdata/" + name);
        if (in == null) throw new IllegalStateException("missing data file /stubdata/" + name);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String[] columns = reader.readLine().split("\t");
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty()) continue;
                String[] cells = line.split("\t", -1);
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < columns.length; i++) {
                    row.put(columns[i], i < cells.length ? cells[i] : "");
                }
                rows.add(row);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return rows;
    }
}
