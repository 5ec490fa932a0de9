/*
 * Runs an HTTP server on the loopback address at a port the system picks, and records each
 * request's path, decoded query, headers and decoded form body in a blocking queue. It answers
 * each request with the next status queued by answer, or 200 once none is left. A test queues
 * statuses first, gives url() to the SDK, then takes the recorded requests from the queue; close
 * stops the server.
 */
package jp.zenvanex.omotenashi;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** A local HTTP server for the tests: records each request and answers the given statuses, then 200. */
final class RecordingServer implements AutoCloseable {
    /**
     * One recorded call; query and body keep the order in which the parameters arrived, since
     * parse fills a LinkedHashMap.
     */
    static final class Request {
        final String path;
        final Map<String, String> query;
        final Headers headers;
        final Map<String, String> body;

        Request(String path, Map<String, String> query, Headers headers, Map<String, String> body) {
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }
    }

    /**
     * Blocking, so the test thread can wait with a timeout while the server's handler thread adds
     * to it.
     */
    final BlockingQueue<Request> requests = new LinkedBlockingQueue<>();
    /**
     * Filled from the test thread and polled from the handler thread, one status per request in
     * order.
     */
    private final Queue<Integer> statuses = new ConcurrentLinkedQueue<>();
    private final HttpServer server;

    RecordingServer() throws IOException {
        // Port 0 lets the system choose a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The request is recorded before the answer goes out, so once the client has its
            // response the request is already in the queue.
            requests.add(new Request(exchange.getRequestURI().getPath(),
                    parse(exchange.getRequestURI().getRawQuery()), exchange.getRequestHeaders(), parse(body)));
            Integer status = statuses.poll();
            // A length of -1 sends no response body.
            exchange.sendResponseHeaders(status != null ? status : 200, -1);
            exchange.close();
        });
        server.start();
    }

    /**
     * Statuses are appended: answer(500) followed by two requests gives 500 and then 200.
     */
    void answer(Integer... statuses) {
        this.statuses.addAll(Arrays.asList(statuses));
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1";
    }

    /**
     * Null or empty input gives an empty map. Each pair is split at its first '=', so "LABEL="
     * keeps "" as its value. A repeated key keeps the last value.
     */
    private static Map<String, String> parse(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
            String[] keyValue = pair.split("=", 2);
            params.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
        }
        return params;
    }

    @Override
    public void close() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }
}
