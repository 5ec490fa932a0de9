/*
 * Drives the public Omotenashi calls and checks what they leave behind: the requests the test
 * server records, the stored AppViewerId, the server URL, the callback results and the log lines.
 * The fields server, listener, results and context, and the helpers setUpSdk, giveMetaData,
 * nextRequest and await, come from SdkTestCase. Several checks wait on requests finishing on
 * background threads, so they poll with await or nextRequest, or sleep a short while before
 * asserting that nothing arrived.
 */
package jp.zenvanex.omotenashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class OmotenashiTest extends SdkTestCase {

    @Test
    public void callsBeforeSetUpThrowOrQuietlyDoNothing() {
        // Every call in this list must throw IllegalStateException when setUp has not run, and
        // tearDown is included.
        for (ThrowingRunnable call : Arrays.<ThrowingRunnable>asList(
                () -> Omotenashi.sendConversion("AV1"),
                Omotenashi::sendSession,
                () -> Omotenashi.sendLaunchFromNotification("M1", "message", null),
                () -> Omotenashi.sendIsEnablePush(true, false, listener),
                () -> Omotenashi.setRequestEnabled(false),
                Omotenashi::isRequestEnabled,
                Omotenashi::getAppViewerId,
                Omotenashi::deleteAppViewerId,
                Omotenashi::getServerUrl,
                Omotenashi::tearDown)) {
            assertThrows(IllegalStateException.class, call);
        }
        // These two calls must not throw before setUp, and neither may leave the SDK set up.
        Omotenashi.sendUidAndToken("REG1", "JP", false, listener);
        Omotenashi.setCallbackBlock(isSuccess -> results.add(isSuccess));
        assertFalse(Component.isInitialized());
    }

    @Test
    public void conversionStoresTheAppViewerIdUntilDeleted() {
        setUpSdk();
        // The id is empty before any conversion; a conversion stores it and a delete clears it
        // again.
        assertEquals("", Omotenashi.getAppViewerId());
        Omotenashi.sendConversion("AV1");
        assertEquals("AV1", Omotenashi.getAppViewerId());
        Omotenashi.deleteAppViewerId();
        assertEquals("", Omotenashi.getAppViewerId());
    }

    @Test
    public void sessionWaitsForConversionThenSendsTheDevice() throws Exception {
        setUpSdk();
        // A session sent before any conversion must not reach the server within 300 ms. The test
        // expects it to go out once sendConversion supplies an AppViewerId.
        Omotenashi.sendSession();
        Thread.sleep(300);
        assertTrue(server.requests.isEmpty());

        Omotenashi.sendConversion("AV1");
        RecordingServer.Request request = nextRequest();
        assertEquals("/api/v1/Session", request.path);
        Map<String, String> body = request.body;
        assertEquals(Build.DEVICE, body.get("DEVICE_MODEL"));
        assertEquals("Android", body.get("OS"));
        assertEquals(Build.VERSION.RELEASE, body.get("OS_VERSION"));
        assertEquals(Build.BRAND, body.get("CARRIER"));
        // The screen size must look like "1080x1920", with neither side zero.
        assertTrue(body.get("SCREEN_SIZE"), body.get("SCREEN_SIZE").matches("[1-9][0-9]*x[1-9][0-9]*"));
        // The empty first alternative allows "", which getIpAddress returns when the device has no
        // non-loopback IPv4 address.
        assertTrue(body.get("IP_ADDRESS"), body.get("IP_ADDRESS").matches("|([0-9]{1,3}\\.){3}[0-9]{1,3}"));
        // The value must be 64 lowercase hex digits, the form FingerprintUtil gives a SHA-256
        // digest.
        assertTrue(body.get("DEVICE_INFO"), body.get("DEVICE_INFO").matches("[0-9a-f]{64}"));
        assertEquals("AV1", body.get("APP_VIEWER_ID"));
        // The AppViewerId is expected in both the body and the query string.
        assertEquals("AV1", request.query.get("APP_VIEWER_ID"));
    }

    @Test
    public void disabledRequestModeStopsEverySend() throws Exception {
        setUpSdk();
        Omotenashi.sendConversion("AV1");
        Omotenashi.setRequestEnabled(false);
        assertFalse(Omotenashi.isRequestEnabled());

        Omotenashi.sendConversion("AV2");
        Omotenashi.sendSession();
        Omotenashi.sendLaunchFromNotification("M1", "message", null);
        Omotenashi.sendUidAndToken("REG1", "JP", false, listener);
        Omotenashi.sendIsEnablePush(true, false, listener);
        // Sends made while disabled leave the stored id at AV1, so a conversion is not stored
        // while requests are off.
        assertEquals("AV1", Omotenashi.getAppViewerId());

        Omotenashi.setRequestEnabled(true);
        Omotenashi.sendSession();
        // After requests are enabled again only the new session arrives: the sends made while
        // disabled were dropped rather than queued, and no listener heard a result.
        assertEquals("/api/v1/Session", nextRequest().path);
        Thread.sleep(300);
        assertTrue(server.requests.isEmpty());
        assertTrue(results.isEmpty());
    }

    @Test
    public void serverUrlComesFromMetaDataElseProductionOrStagingInDebugMode() {
        setUpSdk();
        // setUpSdk's meta-data gives the test server's URL, so that URL is returned.
        assertEquals(server.url(), Omotenashi.getServerUrl());

        Omotenashi.tearDown();
        // Meta-data without a URL falls back to the production URL, and to the staging URL once
        // debug mode is on.
        giveMetaData("APP1", null);
        Omotenashi.setUp(context);
        assertEquals(BuildConfig.SERVER_URL_PROD, Omotenashi.getServerUrl());
        Omotenashi.setDebugMode(true);
        assertEquals(BuildConfig.SERVER_URL_STG, Omotenashi.getServerUrl());
    }

    @Test
    public void callbackBlockHearsEachResultAfterTheListener() throws Exception {
        setUpSdk();
        Omotenashi.sendConversion("AV1");
        List<String> heard = new ArrayList<>();
        Omotenashi.setCallbackBlock(isSuccess -> heard.add("block " + isSuccess));

        // A 400 makes the push call fail, so the listener and then the block hear false. The
        // session after it succeeds, and only the block hears true.
        server.answer(400);
        Omotenashi.sendIsEnablePush(true, false, result -> heard.add("listener " + result));
        await(() -> heard.size() == 2);
        Omotenashi.sendSession();
        await(() -> heard.size() == 3);
        assertEquals(Arrays.asList("listener false", "block false", "block true"), heard);
    }

    @Test
    public void repeatedSetUpKeepsTheFirstSettingsAndTearDownTwiceThrows() {
        setUpSdk();
        // A second setUp while the SDK is set up must keep the first meta-data, so the test server
        // URL stays.
        giveMetaData("APP2", "http://127.0.0.1:9/other");
        Omotenashi.setUp(context);
        assertEquals(server.url(), Omotenashi.getServerUrl());

        Omotenashi.tearDown();
        // A second tearDown throws, just as a tearDown with no setUp does.
        assertThrows(IllegalStateException.class, Omotenashi::tearDown);
        Omotenashi.setUp(context);
        // A fresh setUp after tearDown picks up the new meta-data URL.
        assertEquals("http://127.0.0.1:9/other", Omotenashi.getServerUrl());
    }

    @Test
    public void missingAppIdGivesTheInvalidSettingMessage() {
        // With no app id, setUp and the conversion still go through; the error appears only when
        // an event request is built.
        giveMetaData(null, server.url());
        Omotenashi.setUp(context);
        Omotenashi.sendConversion("AV1");

        InvalidSettingException e = assertThrows(InvalidSettingException.class,
                () -> Omotenashi.sendIsEnablePush(true, false, listener));
        // The message puts the key in brackets before the reason.
        assertEquals("[OMOTENASHI_SDK_APP_ID] is empty", e.getMessage());
    }

    @Test
    public void debugLogShowsInfoOnlyWhileEnabledAndErrorsAlways() {
        Omotenashi.setDebugLogEnabled(false);
        setUpSdk();
        Omotenashi.setUp(context);
        // With debug logging off, the repeated setUp still logs its already-initialized message,
        // but the version line does not appear.
        assertEquals(Arrays.asList("Omotenashi SDK は既に初期化済みです。"), messages());

        ShadowLog.clear();
        Omotenashi.setDebugLogEnabled(true);
        Omotenashi.setUp(context);
        // With debug logging on, setUp logs the version line before the already-initialized
        // message.
        assertEquals(Arrays.asList("Omotenashi SDK version: 4.16.0", "Omotenashi SDK は既に初期化済みです。"),
                messages());
    }

    private static List<String> messages() {
        List<String> messages = new ArrayList<>();
        // Collects every message logged under the SDK's tag, in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Omotenashi")) {
            messages.add(item.msg);
        }
        return messages;
    }
}
