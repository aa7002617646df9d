/*
 * Logs in through AppTestBase's login helper and checks the result. A good login finishes the page
 * with RESULT_OK, sets AppConfig's login state, account type and token, and stores the phone,
 * masked phone, bank and card in preferences. A wrong password, a malformed number or an unknown
 * number leaves the page open and shows a toast.
 */
package com.garlevan.dianlc.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.garlevan.dianlc.AppTestBase;
import com.garlevan.dianlc.R;
import com.garlevan.dianlc.util.AppConfig;
import com.garlevan.dianlc.util.PreferenceUtil;

import org.junit.Test;

public class AimLoginActivityTest extends AppTestBase {

    @Test
    public void loginStoresTheAccountAndCloses() {
        AimLoginActivity page = login(PHONE, PASSWORD);
        waitFor(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(1, AppConfig.loginState);
        assertEquals(1, AppConfig.accountType);
        assertNotEquals("", AppConfig.accessToken);
        assertEquals(PHONE, PreferenceUtil.getString("cellphone", page));
        // cellphonePsw holds the number masked, with the middle four digits shown as asterisks.
        assertEquals("138****8000", PreferenceUtil.getString("cellphonePsw", page));
        assertEquals("ICBC", PreferenceUtil.getString("bankNo", page));
        assertEquals("6222020000001234", PreferenceUtil.getString("cardNo", page));
    }

    @Test
    public void wrongPasswordOrNumberShowsAMessageAndStays() {
        AimLoginActivity page = login(PHONE, "654321");
        waitFor(() -> lastToast() != null);
        assertEquals("手机号或密码错误", lastToast());
        assertFalse(page.isFinishing());
        assertEquals(0, AppConfig.loginState);

        page = login("12345", PASSWORD);
        // This is checked without waitFor, so a number that is too short must be rejected on the
        // spot with a toast, before any answer could come back.
        assertEquals(page.getString(R.string.aim_common_need_correct_num), lastToast());
        assertFalse(page.isFinishing());

        AimLoginActivity unknown = login("13900000000", PASSWORD);
        waitFor(() -> lastToast().equals(unknown.getString(R.string.aim_common_login_error)));
        assertFalse(unknown.isFinishing());
    }
}
