/*
 * Provides the shared base for the home-page fragments: it keeps a title and a position set from
 * outside, inflates a layout that shows the title, and offers one loading dialog that showLoading
 * and hideLoading create and clear as a pair. loadImage passes an image address to ImageLoader and
 * reacts to none of its outcomes. loadBulletin runs an asynchronous request whose success goes to
 * handleBulletin. handleBulletin stores the first bulletin's id in the protected bulletinId field,
 * so an overriding subclass must call super before it reads that field.
 */
package com.garlevan.dianlc.b;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlevan.dianlc.R;
import com.garlevan.dianlc.activity.BaseActivity;
import com.garlevan.dianlc.util.ApiUrls;
import com.garlevan.dianlc.util.Logger;
import com.garlevan.dianlc.util.NetworkClient;
import com.garlevan.dianlc.c.ImageLoader;
import com.garlevan.dianlc.ui.LoadingDialog;
import com.garlevan.dianlc.ui.NoNetworkDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 首页的fragment基类
 */

public class BaseFragment extends Fragment{
    private static final String TAG = "BaseFragment";
    /**
     * Non-null only while a dialog is up, so a second showLoading before hideLoading does nothing
     * and never stacks two dialogs.
     */
    private LoadingDialog loadingDialog;
    private String title;
    private int position;
    /**
     * Starts empty and only handleBulletin changes it; subclasses read it after
     * super.handleBulletin returns.
     */
    protected String bulletinId = "";

    protected String hint = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent and not attached, so the returned view is attached by the
        // fragment's container, not here.
        View v = inflater.inflate(R.layout.aim_fragment_base, null, false);
        TextView txtTitle = (TextView) v.findViewById(R.id.text);
        // The title is read only when the view is created, so setTitle has to be called before
        // then; a later call does not change the text.
        txtTitle.setText(getTitle());
        return v;
    }

    /**显示加载视图*/
    protected void showLoading() {

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.show();
            loadingDialog.init();
        }

    }

    /**隐藏加载视图*/
    protected void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the reference is what lets the next showLoading create and show a fresh
            // dialog.
            loadingDialog = null;
        }
    }

    protected void loadImage(ImageView imgView, String url) {
        // All four callbacks are empty, so a failed or cancelled load is not reported back to the
        // caller.
        ImageLoader.display(imgView, url, new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable drawable) {

            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**加载公告，查询是否有新的帖子，异步*/
    protected void loadBulletin(){
        // A network type of 0 shows NoNetworkDialog and sends no request, so handleBulletin is not
        // called at all.
        if (NetworkClient.getNetworkType(getActivity()) == 0){
            new NoNetworkDialog(getActivity()).show();
        } else {
            String bulletinUrl = ApiUrls.bulletinUrl();
            NetworkClient.getInstance(getActivity())
                    .get(bulletinUrl, new NetworkClient.ResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            Logger.info(TAG, "AAA new bulltin RESULT: " + result);
                            // Subclasses change what a new bulletin does by overriding
                            // handleBulletin, not this callback.
                            handleBulletin(result);
                        }

                        @Override
                        public void onFailure(String error) {
                            // On failure bulletinId keeps its previous value, because
                            // handleBulletin is never reached.
                            BaseActivity.showError(getActivity(), error);
                            Logger.info(TAG, "Error: " + error);
                            try {
                                JSONObject jErr = new JSONObject(error);
                            } catch (JSONException e) {

                            }
                        }
                    });

        }

    }


    /**处理最新的帖子，消息框显示或隐藏可能子类实现
     * @param result*/
    protected  void handleBulletin(JSONObject result){

        Logger.info(TAG, "AAA result: " + result);
        // optInt returns 0 when "error" is missing, so a response without that field is treated as
        // a success.
        int state = result.optInt("error");
        if (state == 0){
            JSONArray arrData = result.optJSONArray("data");
            // optJSONObject gives null for an empty array or a first entry that is not an object,
            // and the null check below then leaves bulletinId unchanged.
            JSONObject jObj = arrData == null ? null : arrData.optJSONObject(0);
            // Only the first entry of data is read. A missing bulletinId field gives an empty
            // string, and no bulletin at all or any nonzero error value keeps the previous id.
            if (jObj != null) {
                bulletinId = jObj.optString("bulletinId");
            }
        }

    }

}
