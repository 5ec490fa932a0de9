/*
 * Holds the SDK's process-wide state between setUp and tearDown. setUp copies the host app's
 * manifest meta-data into the shared default Config, then stores a new instance holding the
 * application context. Every helper reaches the context, the shared preferences and the callback
 * block through getInstance, which throws IllegalStateException while no instance is stored. The
 * static methods are synchronized on the class, so every thread sees the latest instance.
 */
package jp.zenvanex.omotenashi;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * setUp から tearDown までの SDK の状態（アプリケーションコンテキストとコールバック）を持ちます。
 */
final class Component {
    private static final String PREFERENCES_NAME = "jp_zenvanex_omotenashi";

    /**
     * Null before setUp and after tearDown; isInitialized is the only way to test for it without
     * an exception.
     */
    @Nullable
    private static Component sInstance;

    @NonNull
    private final Context mContext;
    /**
     * Volatile so that a block set on one thread is seen by the thread that reads it when a
     * request finishes.
     */
    @Nullable
    private volatile CallbackBlock mCallbackBlock;

    private Component(@NonNull Context context) {
        mContext = context;
    }

    /**
     * Keeps the application context and loads the host app's manifest meta-data into the default
     * config.
     */
    static synchronized void setUp(@NonNull Context context) {
        // The application context is kept rather than the caller's, so an Activity that is passed
        // in is not held for the life of the process.
        Context appContext = context.getApplicationContext();
        try {
            // Meta-data is loaded before the instance exists. A failed lookup leaves the earlier
            // meta-data in place, and setUp still completes.
            ConfigManager.getDefaultConfig().setMetaData(appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData);
        } catch (PackageManager.NameNotFoundException e) {
            OmoteLog.printStackTrace(e);
        }
        // Each call replaces the instance, so any callback block set earlier is dropped.
        sInstance = new Component(appContext);
    }

    static synchronized boolean isInitialized() {
        return sInstance != null;
    }

    static synchronized void tearDown() {
        sInstance = null;
    }

    @NonNull
    static synchronized Component getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        return sInstance;
    }

    @NonNull
    Context getContext() {
        return mContext;
    }

    /**
     * The SDK's own preferences, shared by the request mode and the AppViewerId.
     */
    @NonNull
    SharedPreferences getPreferences() {
        // Opened on each call; Android caches preferences by name, so every caller shares the same
        // in-memory values.
        return mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Nullable
    CallbackBlock getCallbackBlock() {
        return mCallbackBlock;
    }

    void setCallbackBlock(@Nullable CallbackBlock callbackBlock) {
        mCallbackBlock = callbackBlock;
    }
}
