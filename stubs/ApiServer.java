// A stand-in for the measurement API server that BuildConfig.SERVER_URL_* names, which can't be
// had here. It is no part of the SDK: it records each Session and MeasurementEvent that it takes
// and answers from what it recorded.
// Run: java stubs/ApiServer.java 8080   (the SDK's base URL is then http://127.0.0.1:8080/api/v1)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {
    private static final String BASE = "/api/v1/";
    private static final Map<String, List<Map<String, String>>> RECORDED = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        RECORDED.put("Session", new ArrayList<>());
        RECORDED.put("MeasurementEvent", new ArrayList<>());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ApiServer::handle);
        server.start();
        System.out.println("API stand-in listening on http://127.0.0.1:" + port + BASE);
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String endpoint = path.startsWith(BASE) ? path.substring(BASE.length()) : "";
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        Map<String, String> body = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        List<Map<String, String>> calls = RECORDED.get(endpoint);
        if (calls == null) {
            answer(exchange, 404, "{\"error\":\"no such endpoint: " + path + "\"}");
        } else if (query.getOrDefault("APP_ID", "").isEmpty()) {
            answer(exchange, 400, "{\"error\":\"APP_ID is missing\"}");
        } else {
            calls.add(body);
            System.out.printf("%s APP_ID=%s APP_VIEWER_ID=%s%s %s%n", endpoint, query.get("APP_ID"),
                    query.get("APP_VIEWER_ID"), query.containsKey("EVENT_ID") ? " EVENT_ID=" + query.get("EVENT_ID") : "",
                    body);
            answer(exchange, 200, "{\"endpoint\":\"" + endpoint + "\",\"count\":" + calls.size() + "}");
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] keyValue = pair.split("=", 2);
                params.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
