/*
 * Builds a form-encoded POST body from string pairs. The Builder collects the pairs in insertion
 * order, build freezes a copy, and writeTo encodes each key and value in UTF-8 and joins them with
 * = and &. The same pairs can also be turned into a JSONObject for logging.
 */
package jp.zenvanex.omotenashi;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.zenvanex.omotenashi.http.ApiRequestBody;

/**
 * application/x-www-form-urlencoded で送るボディです。パラメータは追加した順に送られます。
 */
class UrlEncodedApiRequestBody implements ApiRequestBody {
    private static final String CHARSET = "UTF-8";

    /**
     * This is a private copy made by build, so adding to the Builder later never changes a body
     * that has already been built.
     */
    @NonNull
    private final Map<String, String> mParams;

    private UrlEncodedApiRequestBody(@NonNull Map<String, String> params) {
        mParams = params;
    }

    @Override
    @NonNull
    public String getContentType() {
        return "application/x-www-form-urlencoded; charset=" + CHARSET;
    }

    @Override
    public void writeTo(@NonNull OutputStream out) throws IOException {
        StringBuilder encoded = new StringBuilder();
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            // An & goes before every pair except the first; for example, {a=1, b=x y} writes
            // a=1&b=x+y.
            if (encoded.length() > 0) {
                encoded.append('&');
            }
            // URLEncoder turns a space into +, an & into %26 and non-ASCII text into %XX bytes, so
            // no value can split or break a pair.
            encoded.append(URLEncoder.encode(param.getKey(), CHARSET))
                    .append('=')
                    .append(URLEncoder.encode(param.getValue(), CHARSET));
        }
        // The whole body is built in memory and written in one call; a body with no pairs writes
        // zero bytes.
        out.write(encoded.toString().getBytes(CHARSET));
    }

    @Override
    @NonNull
    public JSONObject getJSONObject() {
        // Values stay strings in the JSON, so "901" appears as "901" rather than as a number.
        return new JSONObject(mParams);
    }

    static class Builder {
        @NonNull
        private final Map<String, String> mParams = new LinkedHashMap<>();

        void addParam(@NonNull String key, @NonNull String value) {
            // A key added twice keeps its first position but takes the last value, as
            // LinkedHashMap does on put.
            mParams.put(key, value);
        }

        /**
         * Adds {@code fallback} in place of a null {@code value}.
         */
        void addParam(@NonNull String key, @Nullable String value, @NonNull String fallback) {
            addParam(key, value != null ? value : fallback);
        }

        @NonNull
        UrlEncodedApiRequestBody build() {
            return new UrlEncodedApiRequestBody(new LinkedHashMap<>(mParams));
        }
    }
}
