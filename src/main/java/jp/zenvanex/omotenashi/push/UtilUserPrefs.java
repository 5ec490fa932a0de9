/*
 * Stores two push flags in a private SharedPreferences file reached through the context given at
 * construction: whether notifications are enabled and whether sandbox mode is on.
 * setNotificationsEnabled saves its flag and then reports it to the server together with the
 * stored sandbox flag. For a new sandbox value to reach that report, setIsPushSandbox must be
 * called first. The server result goes to the callback held by PushInternal, if one is set. Reads
 * fall back to enabled true and sandbox false when nothing is stored.
 */
package jp.zenvanex.omotenashi.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import jp.zenvanex.omotenashi.EventApiListener;
import jp.zenvanex.omotenashi.Omotenashi;

/**
 * プッシュ通知の受信有無、および、サンドボックスモードの有無を
 * SharedPreferencesに保存するためのクラスです。
 */
class UtilUserPrefs {

    /** アプリ専用設定ファイルの ファイル名のプレフィックス. */
    private final String                _prefix;

    /** プッシュ通知の設定を保存するKey. */
    private static final String         PREFERENCE_KEY_NOTIFICATIONSENABLED = "notificationsEnabled";

    /** プッシュ通知が、サンドボックス通知か を保存するKey. */
    private static final String         PREFERENCE_KEY_ISPUSHSANDBOX        = "isPushSandbox";

    /** SharedPreferencesの取得に使用するContext. */
    private Context                     _context;

    /**
     * コンストラクタ.
     * <p>
     * UtilUserPrefsのインスタンスを生成します。
     * </p>
     * 
     * @param context アプリケーションのコンテキスト。
     */
    public UtilUserPrefs(@NonNull Context context) {
        // The file name is fixed, so every instance reads and writes the same two flags.
        _prefix = "com_unicon_ltd_konect_sdk_push";
        _context = context;
    }

    /**
     * プッシュ通知を許可/不許可にするメソッドです。
     * <p>
     * 本メソッドを呼び出して、プッシュ通知の可否を設定すると、 サーバーへ送信し、プッシュ送信対象を更新します。
     * </p>
     * <p>
     * サーバー送信処理の結果は、{@link PushInternal#getCallback()} で 取得する{@link PushCallback} の
     * {@link PushCallback#onNotificationEnableChanged(PushCallback.Result)}で取得できます。
     * </p>
     * 
     * @param enable プッシュ通知を有効化する場合、 {@code true}を指定。
     *               無効化する場合、 {@code false}を指定。
     */
    public void setNotificationsEnabled(boolean enable) {
        SharedPreferences pref = _context.getSharedPreferences(_prefix, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREFERENCE_KEY_NOTIFICATIONSENABLED, enable);
        // apply() updates the in-memory preferences at once and writes to disk later, so reads in
        // this process see the new value immediately.
        editor.apply();

        // プッシュ通知設定の更新リクエストを送信
        boolean _isPushSandbox = isPushSandbox();
        // The flag is saved locally before the request, whatever the server answers.
        Omotenashi.sendIsEnablePush(enable, _isPushSandbox, new EventApiListener() {

            @Override
            public void onRequestResult(boolean result) {
                // The callback is looked up when the result arrives, not when the call is made, so
                // one set in between still receives it.
                PushCallback callback = PushInternal.getInstance().getCallback();

                // With no callback registered, the result is dropped.
                if (callback != null) {
                    callback.onNotificationEnableChanged(PushCallback.Result.getResult(result));
                }
            }

        });
    }

    /**
     * プッシュ通知の許可状態を取得するメソッドです。
     * <p>
     * {@code true} プッシュ通知が許可されている。
     * {@code false} プッシュ通知が不許可にされている。
     * </p>
     * 
     * @return プッシュ通知の許可状態を返します。
     */
    public boolean isNotificationsEnabled() {
        SharedPreferences pref = _context.getSharedPreferences(_prefix, Context.MODE_PRIVATE);

        // With nothing stored, push counts as allowed until it is explicitly disabled.
        return pref.getBoolean(PREFERENCE_KEY_NOTIFICATIONSENABLED, true); // デフォルト:許可（true）
    }

    /**
     * サンドボックスモードの有無を設定するメソッドです。
     * 
     * @param isPushSandbox TRUEの場合、サンドボックスモードを有効にします。
     */
    public void setIsPushSandbox(boolean isPushSandbox) {
        SharedPreferences pref = _context.getSharedPreferences(_prefix, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREFERENCE_KEY_ISPUSHSANDBOX, isPushSandbox);
        // This only stores the flag and sends no request; the value is used by the next
        // setNotificationsEnabled call.
        editor.apply();
    }

    /**
     * サンドボックスモードが有効になっている否かを返します。
     * 
     * @return TRUEの場合、サンドボックスモードが有効になっています。
     */
    public boolean isPushSandbox() {
        SharedPreferences pref = _context.getSharedPreferences(_prefix, Context.MODE_PRIVATE);

        // With nothing stored, sandbox mode counts as off.
        return pref.getBoolean(PREFERENCE_KEY_ISPUSHSANDBOX, false); // デフォルト:無効（false）
    }
}
