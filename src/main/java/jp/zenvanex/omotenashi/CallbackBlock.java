package jp.zenvanex.omotenashi;

/**
 * SDK が終えたすべてのリクエストの結果を受け取るコールバックです。
 * メインスレッドで、リクエスト自身のリスナーの後に呼ばれます。
 */
public interface CallbackBlock {

    /**
     * @param isSuccess {@code true} when the server answered 2xx, else {@code false}
     */
    void onComplete(boolean isSuccess);
}
