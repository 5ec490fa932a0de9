/*
 * Gives the current time as text in one fixed pattern for API requests.
 */
package jp.zenvanex.omotenashi;

import android.support.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * API に送る日時の書式です。
 */
final class ApiDateFormatter {
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    private ApiDateFormatter() {}

    @NonNull
    static String now() {
        // A new SimpleDateFormat on each call, since one instance is not thread-safe; it uses the
        // default time zone, and Locale.US keeps the digits ASCII.
        return new SimpleDateFormat(FORMAT, Locale.US).format(new Date());
    }
}
