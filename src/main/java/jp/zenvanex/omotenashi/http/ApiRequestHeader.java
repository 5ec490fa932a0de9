/*
 * Describes the headers of one request: the entries to send, the event date that retries reuse,
 * and the retry count.
 */
package jp.zenvanex.omotenashi.http;

import android.support.annotation.NonNull;

import java.util.Map;

/**
 * API リクエストの HTTP ヘッダーです。
 */
public interface ApiRequestHeader {

    int getRetryCount();

    @NonNull
    String getEventDate();

    /** Each entry is sent as one request header. */
    @NonNull
    Map<String, String> getParams();
}
