/*
 * Sends one request per task as an HTTP POST on a background thread and reports the outcome on the
 * main thread. When retrying is on, doInBackground sends the request again up to three more times
 * while the call throws or the server answers 5xx. Each retry uses a header from the subclass's
 * createRetryHeader that keeps the first event date. onPostExecute sorts the final response into
 * fatal, success or error for the listener. Each task also gets a process-wide id from a shared
 * counter.
 */
package jp.zenvanex.omotenashi.http;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * {@link AbstractApiRequest} を POST する非同期通信タスクです。
 * 結果はメインスレッドで {@link ApiTaskResponseListener} に渡されます。
 */
public abstract class ApiTask extends AsyncTask<AbstractApiRequest, Void, ApiResponse> {
    /**
     * How many times a call that failed by exception or with a 5xx status is sent again.
     */
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * Ten seconds to connect; the read timeout comes from the ReadTimeout chosen for each task.
     */
    private static final int CONNECT_TIMEOUT_MSEC = 10000;

    @NonNull
    private static final AtomicInteger sTaskCount = new AtomicInteger();

    @NonNull
    private final ApiTaskResponseListener mListener;
    private final boolean mDoRetry;
    @NonNull
    private final ReadTimeout mReadTimeout;
    /**
     * Ids start at 1 and rise with each task created in the process; the atomic counter keeps them
     * unique when tasks are built on several threads.
     */
    private final int mTaskId = sTaskCount.incrementAndGet();

    public ApiTask(@NonNull ApiTaskResponseListener listener, boolean doRetry,
                   @NonNull ReadTimeout readTimeout) {
        mListener = listener;
        mDoRetry = doRetry;
        mReadTimeout = readTimeout;
    }

    public int getTaskId() {
        return mTaskId;
    }

    /**
     * The header of a retried call: the first call's event date with the given retry count.
     */
    @NonNull
    protected abstract ApiRequestHeader createRetryHeader(@NonNull String eventDate, int retryCount);

    @Override
    protected ApiResponse doInBackground(AbstractApiRequest... requests) {
        // Only the first request is sent; any further arguments given to execute are ignored.
        AbstractApiRequest request = requests[0];
        ApiRequestHeader header = request.getHeader();
        ApiResponse response = send(request, header);
        // With retrying on, a sequence of exception, 503, 503, 200 sends four times and returns
        // the 200. Four failures in a row stop after retryCount 3 and return the last failure. A
        // 4xx is never retried.
        for (int retryCount = 1; mDoRetry && retryCount <= MAX_RETRY_COUNT
                && (response.getException() != null || response.getStatusCode() >= 500); retryCount++) {
            // The date is taken from the previous header, and retry headers carry it over, so
            // every attempt shares the first call's event date.
            header = createRetryHeader(header.getEventDate(), retryCount);
            response = send(request, header);
        }
        return response;
    }

    @NonNull
    private ApiResponse send(@NonNull AbstractApiRequest request, @NonNull ApiRequestHeader header) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl().getUri().toString()).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(CONNECT_TIMEOUT_MSEC);
            // This is 15000 ms for NORMAL and 60000 ms for LONG.
            connection.setReadTimeout(mReadTimeout.getMillis());
            connection.setDoOutput(true);
            // The header entries are set before Content-Type, so the body's content type replaces
            // any Content-Type entry in the header map.
            for (Map.Entry<String, String> param : header.getParams().entrySet()) {
                connection.setRequestProperty(param.getKey(), param.getValue());
            }
            ApiRequestBody body = request.getBody();
            connection.setRequestProperty("Content-Type", body.getContentType());
            // try-with-resources closes the stream before the response is read, even when writeTo
            // throws.
            try (OutputStream out = connection.getOutputStream()) {
                body.writeTo(out);
            }

            int statusCode = connection.getResponseCode();
            // For statuses of 400 and above, HttpURLConnection puts the body on the error stream,
            // and getInputStream would throw instead.
            InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new ApiResponse(statusCode, readAll(in));
        } catch (IOException e) {
            // Any IO failure, a timeout included, becomes an exception response; doInBackground
            // retries it, and onPostExecute reports it as fatal.
            return ApiResponse.createOnException(e);
        } finally {
            if (connection != null) {
                // disconnect runs on every path, including after a failure while reading.
                connection.disconnect();
            }
        }
    }

    @NonNull
    private static String readAll(InputStream in) throws IOException {
        // getErrorStream can return null, for example when an error response has no body; that
        // case reads as "".
        if (in == null) {
            return "";
        }
        // The stream is closed once it has been read. The body is decoded as UTF-8 whatever
        // charset the response names.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int length; (length = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, length);
            }
            return out.toString("UTF-8");
        }
    }

    @Override
    protected void onPostExecute(ApiResponse response) {
        // The exception is checked first, so a failed connection is always reported as fatal,
        // never as an error with an empty body. Any status outside 2xx, 3xx included, goes to
        // onRequestError.
        Exception exception = response.getException();
        if (exception != null) {
            mListener.onRequestFatal(exception);
        } else if (response.isSuccessful()) {
            mListener.onRequestSuccess(response.getBody());
        } else {
            mListener.onRequestError(response.getBody());
        }
    }
}
