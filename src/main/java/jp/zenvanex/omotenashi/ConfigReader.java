/*
 * Reads the app id and the app options from a Config's meta-data. A missing app id is an error,
 * while missing options read as an empty string.
 */
package jp.zenvanex.omotenashi;

import android.support.annotation.NonNull;

/**
 * 設定からアプリの値を読み出します。
 */
class ConfigReader {
    private static final String APP_ID_KEY = "OMOTENASHI_SDK_APP_ID";
    private static final String APP_OPTIONS_KEY = "OMOTENASHI_SDK_APP_OPTIONS";

    @NonNull
    private final Config mConfig;

    ConfigReader(@NonNull Config config) {
        mConfig = config;
    }

    /**
     * @throws InvalidSettingException when the app gives no app id
     */
    @NonNull
    String getAppId() {
        String appId = mConfig.get(APP_ID_KEY);
        // This catches both a missing key and an empty value, since Config.get maps a missing key
        // to "". The exception message reads "[OMOTENASHI_SDK_APP_ID] is empty", as the test
        // expects.
        if (appId.isEmpty()) {
            throw new InvalidSettingException(APP_ID_KEY, "is empty");
        }
        return appId;
    }

    /**
     * The app's options, sent as the Environment-mode header.
     */
    @NonNull
    String getAppOptions() {
        return mConfig.get(APP_OPTIONS_KEY);
    }
}
