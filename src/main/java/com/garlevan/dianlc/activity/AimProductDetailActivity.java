/*
 * Shows one investment product, loaded by the id in the launching intent, and runs its purchase.
 * The detail reply fills the views and the Product, starts a countdown while the product is open,
 * and prefills the minimum amount. The text watcher and the plus and minus buttons keep
 * investAmountStr in step with the field and refresh the expected profit. A bid tap validates the
 * amount, sets pendingBid and refreshes assets. handleAssetResponse then checks card, balance and
 * lock, submits the order and queries the trade. The trade reply opens the pay screen, whose
 * success result closes this one.
 */
package com.garlevan.dianlc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlevan.dianlc.R;
import com.garlevan.dianlc.util.AppConfig;
import com.garlevan.dianlc.util.ApiUrls;
import com.garlevan.dianlc.util.BankUtil;
import com.garlevan.dianlc.util.CommonUtil;
import com.garlevan.dianlc.util.Logger;
import com.garlevan.dianlc.util.NetworkClient;
import com.garlevan.dianlc.util.PreferenceUtil;
import com.garlevan.dianlc.entity.Product;
import com.garlevan.dianlc.login.AimLoginActivity;
import com.garlevan.dianlc.ui.ConfirmDialog;
import com.garlevan.dianlc.ui.NoNetworkDialog;
import com.garlevan.dianlc.widget.ClearEditText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品详情页面
 */
public class AimProductDetailActivity extends BaseActivity implements OnClickListener {

    /**
     * Log tag used by every Logger call in this class.
     */
    public final static String TAG = "AimProductDetailActivity";
    private ClearEditText investAmountInput;
    /**
     * Started only when the product is open; cancelled in onDestroy so its ticks stop writing to
     * the views.
     */
    private InvestCountdownTimer investTimer;// 投标时间计时器
    /**
     * Re-enables the bid button bidLockMillis after an order is submitted, unless the pay screen
     * result does so first.
     */
    private ButtonLockTimer buttonLockTimer;// 投标间隔时间计时器
    private TextView titleText;// 产品标题
    private TextView returnMethodText;// 产品返回方式
    private TextView rateText;// 产品年化收益率（%）
    private TextView periodText;// 产品期限(天)
    private TextView needAmountText;// 最大募集金额
    private TextView canInvestText;// 可投金额
    private TextView expectProfitText;// 预计可获年化收益
    private TextView balanceText;// 可用余额
    private TextView investLimitText;// 投资限制
    private TextView hourText;// 剩余时间
    private TextView minuteText;
    private TextView dayText;// 剩余天数
    private TextView secondText;
    private ImageView statusImage;
    private Button bidButton;
    private ConfirmDialog tipDialog;
    private ConfirmDialog rechargeDialog;

    private Product product;// 产品信息
    /**
     * Parsed from the field at submit time and sent to the pay screen as its "amount" extra.
     */
    private double investAmount = 0;// 投资金额
    private String productId = "";// 产品id
    /**
     * Set from the order reply; both the trade query URL and the pay screen intent read it.
     */
    private String orderNo = "";// 订单号
    /**
     * Mirrors the amount field. The watcher, the plus and minus buttons and validateAndBid write
     * it; handleAssetResponse and updateExpectProfit parse it.
     */
    private String investAmountStr = "";// 投资金额
    /**
     * How long the bid button stays disabled after an order is submitted. ButtonLockTimer counts
     * it down in 1000 ms steps.
     */
    private int bidLockMillis = 3000;// 投标间隔3s
    /**
     * Every branch that handles a pending bid in a successful asset reply clears it. A reply with
     * a nonzero error leaves it set, so the next successful reply, such as the one refreshAsset in
     * onResume brings, continues the bid.
     */
    private boolean pendingBid = false;// 点击投标后设置为true,查询完余额后再进行操作
    private int productStatus;// 预约状态
    /**
     * Re-read from preferences on each resume. An empty value means no bank card is bound, so
     * recharge and bid both open the bind prompt instead.
     */
    private String bankNo;
    /**
     * Zero until the detail reply is parsed. Only the countdown setup reads it.
     */
    private long raiseEndTime = 0;// 产品结束时间
    /**
     * Only the plus button checks this bound. Typed amounts are limited by the available amount in
     * validateAndBid instead.
     */
    private static final int MAX_AMOUNT = 9999999;

    @Override
    public void setContentLayout() {
        activity = this;
        setContentView(R.layout.aim_activity_product_detail);
    }

    @Override
    public void bindViews() {

        returnMethodText = (TextView) findViewById(R.id.tv_return_method);
        bidButton = (Button) findViewById(R.id.btn_product_bid_now);
        bidButton.setOnClickListener(this);
        findViewById(R.id.btn_detail_back).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_product_title);
        rateText = (TextView) findViewById(R.id.tv_product_rate);
        periodText = (TextView) findViewById(R.id.tv_product_period);
        needAmountText = (TextView) findViewById(R.id.tv_need_amount);
        canInvestText = (TextView) findViewById(R.id.tv_can_invest_amount);
        expectProfitText = (TextView) findViewById(R.id.tv_expect_bank_profit);
        balanceText = (TextView) findViewById(R.id.tv_detail_balance);
        balanceText.setOnClickListener(this);
        investAmountInput = (ClearEditText) findViewById(R.id.cet_invest_amount);

        // At bind time the field is still empty, so this puts the cursor at 0. Later moves happen
        // in the watcher and in the buttons.
        investAmountInput.setSelection(investAmountInput.getText().length()); // 光标始终在最后
        // The watcher is attached before the detail reply prefills the field. The setText call
        // there therefore also sets investAmountStr and the expected profit.
        investAmountInput.addTextChangedListener(amountWatcher);

        investLimitText = (TextView) findViewById(R.id.tv_invest_limit);
        findViewById(R.id.rl_product_detail).setOnClickListener(this);
        findViewById(R.id.rl_buy_record).setOnClickListener(this);

        dayText = (TextView) findViewById(R.id.tv_left_0);
        hourText = (TextView) findViewById(R.id.tv_left_2);
        minuteText = (TextView) findViewById(R.id.tv_left_4);
        secondText = (TextView) findViewById(R.id.tv_left_6);
        statusImage = (ImageView) findViewById(R.id.iv_product_status);

        findViewById(R.id.btn_product_reduce).setOnClickListener(this);
        findViewById(R.id.btn_product_plus).setOnClickListener(this);
        findViewById(R.id.ll_recharge).setOnClickListener(this);

    }

    @Override
    public void doEvent() {
        // doEvent reads views found in bindViews, so bindViews has to have run before it.
        productId = getIntent().getStringExtra("productId");
        loadProductDetail();
        // A loginState of 1 means logged in. Otherwise the balance label asks the user to log in;
        // when logged in, the asset reply fills it.
        if (AppConfig.loginState != 1) {
            balanceText.setText(R.string.aim_common_after_login);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the balance label is current again after returning from
        // recharge or binding. The reply arrives in handleAssetResponse.
        refreshAsset();
        // Re-read here so that a card bound on AimPayBindingActivity counts as soon as this screen
        // is shown again.
        bankNo = PreferenceUtil.getString("bankNo", activity);
    }

    /**
     * 加载产品详情
     */
    private void loadProductDetail() {
        // A network type of 0 means no connection. The dialog is shown and no request is sent, and
        // nothing retries the load later.
        if (NetworkClient.getNetworkType(activity) == 0) {
            new NoNetworkDialog(activity).show();
        }
        else {
            String url = ApiUrls.getProductDetailUrl(productId);
            NetworkClient.getInstance(activity).get(url, new NetworkClient.ResponseCallback() {

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    bindProductDetail(jsonObject);
                }

                @Override
                public void onFailure(String response) {
                    showError(activity, response);
                    try {
                        JSONObject json = new JSONObject(response);
                    }
                    catch (JSONException e) {
                    }
                }
            });
        }

    }

    /**
     * 绑定产品详情数据
     * 
     * @param response
     */
    private void bindProductDetail(JSONObject response) {
        // Fields are bound only when error is 0. On any other value the views keep their layout
        // defaults and product stays null, so the amount buttons, profit label and bid stay inert.
        int error = response.optInt("error");
        Logger.log(TAG, "AAA product detail RESULT: " + response);
        if (error == 0) {
            JSONObject data = response.optJSONObject("data");
            product = new Product();
            product.setProdCodeId(data.optString("prodCodeId"));
            // 年化预期收益
            String expectYearReturn = CommonUtil.formatRate(data.optString("expectYearReturn"));
            product.setExpectYearReturn(expectYearReturn);
            Logger.log(TAG, "AAA product name: " + data.optString("prodName"));
            product.setName(data.optString("prodName"));
            // optString gives an empty string for a missing key, and parsing that throws. The
            // period and both minimum amounts must therefore be present and numeric.
            product.setPeriod(Integer.parseInt(data.optString("prodPeriod")));
            product.setMinApplyAmount(Double.parseDouble(data.optString("minApplyAmount")));
            product.setMinAddAmount(Double.parseDouble(data.optString("minAddAmount")));
            // Both minimums are cut to int for display, so a minimum of 100.5 shows as 100.
            investLimitText.setText(getString(R.string.aim_common_detail_hint, (int) product.getMinApplyAmount(),
                    (int) product.getMinAddAmount()));

            // Prefills the field with the minimum purchase, for example "1000". Through the
            // watcher this also sets investAmountStr and the expected profit.
            investAmountInput.setText((int) product.getMinApplyAmount() + "");

            String returnMethod = CommonUtil.getInterestTypeName(data.optInt("interestType"), activity);

            returnMethodText.setText(returnMethod);
            // 状态 1：预约中 -- 剩余时间显示，可预约购买
            // 2：已售罄
            // 3：收益中
            // 4：流标
            // 7：已兑付
            productStatus = Integer.parseInt(data.optString("prodStatus"));
            Logger.log(TAG, "AAA productStatus: " + productStatus);
            // Any status other than 1 disables the bid button. Statuses 2, 3, 4 and 7 also get an
            // image; any other value keeps the layout default image.
            if (productStatus != 1) {
                bidButton.setEnabled(false);
                bidButton.setBackgroundResource(R.color.aim_common_gray_btn);
                switch (productStatus) {
                    case 2:
                        statusImage.setBackgroundResource(R.drawable.aim_product_selledover);
                        break;
                    case 3:
                        statusImage.setBackgroundResource(R.drawable.aim_product_inreturn);
                        break;
                    case 4:
                        statusImage.setBackgroundResource(R.drawable.aim_product_failed);
                        break;
                    case 7:
                        statusImage.setBackgroundResource(R.drawable.aim_product_cleared);
                        break;

                }

            }

            String availableAmountStr = data.optString("availableAmount");
            Logger.log(TAG, "AAA availableAmountStr: " + availableAmountStr);
            product.setAvailableAmount(availableAmountStr);
            product.setMaxRaisedAmount(data.optString("maxRaisedAmount"));
            product.setProductSecurity(data.optString("productSecurity"));
            raiseEndTime = CommonUtil.parseDateMillis(data.optString("raiseEndDate"));
            // The countdown runs until one full day after raiseEndTime.
            long plusOneDay = raiseEndTime + DateUtils.DAY_IN_MILLIS;
            // 未到预约结束时间才显示 剩余预约天数
            if (productStatus == 1 && plusOneDay > System.currentTimeMillis()) {
                // Example: if the raise ends at noon today and it is now 10:00, leftTime covers
                // the hours up to noon tomorrow, 26 h, shown as 1 day 2 hours.
                long leftTime = plusOneDay - System.currentTimeMillis();
                investTimer = new InvestCountdownTimer(leftTime, 1000);
                investTimer.start();
            }
            Logger.log(TAG, "AAA product.getName(): " + product.getName());
            // 产品标题
            titleText.setText(product.getName());
            // 年化利率
            rateText.setText(product.getExpectYearReturn());
            // 期限
            periodText.setText(product.getPeriod() + getString(R.string.aim_common_day));
            // 最大募集金额
            needAmountText.setText(CommonUtil.formatAmount(product.getMaxRaisedAmount(), activity));
            // 可投金额
            canInvestText.setText(product.getAvailableAmount());
        }

    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // 立即预约
        if (vid == R.id.btn_product_bid_now) {
            validateAndBid();
        }
        // 返回
        else if (vid == R.id.btn_detail_back) {
            // Sets RESULT_OK before finishing, so the caller receives the same result code as
            // after a successful payment.
            setResult(RESULT_OK);
            finish();
        }
        // 递减
        else if (vid == R.id.btn_product_reduce) {
            Logger.log(TAG, "AAA click reduce 00000----------------------");
            // Nothing happens on an empty input or before the product has loaded. A non-integer
            // value such as "100.5" makes parseInt throw.
            if (!CommonUtil.isEmpty(investAmountStr) && product != null) {
                // Steps down by the minimum add amount and floors at zero. With a step of 100,
                // 1500 becomes 1400 and 50 becomes 0. The result may fall below the minimum
                // purchase; validateAndBid rejects that later.
                int temp = Integer.parseInt(investAmountStr) - (int) product.getMinAddAmount();
                temp = temp < 0 ? 0 : temp;
                investAmountStr = String.valueOf(temp);
                Logger.log(TAG, "reduce,investAmountStr: " + investAmountStr);
                // setText already fires the watcher, which sets investAmountStr and the profit.
                // The explicit calls after it repeat that work with the same value.
                investAmountInput.setText(investAmountStr);
                investAmountInput.setSelection(investAmountInput.getText().length()); // 光标始终在最后
                updateExpectProfit();
            }
        }
        // 递增
        else if (vid == R.id.btn_product_plus) {
            Logger.log(TAG, "AAA click plus 00000+++++++++++++++++++++++");
            // An empty field counts as 0, so the first tap gives exactly one step, for example
            // 100.
            if (CommonUtil.isEmpty(investAmountStr)) {
                investAmountStr = "0";
            }
            int temp = Integer.parseInt(investAmountStr);
            // The bound is checked before the step is added, so the amount can exceed MAX_AMOUNT
            // by at most one step. For example, 9,999,900 + 1000 gives 10,000,900. Nothing is
            // added before the product has loaded.
            if (temp < MAX_AMOUNT && product != null) {
                temp += (int) product.getMinAddAmount();
                investAmountStr = String.valueOf(temp);
                Logger.log(TAG, "plus ,investAmountStr: " + investAmountStr);
                investAmountInput.setText(investAmountStr);
                investAmountInput.setSelection(investAmountInput.getText().length()); // 光标始终在最后
                updateExpectProfit();
            }
        }
        // 产品详情
        else if (vid == R.id.rl_product_detail) {
            Intent introduceIntent = new Intent(this, AimProductIntroduceActivity.class);
            introduceIntent.putExtra("productId", productId);
            // The introduce screen receives bExpUse as false from this entry point.
            introduceIntent.putExtra("bExpUse", false);
            startActivity(introduceIntent);
        }

        // 购买记录
        else if (vid == R.id.rl_buy_record) {
            Intent intent = new Intent();
            intent.putExtra("productId", productId);
            intent.setClass(activity, AimBuymentActivity.class);
            startActivity(intent);
        }
        // 可用余额
        else if (vid == R.id.tv_detail_balance) {
            // 未登录跳转
            if (AppConfig.loginState != 1) {
                Intent intent = new Intent();
                // CLEAR_TOP reuses a login screen already in the task, instead of stacking a new
                // one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(activity, AimLoginActivity.class);
                startActivity(intent);
            }
        }
        // 充值
        else if (vid == R.id.ll_recharge) {
            // 未登录提示登录窗口
            if (AppConfig.loginState != 1) {
                // When logged out, recharge asks for login. Confirming starts login and finishes
                // this screen, so the user does not come back to it afterwards.
                rechargeDialog = new ConfirmDialog.Builder(activity).setTitle(R.string.aim_common_prompt_desc)
                        .setMessage(R.string.aim_common_login_prompt)
                        .setPositiveButton(R.string.aim_common_login, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();

                                intent.setClass(activity, AimLoginActivity.class);
                                startActivity(intent);
                                activity.finish();
                            }
                        })
                        .setNegativeButton(R.string.aim_common_button_cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                rechargeDialog.dismiss();
                            }
                        })
                        .create();
                rechargeDialog.show();
            }
            // 登录未绑卡
            else if (CommonUtil.isEmpty(bankNo)) {
                // 未绑卡提示绑卡窗口
                showBindPrompt(1);
            }
            else {
                // 已绑卡的充值流程
                openRecharge();
            }
        }

    }

    /**
     * 验证投标金额,跳转投标流程
     */
    public void validateAndBid() {
        // Only loginState 0 goes to login here. Other screens in this class treat any value other
        // than 1 as logged out. Without a loaded product there is nothing to bid on.
        if (AppConfig.loginState == 0) {
            // The amount is not checked on this path. The user must tap bid again after logging
            // in.
            Intent intent = new Intent();
            intent.setClass(activity, AimLoginActivity.class);
            activity.startActivity(intent);
        }
        else if (product != null) {
            // Re-read straight from the field and not trimmed, unlike the watcher's copy. Any text
            // that is not a number makes parseDouble throw below.
            investAmountStr = investAmountInput.getText().toString();
            // Only the exact strings "" and "0" count as empty. "00" or "0.0" pass on and fail the
            // minimum check when the minimum is positive.
            if (!"".equalsIgnoreCase(investAmountStr) && !"0".equalsIgnoreCase(investAmountStr)) {
                Double inputAmount = Double.parseDouble(investAmountStr);
                // 起投金额
                if (inputAmount < product.getMinApplyAmount()) {
                    String need = getString(R.string.aim_common_amount_need_0, product.getMinApplyAmount());
                    showMessage(need);
                }
                else if ((inputAmount - product.getMinApplyAmount()) % product.getMinAddAmount() != 0) {
                    String need = getString(R.string.aim_common_amount_need_1, product.getMinApplyAmount(),
                            product.getMinAddAmount());
                    showMessage(need);
                }
                else if (inputAmount > Double.parseDouble(product.getAvailableAmount())) {
                    showMessageRes(R.string.aim_common_invest_limit);
                }
                else {
                    // A fast repeat tap returns before pendingBid is set, so it leaves no bid pending.
                    if (CommonUtil.isFastDoubleClick()) {
                        // isFastDoubleClick decides what counts as a repeat tap.
                        Logger.log(TAG, "AAA prevent product detail fast click");
                        showMessageRes(R.string.aim_click_fast_prompt);
                        return;
                    }
                    // 查询完余额后再判断
                    pendingBid = true;
                    // 请求查询余额接口
                    refreshAsset();
                }

            }
            else {
                // Reached for an empty field or a plain "0".
                showMessageRes(R.string.aim_common_not_empty);
            }
        }
    }

    /**
     * Handles the asset refresh from onResume and from a bid. It always updates the shared
     * AppConfig figures and, only when pendingBid is set, finishes the bid checks.
     */
    @Override
    protected void handleAssetResponse(JSONObject response) {
        int error = response.optInt("error");
        if (error == 0) {

            JSONObject data = response.optJSONObject("data");
            // These AppConfig fields are static and shared with other screens. Of them, only
            // totalAsset and available are also saved to preferences below.
            AppConfig.totalAsset = data.optString("totalAsset");
            JSONObject asset = data.optJSONObject("asset");
            JSONObject balancejsonObject = data.optJSONObject("balance");
            AppConfig.available = balancejsonObject.optString("available");
            AppConfig.profit = asset.optString("yesterProfit");
            AppConfig.totalProfit = asset.optString("totalProfit");
            AppConfig.availablePoint = asset.optString("availablePoint");
            Logger.log(TAG, "AppConfig.availablePoint: " + AppConfig.availablePoint);

            // 账户是否锁定
            int lockExpire = data.optInt("lockExpire");

            PreferenceUtil.putString("totalAsset", AppConfig.totalAsset, activity);
            PreferenceUtil.putString("available", AppConfig.available, activity);

            Logger.log(TAG, "AAA,AppConfig.available: " + AppConfig.available);
            // Shows the raw balance string as the server sent it.
            balanceText.setText("" + AppConfig.available);
            // The checks run in this order: bound card, then balance against the amount, then
            // account lock. The first one that fails shows its prompt and ends the bid.
            if (pendingBid) {
                // 未绑卡跳转绑卡
                if (CommonUtil.isEmpty(bankNo)) {
                    // 绑卡提示
                    showBindPrompt(0);
                    pendingBid = false;
                }
                else {
                    // 可用余额不足
                    Double inputAmount = Double.parseDouble(investAmountStr);
                    // Example: an available balance of "500.00" with an amount of 1000 opens the
                    // recharge prompt instead of ordering.
                    if (Double.parseDouble(AppConfig.available) < inputAmount) {// 充值金额不足
                        tipDialog = new ConfirmDialog.Builder(activity).setTitle(R.string.aim_common_prompt_desc)
                                .setMessage(R.string.aim_common_balance_prompt)
                                .setPositiveButton(R.string.aim_common_recharge_rightnow, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 立即充值
                                        openRecharge();
                                    }
                                })
                                .setNegativeButton(R.string.aim_common_button_cancel, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        tipDialog.dismiss();
                                    }
                                })
                                .create();
                        tipDialog.show();
                        pendingBid = false;
                    }
                    else {
                        // 是否锁定
                        if (lockExpire > 0) {
                            // A positive lockExpire blocks the purchase even when the balance is
                            // enough.
                            showMessageRes(R.string.aim_common_lock_not_buy);
                            pendingBid = false;
                        }
                        else {
                            // 余额充足的情况，并且未锁定,开始投标等待
                            Logger.log(TAG, "AAA bidLockMillis: " + bidLockMillis);
                            // The button is disabled first so that no second order can be sent
                            // while this one is in flight. The timer or the pay screen result
                            // enables it again.
                            buttonLockTimer = new ButtonLockTimer(bidLockMillis, 1000);
                            buttonLockTimer.start();
                            bidButton.setEnabled(false);
                            // 提交订单接口
                            submitOrder();

                            // Cleared only after submitOrder, which just starts the request, so
                            // the flag is already false when the reply arrives.
                            pendingBid = false;
                        }
                    }

                }
            }
        }
    }

    /**
     * 提示绑卡
     * 
     * @param type 0绑卡购买，1绑卡充值
     */
    private void showBindPrompt(final int type) {
        // A type other than 0 or 1 leaves the message empty.
        String promptText = "";
        if (type == 0) {
            promptText = getString(R.string.aim_common_invest_prompt);
        }
        else if (type == 1) {
            promptText = getString(R.string.aim_common_charge_prompt);
        }
        // Uses the tipDialog field shared with the low-balance prompt, so onDestroy dismisses only
        // the last one created.
        tipDialog = new ConfirmDialog.Builder(activity).setTitle(R.string.aim_common_prompt_desc)
                .setMessage(promptText)
                .setPositiveButton(R.string.aim_common_binding_rightnow, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 立即绑卡
                        Intent intent = new Intent();
                        // This screen stays open while binding. onResume then re-reads bankNo on
                        // the way back.
                        intent.setClass(activity, AimPayBindingActivity.class);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.aim_common_button_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tipDialog.dismiss();
                    }
                })
                .create();
        tipDialog.show();
    }

    /**
     * 跳转充值
     */
    private void openRecharge() {
        Intent intent = new Intent();
        // The card number comes from preferences and the bank name comes from bankNo through
        // BankUtil. Both go to the recharge screen with the current balance.
        String cardNo = PreferenceUtil.getString("cardNo", activity);
        String bankName = BankUtil.getBankName(bankNo, activity);
        intent.setClass(activity, aimAccountRecharge.class);
        intent.putExtra("bankName", bankName);
        intent.putExtra("cardNo", cardNo);
        intent.putExtra("bankNo", bankNo);
        intent.putExtra("available", AppConfig.available);
        startActivity(intent);
    }

    /***
     * 更新预期年化收益
     */
    private void updateExpectProfit() {
        // Any failure leaves the label as it was: a non-integer amount, a rate that does not
        // parse, or a product that is still null before loading.
        try {
            int amount = Integer.parseInt(investAmountStr);

            double rate = Double.parseDouble(product.getExpectYearReturn());
            int days = product.getPeriod();
            Double expectReturn = CommonUtil.calcExpectProfit(rate, amount, days);
            // Rounds to two decimals, so a profit of 3.14159 shows as "3.14".
            String temp = String.format("%.02f", expectReturn);// 保留两位小数
            expectProfitText.setText(temp);

        }
        catch (Exception e) {
        }
    }

    // 提交订单
    private void submitOrder() {
        // Reads the field again instead of investAmountStr. This value is what the pay screen
        // receives.
        investAmount = Double.parseDouble(investAmountInput.getText().toString());
        // With no connection the dialog shows, but the button stays disabled until ButtonLockTimer
        // finishes.
        if (NetworkClient.getNetworkType(activity) == 0) {
            new NoNetworkDialog(activity).show();
        }
        else {
            String url = ApiUrls.getOrderUrl();
            // The order body carries the product id and the amount text as typed.
            String httpBody = ApiUrls.buildOrderParams(productId, investAmountInput.getText().toString()).toString();
            NetworkClient.getInstance(activity).post(url, httpBody, new NetworkClient.ResponseCallback() {

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    handleOrderResult(jsonObject);
                }

                @Override
                public void onFailure(String response) {
                    showError(activity, response);
                    try {
                        JSONObject json = new JSONObject(response);
                    }
                    catch (JSONException e) {
                    }
                }
            });
        }
    }

    private void handleOrderResult(JSONObject response) {
        Logger.log(TAG, "AAA handleOrderResult: " + response);
        // On success the returned order number is kept and the trade query starts. Otherwise the
        // server message is shown and the flow ends there.
        if (response.optInt("error") == 0) {
            JSONObject data = response.optJSONObject("data");
            orderNo = data.optString("orderNo");
            queryTradeResult();
        }
        else {
            showMessage(response.optString("message"));
        }
    }

    /**
     * 拉取投标结果数据
     */
    private void queryTradeResult() {
        if (NetworkClient.getNetworkType(activity) == 0) {
            new NoNetworkDialog(activity).show();
        }
        else {
            String url = ApiUrls.getTradeUrl(orderNo);
            // Posts an empty body; the order number in the URL identifies the trade.
            NetworkClient.getInstance(activity).post(url, "", new NetworkClient.ResponseCallback() {

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    handleTradeResult(jsonObject);
                }

                @Override
                public void onFailure(String response) {
                    Logger.log(TAG, "Error: " + response);
                    showError(activity, response);
                    try {
                        JSONObject json = new JSONObject(response);
                    }
                    catch (JSONException e) {
                    }
                }
            });
        }
    }

    private void handleTradeResult(JSONObject response) {
        Logger.log(TAG, " trade RESULT: " + response);

        // On success the trade serial and any usable point or red packet assets are collected for
        // the pay screen. Otherwise the server message is shown.
        if (response.optInt("error") == 0) {

            JSONObject data = response.optJSONObject("data");
            String tradeSerialNo = data.optString("tradeSerialNo");

            JSONArray assets = data.optJSONArray("assets");

            // 是否存在积分
            boolean hasPoint = false;
            String assetCode = "";
            String assetPolicy = "";
            String pointAmount = "";
            // 是否存在红包
            boolean hasRedPacket = false;
            String redAmount = "";
            String redAssetId = "";
            int redCounts = 0;
            // Type 4 is point payment and type 3 is red packet payment. For each type the last
            // matching asset wins. redCounts counts every red packet, so with two of them it is 2
            // and redAssetId names the second.
            for (int i = 0; i < assets.length(); i++) {
                JSONObject asset = assets.optJSONObject(i);
                int assetType = asset.optInt("assetType");
                // 3 红包支付 4 积分支付
                if (assetType == 4) {
                    hasPoint = true;
                    assetCode = asset.optString("assetCode");
                    assetPolicy = asset.optString("assetPolicy");
                    pointAmount = asset.optString("amount");
                }
                if (assetType == 3) {
                    hasRedPacket = true;
                    redAssetId = asset.optString("assetId");
                    redAmount = asset.optString("amount");
                    redCounts++;
                }
            }
            Logger.log(TAG, "AAA pointAmount: " + pointAmount);
            Logger.log(TAG, "AAA assetCode: " + assetCode);
            Logger.log(TAG, "AAA assetPolicy: " + assetPolicy);
            Intent intent = new Intent();
            intent.setClass(activity, AimPayActivity.class);
            // The double becomes text such as "1000.0" for the pay screen.
            intent.putExtra("amount", String.valueOf(investAmount));
            intent.putExtra("productName", product.getName());
            intent.putExtra("productId", product.getProdCodeId());
            intent.putExtra("tradeSerialNo", tradeSerialNo);
            intent.putExtra("orderNo", orderNo);
            intent.putExtra("hasPoint", hasPoint);
            intent.putExtra("assetCode", assetCode);
            intent.putExtra("assetPolicy", assetPolicy);
            intent.putExtra("pointAmount", pointAmount);

            intent.putExtra("hasRedPacket", hasRedPacket);
            intent.putExtra("redAmount", redAmount);
            // 可以使用红包的个数
            intent.putExtra("redCounts", redCounts);
            intent.putExtra("redAssetId", redAssetId);

            // Request code 518 is the one onActivityResult matches.
            startActivityForResult(intent, 518);
        }
        else {
            showMessage(response.optString("message"));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.log(TAG, "AAA detail Result,data: " + data);
        Logger.log(TAG, "AAA detail Result,requestCode: " + requestCode);
        Logger.log(TAG, "AAA detail Result,resultCode: " + resultCode);
        Logger.log(TAG, "AAA detail Result,RESULT_OK: " + RESULT_OK);
        // Only RESULT_OK from request 518 is handled. Any other result leaves re-enabling the
        // button to ButtonLockTimer.
        if (resultCode == RESULT_OK) {
            if (requestCode == 518) {
                // Status defaults to -2 when the extra is absent. The code reads data without a
                // null check.
                int status = data.getIntExtra("status", -2);
                Logger.log(TAG, " status：" + status);
                // status 1 付款成功 0 付款中 -1 付款失败
                if (status == -1) {
                    Logger.log(TAG, "onActivityResult,pay failed , continue order");
                }
                else if (status == 0) {
                    Logger.log(TAG, "onActivityResult,status = 0 do nothing ");
                }
                else if (status == 1) {
                    setResult(RESULT_OK);
                    finish();
                }
                // Runs for every status, including after finish() on success.
                bidButton.setEnabled(true);
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Cancelling both timers stops their callbacks from touching views after destruction.
        // Dismissing the dialogs closes any that are still showing.
        super.onDestroy();
        if (investTimer != null) {
            investTimer.cancel();
            investTimer = null;
        }
        if (buttonLockTimer != null) {
            buttonLockTimer.cancel();
            buttonLockTimer = null;
        }
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
        if (rechargeDialog != null) {
            rechargeDialog.dismiss();
            rechargeDialog = null;
        }
    }

    /**
     * 投标按钮定时器
     */
    // 3秒 投标间隔限制
    class ButtonLockTimer extends CountDownTimer {
        public ButtonLockTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Re-enables the button but keeps its current background, unlike InvestCountdownTimer,
            // which replaces it.
            bidButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    /**
     * 投资定时器
     */
    class InvestCountdownTimer extends CountDownTimer {
        public InvestCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // At the end of the countdown the button is disabled and recoloured, whatever bid
            // state is current.
            Logger.log(TAG, "AAA InvestTimeCount onFinish");
            showMessageRes(R.string.aim_common_invest_over);
            bidButton.setEnabled(false);
            bidButton.setBackgroundResource(R.color.aim_register_agree_color);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Example: 93,784,000 ms is 93,784 s. Dividing by 3600 gives 26 hours, so 1 day and 2
            // hours. The minutes are 1563 % 60 = 3 and the seconds 93,784 % 60 = 4.
            long timeLeft = millisUntilFinished / 1000;
            long tempLeft = millisUntilFinished / 1000;
            tempLeft /= 60;
            tempLeft /= 60;
            long day = tempLeft / 24;// 剩余天
            long hour = tempLeft % 24;// 剩余小时
            long minute = (timeLeft / 60) % 60;// 剩余分
            long second = timeLeft % 60;// 剩余秒数
            dayText.setText("" + day);
            hourText.setText("" + hour);
            minuteText.setText("" + minute);
            secondText.setText("" + second);
        }
    }

    /**
     * 监听金额输入情况
     */
    private TextWatcher amountWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Also fires for programmatic setText calls from the buttons and the detail binding,
            // not just for typing.
            Logger.log(TAG, "AAA onTextChanged-->" + investAmountInput.getText().toString() + "<--");
            // Reads the field itself instead of s and trims it, so the stored string never has
            // edge spaces.
            investAmountStr = investAmountInput.getText().toString().trim();
            // Keeps the cursor at the end after every change, so an edit in the middle of the text
            // jumps the cursor to the end.
            investAmountInput.setSelection(investAmountInput.getText().length()); // 光标始终在最后
            // Recomputes the profit on every keystroke. Partial or non-integer input is absorbed
            // by the catch in updateExpectProfit.
            updateExpectProfit();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Logger.log(TAG, "-2-beforeTextChanged-->" + investAmountInput.getText().toString() + "<--");
        }

        @Override
        public void afterTextChanged(Editable s) {
            Logger.log(TAG, "-3-afterTextChanged-->" + investAmountInput.getText().toString() + "<--");
        }
    };

}
