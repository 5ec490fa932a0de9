package jp.zenvanex.omotenashi.http;

import android.support.annotation.NonNull;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;

/**
 * API リクエストの HTTP ボディです。
 */
public interface ApiRequestBody {

    /** The Content-Type header of the body. */
    @NonNull
    String getContentType();

    /** Writes the body as it is sent. */
    void writeTo(@NonNull OutputStream out) throws IOException;

    /** The body's parameters, for logging. */
    @NonNull
    JSONObject getJSONObject();
}
