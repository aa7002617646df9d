/*
 * Checks pages that have no logic of their own: each one opens under Robolectric, shows its fixed
 * or passed content, and finishes with RESULT_OK when its back control is tapped. `back` is the
 * shared check, and the second test runs one loop over eight page classes that share the plain
 * layout.
 */
package com.garlevan.dianlc.activity;

import static com.garlevan.dianlc.activity.AimProductDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garlevan.dianlc.AppTestBase;
import com.garlevan.dianlc.R;
import com.garlevan.dianlc.login.AimRegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

public class AimPlainPagesTest extends AppTestBase {

    private static void back(Activity page, int backId) {
        page.findViewById(backId).performClick();
        // The page's simple class name is the failure message, so a failure inside the loop names
        // the page.
        assertTrue(page.getClass().getSimpleName(), page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void securityShareholderAndVersionOpenAndGoBack() {
        back(Robolectric.setupActivity(AimSecurityActivity.class), R.id.btn_security_back);
        back(Robolectric.setupActivity(AimShareHolderActivity.class), R.id.btn_share_back);
        AimVersionActivity version = Robolectric.setupActivity(AimVersionActivity.class);
        assertEquals("1.0", text(version, R.id.tv_version));
        back(version, R.id.btn_version_back);
    }

    @Test
    public void startedPagesShowTheirExtrasAndGoBack() {
        List<Class<? extends Activity>> pages = Arrays.asList(AimQues1Activity.class, AimRedPacketRuleActivity.class,
                AimProductIntroduceActivity.class, AimBuymentActivity.class, AimPayBindingActivity.class,
                aimAccountRecharge.class, AimExpDetailActivity.class, AimRegisterActivity.class);
        for (Class<? extends Activity> type : pages) {
            Intent intent = new Intent().putExtra("productId", "P1001");
            Activity page = Robolectric.buildActivity(type, intent).setup().get();
            assertTrue(text(page, R.id.tv_plain_title).length() > 0);
            // Each page must list its extras as key: value lines, so the single `productId` gives
            // "productId: P1001" followed by a newline.
            assertEquals("productId: P1001\n", text(page, R.id.tv_plain_extras));
            back(page, R.id.btn_plain_back);
        }
    }
}
