/*
 * Static entry point of the SDK. setUp initializes the shared Component once and starts
 * fingerprint generation. Most API and setting calls below then check that initialization
 * happened, throw IllegalStateException if it has not, and delegate to request, preference or mode
 * classes. sendConversion makes no request: it stores the app viewer id, which event wait tasks
 * poll for and which headers and URLs carry. The version and edition constants are also sent in
 * headers and query parameters.
 */
package jp.zenvanex.omotenashi;

import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

public final class Omotenashi {
    @NonNull
    private static final String SDK_VERSION = "4.16.0";
    @NonNull
    private static final String SDK_EDITION = "P";
    private Omotenashi() {}

    //region SETUP
    @MainThread
    public static synchronized void setUp(@NonNull Context context) {
        OmoteLog.i("Omotenashi SDK version: %s", SDK_VERSION);

        if (Component.isInitialized()) {
            OmoteLog.e("Omotenashi SDK は既に初期化済みです。");
            return;
        }

        Component.setUp(context);

        // 初期化されたら指紋生成処理を走らせる
        FingerprintUtil.initialize();
    }
    /**
     * Throws unless setUp has already run.
     */
    public static synchronized void tearDown() {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        Component.tearDown();
    }
    //endregion SETUP

    //region APIs
    @MainThread
    public static void sendConversion(@NonNull String appViewerId) {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }

        if (!ApiRequestMode.isEnabled()) {
            OmoteLog.i("API 通信モードが停止されているため、インストール計測を行いません。");
            return;
        }

        AppViewerIdPreference.set(appViewerId);
    }

    @MainThread
    public static void sendSession() {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        SessionApiRequest.sendSession();
    }

    @MainThread
    public static void sendLaunchFromNotification(@NonNull String messageId,
                                                  @NonNull String message,
                                                  @Nullable JSONObject extra) {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        PushNotificationApi.sendLaunchFromNotification(messageId, message, extra);
    }

    /**
     * Unlike the neighbouring calls, this logs and returns instead of throwing when setUp has not
     * run.
     */
    @MainThread
    public static void sendUidAndToken(@NonNull String registrationId,
                                       @NonNull String country,
                                       boolean isPushSandbox,
                                       @Nullable EventApiListener listener) {
        if (!Component.isInitialized()) {
            OmoteLog.e("setUp が呼ばれていません。sendUidAndToken 呼び出しを中止しました。");
            return;
        }

        PushNotificationApi.sendUidAndToken(registrationId, country, isPushSandbox, listener);
    }

    @MainThread
    public static void sendIsEnablePush(boolean isEnabled, boolean isPushSandbox,
                                        @Nullable EventApiListener listener) {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        PushNotificationApi.sendIsEnablePush(isEnabled, isPushSandbox, listener);
    }
    //endregion APIs

    //region SETTINGS
    public static void setRequestEnabled(boolean isEnabled) {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        ApiRequestMode.setEnabled(isEnabled);
    }
    public static boolean isRequestEnabled() {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        return ApiRequestMode.isEnabled();
    }
    /**
     * Works before setUp, since it touches only the default config and the logger. It also
     * switches debug logging, while setDebugLogEnabled changes only the logger.
     */
    public static void setDebugMode(boolean isDebugMode) {
        ConfigManager.getDefaultConfig()
                .setDebugMode(isDebugMode);
        OmoteLog.setDebugLogEnabled(isDebugMode);
    }
    public static void setDebugLogEnabled(boolean isEnabled) {
        OmoteLog.setDebugLogEnabled(isEnabled);
    }
    /**
     * Silently ignored before setUp, so the callback must be registered after initialization.
     */
    public static void setCallbackBlock(@NonNull CallbackBlock listener) {
        if (Component.isInitialized()) {
            Component.getInstance()
                    .setCallbackBlock(listener);
        }
    }
    /**
     * The result can be empty; the header code and the wait task both treat an empty id as not yet
     * available.
     */
    @NonNull
    public static String getAppViewerId() {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        return AppViewerIdPreference.safeGet();
    }
    public static void deleteAppViewerId() {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        AppViewerIdPreference.delete();
    }
    @NonNull
    public static String getServerUrl() {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        return OmoteServerUrl.getUriString();
    }
    //endregion SETTINGS

    //region MISC
    @NonNull
    public static String getSdkVersion() {
        return SDK_VERSION;
    }
    @NonNull
    public static String getSdkEdition() {
        return SDK_EDITION;
    }
    //endregion MISC
}
