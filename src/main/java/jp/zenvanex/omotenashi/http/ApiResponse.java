/*
 * Carries one request's outcome to the listener. It holds either a status code with its body, or,
 * after a failed connection, the exception with status 0 and an empty body.
 */
package jp.zenvanex.omotenashi.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 通信結果です。サーバーの応答（ステータスコードとボディ）か、通信できなかった例外のどちらかを持ちます。
 */
public class ApiResponse {
    private final int mStatusCode;
    @NonNull
    private final String mBody;
    @Nullable
    private final Exception mException;

    public ApiResponse(int statusCode, @NonNull String body) {
        this(statusCode, body, null);
    }

    private ApiResponse(int statusCode, @NonNull String body, @Nullable Exception exception) {
        mStatusCode = statusCode;
        mBody = body;
        mException = exception;
    }

    @NonNull
    public static ApiResponse createOnException(@NonNull Exception exception) {
        // Status 0 lies outside every status range, so isSuccessful is false and the retry check
        // relies on the exception instead.
        return new ApiResponse(0, "", exception);
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    @NonNull
    public String getBody() {
        return mBody;
    }

    @Nullable
    public Exception getException() {
        return mException;
    }

    public boolean isSuccessful() {
        // For example, 204 counts as success, while 304, 400 and any response that has an
        // exception do not.
        return mException == null && mStatusCode >= 200 && mStatusCode < 300;
    }
}
