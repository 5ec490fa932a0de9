/*
 * Writes the SDK's messages to logcat under one tag. Info and warning lines go out only while the
 * static debug flag is on; error lines and stack traces always go out. Messages use printf-style
 * patterns with Locale.US, so numbers look the same whatever the device language.
 */
package jp.zenvanex.omotenashi;

import android.support.annotation.NonNull;
import android.util.Log;

import java.util.Locale;

/**
 * SDK のログです。情報と警告はデバッグログが有効な間だけ、エラーは常に出力します。
 */
public final class OmoteLog {
    private static final String TAG = "Omotenashi";

    /**
     * Volatile so that a flag set from the host app's thread applies to logging from background
     * threads.
     */
    private static volatile boolean sIsDebugLogEnabled;

    private OmoteLog() {}

    public static void setDebugLogEnabled(boolean isEnabled) {
        sIsDebugLogEnabled = isEnabled;
    }

    public static void i(@NonNull String format, Object... args) {
        if (sIsDebugLogEnabled) {
            Log.i(TAG, format(format, args));
        }
    }

    public static void w(@NonNull String format, Object... args) {
        if (sIsDebugLogEnabled) {
            Log.w(TAG, format(format, args));
        }
    }

    public static void e(@NonNull String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    public static void printStackTrace(@NonNull Throwable throwable) {
        // getStackTraceString includes the causes, so the whole chain is logged in one entry.
        Log.e(TAG, Log.getStackTraceString(throwable));
    }

    /**
     * A lone message is logged as it is, so that a '%' in it needs no escaping.
     */
    @NonNull
    private static String format(@NonNull String format, Object... args) {
        // With arguments the text is formatted; for example, i("%d items", 3) logs "3 items".
        return args.length == 0 ? format : String.format(Locale.US, format, args);
    }
}
