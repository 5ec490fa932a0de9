/*
 * Drives the public Omotenashi facade end to end against the server named by the "server" system
 * property, printing what it hears instead of asserting. It fills the app's meta-data, sets up the
 * SDK and registers a callback block. It then sends a conversion, a session, a launch from a
 * notification, a token and a push setting, and pumps the main looper until four callback results
 * are in or the loop runs out. At the end it prints the viewer id and tears the SDK down.
 */
package jp.zenvanex.omotenashi.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import jp.zenvanex.omotenashi.Omotenashi;

/**
 * The example: a host app, played by Robolectric, that gives its meta-data and calls the facade.
 * Its name keeps it out of the default test run; the README tells how to run it against the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class OmotenashiExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("OMOTENASHI_SDK_APP_ID", "EXAMPLE_APP");
        metaData.putString("OMOTENASHI_SDK_APP_SALT", "example-salt");
        // -Dserver overrides the default base URL. Unlike SdkTestCase, no APP_OPTIONS entry is
        // given.
        metaData.putString("OMOTENASHI_SDK_SERVER_URL", System.getProperty("server", "http://127.0.0.1:8080/api/v1"));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;

        Omotenashi.setUp(app);
        List<Boolean> finished = new ArrayList<>();
        // Every result the callback block hears is added to finished.
        Omotenashi.setCallbackBlock(finished::add);
        // Gives the viewer id that the later sends carry.
        Omotenashi.sendConversion("EXAMPLE_VIEWER");
        Omotenashi.sendSession();
        Omotenashi.sendLaunchFromNotification("MSG-1", "Welcome back", new JSONObject().put("campaign", "winter"));
        Omotenashi.sendUidAndToken("REGISTRATION-TOKEN", "JP", false,
                result -> System.out.println("sendUidAndToken listener: " + result));
        Omotenashi.sendIsEnablePush(true, false,
                result -> System.out.println("sendIsEnablePush listener: " + result));

        // The results arrive on the main looper, which Robolectric runs only when asked.
        for (int i = 0; i < 1500 && finished.size() < 4; i++) {
            // At most 1500 rounds of at least 20 ms each, about 30 seconds, ending early once four
            // results are heard. Fewer results don't fail the run; the print shows what came.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("CallbackBlock heard (sendSession, sendLaunchFromNotification and the two above): "
                + finished);
        System.out.println("getAppViewerId: " + Omotenashi.getAppViewerId());
        Omotenashi.tearDown();
    }
}
