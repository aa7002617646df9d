/*
 * Drives the pay page under Robolectric against the `stub` from AppTestBase. `order` logs in and
 * bids 1000 on the product detail page to get the pay intent. `pay` builds the page and waits
 * until the balance is shown. `confirm` and `choosePacket` perform the taps that follow. The tests
 * check the amounts shown, the points and red-packet deductions, the password and refusal paths,
 * the round trip through the result page, and the back and link actions. Because `confirm` resets
 * toasts before each tap, `lastToast` afterwards only reflects that confirm.
 */
package com.garlevan.dianlc.activity;

import static com.garlevan.dianlc.activity.AimProductDetailActivityTest.bid;
import static com.garlevan.dianlc.activity.AimProductDetailActivityTest.open;
import static com.garlevan.dianlc.activity.AimProductDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garlevan.dianlc.AppTestBase;
import com.garlevan.dianlc.R;
import com.garlevan.dianlc.ui.LoadingDialog;
import com.garlevan.dianlc.ui.NoNetworkDialog;
import com.garlevan.dianlc.ui.PayPasswordDialog;
import com.garlevan.dianlc.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class AimPayActivityTest extends AppTestBase {

    /** Logs in, bids 1000 on the first product and opens the pay page the bid asked for. */
    private Intent order() {
        login();
        return bid(open("P1001"), "1000");
    }

    /**
     * The balance text is filled only once the page's load has answered, so assertions made before
     * this wait would read empty fields.
     */
    private static AimPayActivity pay(Intent intent) {
        AimPayActivity page = Robolectric.buildActivity(AimPayActivity.class, intent).setup().get();
        waitFor(() -> text(page, R.id.tv_pay_balance).length() > 0);
        return page;
    }

    /** Taps confirm, entering the password when the dialog asks for it, and returns the page opened, or null. */
    private static Intent confirm(AimPayActivity page, String password) {
        // Advancing the main looper a second before the tap lets delayed work posted by earlier
        // steps run first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowToast.reset();
        page.findViewById(R.id.btn_pay_confirm).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing PayPasswordDialog gets the password. When confirm is refused before that
        // dialog appears, as with points plus a packet or no network, the method goes straight to
        // the return.
        if (dialog instanceof PayPasswordDialog && dialog.isShowing()) {
            ((EditText) dialog.findViewById(R.id.et_pay_password)).setText(password);
            dialog.findViewById(R.id.btn_pay_password_ok).performClick();
            // Waits for either a started page or a message. `peek` leaves the started intent in
            // place for the return below.
            waitFor(() -> shadowOf(page).peekNextStartedActivity() != null || lastToast() != null);
        }
        // `getNextStartedActivity` consumes the intent, so the same started page is never returned
        // twice.
        return shadowOf(page).getNextStartedActivity();
    }

    /**
     * Taps the red-packet row, takes the list intent it started and feeds the given result back as
     * if the list had answered; no list page is built.
     */
    private static Intent choosePacket(AimPayActivity page, int resultCode, Intent answer) {
        page.findViewById(R.id.rl_redpacket).performClick();
        Intent list = shadowOf(page).getNextStartedActivity();
        shadowOf(page).receiveResult(list, resultCode, answer);
        return list;
    }

    @Test
    public void showsTheOrderAndItsExpiryDisablesConfirm() {
        AimPayActivity page = pay(order());
        assertEquals("稳盈 90 天", text(page, R.id.tv_prodcut_name));
        assertEquals("1000.00", text(page, R.id.tv_order_amount));
        assertEquals("50000.00", text(page, R.id.tv_pay_balance));
        assertEquals("1000.00", text(page, R.id.tv_pay_actual_amount));
        // The points text and the one available packet match what the bid passed on: `pointAmount`
        // 5.00 and `redCounts` 1.
        assertEquals("使用500积分抵扣5.00元", text(page, R.id.tv_point_dedu_desc));
        assertEquals("1个红包可用", text(page, R.id.tv_redpacket_available));
        assertTrue(page.findViewById(R.id.btn_pay_confirm).isEnabled());
        // Once the order query has answered, its 15-minute countdown disables confirm.
        waitFor(() -> {
            // Idling inside the poll lets the countdown start even when the order query answers
            // after the first pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
            return !page.findViewById(R.id.btn_pay_confirm).isEnabled();
        });
    }

    @Test
    public void pointsToggleTheActualAmount() {
        AimPayActivity page = pay(order());
        // The first tap applies the 5.00 of points, giving 1000.00 - 5.00 = 995.00; the second tap
        // removes them again.
        page.findViewById(R.id.fl_point).performClick();
        assertEquals("995.00", text(page, R.id.tv_pay_actual_amount));
        assertEquals("-5.00", text(page, R.id.tv_point_dedu_amount));
        page.findViewById(R.id.fl_point).performClick();
        assertEquals("1000.00", text(page, R.id.tv_pay_actual_amount));
    }

    @Test
    public void redPacketListOffersTheReachablePacketsAndShowsTheChoice() {
        AimPayActivity page = pay(order());
        page.findViewById(R.id.rl_redpacket).performClick();
        Intent listIntent = shadowOf(page).getNextStartedActivity();
        // The order amount reaches the list as a string of a double, so it reads 1000.0 rather
        // than 1000.00.
        assertEquals("1000.0", listIntent.getStringExtra("orderAmount"));
        AimRedPacketListActivity list = Robolectric.buildActivity(AimRedPacketListActivity.class, listIntent).setup().get();
        ListView packets = list.findViewById(R.id.lv_red_packets);
        waitFor(() -> packets.getCount() > 0);
        assertEquals(1, packets.getCount());
        packets.performItemClick(null, 0, 0);
        Intent answer = shadowOf(list).getResultIntent();
        assertEquals("R1", answer.getStringExtra("assetId"));
        assertEquals("20", answer.getStringExtra("amount"));

        // Feeding the list's own answer back shows the chosen amount on the pay page.
        shadowOf(page).receiveResult(listIntent, Activity.RESULT_OK, answer);
        assertEquals("20元", text(page, R.id.tv_redpacket_amount));
    }

    @Test
    public void paymentWithARedPacketTakesTheOrderLessThePacketAndClosesWithThePaidResult() throws Exception {
        AimPayActivity page = pay(order());
        // With packet R1 worth 20, the paid amount is 1000 - 20 = 980.00 and the stub balance
        // falls from 50000 to 49020.
        choosePacket(page, Activity.RESULT_OK, new Intent().putExtra("assetId", "R1").putExtra("amount", "20"));
        Intent result = confirm(page, PASSWORD);
        assertEquals(AimPayResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("success", result.getStringExtra("payResult"));
        assertEquals("980.00", result.getStringExtra("payAmount"));
        assertEquals(49020.0, stub.account().getDouble("balance"), 0.001);

        AimPayResultActivity resultPage = Robolectric.buildActivity(AimPayResultActivity.class, result).setup().get();
        // The result page answers status 1, and the pay page passes that on to its own caller as
        // it finishes.
        resultPage.findViewById(R.id.btn_pay_result_done).performClick();
        assertTrue(resultPage.isFinishing());
        Intent answer = shadowOf(resultPage).getResultIntent();
        assertEquals(1, answer.getIntExtra("status", 0));
        shadowOf(page).receiveResult(result, Activity.RESULT_OK, answer);
        assertTrue(page.isFinishing());
        assertEquals(1, shadowOf(page).getResultIntent().getIntExtra("status", 0));

        AimMyFinanceActivity finance = Robolectric.setupActivity(AimMyFinanceActivity.class);
        ListView list = finance.findViewById(R.id.lv_my_finance);
        // The purchase appears as a fourth finance entry, at index 3.
        waitFor(() -> list.getCount() == 4);
        assertEquals("稳盈 90 天", ((TextView) list.getAdapter().getView(3, null, list)
                .findViewById(R.id.tv_finance_name)).getText().toString());
    }

    @Test
    public void refusalsKeepThePageOrOpenTheErrorResult() throws Exception {
        Intent intent = order();
        AimPayActivity page = pay(intent);
        // A wrong password shows the server's message and leaves confirm enabled for another try.
        assertNull(confirm(page, "000000"));
        assertEquals("支付密码错误", lastToast());
        assertTrue(page.findViewById(R.id.btn_pay_confirm).isEnabled());

        // Lowering the stub balance to 10 makes the 1000 order fail for lack of funds while the
        // page stays open.
        stub.account().put("balance", 10);
        assertNull(confirm(page, PASSWORD));
        assertEquals("可用余额不足", lastToast());
        assertFalse(page.isFinishing());

        // A copy of the order intent with an unknown serial opens the pay page, but paying opens
        // the result page in error mode, and that page answers status -1.
        AimPayActivity unknownTrade = pay(new Intent(intent).putExtra("tradeSerialNo", "S999"));
        Intent result = confirm(unknownTrade, PASSWORD);
        assertEquals("error", result.getStringExtra("payResult"));
        assertEquals("交易不存在或已支付", result.getStringExtra("payResultPrompt"));
        AimPayResultActivity resultPage = Robolectric.buildActivity(AimPayResultActivity.class, result).setup().get();
        assertEquals(-1, shadowOf(resultPage).getResultIntent().getIntExtra("status", 0));

        // A refused salt, a failed salt request and no network each leave the page ready for another try.
        PreferenceUtil.putString("cellphone", "13900000000", page);
        // A different stored cellphone makes the salt request refused with the login error.
        assertNull(confirm(page, PASSWORD));
        assertEquals(page.getString(R.string.aim_common_login_error), lastToast());
        assertReady(page);
        // With the stub stopped the request fails; only the arrival of a toast is checked, not its
        // text.
        stub.stop();
        confirm(page, PASSWORD);
        waitFor(() -> lastToast() != null);
        assertReady(page);
        // Clearing the active network makes confirm show NoNetworkDialog instead of sending a
        // request.
        shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        confirm(page, PASSWORD);
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoNetworkDialog);
        assertReady(page);
    }

    /**
     * Ready means confirm is enabled and no LoadingDialog is still showing, so every failure path
     * must both re-enable the button and dismiss the loading dialog.
     */
    private static void assertReady(AimPayActivity page) {
        assertTrue(page.findViewById(R.id.btn_pay_confirm).isEnabled());
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoadingDialog && d.isShowing()));
    }

    @Test
    public void pointsWithARedPacketAreRefusedOnEveryConfirm() {
        AimPayActivity page = pay(order());
        // Points together with a packet are refused before the password dialog opens.
        page.findViewById(R.id.fl_point).performClick();
        Intent packet = new Intent().putExtra("assetId", "R1").putExtra("amount", "20");
        choosePacket(page, Activity.RESULT_OK, packet);
        assertNull(confirm(page, PASSWORD));
        assertEquals(page.getString(R.string.aim_point_red_prompt), lastToast());
        assertTrue(page.findViewById(R.id.btn_pay_confirm).isEnabled());
        assertFalse(ShadowDialog.getLatestDialog() instanceof PayPasswordDialog);

        // A cancelled answer keeps the packet chosen before, so the refusal repeats.
        choosePacket(page, Activity.RESULT_CANCELED, null);
        assertNull(confirm(page, PASSWORD));
        assertEquals(page.getString(R.string.aim_point_red_prompt), lastToast());

        // An OK answer without an `assetId` drops the packet, and with points alone the payment
        // reaches the result page.
        choosePacket(page, Activity.RESULT_OK, new Intent());
        assertEquals(AimPayResultActivity.class.getName(), confirm(page, PASSWORD).getComponent().getClassName());
    }

    @Test
    public void backAnswersStatusZeroAndTheLinksOpenTheirPages() {
        Intent intent = order();
        AimPayActivity page = pay(intent);
        page.findViewById(R.id.tv_pay_deal).performClick();
        // The pay-deal link passes a URL built on `AppConfig.baseUrl`.
        assertEquals(com.garlevan.dianlc.util.AppConfig.baseUrl + "/pages/payDeal",
                shadowOf(page).getNextStartedActivity().getStringExtra("url"));
        page.findViewById(R.id.iv_redpacket_rule).performClick();
        assertEquals(AimRedPacketRuleActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Both the back button and the back key finish with status 0, which differs from 1 for a
        // paid order and -1 for an error result.
        page.findViewById(R.id.btn_pay_back).performClick();
        assertTrue(page.isFinishing());
        assertEquals(0, shadowOf(page).getResultIntent().getIntExtra("status", -1));

        AimPayActivity byKey = pay(intent);
        byKey.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(byKey.isFinishing());
        assertEquals(0, shadowOf(byKey).getResultIntent().getIntExtra("status", -1));
    }
}
