/*
 * Works out the API base URL afresh on every call from the default Config. A change to the
 * meta-data or to the debug flag therefore applies to the next request.
 */
package jp.zenvanex.omotenashi;

import android.net.Uri;
import android.support.annotation.NonNull;

/**
 * API サーバーの URL です。アプリが meta-data で与えればそれを、なければデバッグモードでは
 * ステージング、それ以外では本番の URL を使います。
 */
final class OmoteServerUrl {
    private static final String SERVER_URL_KEY = "OMOTENASHI_SDK_SERVER_URL";

    private OmoteServerUrl() {}

    @NonNull
    static Uri getUri() {
        return Uri.parse(getUriString());
    }

    @NonNull
    static String getUriString() {
        Config config = ConfigManager.getDefaultConfig();
        String serverUrl = config.get(SERVER_URL_KEY);
        if (!serverUrl.isEmpty()) {
            return serverUrl;
        }
        // The debug flag is consulted only when the meta-data gives no URL, so a meta-data URL
        // wins even in debug mode.
        return config.isDebugMode() ? BuildConfig.SERVER_URL_STG : BuildConfig.SERVER_URL_PROD;
    }
}
