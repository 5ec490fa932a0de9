/*
 * Turns three push notification moments into measurement events: the app opened from a
 * notification, a registration id with its country, and whether push is enabled. Each method fills
 * the ACTION, LABEL and ITEM_NAME slots and passes zero or null for the rest. The launch event
 * goes through sendEvent with no sandbox flag or listener. The other two go through
 * sendSystemEvent, which also takes the sandbox flag and a listener.
 */
package jp.zenvanex.omotenashi;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

/**
 * プッシュ通知の計測です。それぞれ一つの MeasurementEvent を送ります。
 */
final class PushNotificationApi {
    /**
     * The tests expect these ids as EVENT_ID in both the query string and the body.
     */
    static final int EVENT_ID_LAUNCH_FROM_NOTIFICATION = 901;
    static final int EVENT_ID_UID_AND_TOKEN = 902;
    static final int EVENT_ID_IS_ENABLE_PUSH = 903;

    private PushNotificationApi() {}

    /**
     * ACTION is the message id, LABEL the message and ITEM_NAME the extra's JSON text.
     */
    @MainThread
    static void sendLaunchFromNotification(@NonNull String messageId, @NonNull String message,
                                           @Nullable JSONObject extra) {
        // The extra is sent as its compact JSON text, such as {"k":"v"}, and passed as null when
        // there is none.
        EventApiRequest.sendEvent(EVENT_ID_LAUNCH_FROM_NOTIFICATION, messageId, message, null, null,
                extra != null ? extra.toString() : null, 0, 0, null, null);
    }

    /**
     * ACTION is the registration id and LABEL the country.
     */
    @MainThread
    static void sendUidAndToken(@NonNull String registrationId, @NonNull String country,
                                boolean isPushSandbox, @Nullable EventApiListener listener) {
        EventApiRequest.sendSystemEvent(EVENT_ID_UID_AND_TOKEN, registrationId, country, null, null,
                null, 0, 0, null, isPushSandbox, listener);
    }

    /**
     * ACTION is "1" when push is enabled, else "0".
     */
    @MainThread
    static void sendIsEnablePush(boolean isEnabled, boolean isPushSandbox,
                                 @Nullable EventApiListener listener) {
        // The flag is sent as text, so the server sees ACTION "1" or "0" rather than true or
        // false.
        EventApiRequest.sendSystemEvent(EVENT_ID_IS_ENABLE_PUSH, isEnabled ? "1" : "0", null, null, null,
                null, 0, 0, null, isPushSandbox, listener);
    }
}
