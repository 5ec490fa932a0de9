package jp.zenvanex.omotenashi;

/**
 * 計測イベント送信の結果を受け取るリスナーです。メインスレッドで呼ばれます。
 */
public interface EventApiListener {

    /**
     * @param result {@code true} when the server answered 2xx, else {@code false}
     */
    void onRequestResult(boolean result);
}
