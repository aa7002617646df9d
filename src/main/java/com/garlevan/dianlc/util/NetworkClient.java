/*
 * Sends HTTP requests through xUtils and turns each reply into a JSONObject for a
 * ResponseCallback. A caller gets a fresh client from getInstance, may chain setShowProgress, then
 * calls get, post or put. All three go through send, which adds the accessToken header read from
 * AppConfig at call time, attaches a JSON body when one is given, and brackets the request with
 * the host activity's loading view. getNetworkType is a separate static connectivity check.
 */
package com.garlevan.dianlc.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garlevan.dianlc.activity.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 网络请求：JSON 应答在主线程回调，每个请求带上 accessToken
 */
public class NetworkClient {
    private final Context context;
    private boolean showProgress = false;

    public interface ResponseCallback {
        void onSuccess(JSONObject response);

        void onFailure(String errorMsg);
    }

    private NetworkClient(Context context) {
        this.context = context;
    }

    /**
     * Each call builds a new client, so a showProgress setting never carries over to another
     * caller's request.
     */
    public static NetworkClient getInstance(Context context) {
        return new NetworkClient(context);
    }

    /** Shows the activity's loading view while the request runs. */
    public NetworkClient setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        return this;
    }

    /** 0 without a connection, else the ConnectivityManager type plus 1 (1 mobile, 2 wifi). */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // For example a connected Wi-Fi network has type 1, so this returns 2; a null or
        // disconnected network returns 0.
        return info == null || !info.isConnected() ? 0 : info.getType() + 1;
    }

    public void get(String url, ResponseCallback callback) {
        send(HttpMethod.GET, url, null, callback);
    }

    public void post(String url, String body, ResponseCallback callback) {
        send(HttpMethod.POST, url, body, callback);
    }

    public void put(String url, String body, ResponseCallback callback) {
        send(HttpMethod.PUT, url, body, callback);
    }

    private void send(HttpMethod method, String url, String body, final ResponseCallback callback) {
        RequestParams params = new RequestParams(url);
        params.addHeader("accessToken", AppConfig.accessToken);
        if (body != null) {
            params.setAsJsonContent(true);
            params.setBodyContent(body);
        }
        // The loading view is shown only when progress was asked for and the context is a
        // BaseActivity; any other context sends the request without it.
        final BaseActivity progressHost = showProgress && context instanceof BaseActivity ? (BaseActivity) context : null;
        if (progressHost != null) {
            progressHost.showLoading();
        }
        x.http().request(method, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject json;
                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    // A reply that is not valid JSON goes to onFailure as its raw text instead of
                    // reaching onSuccess.
                    callback.onFailure(result);
                    return;
                }
                callback.onSuccess(json);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Logger.error("NetworkClient", "request failed: " + ex);
                // An HTTP error's response body is preferred as the message; with no body the
                // exception message is used, and String.valueOf turns a null message into "null".
                String body = ex instanceof HttpException ? ((HttpException) ex).getResult() : null;
                callback.onFailure(CommonUtil.isEmpty(body) ? String.valueOf(ex.getMessage()) : body);
            }

            // Cancelling calls neither onSuccess nor onFailure.
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                if (progressHost != null) {
                    progressHost.hideLoading();
                }
            }
        });
    }
}
