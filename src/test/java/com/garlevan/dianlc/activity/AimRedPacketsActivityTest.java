/*
 * Checks the red packet page, which shows one tab per packet status above a pager. `open` logs in,
 * builds the page and waits until the pager has an adapter and a child view. `packetList` reaches
 * the ListView at a pager position through the adapter's fragment. Tapping a tab and paging in
 * code must each keep the selected tab and the current page in step.
 */
package com.garlevan.dianlc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garlevan.dianlc.AppTestBase;
import com.garlevan.dianlc.R;
import com.garlevan.dianlc.ui.MyViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AimRedPacketsActivityTest extends AppTestBase {

    private AimRedPacketsActivity open() {
        login();
        AimRedPacketsActivity page = Robolectric.setupActivity(AimRedPacketsActivity.class);
        MyViewPager pager = page.findViewById(R.id.vp_layout);
        waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        return page;
    }

    private static ListView packetList(MyViewPager pager, int page) {
        Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
        // Returns null while the fragment at that position has no view yet, which is why the test
        // waits after moving to tab 2.
        return (ListView) fragment.getView();
    }

    @Test
    public void eachTabListsThePacketsOfItsStatus() {
        AimRedPacketsActivity page = open();
        LinearLayout tabs = page.findViewById(R.id.ll_column_container);
        MyViewPager pager = page.findViewById(R.id.vp_layout);
        assertEquals(3, tabs.getChildCount());
        assertEquals("可使用", ((TextView) ((LinearLayout) tabs.getChildAt(0)).getChildAt(0)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());
        ListView unused = packetList(pager, 0);
        assertEquals(2, unused.getCount());
        // Each row is one string: amount and code, then the date range, then the same requirement
        // text twice.
        assertEquals("20元 HB1001\n2026-12-01 至 2027-03-01\n投资满1000元可用\n投资满1000元可用", unused.getItemAtPosition(0));
        assertEquals(1, packetList(pager, 1).getCount());

        tabs.getChildAt(2).performClick();
        waitFor(() -> packetList(pager, 2) != null);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(2).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
        assertEquals(1, packetList(pager, 2).getCount());

        // Paging in code moves the tab selection without any tap.
        pager.setCurrentItem(1);
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(2).isSelected());
    }

    @Test
    public void ruleOpensItsPageAndBackAnswersOk() {
        AimRedPacketsActivity page = open();
        page.findViewById(R.id.tv_redpackets_rule).performClick();
        assertEquals(AimRedPacketRuleActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.btn_red_packets_back).performClick();
        assertTrue(page.isFinishing());
        // Back finishes the page with RESULT_OK rather than a cancel.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }
}
