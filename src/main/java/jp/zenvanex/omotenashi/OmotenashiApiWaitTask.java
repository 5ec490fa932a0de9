/*
 * Async API task that can hold its background work until an app viewer id is stored, then carries
 * on with the normal request in the superclass. With CONVERSION in the wait set it polls every 50
 * ms. If no id appears within 30000 ms of counted sleep, it returns an exception response and
 * sends nothing. Without CONVERSION it sends at once.
 */
package jp.zenvanex.omotenashi;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.EnumSet;

import jp.zenvanex.omotenashi.http.AbstractApiRequest;
import jp.zenvanex.omotenashi.http.ApiResponse;
import jp.zenvanex.omotenashi.http.ApiTaskResponseListener;
import jp.zenvanex.omotenashi.http.ReadTimeout;

public class OmotenashiApiWaitTask extends OmotenashiApiTask {

    public enum WaitTarget {
        CONVERSION,
        NONE
    }

    /**
     * 30000 / 50 allows at most 600 sleeps. Only sleep time is counted, so the real wait can run
     * longer.
     */
    private static final long IDS_TIMEOUT_TIME_MSEC = 30000;
    private static final long INTERVAL_TIME_MSEC = 50;

    @NonNull
    private final EnumSet<WaitTarget> mWaitTarget;

    public OmotenashiApiWaitTask(@NonNull ApiTaskResponseListener listener,
                                 @NonNull EnumSet<WaitTarget> waitTarget,
                                 boolean doRetry,
                                 @NonNull ReadTimeout readTimeout) {
        super(listener, doRetry, readTimeout);
        this.mWaitTarget = waitTarget;
    }

    @Override
    protected ApiResponse doInBackground(AbstractApiRequest... requests) {
        // 待機処理
        if (mWaitTarget.contains(WaitTarget.CONVERSION)) {
            ApiResponse errorResponse = waitForIds();
            if (errorResponse != null) {
                return errorResponse;
            }
        }

        // リクエスト処理
        return super.doInBackground(requests);
    }

    @Nullable
    private ApiResponse waitForIds() {
        OmoteLog.i("Waiting for AppViewerId... #%s", getTaskId());

        long currTime = 0;
        while (true) {
            String appViewerId = AppViewerIdPreference.safeGet();
            // The id is checked before the timeout test, so an id that appears on the final poll
            // still lets the request go out.
            if (!appViewerId.isEmpty()) {
                break; // AppViewerId が取得できたら待機を終える
            } else {
                if (currTime >= IDS_TIMEOUT_TIME_MSEC) {
                    return ApiResponse.createOnException(
                            new IOException("Omotenashi API Request has been cancelled. (AppViewerId should not be empty."));
                } else {
                    // An interrupt is logged and swallowed, and the interval is still counted, so
                    // polling goes on.
                    try { Thread.sleep(INTERVAL_TIME_MSEC); }
                    catch (InterruptedException e) {
                        OmoteLog.w("An error occurred while waiting AppViewerId: %s", e.getLocalizedMessage());
                    }
                    currTime += INTERVAL_TIME_MSEC;
                }
            }
        }

        // Null tells doInBackground to proceed with the request.
        return null;
    }
}
