/*
 * Tests the investment list page after a stub login: one test checks the total, each row's texts,
 * status badge and expiry field, then the back button; the other empties the stub's investment
 * list before the page starts and expects the no-data view.
 */
package com.garlevan.dianlc.activity;

import static com.garlevan.dianlc.activity.AimProductDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garlevan.dianlc.AppTestBase;
import com.garlevan.dianlc.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AimMyFinanceActivityTest extends AppTestBase {

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns the drawable resource behind a row's status icon, so each status can be matched to
     * its badge.
     */
    private static int badge(View row) {
        return shadowOf(row.findViewById(R.id.iv_product_status).getBackground()).getCreatedFromResId();
    }

    @Test
    public void listsTheInvestmentsWithTheirStatus() {
        login();
        AimMyFinanceActivity page = Robolectric.setupActivity(AimMyFinanceActivity.class);
        ListView list = page.findViewById(R.id.lv_my_finance);
        // Waiting for both the three rows and the total asset text lets every reply arrive before
        // checking.
        waitFor(() -> list.getCount() == 3 && text(page, R.id.tv_total_asset).length() > 0);
        assertEquals("0.00", text(page, R.id.tv_total_asset));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.rl_no_data).getVisibility());

        View cleared = list.getAdapter().getView(0, null, list);
        assertEquals("稳盈 180 天", rowText(cleared, R.id.tv_finance_name));
        assertEquals("180天", rowText(cleared, R.id.tv_invest_period));
        assertEquals("9.2", rowText(cleared, R.id.tv_invest_expect_rate));
        assertEquals("5000", rowText(cleared, R.id.tv_invest_amount));
        // The benefit matches CommonUtil.calcExpectProfit for 5000 at 9.2 over 180 days: 5000 ×
        // 9.2 / 100 × 180 / 365 = 226.849…, shown as 226.85.
        assertEquals("226.85", rowText(cleared, R.id.tv_invest_benefit));
        assertEquals("2026-03-01", rowText(cleared, R.id.tv_invest_date));
        // The expiry date is 180 days after the invest date.
        assertEquals("2026-08-28", rowText(cleared, R.id.tv_expire_date));
        assertEquals(R.drawable.aim_product_cleared, badge(cleared));
        assertEquals(View.VISIBLE, cleared.findViewById(R.id.tv_expire_date).getVisibility());

        View soldOut = list.getAdapter().getView(1, null, list);
        assertEquals(R.drawable.aim_product_selledover, badge(soldOut));
        // A sold-out investment shows its badge but hides the expiry date; a row with no status
        // hides the badge entirely.
        assertEquals(View.INVISIBLE, soldOut.findViewById(R.id.tv_expire_date).getVisibility());
        View none = list.getAdapter().getView(2, null, list);
        assertEquals(View.INVISIBLE, none.findViewById(R.id.iv_product_status).getVisibility());

        page.findViewById(R.id.btn_finance_back).performClick();
        assertTrue(page.isFinishing());
        // Back finishes the page with RESULT_OK for the page that opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void withoutInvestmentsShowsTheNoDataView() {
        login();
        JSONArray investments = stub.investments();
        while (investments.length() > 0) {
            // The stub's array is emptied in place before the page starts, so the page's request
            // gets an empty list.
            investments.remove(0);
        }
        AimMyFinanceActivity page = Robolectric.setupActivity(AimMyFinanceActivity.class);
        waitFor(() -> page.findViewById(R.id.rl_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, page.findViewById(R.id.lv_my_finance).getVisibility());
    }
}
