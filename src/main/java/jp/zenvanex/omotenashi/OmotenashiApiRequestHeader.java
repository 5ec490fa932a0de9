/*
 * Gathers the HTTP headers sent with each API request into one map, filled once in the
 * constructor. The values come from the default config, the stored app viewer id, the app version,
 * the SDK version and edition, the event date and the retry count. The getters read back from that
 * map, and getParams exposes a read-only view of it.
 */
package jp.zenvanex.omotenashi;

import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.zenvanex.omotenashi.http.ApiRequestHeader;

/**
 * おもてなす API の HTTP リクエストで使用されるヘッダーを提供するクラスです。
 * このオブジェクトは不変（Immutable）です。
 */
class OmotenashiApiRequestHeader implements ApiRequestHeader {
    /**
     * Filled only by setCommonHeaders; the retry count is stored as text and parsed back on
     * demand.
     */
    @NonNull
    private final Map<String, String> mHeaders;

    // App
    private static final String APP_ID_KEY = "App-id";
    private static final String APP_SALT_KEY = "App-salt";
    private static final String APP_VERSION_KEY = "App-version";

    // Event
    private static final String EVENT_DATE_KEY = "Event-date";

    // SDK
    private static final String SERVER_URL_KEY = "Server-url";
    private static final String SDK_VERSION_KEY = "Sdk-version";
    private static final String SDK_EDITION_KEY = "Sdk-edition";

    // 端末情報
    private static final String OS_KEY = "Os";
    private static final String INSTALL_ID_KEY = "Install-id";
    private static final String APP_VIEWER_ID_KEY = "App-viewer-id";
    private static final String ENVIRONMENT_MODE_KEY = "Environment-mode";
    private static final String RETRY_COUNT_KEY = "Retry-count";

    /**
     * ヘッダーオブジェクトを現在時刻・再試行回数ゼロとしてインスタンス化します。
     */
    public OmotenashiApiRequestHeader() {
        // Used by EventApiRequest.getHeader, so those requests always start at retry count zero.
        this(ApiDateFormatter.now(), 0);
    }

    /**
     * イベント発生日時と再試行回数を指定してヘッダーオブジェクトをインスタンス化します。
     *
     * @param eventDate おもてなす 計測イベント発生日時
     * @param retryCount おもてなす API 通信再試行回数
     */
    public OmotenashiApiRequestHeader(@NonNull String eventDate, int retryCount) {
        mHeaders = new HashMap<>();

        setCommonHeaders(eventDate, retryCount);
    }

    /**
     * Parses the stored text back to a number: a retry count of 2 is stored as "2" and returns 2.
     * Text that cannot be parsed is logged and yields 0.
     */
    @Override
    public int getRetryCount() {
        int number = 0;

        String retryCount = mHeaders.get(RETRY_COUNT_KEY);
        try {
            number = Integer.parseInt(retryCount);
        }
        catch (NumberFormatException e) {
            OmoteLog.e("Invalid Number: %s", retryCount);
        }

        return number;
    }

    @Override
    @NonNull
    public String getEventDate() {
        return mHeaders.get(EVENT_DATE_KEY);
    }

    @NonNull
    @Override
    public Map<String, String> getParams() {
        // Returns a read-only view of the live map, not a copy.
        return Collections.unmodifiableMap(mHeaders);
    }

    /**
     * Reads the default config anew for each header object, so a config change affects only
     * headers built afterwards.
     */
    private void setCommonHeaders(@NonNull String eventDate, int retryCount) {
        Config config = ConfigManager.getDefaultConfig();
        ConfigReader configReader = new ConfigReader(config);

        String appEnvironment = configReader.getAppOptions();
        String appId = configReader.getAppId();

        String appViewerId = AppViewerIdPreference.safeGet();
        // An empty id is only logged; the header is still sent, carrying an empty value.
        if (appViewerId.length() == 0) {
            OmoteLog.e("AppViewer ID が空です。インストール計測が行われていない可能性があります。");
        }

        mHeaders.put(APP_ID_KEY, appId);
        mHeaders.put(SERVER_URL_KEY, OmoteServerUrl.getUriString());
        mHeaders.put(APP_SALT_KEY, config.get("OMOTENASHI_SDK_APP_SALT"));

        mHeaders.put(ENVIRONMENT_MODE_KEY, appEnvironment);
        mHeaders.put(INSTALL_ID_KEY, "AA0000000000");
        mHeaders.put(APP_VERSION_KEY, AppInfo.getAppVersion());

        mHeaders.put(EVENT_DATE_KEY, eventDate);
        mHeaders.put(SDK_VERSION_KEY, Omotenashi.getSdkVersion());
        mHeaders.put(SDK_EDITION_KEY, Omotenashi.getSdkEdition());

        mHeaders.put(APP_VIEWER_ID_KEY, appViewerId);
        mHeaders.put(OS_KEY, "Android");
        mHeaders.put(RETRY_COUNT_KEY, String.valueOf(retryCount));
    }
}
