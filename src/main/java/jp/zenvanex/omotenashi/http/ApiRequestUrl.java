/*
 * Builds a request URI from a base URI, with an optional endpoint path segment followed by query
 * parameters, all through one Uri.Builder.
 */
package jp.zenvanex.omotenashi.http;

import android.net.Uri;
import android.support.annotation.NonNull;

/**
 * API リクエストの URL です。ベース URL、エンドポイント、クエリパラメータの順に組み立てます。
 */
public class ApiRequestUrl {
    @NonNull
    private final Uri.Builder mBuilder;

    public ApiRequestUrl(@NonNull Uri baseUri, @NonNull String endPoint) {
        this(baseUri);
        mBuilder.appendPath(endPoint);
    }

    public ApiRequestUrl(@NonNull Uri baseUri) {
        // buildUpon starts a builder from a copy, so the base Uri is never changed.
        mBuilder = baseUri.buildUpon();
    }

    @NonNull
    protected Uri.Builder getBuilder() {
        return mBuilder;
    }

    public void addQueryParam(@NonNull String key, @NonNull String value) {
        mBuilder.appendQueryParameter(key, value);
    }

    @NonNull
    public Uri getUri() {
        // Each call builds a fresh Uri from the builder's current state, so parameters added later
        // appear in the next result.
        return mBuilder.build();
    }
}
