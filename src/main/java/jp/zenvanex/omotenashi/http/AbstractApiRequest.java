package jp.zenvanex.omotenashi.http;

import android.os.AsyncTask;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import java.util.Map;
import java.util.concurrent.ExecutionException;

import jp.zenvanex.omotenashi.OmoteLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APIタスク（非同期通信）のURL・{@link jp.zenvanex.omotenashi.http.ApiRequestHeader ApiRequestHeader}・{@link jp.zenvanex.omotenashi.http.ApiRequestBody ApiRequestBody}を生成するための抽象クラスです。<br>
 * <p>
 * このクラスは以下の機能を提供します：
 * <ul>
 * <li>{@link #doSend(ApiTask, boolean)}: {@code ApiTask}(非同期通信タスク)からaPIリクエストを発行するための、共通のインタフェース</li>
 * </ul>
 * </p>
 */
public abstract class AbstractApiRequest implements ApiTaskResponseListener {

    /**
     * Send api request to server.
     * 
     * @param apiTask An {@link ApiTask} instance.
     * @param isSync If {@code true}, send request synchronously. Else, asynchronously.
     */
    @MainThread
    public void doSend(@NonNull ApiTask apiTask, boolean isSync) {
        try {
            // Both paths use the shared pool executor; with isSync, get() blocks the calling
            // thread until the task finishes.
            if (isSync) {
                // Strictly Sync.
                apiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this).get();
            } else {
                // Async with ThreadPool.
                apiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
            }
        } catch (InterruptedException | ExecutionException e) {
            // Interruption and task failures are only logged, so the caller gets no signal.
            OmoteLog.printStackTrace(e);
        }
    }


    /**
     * Both response callbacks do nothing by default; subclasses override them to act on results.
     */
    @Override
    public void onRequestSuccess(@NonNull String responseStr) {}


    @Override
    public void onRequestError(@NonNull String errorResponse) {}


    @Override
    public void onRequestFatal(@NonNull Exception e) {
        // Log error message.
        String message = e.getMessage();
        // getMessage() may be null, and toString() still gives at least the class name.
        if (message == null) {
            message = e.toString();
        }
        OmoteLog.e(message);
    }


    @NonNull
    public abstract ApiRequestUrl getUrl();


    @NonNull
    public abstract ApiRequestBody getBody();


    @NonNull
    public abstract ApiRequestHeader getHeader();


    @Override
    public String toString() {

        // Any JSONException replaces the whole output with this text, never a partial dump.
        String invalidReqText = "[Invalid API Request]";

        try {

            // Build request header json.
            JSONObject headerJson = new JSONObject();
            // Each call rebuilds header, URL and body through the abstract getters.
            Map<String, String> headerMap = getHeader().getParams();
            for (Map.Entry<String, String> elem : headerMap.entrySet()) {
                headerJson.put(elem.getKey(), elem.getValue());
            }

            // Build whole request json.
            JSONObject output = new JSONObject();
            output.put("URL", getUrl().getUri().toString());
            output.put("Header", headerJson);
            output.put("Body", getBody().getJSONObject());

            // Create formatted string.
            return output.toString(4);

        } catch (JSONException e) {
            return invalidReqText;
        }
    }

}
