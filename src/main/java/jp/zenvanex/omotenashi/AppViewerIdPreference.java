/*
 * Keeps the AppViewerId in the SDK's shared preferences under one key: set stores it, safeGet
 * reads it and delete removes it.
 */
package jp.zenvanex.omotenashi;

import android.support.annotation.NonNull;

/**
 * sendConversion で渡された AppViewerId を保存します。
 */
final class AppViewerIdPreference {
    private static final String APP_VIEWER_ID_KEY = "APP_VIEWER_ID";

    private AppViewerIdPreference() {}

    static void set(@NonNull String appViewerId) {
        Component.getInstance().getPreferences().edit().putString(APP_VIEWER_ID_KEY, appViewerId).apply();
    }

    /**
     * The stored id, or "" when none is stored or setUp has not run.
     */
    @NonNull
    static String safeGet() {
        // Only the read is guarded; set and delete go through getInstance, so they throw
        // IllegalStateException before setUp or after tearDown.
        if (!Component.isInitialized()) {
            return "";
        }
        return Component.getInstance().getPreferences().getString(APP_VIEWER_ID_KEY, "");
    }

    static void delete() {
        Component.getInstance().getPreferences().edit().remove(APP_VIEWER_ID_KEY).apply();
    }
}
