/*
 * Builds one measurement-event request for the MeasurementEvent endpoint and sends it through a
 * task that waits for an app viewer id before the network call. Each static sender first checks
 * that API request mode is enabled. It then builds the request: the URL carries the standard query
 * parameters plus the event id, and a URL-encoded body carries every event field. When the task
 * ends, the success, error or fatal callback passes a boolean to the optional listener. The two
 * senders differ only in the sandbox flag and the read timeout.
 */
package jp.zenvanex.omotenashi;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.EnumSet;

import jp.zenvanex.omotenashi.http.AbstractApiRequest;
import jp.zenvanex.omotenashi.http.ApiRequestBody;
import jp.zenvanex.omotenashi.http.ApiRequestHeader;
import jp.zenvanex.omotenashi.http.ApiRequestUrl;
import jp.zenvanex.omotenashi.http.ReadTimeout;

class EventApiRequest extends AbstractApiRequest {
    // EVENT_ID はクエリパラメータとボディの両方で送信され、それ以外はボディとして送信される
    private static final String EVENT_PARAM_EVENT_ID = "EVENT_ID";
    private static final String EVENT_PARAM_ACTION = "ACTION";
    private static final String EVENT_PARAM_LABEL = "LABEL";
    private static final String EVENT_PARAM_ORDER_ID = "ORDER_ID";
    private static final String EVENT_PARAM_SKU = "SKU";
    private static final String EVENT_PARAM_ITEM_NAME = "ITEM_NAME";
    private static final String EVENT_PARAM_PRICE = "PRICE";
    private static final String EVENT_PARAM_QUANTITY = "QUANTITY";
    private static final String EVENT_PARAM_CURRENCY = "CURRENCY";
    private static final String EVENT_PARAM_IS_SANDBOX = "IS_SANDBOX";
    /**
     * Built once in the constructor; getUrl returns this same instance on every call.
     */
    @NonNull
    private final ApiRequestUrl mRequestUri;
    @NonNull
    private final UrlEncodedApiRequestBody mRequestBody;
    /**
     * May be null, in which case the three result callbacks run only the superclass handling.
     */
    @Nullable
    private final EventApiListener mListener;

    /**
     * Path segment handed to OmotenashiApiRequestUrl, which joins it to the server base URI.
     */
    static final String ENDPOINT = "MeasurementEvent";

    /**
     * The sandbox flag is always false here and the read timeout is NORMAL. When request mode is
     * disabled the method only logs and returns, so the listener is never called.
     */
    @MainThread
    public static void sendEvent(int eventId, @Nullable String action, @Nullable String label,
                                 @Nullable String orderId, @Nullable String sku, @Nullable String itemName,
                                 double price, int quantity, @Nullable String currency,
                                 @Nullable EventApiListener listener) {
        if (!ApiRequestMode.isEnabled()) {
            OmoteLog.i("API 通信モードが停止されているため、イベント計測を行いません。");
            return;
        }

        EventApiRequest request = new EventApiRequest(
                eventId, action, label, orderId, sku, itemName, price, quantity, currency, false, listener);

        // Waiting on CONVERSION makes the task poll for a stored app viewer id before sending; the
        // true argument is the task's doRetry flag.
        OmotenashiApiTask task = new OmotenashiApiWaitTask(
                request, EnumSet.of(OmotenashiApiWaitTask.WaitTarget.CONVERSION),
                true, ReadTimeout.NORMAL
        );

        request.doSend(task, false);
    }

    /**
     * Same flow as sendEvent, but it forwards the caller's sandbox flag and uses the LONG read
     * timeout.
     */
    @MainThread
    public static void sendSystemEvent(int eventId, @Nullable String action, @Nullable String label,
                                       @Nullable String orderId, @Nullable String sku, @Nullable String itemName,
                                       double price, int quantity, @Nullable String currency, boolean isPushSandbox,
                                       @Nullable EventApiListener listener) {
        if (!ApiRequestMode.isEnabled()) {
            OmoteLog.i("API 通信モードが停止されているため、イベント計測を行いません。");
            return;
        }

        EventApiRequest request = new EventApiRequest(
                eventId, action, label, orderId, sku, itemName, price, quantity, currency,
                isPushSandbox, listener);

        OmotenashiApiTask task = new OmotenashiApiWaitTask(
                request, EnumSet.of(OmotenashiApiWaitTask.WaitTarget.CONVERSION),
                true, ReadTimeout.LONG
        );

        request.doSend(task, false);
    }

    /**
     * The event id goes out twice, as a URL query parameter and as a body field. Numbers are
     * turned into text with String.valueOf, so a price of 1200 is sent as "1200.0" and a quantity
     * of 3 as "3".
     */
    private EventApiRequest(int eventId, @Nullable String action, @Nullable String label,
                            @Nullable String orderId, @Nullable String sku, @Nullable String itemName,
                            double price, int quantity, @Nullable String currency, boolean isPushSandbox,
                            @Nullable EventApiListener listener) {
        super();

        mRequestUri = new OmotenashiApiRequestUrl(ENDPOINT);

        mRequestUri.addQueryParam(EVENT_PARAM_EVENT_ID, String.valueOf(eventId));

        UrlEncodedApiRequestBody.Builder builder = new UrlEncodedApiRequestBody.Builder();
        builder.addParam(EVENT_PARAM_EVENT_ID, String.valueOf(eventId), "");
        builder.addParam(EVENT_PARAM_ACTION, action, "");
        builder.addParam(EVENT_PARAM_LABEL, label, "");
        builder.addParam(EVENT_PARAM_ORDER_ID, orderId, "");
        builder.addParam(EVENT_PARAM_SKU, sku, "");
        builder.addParam(EVENT_PARAM_ITEM_NAME, itemName, "");
        builder.addParam(EVENT_PARAM_PRICE, String.valueOf(price));
        builder.addParam(EVENT_PARAM_QUANTITY, String.valueOf(quantity));
        // Currency is the only text field given "JPY" as its third argument; the other nullable
        // text fields get an empty string.
        builder.addParam(EVENT_PARAM_CURRENCY, currency, "JPY");

        // IS_SANDBOX appears in the body only when the flag is true; otherwise the field is
        // absent.
        if (isPushSandbox) {
            builder.addParam(EVENT_PARAM_IS_SANDBOX, "1", "1");
        }

        mRequestBody = builder.build();
        mListener = listener;
    }

    @Override
    @NonNull
    public ApiRequestUrl getUrl() {
        return mRequestUri;
    }

    @Override
    @NonNull
    public ApiRequestBody getBody() {
        return mRequestBody;
    }

    @Override
    @NonNull
    public ApiRequestHeader getHeader() {
        // A new header is built on each call, so its event date is the time of that call and its
        // retry count is zero.
        return new OmotenashiApiRequestHeader();
    }

    @Override
    public void onRequestSuccess(@NonNull String responseBody) {
        super.onRequestSuccess(responseBody);
        if (mListener != null) {
            mListener.onRequestResult(true);
        }
    }

    /**
     * Error and fatal results both report false, so the listener cannot tell them apart.
     */
    @Override
    public void onRequestError(@NonNull String responseBody) {
        super.onRequestError(responseBody);
        if (mListener != null) {
            mListener.onRequestResult(false);
        }
    }

    @Override
    public void onRequestFatal(@NonNull Exception exception) {
        super.onRequestFatal(exception);
        if (mListener != null) {
            mListener.onRequestResult(false);
        }
    }

    /**
     * Builds a request without a listener and without the request-mode check or a task, so nothing
     * is sent.
     */
    @NonNull
    public static EventApiRequest getInstanceForTest(int eventId, @Nullable String action, @Nullable String label,
                                                     @Nullable String orderId, @Nullable String sku,
                                                     @Nullable String itemName, double price, int quantity,
                                                     @Nullable String currency, boolean isPushSandbox) {
        return new EventApiRequest(
                eventId, action, label, orderId, sku, itemName, price, quantity, currency, isPushSandbox, null
        );
    }
}
