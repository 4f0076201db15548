// Stand-in for the census server, which no registry serves: a small working server on the JDK's
// com.sun.net.httpserver that keeps customers, reports and visits in memory, seeded from
// customers.json beside this file. It answers the four form-encoded POSTs of the app under /api/.
// Start it alone with: java stubs/host/census/CensusServer.java PORT (it needs Gson on the class path).
package census;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CensusServer {

    public static final String SEED = "stubs/host/census/customers.json";

    private final HttpServer server;
    private final JsonArray customers;
    private final List<JsonObject> reports = new ArrayList<>();
    private final List<JsonObject> visits = new ArrayList<>();
    private long nextId = 1000;

    /** Serves on 127.0.0.1 at the given port; 0 takes a free one. */
    public CensusServer(int port, String seedFile) throws IOException {
        customers = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)).getAsJsonArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<JsonObject> reports() {
        return new ArrayList<>(reports);
    }

    public synchronized JsonObject customer(String id) {
        for (JsonElement customer : customers)
            if (customer.getAsJsonObject().get("id").getAsString().equals(id)) return customer.getAsJsonObject();
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject reply;
        try {
            Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply = answer(exchange.getRequestURI().getPath().substring("/api/".length()), form);
        } catch (RuntimeException e) {
            reply = refuse("bad request: " + e.getMessage());
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JsonObject answer(String endpoint, Map<String, String> form) {
        JsonObject reply = ok();
        switch (endpoint) {
            case "customers":
                require(form, "udid");
                reply.add("data", customers.deepCopy());
                return reply;
            case "report":
                JsonObject report = JsonParser.parseString(require(form, "report")).getAsJsonObject();
                if (report.has("customer_id")) {
                    JsonObject customer = customer(report.get("customer_id").getAsString());
                    if (customer == null) return refuse("unknown customer " + report.get("customer_id").getAsString());
                    customer.addProperty("status", 1);
                } else if (report.has("is_new") && report.has("customer")) {
                    JsonObject customer = report.getAsJsonObject("customer").deepCopy();
                    long id = nextId++;
                    customer.addProperty("id", id);
                    customer.addProperty("customer_number", "N-" + id);
                    customer.addProperty("status", 1);
                    customers.add(customer);
                } else {
                    return refuse("a report names a customer_id or a new customer");
                }
                reports.add(report);
                return reply;
            case "checkpoint/visit":
                JsonObject visit = new JsonObject();
                visit.addProperty("id", nextId++);
                visit.addProperty("tablet_lat", require(form, "lat"));
                visit.addProperty("tablet_long", require(form, "long"));
                for (String key : new String[]{"udid", "city", "zone", "date", "time"}) visit.addProperty(key, require(form, key));
                visits.add(visit);
                reply.add("data", visit.deepCopy());
                return reply;
            case "checkpoint/visitconfirmation":
                String udid = require(form, "udid");
                JsonArray data = new JsonArray();
                for (JsonObject stored : visits) if (stored.get("udid").getAsString().equals(udid)) data.add(stored.deepCopy());
                reply.add("data", data);
                return reply;
            default:
                return refuse("no endpoint " + endpoint);
        }
    }

    private static String require(Map<String, String> form, String key) {
        if (!form.containsKey(key)) throw new IllegalArgumentException("missing " + key);
        return form.get(key);
    }

    private static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 1);
        return reply;
    }

    private static JsonObject refuse(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 0);
        reply.addProperty("message", message);
        return reply;
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    public static void main(String[] args) throws IOException {
        CensusServer server = new CensusServer(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : SEED);
        System.out.println("census stand-in at " + server.url());
    }
}
