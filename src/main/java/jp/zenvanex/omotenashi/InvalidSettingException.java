package jp.zenvanex.omotenashi;

import android.support.annotation.NonNull;

import java.util.Locale;

public class InvalidSettingException extends RuntimeException {
    /**
     * Constructs a {@code InvalidSettingException} with an error message {@code description} thrown by a
     * setting parameter <i>{@code param}</i>.
     * @param param the parameter of the preference setting
     * @param description the error message
     */
    public InvalidSettingException(@NonNull String param, @NonNull String description) {
        // Produces "[param] description". For example, "APP_ID" with "is empty" gives "[APP_ID] is
        // empty".
        super(String.format(Locale.US, "[%s] %s", param, description));
    }
}
