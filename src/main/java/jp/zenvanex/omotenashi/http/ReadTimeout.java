/*
 * Offers two read timeouts for ApiTask in milliseconds: 15 seconds normally and 60 seconds for
 * long calls.
 */
package jp.zenvanex.omotenashi.http;

/**
 * 通信の読み込みタイムアウトです。
 */
public enum ReadTimeout {
    NORMAL(15000),
    LONG(60000);

    private final int mMillis;

    ReadTimeout(int millis) {
        mMillis = millis;
    }

    public int getMillis() {
        return mMillis;
    }
}
