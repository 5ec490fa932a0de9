package jp.zenvanex.omotenashi.http;

import android.support.annotation.NonNull;

/**
 * {@link ApiTask} の通信結果を受け取るリスナーです。いずれもメインスレッドで呼ばれます。
 */
public interface ApiTaskResponseListener {

    /** A 2xx answer, with its body. */
    void onRequestSuccess(@NonNull String responseBody);

    /** Any other status, with its body. */
    void onRequestError(@NonNull String responseBody);

    /** No answer: the call failed with an exception. */
    void onRequestFatal(@NonNull Exception exception);
}
