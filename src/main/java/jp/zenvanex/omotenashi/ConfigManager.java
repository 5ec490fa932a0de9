/*
 * Hands out one Config created when the class loads, so setUp, the readers and the host app all
 * share the same settings.
 */
package jp.zenvanex.omotenashi;

import android.support.annotation.NonNull;

/**
 * SDK の設定を提供します。既定の設定は setUp の前から使えます。
 */
public final class ConfigManager {
    @NonNull
    private static final Config sDefaultConfig = new Config();

    private ConfigManager() {}

    @NonNull
    public static Config getDefaultConfig() {
        return sDefaultConfig;
    }
}
