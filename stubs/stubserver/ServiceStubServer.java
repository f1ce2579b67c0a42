// Stand-in for the app's remote HTTP services (order intake, station list, charger dump and
// address geocoding), served from 127.0.0.1 with made-up data in the JSON files beside this class.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paths served:
 * POST /services/order.php, GET /services/stations.php,
 * GET /api/server/datadump.php?countrycode=XXX, GET /maps/api/geocode/json?address=...;
 * anything else answers 404.
 */
public final class ServiceStubServer {

    /** Keys FenritorOrder.sendFenritorOrder always puts in an order. */
    static final String[] REQUIRED_ORDER_FIELDS = {
            "Animal", "AssistanceTitle", "ProblemSuperType", "DrivingDirection", "ClientId",
            "CustomerId", "Name", "PhoneNumber", "NumberOfPersons", "TrailerType", "Position",
            "XCoordinate", "YCoordinate"};

    private final HttpServer server;
    private final List<JSONObject> orders = new ArrayList<JSONObject>();

    private ServiceStubServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on 127.0.0.1 at the given port; 0 picks a free port. */
    public static ServiceStubServer start(int port) {
        HttpServer http;
        try {
            InetSocketAddress address = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port);
            http = HttpServer.create(address, 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        final ServiceStubServer stub = new ServiceStubServer(http);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                stub.handle(exchange);
            }
        });
        http.start();
        return stub;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** A copy of the orders accepted so far, oldest first. */
    public List<JSONObject> getOrders() {
        synchronized (orders) {
            return new ArrayList<JSONObject>(orders);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());

            if ("/services/order.php".equals(path)) {
                handleOrder(exchange, new String(body, StandardCharsets.UTF_8));
            } else if ("/services/stations.php".equals(path)) {
                send(exchange, 200, readResource("stations.json"));
            } else if ("/api/server/datadump.php".equals(path)) {
                handleChargers(exchange, query.get("countrycode"));
            } else if ("/maps/api/geocode/json".equals(path)) {
                handleGeocode(exchange, query.get("address"));
            } else {
                sendError(exchange, 404, "no such path: " + path);
            }
        } catch (IllegalArgumentException e) {
            sendError(exchange, 400, "bad query: " + e.getMessage());
        } catch (Exception e) {
            sendError(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private void handleOrder(HttpExchange exchange, String body) throws IOException {
        JSONObject order;
        try {
            order = new JSONObject(body);
        } catch (JSONException e) {
            sendError(exchange, 400, "body is not a JSON object");
            return;
        }
        List<String> missing = new ArrayList<String>();
        for (String field : REQUIRED_ORDER_FIELDS) {
            if (!order.has(field)) {
                missing.add(field);
            }
        }
        if (!missing.isEmpty()) {
            sendError(exchange, 400, "missing fields: " + missing);
            return;
        }
        int orderId;
        synchronized (orders) {
            orders.add(order);
            orderId = orders.size();
        }
        JSONObject answer = new JSONObject();
        try {
            answer.put("status", "OK");
            answer.put("orderId", orderId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(exchange, 200, answer.toString());
    }

    private void handleChargers(HttpExchange exchange, String countryCode) throws IOException {
        String code = countryCode == null ? "" : countryCode.trim().toUpperCase(Locale.ROOT);
        String data = code.matches("[A-Z]{2,3}") ? readResource("chargers_" + code + ".json") : null;
        if (data == null) {
            sendError(exchange, 404, "no charger data for country code '" + code + "'");
        } else {
            send(exchange, 200, data);
        }
    }

    /**
     * The address is matched as a lowercase substring of each entry's name or address in
     * places.json, unlike the real geocoding service this path imitates, which resolves free-form
     * addresses; any key or other query parameter is ignored here, so REQUEST_DENIED is never
     * answered.
     */
    private void handleGeocode(HttpExchange exchange, String address) throws IOException, JSONException {
        JSONObject answer = new JSONObject();
        JSONArray results = new JSONArray();
        String wanted = address == null ? "" : address.trim().toLowerCase(Locale.ROOT);
        if (wanted.isEmpty()) {
            answer.put("status", "INVALID_REQUEST");
        } else {
            JSONArray places = new JSONArray(readResource("places.json"));
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                String name = place.getString("name").toLowerCase(Locale.ROOT);
                String formatted = place.getString("address");
                if (name.contains(wanted) || formatted.toLowerCase(Locale.ROOT).contains(wanted)) {
                    // Each result holds only formatted_address and geometry.location, whereas the
                    // real geocoding service's results also carry fields such as
                    // address_components, place_id, types and geometry.viewport.
                    JSONObject location = new JSONObject();
                    location.put("lat", place.getDouble("lat"));
                    location.put("lng", place.getDouble("lng"));
                    JSONObject geometry = new JSONObject();
                    geometry.put("location", location);
                    JSONObject result = new JSONObject();
                    result.put("formatted_address", formatted);
                    result.put("geometry", geometry);
                    results.put(result);
                }
            }
            answer.put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS");
        }
        answer.put("results", results);
        send(exchange, 200, answer.toString());
    }

    private static void sendError(HttpExchange exchange, int code, String message) throws IOException {
        JSONObject error = new JSONObject();
        try {
            error.put("status", "ERROR");
            error.put("error", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(exchange, code, error.toString());
    }

    private static void send(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Decoded query parameters; the first value wins for a repeated name. */
    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!params.containsKey(name)) {
                params.put(name, value);
            }
        }
        return params;
    }

    /** The text of a data file beside this class, or null when there is none. */
    private static String readResource(String name) throws IOException {
        InputStream in = ServiceStubServer.class.getResourceAsStream(name);
        if (in == null) {
            return null;
        }
        try {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
