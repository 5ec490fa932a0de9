/*
 * Checks how the SDK sends a measurement event over HTTP and how it treats each answer, using the
 * recording server. Before each test the SDK is set up against the local server and a conversion
 * for viewer AV1 is sent. Each test then calls sendIsEnablePush and inspects the recorded requests
 * or the listener result. Statuses queued with server.answer decide the outcome of each attempt,
 * and the request counts show that the conversion itself sends nothing to this server.
 */
package jp.zenvanex.omotenashi;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TransportTest extends SdkTestCase {

    @Before
    public void converted() {
        setUpSdk();
        Omotenashi.sendConversion("AV1");
    }

    @Test
    public void measurementEventCarriesQueryHeadersAndBodyWithFallbacks() throws Exception {
        Omotenashi.sendIsEnablePush(true, false, listener);

        RecordingServer.Request request = nextRequest();
        assertEquals("/api/v1/MeasurementEvent", request.path);
        // Also checks the order of the query parameters, which holds because parse keeps insertion
        // order.
        assertEquals(Arrays.asList("APP_ID", "INSTALL_ID", "EVENT_DATE", "RETRY_COUNT", "APP_VIEWER_ID",
                "SDK_VERSION", "SDK_EDITION", "EVENT_ID"), Arrays.asList(request.query.keySet().toArray()));
        assertEquals("APP1", request.query.get("APP_ID"));
        assertEquals("0", request.query.get("RETRY_COUNT"));
        assertEquals("AV1", request.query.get("APP_VIEWER_ID"));
        // Pinned to the SDK's version string, so it must change with each release.
        assertEquals("4.16.0", request.query.get("SDK_VERSION"));
        // The same event id appears again in the body below.
        assertEquals("903", request.query.get("EVENT_ID"));

        assertEquals("APP1", request.headers.getFirst("App-id"));
        assertEquals("salt", request.headers.getFirst("App-salt"));
        assertEquals("test", request.headers.getFirst("Environment-mode"));
        assertEquals(server.url(), request.headers.getFirst("Server-url"));
        assertEquals("AV1", request.headers.getFirst("App-viewer-id"));
        assertEquals("0", request.headers.getFirst("Retry-count"));
        assertEquals("P", request.headers.getFirst("Sdk-edition"));

        // The whole body is compared as a map, so order doesn't matter. String fields left unset
        // arrive as "LABEL=" and the like, which parse turns into "".
        Map<String, String> body = new HashMap<>();
        for (String key : Arrays.asList("LABEL", "ORDER_ID", "SKU", "ITEM_NAME")) {
            body.put(key, "");
        }
        body.put("EVENT_ID", "903");
        body.put("ACTION", "1");
        body.put("PRICE", "0.0");
        body.put("QUANTITY", "0");
        body.put("CURRENCY", "JPY");
        assertEquals(body, request.body);

        // The listener is called asynchronously; await drives the main looper until it has been
        // heard.
        await(() -> !results.isEmpty());
        assertEquals(Collections.singletonList(true), results);
    }

    @Test
    public void clientErrorIsHeardAsFalseAndNotRetried() throws Exception {
        // Only the first attempt gets 400. A second request would get 200, so a size of 1 shows
        // that no retry was made.
        server.answer(400);
        Omotenashi.sendIsEnablePush(true, false, listener);

        await(() -> !results.isEmpty());
        assertEquals(Collections.singletonList(false), results);
        assertEquals(1, server.requests.size());
    }

    @Test
    public void noServerIsHeardAsFalse() throws Exception {
        // With the server stopped before the call, the connection fails and the listener hears
        // false.
        server.close();
        Omotenashi.sendIsEnablePush(true, false, listener);

        await(() -> !results.isEmpty());
        assertEquals(Collections.singletonList(false), results);
    }

    @Test
    public void serverErrorIsRetriedWithTheSameEventDate() throws Exception {
        // The first attempt gets 500 and the retry gets the default 200, so the listener hears
        // true. Retry-count goes from 0 to 1 while Event-date stays the same.
        server.answer(500);
        Omotenashi.sendIsEnablePush(true, false, listener);

        RecordingServer.Request first = nextRequest();
        RecordingServer.Request retry = nextRequest();
        assertEquals("0", first.headers.getFirst("Retry-count"));
        assertEquals("1", retry.headers.getFirst("Retry-count"));
        assertEquals(first.headers.getFirst("Event-date"), retry.headers.getFirst("Event-date"));
        await(() -> !results.isEmpty());
        assertEquals(Collections.singletonList(true), results);
    }

    @Test
    public void retriesStopAfterThreeAndFail() throws Exception {
        // The first attempt and three retries take 500, 502, 503 and 500; the trailing 200 is
        // never used, so the listener hears false after 4 requests.
        server.answer(500, 502, 503, 500, 200);
        Omotenashi.sendIsEnablePush(true, false, listener);

        await(() -> !results.isEmpty());
        assertEquals(Collections.singletonList(false), results);
        assertEquals(4, server.requests.size());
    }
}
