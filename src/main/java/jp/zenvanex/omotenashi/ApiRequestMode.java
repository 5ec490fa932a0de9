/*
 * Stores an on/off switch for API requests in the SDK's shared preferences. It reads as on when it
 * was never written, and both methods throw IllegalStateException before setUp.
 */
package jp.zenvanex.omotenashi;

/**
 * API 通信モードです。停止中は SDK のリクエストを送りません。既定は有効です。
 */
final class ApiRequestMode {
    private static final String ENABLED_KEY = "API_REQUEST_ENABLED";

    private ApiRequestMode() {}

    static boolean isEnabled() {
        return Component.getInstance().getPreferences().getBoolean(ENABLED_KEY, true);
    }

    static void setEnabled(boolean isEnabled) {
        // apply() writes to disk later, but the in-memory preferences hold the new value at once,
        // so isEnabled sees it on the next call.
        Component.getInstance().getPreferences().edit().putBoolean(ENABLED_KEY, isEnabled).apply();
    }
}
