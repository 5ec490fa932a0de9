/*
 * Holds the settings the other classes read: the manifest meta-data bundle, which setMetaData
 * fills during setUp, and a debug flag that selects the staging server. Both fields are volatile
 * and replaced whole, so readers on other threads see the latest values without locking.
 */
package jp.zenvanex.omotenashi;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * SDK の設定です。ホストアプリのマニフェストの meta-data とデバッグモードを持ちます。
 */
public class Config {
    @NonNull
    private volatile Bundle mMetaData = new Bundle();
    private volatile boolean mIsDebugMode;

    void setMetaData(@Nullable Bundle metaData) {
        // A null bundle, which the package manager gives when the app declares no meta-data,
        // becomes an empty one so that get never needs a null check.
        mMetaData = metaData != null ? metaData : new Bundle();
    }

    /**
     * A meta-data value as text ("" when it is not given). The package manager reads a value
     * such as "12345" as a number, so every value is turned back into text.
     */
    @NonNull
    @SuppressWarnings("deprecation")
    public String get(@NonNull String key) {
        Object value = mMetaData.get(key);
        return value != null ? String.valueOf(value) : "";
    }

    public boolean isDebugMode() {
        return mIsDebugMode;
    }

    public void setDebugMode(boolean isDebugMode) {
        mIsDebugMode = isDebugMode;
    }
}
