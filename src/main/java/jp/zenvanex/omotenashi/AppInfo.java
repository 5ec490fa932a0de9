/*
 * Reads the host app's versionName from the package manager. A null name and a failed lookup both
 * become an empty string, so callers always get text to send.
 */
package jp.zenvanex.omotenashi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

/**
 * ホストアプリの情報です。
 */
final class AppInfo {

    private AppInfo() {}

    /**
     * The host app's versionName, or "" when it has none.
     */
    @NonNull
    static String getAppVersion() {
        Context context = Component.getInstance().getContext();
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            // The stack trace goes out at error level, which OmoteLog prints even with debug
            // logging off, and the caller still gets "".
            OmoteLog.printStackTrace(e);
            return "";
        }
    }
}
