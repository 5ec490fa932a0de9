/*
 * Reports one session record for the device, but only while API communication mode is enabled.
 * sendSession checks that mode and builds a private instance. It wraps the instance in a wait task
 * and hands it to doSend to run in the background. The instance supplies the Session endpoint URL,
 * a default header and a URL-encoded body of device, OS, screen, network and viewer fields.
 */
package jp.zenvanex.omotenashi;

import android.os.Build;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import java.util.EnumSet;

import jp.zenvanex.omotenashi.http.AbstractApiRequest;
import jp.zenvanex.omotenashi.http.ApiRequestBody;
import jp.zenvanex.omotenashi.http.ApiRequestHeader;
import jp.zenvanex.omotenashi.http.ApiRequestUrl;
import jp.zenvanex.omotenashi.http.ApiTask;
import jp.zenvanex.omotenashi.http.ReadTimeout;

/**
 * 起動計測のためのセッション情報を通知するリクエストです。
 * <p>
 * 以下を通知します。
 * <ul>
 * <li><b>端末名</b>(DEVICE_MODEL)</li>
 * <li><b>OS名・OSのバージョン情報</b></li>
 * <li><b>キャリア表記</b>(CARRIER)</li>
 * <li><b>画面サイズ(表記)</b></li>
 * <li><b>IPアドレス</b></li>
 * <li><b>デバイス固有のハッシュ</b></li>
 * <li><b>APP_VIEWER_ID</b></li>
 * </ul>
 * </p>
 */
class SessionApiRequest extends AbstractApiRequest {

    static final String ENDPOINT = "Session";


    /**
     * Instanciating disabled.
     * @see #sendSession()
     */
    private SessionApiRequest() {}


    /**
     * セッション通知を行います。
     * API 通信モードが停止されている場合は送信しません。
     */
    @MainThread
    public static void sendSession() {
        // 送信モードがOFFの時は送信しない
        if (!ApiRequestMode.isEnabled()) {
            // When the mode is off, nothing is built or queued, and the call only logs.
            OmoteLog.i("API 通信モードが停止されているため、起動計測を行いません。");
            return;
        }

        SessionApiRequest request = new SessionApiRequest();
        // CONVERSION is the only wait target in the set given to the task.
        ApiTask apiTask = new OmotenashiApiWaitTask(request,
                                                    EnumSet.of(OmotenashiApiWaitTask.WaitTarget.CONVERSION),
                                                    true, ReadTimeout.NORMAL);
        // Passing false makes doSend skip get(), so the main thread is not blocked while the
        // request runs on AsyncTask.THREAD_POOL_EXECUTOR.
        request.doSend(apiTask, false);
    }


    @Override
    @NonNull
    public ApiRequestUrl getUrl() {
        return new OmotenashiApiRequestUrl(ENDPOINT);
    }


    @Override
    @NonNull
    public ApiRequestBody getBody() {
        UrlEncodedApiRequestBody.Builder builder = new UrlEncodedApiRequestBody.Builder();
        // DEVICE_MODEL is filled from Build.DEVICE rather than Build.MODEL, and CARRIER on the
        // next lines comes from Build.BRAND.
        builder.addParam("DEVICE_MODEL", Build.DEVICE);
        builder.addParam("OS", "Android");
        builder.addParam("OS_VERSION", Build.VERSION.RELEASE);
        builder.addParam("CARRIER", Build.BRAND);
        builder.addParam("SCREEN_SIZE", FingerprintUtil.getScreenSizeDescription());
        builder.addParam("IP_ADDRESS", FingerprintUtil.getIpAddress());
        builder.addParam("DEVICE_INFO", FingerprintUtil.getDeviceInfoHash());
        builder.addParam("APP_VIEWER_ID", AppViewerIdPreference.safeGet());
        return builder.build();
    }


    @Override
    @NonNull
    public ApiRequestHeader getHeader() {
        return new OmotenashiApiRequestHeader();
    }


    /**
     * Gives tests an instance without the mode check or the send that sendSession performs.
     */
    @NonNull
    public static SessionApiRequest getInstanceForTest() {
        return new SessionApiRequest();
    }

}
