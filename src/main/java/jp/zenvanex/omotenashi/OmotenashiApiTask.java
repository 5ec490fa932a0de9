/*
 * Binds the generic ApiTask to this SDK. Retries rebuild the SDK's own request header, and after
 * every finished request the registered callback block hears the outcome.
 */
package jp.zenvanex.omotenashi;

import android.support.annotation.NonNull;

import jp.zenvanex.omotenashi.http.ApiRequestHeader;
import jp.zenvanex.omotenashi.http.ApiResponse;
import jp.zenvanex.omotenashi.http.ApiTask;
import jp.zenvanex.omotenashi.http.ApiTaskResponseListener;
import jp.zenvanex.omotenashi.http.ReadTimeout;

/**
 * おもてなす API の通信タスクです。再試行は同じ Event-date と再試行回数のヘッダーで送り、
 * 結果は登録された {@link CallbackBlock} にも知らせます。
 */
public class OmotenashiApiTask extends ApiTask {

    public OmotenashiApiTask(@NonNull ApiTaskResponseListener listener, boolean doRetry,
                             @NonNull ReadTimeout readTimeout) {
        super(listener, doRetry, readTimeout);
    }

    @Override
    @NonNull
    protected ApiRequestHeader createRetryHeader(@NonNull String eventDate, int retryCount) {
        return new OmotenashiApiRequestHeader(eventDate, retryCount);
    }

    @Override
    protected void onPostExecute(ApiResponse response) {
        // super runs first, so the request's own listener hears the result before the callback
        // block, which is the order the callback test checks.
        super.onPostExecute(response);
        // A request can finish after tearDown, and getInstance would then throw; in that case the
        // block is skipped.
        if (Component.isInitialized()) {
            CallbackBlock callbackBlock = Component.getInstance().getCallbackBlock();
            if (callbackBlock != null) {
                // The value is true only for a 2xx answer; a network exception and a 5xx that is
                // still failing after the retries both give false.
                callbackBlock.onComplete(response.isSuccessful());
            }
        }
    }
}
