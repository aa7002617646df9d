/*
 * Base for the app's pages: onCreate fills context and activity, then calls setContentLayout,
 * bindViews and doEvent in that order, so views exist before doEvent reads them. It also gives
 * subclasses toasts, a single loading dialog and error display. It also offers an asset summary
 * request whose answer is passed to handleAssetResponse.
 */
package com.garlevan.dianlc.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.garlevan.dianlc.ui.LoadingDialog;
import com.garlevan.dianlc.ui.NoNetworkDialog;
import com.garlevan.dianlc.util.ApiUrls;
import com.garlevan.dianlc.util.NetworkClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面基类：onCreate 依次调用 setContentLayout、bindViews、doEvent
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Both context and activity point at this page. They are set before the three hooks run, so
     * anonymous callbacks in subclasses can use them instead of Outer.this.
     */
    protected Context context;
    protected BaseActivity activity;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        setContentLayout();
        bindViews();
        doEvent();
    }

    public abstract void setContentLayout();

    public abstract void bindViews();

    public abstract void doEvent();

    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Asks for the account's asset summary; the answer goes to handleAssetResponse. */
    protected void refreshAsset() {
        // When getNetworkType answers 0, only the no-network dialog is shown and no request is
        // made.
        if (NetworkClient.getNetworkType(this) == 0) {
            new NoNetworkDialog(this).show();
        } else {
            NetworkClient.getInstance(this).get(ApiUrls.getAssetUrl(), new NetworkClient.ResponseCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    handleAssetResponse(response);
                }

                @Override
                public void onFailure(String errorMsg) {
                    showError(BaseActivity.this, errorMsg);
                }
            });
        }
    }

    /** The pages that refresh the asset summary show it; others ignore it. */
    protected void handleAssetResponse(JSONObject response) {
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showMessageRes(int resId) {
        showMessage(getString(resId));
    }

    /** At most one loading dialog at a time. */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.show();
            // init runs after show, as LoadingDialog expects, putting in the spinner and making
            // the dialog non-cancelable.
            loadingDialog.init();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Cleared so the next showLoading builds a fresh dialog rather than skipping because a
            // dismissed one is still referenced.
            loadingDialog = null;
        }
    }

    /** Shows a failed request: the server's message when the error is its JSON answer. */
    public static void showError(Context context, String error) {
        String message = error;
        try {
            // optString falls back to the whole error text when the JSON has no message; e.g.
            // {"message":"Low balance"} shows Low balance, while plain text like timeout fails to
            // parse and is shown as is.
            message = new JSONObject(error).optString("message", error);
        } catch (JSONException e) {
            // not a JSON answer: shown as it is
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
