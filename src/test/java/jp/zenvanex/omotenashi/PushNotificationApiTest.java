/*
 * Checks the three push notification events as the server receives them: their event ids in the
 * query and the body, how ACTION, LABEL and ITEM_NAME are filled, when IS_SANDBOX is sent, and
 * that the listener gets each result in order. Every test starts from an SDK that is set up and
 * has a stored AppViewerId.
 */
package jp.zenvanex.omotenashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

public class PushNotificationApiTest extends SdkTestCase {

    @Before
    public void converted() {
        setUpSdk();
        Omotenashi.sendConversion("AV1");
    }

    @Test
    public void launchFromNotificationSendsTheMessageAndItsExtra() throws Exception {
        // The label holds non-ASCII text and an &, and both must survive form encoding unchanged.
        Omotenashi.sendLaunchFromNotification("M1", "こんにちは & welcome", new JSONObject().put("k", "v"));

        RecordingServer.Request request = nextRequest();
        assertEquals("/api/v1/MeasurementEvent", request.path);
        assertEquals("901", request.query.get("EVENT_ID"));
        assertEquals("901", request.body.get("EVENT_ID"));
        assertEquals("M1", request.body.get("ACTION"));
        assertEquals("こんにちは & welcome", request.body.get("LABEL"));
        assertEquals("{\"k\":\"v\"}", request.body.get("ITEM_NAME"));
        // The launch event sends no sandbox flag at all.
        assertFalse(request.body.containsKey("IS_SANDBOX"));
    }

    @Test
    public void uidAndTokenSendsRegistrationIdAndCountryInSandbox() throws Exception {
        // The first answer is 200 and the second 400, so the results read true and then false.
        server.answer(200, 400);
        Omotenashi.sendUidAndToken("REG1", "JP", true, listener);

        RecordingServer.Request request = nextRequest();
        assertEquals("902", request.query.get("EVENT_ID"));
        assertEquals("REG1", request.body.get("ACTION"));
        assertEquals("JP", request.body.get("LABEL"));
        // A true sandbox flag is sent as "1".
        assertEquals("1", request.body.get("IS_SANDBOX"));
        await(() -> results.size() == 1);

        Omotenashi.sendUidAndToken("REG1", "JP", true, listener);
        await(() -> results.size() == 2);
        assertEquals(Arrays.asList(true, false), results);
    }

    @Test
    public void isEnablePushSendsTheFlagAsOneOrZero() throws Exception {
        // Only the first call gets a 400, so it hears false; the second gets a success and hears
        // true.
        server.answer(400);
        Omotenashi.sendIsEnablePush(false, false, listener);
        RecordingServer.Request disabled = nextRequest();
        await(() -> results.size() == 1);
        Omotenashi.sendIsEnablePush(true, true, listener);
        RecordingServer.Request enabled = nextRequest();
        await(() -> results.size() == 2);

        assertEquals("903", disabled.query.get("EVENT_ID"));
        assertEquals("0", disabled.body.get("ACTION"));
        // A false sandbox flag leaves IS_SANDBOX out of the body entirely rather than sending "0".
        assertFalse(disabled.body.containsKey("IS_SANDBOX"));
        assertEquals("1", enabled.body.get("ACTION"));
        assertEquals("1", enabled.body.get("IS_SANDBOX"));
        assertEquals(Arrays.asList(false, true), results);
    }
}
