/*
 * Tests the product detail page and supplies helpers the pay tests import. `open` and
 * `openController` build the page for a product id and wait for its title, `text` reads a
 * TextView, and `bid` enters an amount, taps bid and returns the intent that was started. Each bid
 * first clears toasts and dialogs, so the wait that follows sees only what that tap caused: a
 * started page, a message or a ConfirmDialog. The tests cover the shown figures, the amount
 * stepping, the checks a bid runs, the round trip to the pay page and the links.
 */
package com.garlevan.dianlc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.garlevan.dianlc.AppTestBase;
import com.garlevan.dianlc.R;
import com.garlevan.dianlc.login.AimLoginActivity;
import com.garlevan.dianlc.ui.ConfirmDialog;
import com.garlevan.dianlc.util.CommonUtil;
import com.garlevan.dianlc.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class AimProductDetailActivityTest extends AppTestBase {

    static AimProductDetailActivity open(String productId) {
        // Returns only the activity; callers that must pause and resume the page use
        // `openController`.
        return openController(productId).get();
    }

    /** Opens the product's page and waits for its detail. */
    static ActivityController<AimProductDetailActivity> openController(String productId) {
        Intent intent = new Intent().putExtra("productId", productId);
        ActivityController<AimProductDetailActivity> controller = Robolectric.buildActivity(AimProductDetailActivity.class, intent).setup();
        // The title stays empty until the detail arrives, so its text serves as the loaded signal.
        waitFor(() -> text(controller.get(), R.id.tv_product_title).length() > 0);
        return controller;
    }

    static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    static void setAmount(AimProductDetailActivity page, String amount) {
        ((TextView) page.findViewById(R.id.cet_invest_amount)).setText(amount);
    }

    /** Bids the amount and returns the page the bid opened, or null. */
    static Intent bid(AimProductDetailActivity page, String amount) {
        setAmount(page, amount);
        // The one-second idle keeps consecutive bids from counting as a repeated tap. The fast-tap
        // check below depends on a second tap made without this pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowToast.reset();
        ShadowDialog.reset();
        page.findViewById(R.id.btn_product_bid_now).performClick();
        // A ConfirmDialog counts as an outcome because the card and balance checks answer with a
        // dialog rather than a page or a toast.
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null || lastToast() != null
                || ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        return shadowOf(page).getNextStartedActivity();
    }

    static void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling after the click lets work the click posted, such as starting the next page, run
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dialogMessage() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void showsTheProductWithItsExpectedProfitAndCountdown() {
        AimProductDetailActivity page = open("P1001");
        assertEquals("稳盈 90 天", text(page, R.id.tv_product_title));
        assertEquals("8.50", text(page, R.id.tv_product_rate));
        assertEquals("90天", text(page, R.id.tv_product_period));
        assertEquals("1000000.00元", text(page, R.id.tv_need_amount));
        assertEquals("750000.00", text(page, R.id.tv_can_invest_amount));
        assertEquals("1000元起投，以100元递增", text(page, R.id.tv_invest_limit));
        assertEquals("1000", text(page, R.id.cet_invest_amount));
        // The profit is compared with `CommonUtil.calcExpectProfit` for rate 8.5, amount 1000 and
        // 90 days, formatted to two decimals.
        assertEquals(String.format("%.02f", CommonUtil.calcExpectProfit(8.5, 1000, 90)), text(page, R.id.tv_expect_bank_profit));
        assertEquals("到期一次性还本付息", text(page, R.id.tv_return_method));
        assertEquals(page.getString(R.string.aim_common_after_login), text(page, R.id.tv_detail_balance));
        // The time left runs to the end of the sale date plus one day (86400000 ms). The first
        // countdown field holds whole days, computed as milliseconds / 1000 / 3600 / 24.
        long left = CommonUtil.parseDateMillis("2027-06-30 00:00:00") + 86400000L - System.currentTimeMillis();
        assertEquals(String.valueOf(left / 1000 / 3600 / 24), text(page, R.id.tv_left_0));
        assertTrue(page.findViewById(R.id.btn_product_bid_now).isEnabled());
    }

    @Test
    public void aProductNotOnSaleCannotBeBid() {
        AimProductDetailActivity page = open("P1002");
        assertFalse(page.findViewById(R.id.btn_product_bid_now).isEnabled());
        // A product not on sale shows the sold-over drawable as its status background.
        assertEquals(R.drawable.aim_product_selledover,
                shadowOf(page.findViewById(R.id.iv_product_status).getBackground()).getCreatedFromResId());
    }

    @Test
    public void plusAndMinusStepTheAmountAndTheProfitFollows() {
        AimProductDetailActivity page = open("P1001");
        // Plus steps by the 100 increment, so 1000 becomes 1100 and the profit is recomputed for
        // 1100.
        page.findViewById(R.id.btn_product_plus).performClick();
        assertEquals("1100", text(page, R.id.cet_invest_amount));
        assertEquals(String.format("%.02f", CommonUtil.calcExpectProfit(8.5, 1100, 90)), text(page, R.id.tv_expect_bank_profit));
        setAmount(page, "50");
        // Minus from 50 gives 0 instead of a negative amount.
        page.findViewById(R.id.btn_product_reduce).performClick();
        assertEquals("0", text(page, R.id.cet_invest_amount));

        // A detail that failed to load leaves plus, minus and bid without effect.
        login();
        stub.stop();
        // Built without a `productId` and with the stub stopped, so the detail request fails and a
        // toast appears.
        AimProductDetailActivity failed = Robolectric.setupActivity(AimProductDetailActivity.class);
        waitFor(() -> lastToast() != null);
        setAmount(failed, "1000");
        for (int id : new int[] {R.id.btn_product_plus, R.id.btn_product_reduce, R.id.btn_product_bid_now}) {
            failed.findViewById(id).performClick();
        }
        // The unchanged 1000 and the absence of a started page show that all three buttons were
        // ignored.
        assertEquals("1000", text(failed, R.id.cet_invest_amount));
        assertNull(shadowOf(failed).getNextStartedActivity());
    }

    @Test
    public void bidRefusesBadAmountsAndOpensLoginWhenLoggedOut() {
        AimProductDetailActivity page = open("P1001");
        // While logged out, a bid opens the login page before any amount check.
        assertEquals(AimLoginActivity.class.getName(), bid(page, "1000").getComponent().getClassName());
        login();
        page = open("P1001");
        // Empty and 0 both count as empty; 900 is under the 1000 minimum; 1050 is above the
        // minimum but not a 100 step from it; 800000 exceeds the 750000 still open to invest.
        String[][] cases = {
                {"", page.getString(R.string.aim_common_not_empty)},
                {"0", page.getString(R.string.aim_common_not_empty)},
                {"900", page.getString(R.string.aim_common_amount_need_0, 1000.0)},
                {"1050", page.getString(R.string.aim_common_amount_need_1, 1000.0, 100.0)},
                {"800000", page.getString(R.string.aim_common_invest_limit)}};
        for (String[] c : cases) {
            // The amount is the failure message, so a failing case names itself.
            assertNull(c[0], bid(page, c[0]));
            assertEquals(c[0], c[1], lastToast());
        }
    }

    @Test
    public void bidChecksTheCardTheBalanceAndTheLock() throws Exception {
        login();
        // With `bankNo` empty, the bid asks to bind a card, and confirming opens the binding page.
        PreferenceUtil.putString("bankNo", "", org.robolectric.RuntimeEnvironment.getApplication());
        AimProductDetailActivity page = open("P1001");
        assertNull(bid(page, "1000"));
        assertEquals(page.getString(R.string.aim_common_invest_prompt), dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(AimPayBindingActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        PreferenceUtil.putString("bankNo", "ICBC", page);
        // The controller is kept so the page can be paused and resumed later.
        ActivityController<AimProductDetailActivity> controller = openController("P1001");
        AimProductDetailActivity balancePage = controller.get();
        // 60000 is more than the 50000 balance, so the bid asks for a recharge.
        assertNull(bid(balancePage, "60000"));
        assertEquals(page.getString(R.string.aim_common_balance_prompt), dialogMessage());
        // A second tap, made without the one-second idle, gets the too-fast message.
        balancePage.findViewById(R.id.btn_product_bid_now).performClick();
        assertEquals(page.getString(R.string.aim_click_fast_prompt), lastToast());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent recharge = shadowOf(balancePage).getNextStartedActivity();
        // The recharge page receives the bank name and the balance formatted to two decimals.
        assertEquals(aimAccountRecharge.class.getName(), recharge.getComponent().getClassName());
        assertEquals("工商银行", recharge.getStringExtra("bankName"));
        assertEquals("50000.00", recharge.getStringExtra("available"));
        // Back from the recharge, the refreshed balance submits no order that the fast tap left pending.
        stub.account().put("balance", 100000);
        comeBackWithBalance(controller, "100000.00");

        stub.account().put("lockExpire", 1);
        // With `lockExpire` set to 1, a bid is refused with the lock message.
        assertNull(bid(balancePage, "1000"));
        assertEquals(page.getString(R.string.aim_common_lock_not_buy), lastToast());
        // Nor does the refresh after the lock has passed.
        stub.account().put("lockExpire", 0).put("balance", 90000);
        comeBackWithBalance(controller, "90000.00");
    }

    private static void comeBackWithBalance(ActivityController<AimProductDetailActivity> controller, String balance) {
        // Pausing and resuming fetches the balance again. Once it shows, bid must be enabled and
        // no page may be waiting, so a refresh never submits a bid by itself.
        controller.pause().resume();
        waitFor(() -> text(controller.get(), R.id.tv_detail_balance).equals(balance));
        assertTrue(controller.get().findViewById(R.id.btn_product_bid_now).isEnabled());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void bidMakesTheOrderAndOpensThePayPage() {
        login();
        AimProductDetailActivity page = open("P1001");
        Intent pay = bid(page, "1000");
        assertEquals(AimPayActivity.class.getName(), pay.getComponent().getClassName());
        // The amount is passed as a string of a double, 1000.0, and reaches the red-packet list
        // the same way.
        assertEquals("1000.0", pay.getStringExtra("amount"));
        assertEquals("稳盈 90 天", pay.getStringExtra("productName"));
        assertEquals("P1001", pay.getStringExtra("productId"));
        assertTrue(pay.getStringExtra("tradeSerialNo").length() > 0);
        assertTrue(pay.getStringExtra("orderNo").length() > 0);
        assertTrue(pay.getBooleanExtra("hasPoint", false));
        assertEquals("5.00", pay.getStringExtra("pointAmount"));
        assertEquals(1, pay.getIntExtra("redCounts", 0));
        assertEquals("R1", pay.getStringExtra("redAssetId"));
        // Bid stays disabled while the pay page is open.
        assertFalse(page.findViewById(R.id.btn_product_bid_now).isEnabled());

        // Status 0 re-enables bid and keeps this page open; status 1 finishes it with RESULT_OK.
        shadowOf(page).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("status", 0));
        assertTrue(page.findViewById(R.id.btn_product_bid_now).isEnabled());
        assertFalse(page.isFinishing());
        shadowOf(page).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("status", 1));
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void rechargeRowFollowsTheLoginAndTheCard() {
        AimProductDetailActivity page = open("P1001");
        page.findViewById(R.id.tv_detail_balance).performClick();
        Intent loginIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(AimLoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        // Tapping the balance text while logged out opens login with FLAG_ACTIVITY_CLEAR_TOP set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, loginIntent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The recharge row asks the user to log in first; confirming opens login and finishes this
        // page.
        page.findViewById(R.id.ll_recharge).performClick();
        assertEquals(page.getString(R.string.aim_common_login_prompt), dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(AimLoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());

        login();
        PreferenceUtil.putString("bankNo", "", page);
        AimProductDetailActivity noCard = open("P1001");
        noCard.findViewById(R.id.ll_recharge).performClick();
        assertEquals(page.getString(R.string.aim_common_charge_prompt), dialogMessage());

        PreferenceUtil.putString("bankNo", "ICBC", page);
        AimProductDetailActivity withCard = open("P1001");
        // Waiting for the balance lets the account load before the tap, and the recharge intent
        // then carries the card number and bank code.
        waitFor(() -> text(withCard, R.id.tv_detail_balance).equals("50000.00"));
        withCard.findViewById(R.id.ll_recharge).performClick();
        Intent recharge = shadowOf(withCard).getNextStartedActivity();
        assertEquals(aimAccountRecharge.class.getName(), recharge.getComponent().getClassName());
        assertEquals("6222020000001234", recharge.getStringExtra("cardNo"));
        assertEquals("ICBC", recharge.getStringExtra("bankNo"));
    }

    @Test
    public void introductionAndBuyRecordRowsOpenTheirPages() {
        AimProductDetailActivity page = open("P1001");
        page.findViewById(R.id.rl_product_detail).performClick();
        Intent intro = shadowOf(page).getNextStartedActivity();
        assertEquals(AimProductIntroduceActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals("P1001", intro.getStringExtra("productId"));
        // The default of true makes a missing `bExpUse` extra fail this check.
        assertFalse(intro.getBooleanExtra("bExpUse", true));
        page.findViewById(R.id.rl_buy_record).performClick();
        Intent record = shadowOf(page).getNextStartedActivity();
        assertEquals(AimBuymentActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("P1001", record.getStringExtra("productId"));
    }
}
