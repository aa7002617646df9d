/*
 * Runs payment for an order passed in through the launching Intent. It shows product, amount,
 * points and red packet options, refreshes the balance, and reads the order's time to live from
 * the server to start a countdown that disables the confirm button when it ends. Confirm asks for
 * the payment password once and keeps it, fetches a salt for the stored cellphone, encrypts the
 * password with it and posts the payment, then opens the result screen with request 532. The red
 * packet list is opened with request 548 and its reply fills redAssetId and redAmount, while the
 * points row toggles deduAmount. Both replies come back through onActivityResult.
 */
package com.garlevan.dianlc.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlevan.dianlc.R;
import com.garlevan.dianlc.util.ApiUrls;
import com.garlevan.dianlc.util.AppConfig;
import com.garlevan.dianlc.util.CommonUtil;
import com.garlevan.dianlc.util.Logger;
import com.garlevan.dianlc.util.NetworkClient;
import com.garlevan.dianlc.util.PasswordEncryptor;
import com.garlevan.dianlc.util.PreferenceUtil;
import com.garlevan.dianlc.ui.NoNetworkDialog;
import com.garlevan.dianlc.ui.PayPasswordDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付
 */

public class AimPayActivity extends BaseActivity implements View.OnClickListener {


    public static final String TAG = "AimPayActivity";
    private TextView productNameText;
    private TextView orderAmountText;
    private TextView balanceText;
    private TextView actualAmountText;

    /**
     * Copied from the launching Intent in doEvent; orderIndex stays -1 when the caller sent none
     * and is only forwarded when set.
     */
    private String tradeSerialNo = "";
    private String productName = "";
    private String productId = "";
    /**
     * Kept after the first entry so later confirms skip the dialog; cleared when the payment call
     * fails or the server returns an error.
     */
    private String payPassword = "";
    private String orderNo ="";
    private int orderIndex = -1;

    /**
     * Order time to live from the server, passed straight to the countdown as milliseconds.
     */
    private long orderTtl = 0;
    private double orderAmount = 0;
    private PayCountDownTimer countDownTimer;

    private Button confirmButton;

    private FrameLayout pointLayout;
    private FrameLayout pointDeduLayout;

    /**
     * usePoints is toggled by the points row; deduAmount holds the parsed pointAmount while
     * selected and 0 otherwise, and is subtracted from orderAmount for both display and payment.
     */
    private boolean usePoints =false;
    private double deduAmount = 0;
    private TextView pointDeduAmountText;
    private ImageView pointSelectIcon;
    private TextView pointDeduDescText;

    private PayPasswordDialog passwordDialog;
    private String pointAmount="";

    private TextView noPointsText;
    /**
     * Red packet choice from the list screen; redSelected is recomputed from redAmount on each
     * reply.
     */
    private boolean redSelected = false;
    private String redAssetId ="";
    private String redAmount = "";

    private RelativeLayout redPacketLayout;
    private TextView redPacketAmountText;
    private RelativeLayout redPacketAvailableLayout;
    private TextView redPacketAvailableText;
    private int redCounts = 0;

    private String assetCode;
    private String assetPolicy;

    @Override
    public void setContentLayout() {
        // activity is set first because the network client, dialogs and preference calls in this
        // class all take it.
        activity = this;
        setContentView(R.layout.aim_activity_pay);
    }

    @Override
    public void bindViews() {

        findViewById(R.id.btn_pay_back).setOnClickListener(this);
        productNameText = (TextView) findViewById(R.id.tv_prodcut_name);
        findViewById(R.id.iv_redpacket_rule).setOnClickListener(this);
        findViewById(R.id.tv_pay_deal).setOnClickListener(this);

        confirmButton = (Button) findViewById(R.id.btn_pay_confirm);
        confirmButton.setOnClickListener(this);

        orderAmountText = (TextView) findViewById(R.id.tv_order_amount);
        actualAmountText = (TextView) findViewById(R.id.tv_pay_actual_amount);
        balanceText = (TextView) findViewById(R.id.tv_pay_balance);
        pointLayout = (FrameLayout) findViewById(R.id.fl_point);
        pointLayout.setOnClickListener(this);
        pointDeduLayout = (FrameLayout) findViewById(R.id.fl_point_dedu_select);
        noPointsText = (TextView) findViewById(R.id.tv_no_points);
        pointDeduDescText = (TextView) findViewById(R.id.tv_point_dedu_desc);
        pointSelectIcon = (ImageView) findViewById(R.id.iv_point_select);
        pointDeduAmountText = (TextView) findViewById(R.id.tv_point_dedu_amount);

        redPacketLayout = (RelativeLayout) findViewById(R.id.rl_redpacket);
        redPacketLayout.setOnClickListener(this);
        redPacketAmountText = (TextView) findViewById(R.id.tv_redpacket_amount);
        redPacketAvailableLayout =(RelativeLayout) findViewById(R.id.rl_redpacket_available);
        redPacketAvailableText = (TextView) findViewById(R.id.tv_redpacket_available);


    }

    @Override
    public void doEvent() {

        // The "amount" extra must hold a number: Double.parseDouble throws on null or non-numeric
        // text, which stops doEvent before anything after it runs.
        tradeSerialNo = getIntent().getStringExtra("tradeSerialNo");
        String amountStr = getIntent().getStringExtra("amount");
        orderAmount = Double.parseDouble(amountStr);
        Logger.debug(TAG,"AAA orderAmount: "+orderAmount);
        productName = getIntent().getStringExtra("productName");
        productNameText.setText(productName);
        productId =  getIntent().getStringExtra("productId");
        orderNo =  getIntent().getStringExtra("orderNo");
        orderIndex = getIntent().getIntExtra("orderIndex",-1);
        pointAmount = getIntent().getStringExtra("pointAmount");
        assetCode = getIntent().getStringExtra("assetCode");
        assetPolicy = getIntent().getStringExtra("assetPolicy");
        Logger.debug(TAG,"AAA assetPolicy: "+assetPolicy);
        Logger.debug(TAG,"AAA assetCode: "+assetCode);
        Logger.debug(TAG,"AAA pointAmount: "+pointAmount);

        // Without points the row is disabled and the deduction views hidden; with points the
        // no-points note is hidden and the description is built from assetCode and pointAmount.
        boolean hasPoint = getIntent().getBooleanExtra("hasPoint",false);

        if (!hasPoint) {
            pointLayout.setEnabled(false);
            pointDeduLayout.setVisibility(View.INVISIBLE);
            pointDeduDescText.setVisibility(View.INVISIBLE);
        }else {
            pointLayout.setEnabled(true);
            noPointsText.setVisibility(View.INVISIBLE);
            pointDeduDescText.setText(getString(R.string.aim_deduction_point,assetCode,pointAmount));
        }

        boolean hasRedPacket = getIntent().getBooleanExtra("hasRedPacket",false);

        // Red packets are offered only when hasRedPacket is true and redCounts is above 0;
        // hasRedPacket true with redCounts 0 gives the same disabled row as having none.
        if (!hasRedPacket) {
            redPacketLayout.setEnabled(false);
            redPacketAmountText.setText(R.string.aim_no_redpackets);
            redPacketAvailableLayout.setVisibility(View.GONE);
        }else {
            redCounts = getIntent().getIntExtra("redCounts",0);
            if (redCounts <=0) {
                redPacketLayout.setEnabled(false);
                redPacketAmountText.setText(R.string.aim_no_redpackets);
                redPacketAvailableLayout.setVisibility(View.GONE);
            } else {
                redPacketAvailableText.setText(getString(R.string.aim_availabe_redpackets, redCounts));
                redPacketLayout.setEnabled(true);
            }
        }

        Logger.debug(TAG, "AAA amountStr: " + amountStr);
        Logger.debug(TAG,"AAA amount format: "+String.format("%.02f",orderAmount));
        Logger.debug(TAG, "AAA AimPayActivity,tradeSerialNo: " + tradeSerialNo);
        Logger.debug(TAG, "AAA AimPayActivity,orderNo: " + orderNo);

        // The order amount is shown at once; the balance is filled by the asset response and the
        // countdown by queryOrder's response.
        orderAmountText.setText(CommonUtil.formatAmount(orderAmount));
        refreshAsset();
        queryOrder();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume ");
    }


    @Override
    protected void handleAssetResponse(JSONObject data) {
        // As elsewhere, a missing "error" key reads as 0 and counts as success.
        int error = data.optInt("error");
        if (error == 0) {
            JSONObject dataObj = data.optJSONObject("data");
            AppConfig.totalAsset = dataObj.optString("totalAsset");

            JSONObject assetObj = dataObj.optJSONObject("asset");
            JSONObject balanceObj = dataObj.optJSONObject("balance");


            AppConfig.available = balanceObj.optString("available");
            AppConfig.profit = assetObj.optString("yesterProfit");
            AppConfig.totalProfit = assetObj.optString("totalProfit");

            // Only totalAsset and available are also persisted through PreferenceUtil.
            PreferenceUtil.putString("totalAsset", AppConfig.totalAsset,activity);
            PreferenceUtil.putString("available", AppConfig.available,activity);

            // available must parse as a number, or parseDouble throws before the labels are set.
            double balance =Double.parseDouble(AppConfig.available);

            balanceText.setText(CommonUtil.formatAmount(balance));
            // The payable amount uses whatever deduction is current, e.g. a 200 order with 12.5 of
            // points gives 187.5 before formatting.
            actualAmountText.setText(CommonUtil.formatAmount(orderAmount - deduAmount));

        }
    }

    private void queryOrder() {
        // With no connection no countdown is created, so the confirm button is not disabled by
        // expiry.
        int networkType = NetworkClient.getNetworkType(activity);
        if (networkType == 0) {
            NoNetworkDialog dialog = new NoNetworkDialog(activity);
            dialog.show();
        } else {

            String url = ApiUrls.getOrderUrl(orderNo);
            NetworkClient.getInstance(activity).get(url, new NetworkClient.ResponseCallback() {
                @Override
                public void onSuccess(JSONObject response) {

                    handleOrderResult(response);
                }

                @Override
                public void onFailure(String errorMsg) {

                    showError(activity, errorMsg);
                    try {
                        JSONObject error = new JSONObject(errorMsg);
                    }catch (JSONException e){

                    }
                }

            });

        }
    }

    private void handleOrderResult(JSONObject result) {

        Logger.debug(TAG, "AAA ORDER RESULT: " + result);
        int error = result.optInt("error");
        if (error == 0) {

            JSONObject dataObj = result.optJSONObject("data");
            // optLong gives 0 for a missing ttl, so the timer finishes almost at once and disables
            // confirm.
            orderTtl = dataObj.optLong("ttl");
            countDownTimer = new PayCountDownTimer(orderTtl, 1000);
            countDownTimer.start();

        }else {
            showMessage(result.optString("message"));
        }

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_pay_confirm) {
            // Rapid repeat taps are rejected before any other check or request.
            if (CommonUtil.isFastDoubleClick()) {
                Logger.debug(TAG, "AAA prevent pay fast click");
                showMessageRes(R.string.aim_click_fast_prompt);
                return;
            }

            // Points and a red packet cannot be combined. The check runs on every confirm,
            // before the password and before any state changes.
            if (usePoints && redSelected) {
                showMessageRes(R.string.aim_point_red_prompt);
                return;
            }

            // The first confirm opens the password dialog and starts verification as soon as a
            // password is entered; later confirms reuse the stored password and cancel the
            // countdown first, so its onFinish can no longer fire.
            if (CommonUtil.isEmpty(payPassword)) {

                passwordDialog = new PayPasswordDialog(activity, R.style.myDialog, new PayPasswordDialog.PasswordInputCallback() {
                    @Override
                    public void onPasswordInput(String password) {
                        payPassword = password;
                        // Disabling confirm before the request blocks a second submission; every
                        // failure path in verifyPassword and submitPayment turns it back on.
                        confirmButton.setEnabled(false);
                        verifyPassword(payPassword);
                    }
                });
                passwordDialog.show();
            } else {

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                confirmButton.setEnabled(false);
                verifyPassword(payPassword);
            }

        } else if (v.getId() == R.id.fl_point) {

            // pointAmount must be numeric here; selecting 12.5 points on a 200 order sets
            // deduAmount to 12.5 and the payable amount to 187.5 before formatting, and
            // deselecting restores 200.
            if (!usePoints) {
                usePoints = true;
                deduAmount = Double.parseDouble(pointAmount);
                pointSelectIcon.setVisibility(View.VISIBLE);
                pointDeduAmountText.setText("-" + CommonUtil.formatAmount(deduAmount));
                pointDeduDescText.setText(getString(R.string.aim_deduction_point,assetCode,pointAmount));

            } else {
                usePoints = false;
                deduAmount = 0;
                pointDeduAmountText.setText(R.string.aim_point_dedu_0);
                pointSelectIcon.setVisibility(View.INVISIBLE);

            }

            actualAmountText.setText(CommonUtil.formatAmount(orderAmount - deduAmount));

        }else if (v.getId() == R.id.btn_pay_back) {
            // Leaving returns status 0 with RESULT_OK; the back key in onKeyDown sends the same
            // result.
            Intent intent = new Intent();
            intent.putExtra("status", 0);
            setResult(RESULT_OK,intent);
            closePage();

        }else if (v.getId() == R.id.rl_redpacket) {
           // The list screen's choice arrives in onActivityResult under request 548.
           openRedPacketList();
        }else if (v.getId() == R.id.iv_redpacket_rule) {
            Intent intent = new Intent();
            intent.setClass(activity, AimRedPacketRuleActivity.class);
            startActivity(intent);
        }else if (v.getId() == R.id.tv_pay_deal) {
            Intent it = new Intent();
            it.putExtra("url", ApiUrls.getPayDealUrl());
            it.setClass(activity, AimWebViewActivity.class);
            startActivity(it);
        }

    }

    private void openRedPacketList() {

        Logger.debug(TAG, "AAA redSelected: " + redSelected);

        Intent intent = new Intent();
        intent.putExtra("productId", productId);
        intent.putExtra("orderAmount",String.valueOf(orderAmount));
        intent.setClass(activity, AimRedPacketListActivity.class);
        // orderAmount is sent through String.valueOf, so an order of 200 goes out as "200.0".
        startActivityForResult(intent,548);

    }


    /**
     * 验证密码
     */
    private void verifyPassword(String password) {


        // The loading view stays up through both the salt request and the payment post; each
        // failure path hides it, and handlePayResult hides it once a reply arrives.
        showLoading();
        int networkType = NetworkClient.getNetworkType(activity);
        if (networkType == 0) {

            hideLoading();
            confirmButton.setEnabled(true);
            NoNetworkDialog dialog = new NoNetworkDialog(activity);
            dialog.show();
        } else {

            // The salt is fetched for the cellphone stored in preferences, and the password is
            // encrypted with it before being handed to submitPayment.
            String cellphone = PreferenceUtil.getString("cellphone",activity);
            String url = ApiUrls.getSaltUrl(cellphone);
            NetworkClient.getInstance(activity).get(url, new NetworkClient.ResponseCallback() {
                @Override
                public void onSuccess(JSONObject response) {

                    int error = response.optInt("error");
                    // A non-zero error here leaves payPassword set, so the next confirm retries
                    // with the same password.
                    if (error != 0) {
                        hideLoading();
                        confirmButton.setEnabled(true);
                        showMessageRes(R.string.aim_common_login_error);

                    } else {
                        JSONObject dataObj = response.optJSONObject("data");
                        String salt = dataObj.optString("salt");

                        submitPayment(PasswordEncryptor.encrypt(password, salt));
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    hideLoading();
                    confirmButton.setEnabled(true);
                    showError(activity, errorMsg);
                }

            });
        }
    }

    private void submitPayment(String password) {
        int networkType = NetworkClient.getNetworkType(activity);
        if (networkType == 0) {
            hideLoading();
            confirmButton.setEnabled(true);
            NoNetworkDialog dialog = new NoNetworkDialog(activity);
            dialog.show();
        } else {
            Logger.debug(TAG,"AAA pay orderAmount: "+orderAmount);
            Logger.debug(TAG,"AAA pay deduAmount: "+deduAmount);
            Logger.debug(TAG,"AAA pay redAmount: "+redAmount);
            Logger.debug(TAG,"AAA pay redAssetId: "+redAssetId);

            String url = ApiUrls.getPayUrl();
            // The amount is the order minus points with two decimals, so 100 - 5 goes out as
            // "95.00". The red packet amount and id go separately and start out empty.
            String params = ApiUrls.buildPayParams(tradeSerialNo, password, CommonUtil.formatAmount(orderAmount-deduAmount),deduAmount,redAmount,redAssetId).toString();
            NetworkClient.getInstance(activity).post(url, params, new NetworkClient.ResponseCallback() {
                @Override
                public void onSuccess(JSONObject response) {

                    Logger.debug(TAG, "AAA pay succ result: " + response);
                    // Confirm is re-enabled for any reply; handlePayResult decides what follows.
                    confirmButton.setEnabled(true);
                    handlePayResult(response);

                }

                @Override
                public void onFailure(String errorMsg) {

                    // A failed call clears the stored password so the next confirm asks again, and
                    // opens the result screen with startActivity, so no reply from it comes back
                    // here.
                    confirmButton.setEnabled(true);
                    hideLoading();
                    payPassword = "";
                    Intent intent = new Intent();
                    intent.putExtra("payResult", "error");
                    intent.putExtra("payResultPrompt", errorMsg);
                    intent.setClass(activity, AimPayResultActivity.class);
                    startActivity(intent);
                    showError(activity, errorMsg);
                }

            });

        }
    }

    private void handlePayResult(JSONObject response) {

        hideLoading();
        int error = response.optInt("error");

        Intent intent = new Intent();
        if (error == 0) {
            intent.putExtra("payResult", "success");
        } else {

            // Errors 2055 and 2056 only show the server message and keep the user on this page;
            // the stored password is cleared and no result screen opens.
            if (error==2055 || error==2056){
                showMessage(response.optString("message"));
                payPassword = "";
                return;
            }
            payPassword = "";
            intent.putExtra("payResult", "error");
            intent.putExtra("payResultPrompt", response.optString("message"));
        }

        JSONObject dataObj = response.optJSONObject("data");

        // The pay time is taken from the device clock; payAmount is added only when the reply
        // carries a data object.
        intent.putExtra("payTime", CommonUtil.getCurrentTime());
        if (dataObj != null) {
            intent.putExtra("payAmount", dataObj.optString("payAmount"));
        }
        intent.putExtra("tradeNo", tradeSerialNo);

        intent.putExtra("name", productName);

        if (orderIndex !=-1){
            intent.putExtra("orderIndex",orderIndex);
        }
        intent.setClass(activity, AimPayResultActivity.class);
        // Request 532 marks the result screen's reply for onActivityResult.
        startActivityForResult(intent,532);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.debug(TAG,"AAA pay Result,data: "+data);
        Logger.debug(TAG,"AAA pay,requestCode: "+requestCode);
        Logger.debug(TAG,"AAA pay,resultCode: "+resultCode);
        Logger.debug(TAG,"AAA pay,RESULT_OK: "+RESULT_OK);
        // Only RESULT_OK replies carrying data are handled, so leaving the red packet list without
        // a choice keeps the earlier selection.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 532) {
                int status = data.getIntExtra("status", -1);
                Logger.debug(TAG, " status：" + status);
                // Status 1 closes this page and passes status and orderIndex to the caller; any
                // other status re-enables confirm for another try.
                if (status == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("status", status);
                    if (orderIndex !=-1){
                        intent.putExtra("orderIndex",orderIndex);
                    }
                    setResult(RESULT_OK, intent);
                    closePage();
                }else {
                    confirmButton.setEnabled(true);
                }
            }
            if (requestCode == 548) {
                redAssetId = data.getStringExtra("assetId");
                redAmount = data.getStringExtra("amount");
                // A packet counts as chosen only when the list answered with an amount.
                redSelected = !CommonUtil.isEmpty(redAmount);
                if (redSelected) {
                    // The label switches to the normal text colour and shows the amount through
                    // aim_common_amount_yuan, and the available-count line is hidden.
                    redPacketAmountText.setTextColor(getResources().getColor(R.color.aim_text_color));
                    redPacketAmountText.setText(getString(R.string.aim_common_amount_yuan,redAmount));
                    redPacketAvailableLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press is handled here; repeats go to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.putExtra("status", 0);
            setResult(RESULT_OK,intent);
            closePage();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 关闭当前页面
     */
    protected void closePage() {
        // Cancelling first stops onFinish from changing the button after the page has closed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        finish();
    }



    /**
     * onTick does nothing; only onFinish acts, disabling confirm and changing its background once
     * the order time runs out.
     */
    class PayCountDownTimer extends CountDownTimer {
        public PayCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            Logger.debug(TAG, "AAA TimeCount onFinish");
            confirmButton.setEnabled(false);
            confirmButton.setBackgroundResource(R.color.aim_register_agree_color);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled and the password dialog dismissed and dropped so neither acts on
        // the destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (passwordDialog != null) {
            passwordDialog.dismiss();
            passwordDialog =null;
        }
    }
}
