/*
 * Request URL for SDK endpoints: the server base URI plus an endpoint, followed by standard query
 * parameters appended through the builder. These parameters identify the app, the viewer, the
 * event date, the retry count and the SDK version and edition. Callers such as EventApiRequest
 * append their own parameters after these.
 */
package jp.zenvanex.omotenashi;

import android.net.Uri;
import android.support.annotation.NonNull;

import jp.zenvanex.omotenashi.http.ApiRequestUrl;

class OmotenashiApiRequestUrl extends ApiRequestUrl {
    // App
    private static final String APP_ID_KEY = "APP_ID";

    // 端末情報
    private static final String INSTALL_ID_KEY = "INSTALL_ID";
    private static final String APP_VIEWER_ID_KEY = "APP_VIEWER_ID";
    private static final String RETRY_COUNT_KEY = "RETRY_COUNT";

    // Event
    private static final String EVENT_DATE_KEY = "EVENT_DATE";

    // SDK
    private static final String SDK_VERSION_KEY = "SDK_VERSION";
    private static final String SDK_EDITION_KEY = "SDK_EDITION";

    /**
     * Uses retry count 0 and the current time, matching the header's no-argument defaults.
     */
    public OmotenashiApiRequestUrl(@NonNull String endPoint) {
        super(OmoteServerUrl.getUri(), endPoint);
        setStandardQueryParam(0, ApiDateFormatter.now());
    }

    @SuppressWarnings({"unused", "RedundantSuppression"})
    public OmotenashiApiRequestUrl(@NonNull Uri baseUri, int retryCount, @NonNull String eventDate) {
        super(baseUri);
        setStandardQueryParam(retryCount, eventDate);
    }

    private void setStandardQueryParam(int retryCount, @NonNull String eventDate) {
        ConfigReader configReader = new ConfigReader(ConfigManager.getDefaultConfig());

        String appId = configReader.getAppId();
        // Read when the URL is built, so its value is fixed at that moment, even if the wait task
        // finds an id later.
        String appViewerId = AppViewerIdPreference.safeGet();

        getBuilder().appendQueryParameter(APP_ID_KEY, appId);
        getBuilder().appendQueryParameter(INSTALL_ID_KEY, "AA0000000000");
        getBuilder().appendQueryParameter(EVENT_DATE_KEY, eventDate);
        getBuilder().appendQueryParameter(RETRY_COUNT_KEY, String.valueOf(retryCount));
        getBuilder().appendQueryParameter(APP_VIEWER_ID_KEY, appViewerId);

        getBuilder().appendQueryParameter(SDK_VERSION_KEY, Omotenashi.getSdkVersion());
        getBuilder().appendQueryParameter(SDK_EDITION_KEY, Omotenashi.getSdkEdition());
    }
}
