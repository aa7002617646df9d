/*
 * Tests changing the account phone in two steps: first with a code sent to the current phone, then
 * with a code sent to the new number. `sendOtp` taps send and reads the code from the toast.
 * `submit` enters a code and taps confirm. Both clear toasts first, so their waits see only their
 * own outcome. Wrong codes, a short code and a malformed number are each refused with a message.
 */
package com.garlevan.dianlc.activity;

import static com.garlevan.dianlc.activity.AimProductDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garlevan.dianlc.AppTestBase;
import com.garlevan.dianlc.R;
import com.garlevan.dianlc.login.AimLoginActivity;
import com.garlevan.dianlc.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class AimResetPhoneActivityTest extends AppTestBase {
    private static final String NEW_PHONE = "13912345678";

    /** Taps send and returns the code the server made, or null when no code came. */
    private static String sendOtp(AimResetPhoneActivity page) {
        ShadowToast.reset();
        page.findViewById(R.id.tv_send_otp).performClick();
        // The send gets at most one second, so a send that shows nothing returns null instead of
        // waiting forever. The code is the toast text after its "otp：" prefix.
        long end = System.nanoTime() + 1_000_000_000L;
        waitFor(() -> lastToast() != null || System.nanoTime() > end);
        return lastToast() == null ? null : lastToast().substring("otp：".length());
    }

    private static void submit(AimResetPhoneActivity page, String code) {
        ShadowToast.reset();
        ((TextView) page.findViewById(R.id.cet_verify_code)).setText(code);
        page.findViewById(R.id.button).performClick();
        // A passed check clears the code; a refusal shows a message; a changed phone closes the page.
        waitFor(() -> lastToast() != null || page.isFinishing() || text(page, R.id.cet_verify_code).isEmpty());
    }

    @Test
    public void changesThePhoneInTwoSteps() {
        login();
        AimResetPhoneActivity page = Robolectric.setupActivity(AimResetPhoneActivity.class);
        assertEquals("验证码将发送到 138****8000", text(page, R.id.phone));
        assertEquals(View.GONE, page.findViewById(R.id.layout_newphone).getVisibility());

        String otp = sendOtp(page);
        assertEquals(6, otp.length());
        // After a send, the button counts down from 60s, and a second send during the countdown
        // produces no code.
        assertEquals("60s", text(page, R.id.tv_send_otp));
        assertEquals(null, sendOtp(page));

        // Passing the first step shows the new-phone field, hides the old-phone views, and resets
        // the code field and the send button.
        submit(page, otp);
        assertEquals(View.VISIBLE, page.findViewById(R.id.cet_verify_phone).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.layout_oldphone).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.phone).getVisibility());
        assertEquals("", text(page, R.id.cet_verify_code));
        assertEquals(page.getString(R.string.aim_common_send_otp), text(page, R.id.tv_send_otp));

        ((TextView) page.findViewById(R.id.cet_verify_phone)).setText(NEW_PHONE);
        String newOtp = sendOtp(page);
        // The wrong code can never equal the real one: it is 000000 unless that is the code, and
        // then 111111.
        submit(page, newOtp.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", lastToast());
        assertFalse(page.isFinishing());

        submit(page, newOtp);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(page.getString(R.string.aim_reset_phone_ok), lastToast());
        // Success updates the stored cellphone and its masked form, and logging in with the new
        // number then finishes the login page.
        assertEquals(NEW_PHONE, PreferenceUtil.getString("cellphone", page));
        assertEquals("139****5678", PreferenceUtil.getString("cellphonePsw", page));
        AimLoginActivity again = login(NEW_PHONE, PASSWORD);
        waitFor(again::isFinishing);
    }

    @Test
    public void refusesBadCodesAndNumbers() {
        login();
        AimResetPhoneActivity page = Robolectric.setupActivity(AimResetPhoneActivity.class);
        // A three-digit code is refused before a code has even been sent.
        submit(page, "123");
        assertEquals(page.getString(R.string.aim_common_input_otp_correct), lastToast());

        String otp = sendOtp(page);
        submit(page, otp.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", lastToast());
        assertEquals(View.GONE, page.findViewById(R.id.layout_newphone).getVisibility());

        // Idling 61 seconds outlasts the 60-second countdown, so send is offered again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(page.getString(R.string.aim_common_send_otp), text(page, R.id.tv_send_otp));
        submit(page, sendOtp(page));
        ((TextView) page.findViewById(R.id.cet_verify_phone)).setText("1234");
        // A four-digit number is refused at once: the message is read without any wait.
        page.findViewById(R.id.tv_send_otp).performClick();
        assertEquals(page.getString(R.string.aim_common_need_correct_num), lastToast());
    }
}
