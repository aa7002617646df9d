/*
 * Robolectric tests of the home screen served by the stub server: the banner pager and its dots,
 * the bulletin dot and bell, the product on sale with its bid slider and coupon, the info rows,
 * reloading on return, and the no-network and no-server cases. Each test starts the activity,
 * waits with waitFor until replies fill the views, then taps views and inspects the next started
 * Intent. next consumes that Intent, so each tap is checked before the following one.
 */
package com.garlevan.dianlc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlevan.dianlc.AppTestBase;
import com.garlevan.dianlc.R;
import com.garlevan.dianlc.b.MainFragment;
import com.garlevan.dianlc.login.AimRegisterActivity;
import com.garlevan.dianlc.ui.NoNetworkDialog;
import com.garlevan.dianlc.ui.RoundProgressBar;
import com.garlevan.dianlc.util.AppConfig;
import com.garlevan.dianlc.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;

public class AimMainActivityTest extends AppTestBase {

    private AimMainActivity start() {
        return Robolectric.setupActivity(AimMainActivity.class);
    }

    private static String text(AimMainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Returns the drawable resource a view's background was inflated from, which tells the
     * selected and unselected dots apart.
     */
    private static int backgroundRes(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static Intent next(AimMainActivity main) {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void startsAndShowsAFailedRequestWithNoServer() {
        // With the server stopped every request fails: the logged-out button label still shows, a
        // failure toast appears and the product title stays empty.
        stub.stop();
        AimMainActivity main = start();
        assertEquals(main.getString(R.string.aim_main_register), text(main, R.id.tv_main_desc));
        waitFor(() -> lastToast() != null);
        assertEquals("", text(main, R.id.tv_project_title));
    }

    @Test
    public void bannersShowOnePageAndDotEachAndOpenTheirPagesAlsoAfterComingBack() {
        ActivityController<AimMainActivity> controller = Robolectric.buildActivity(AimMainActivity.class).setup();
        AimMainActivity main = controller.get();
        ViewPager pager = main.findViewById(R.id.myviewPager);
        LinearLayout dots = main.findViewById(R.id.dotLayout);
        waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        // Three banners give three pages and three dots, with the first dot selected.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertEquals(R.drawable.aim_point_selected, backgroundRes(dots.getChildAt(0)));
        assertEquals(R.drawable.aim_point_unselected, backgroundRes(dots.getChildAt(1)));

        pager.getChildAt(0).performClick();
        // Logged out, the banner link carries no token.
        assertEquals(AppConfig.baseUrl + "/banner/1/android", next(main).getStringExtra("url"));
        // Leaving and coming back to the activity must keep the banners working.
        controller.pause().stop().restart().start().resume();

        pager.setCurrentItem(2, false);
        // A condition that always holds only runs the final looper idle, letting the page change
        // reach the dots.
        waitFor(() -> true);
        assertEquals(R.drawable.aim_point_selected, backgroundRes(dots.getChildAt(2)));
        assertEquals(R.drawable.aim_point_unselected, backgroundRes(dots.getChildAt(0)));
        int withoutPage = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (!pager.getChildAt(i).hasOnClickListeners()) {
                withoutPage++;
                pager.getChildAt(i).performClick();
            }
        }
        // Exactly one of the pager's child views has no click listener, and tapping it starts
        // nothing.
        assertEquals(1, withoutPage);
        assertNull(next(main));
        pager.beginFakeDrag();
        pager.endFakeDrag();
        // A fake drag with no movement is expected to leave the pager on page 0 with the first dot
        // selected again.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.drawable.aim_point_selected, backgroundRes(dots.getChildAt(0)));
    }

    @Test
    public void recreatingTheHomeKeepsOneHome() throws Exception {
        ActivityController<AimMainActivity> controller = Robolectric.buildActivity(AimMainActivity.class).setup();
        AimMainActivity main = controller.get();
        // Waiting for the dot, the product and the banners means every home request has answered
        // before recreating.
        waitFor(() -> main.findViewById(R.id.iv_blt_red).getVisibility() == View.VISIBLE
                && text(main, R.id.tv_project_title).length() > 0
                && ((ViewPager) main.findViewById(R.id.myviewPager)).getAdapter() != null);
        Fragment before = main.getSupportFragmentManager().findFragmentById(R.id.fl_main_content);
        controller.recreate();
        // After recreation the content frame holds a single fragment view, not one per creation.
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.fl_main_content)).getChildCount());
        // The replaced home's banners no longer scroll.
        Field scheduler = MainFragment.class.getDeclaredField("bannerScheduler");
        scheduler.setAccessible(true);
        // The field is private, so it is read by reflection from the fragment captured before
        // recreate.
        assertTrue(((ExecutorService) scheduler.get(before)).isShutdown());
    }

    @Test
    public void bannerOfAccountTypeOneCarriesTheToken() {
        login();
        AimMainActivity main = start();
        ViewPager pager = main.findViewById(R.id.myviewPager);
        waitFor(() -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        // Once logged in, the banner link gets the access token as a query parameter.
        assertEquals(AppConfig.baseUrl + "/banner/1/android?accessToken=" + AppConfig.accessToken,
                next(main).getStringExtra("url"));
    }

    @Test
    public void bulletinDotShowsUntilTheBellIsTapped() {
        AimMainActivity main = start();
        View dot = main.findViewById(R.id.iv_blt_red);
        waitFor(() -> dot.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.btn_msg_bell).performClick();
        // Tapping the bell hides the dot, remembers the bulletin id in preferences and opens the
        // messages page in the web view.
        assertEquals(View.INVISIBLE, dot.getVisibility());
        assertEquals("B202612", PreferenceUtil.getString("bulletinId", main));
        Intent page = next(main);
        assertEquals(AimWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(AppConfig.baseUrl + "/pages/messages", page.getStringExtra("url"));
    }

    @Test
    public void showsTheFirstProductOnSale() {
        AimMainActivity main = start();
        waitFor(() -> text(main, R.id.tv_project_title).length() > 0);
        assertEquals("稳盈 90 天", text(main, R.id.tv_project_title));
        // The rate and the amount appear in the two-decimal forms that CommonUtil.formatRate and
        // formatAmount produce, the amount with the yuan suffix.
        assertEquals("8.50", text(main, R.id.tv_main_rate));
        assertEquals(25, ((RoundProgressBar) main.findViewById(R.id.rpb_product)).getProgress());
        assertEquals("90天", text(main, R.id.tv_product_period));
        assertEquals("1000000.00元", text(main, R.id.tv_product_amount));
        assertEquals("37人已投", text(main, R.id.tv_product_peoples));
    }

    @Test
    public void sliderAtTheEndOpensRegisterWhenLoggedOut() {
        AimMainActivity main = start();
        ((SeekBar) main.findViewById(R.id.skb_main)).setProgress(100);
        assertEquals(AimRegisterActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void loggedInBidOpensTheProductAndCouponTheNewUserProduct() {
        login();
        AimMainActivity main = start();
        waitFor(() -> text(main, R.id.tv_project_title).length() > 0);
        // Logged in, the same view reads as the bid button and opens the product's detail page.
        assertEquals(main.getString(R.string.aim_common_bid), text(main, R.id.tv_main_desc));
        main.findViewById(R.id.tv_main_desc).performClick();
        Intent detail = next(main);
        assertEquals(AimProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("P1001", detail.getStringExtra("productId"));

        ImageView coupon = main.findViewById(R.id.iv_main_coupon);
        assertEquals(View.VISIBLE, coupon.getVisibility());
        coupon.performClick();
        // The coupon page opens asynchronously, so the test waits for it; peek leaves the Intent
        // in place for next to read.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent exp = next(main);
        assertEquals(AimExpDetailActivity.class.getName(), exp.getComponent().getClassName());
        assertEquals("P9001", exp.getStringExtra("productId"));
    }

    @Test
    public void rowsOpenTheirPages() {
        AimMainActivity main = start();
        main.findViewById(R.id.rl_about_us).performClick();
        // The about and security rows open web pages under baseUrl; the questions row opens its
        // own activity.
        assertEquals(AppConfig.baseUrl + "/pages/about", next(main).getStringExtra("url"));
        main.findViewById(R.id.rl_security).performClick();
        assertEquals(AppConfig.baseUrl + "/pages/security", next(main).getStringExtra("url"));
        main.findViewById(R.id.rl_qa).performClick();
        assertEquals(AimQues1Activity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void comingBackReloadsTheBulletinAndTheProduct() {
        ActivityController<AimMainActivity> controller = Robolectric.buildActivity(AimMainActivity.class).setup();
        AimMainActivity main = controller.get();
        View dot = main.findViewById(R.id.iv_blt_red);
        waitFor(() -> dot.getVisibility() == View.VISIBLE && text(main, R.id.tv_project_title).length() > 0);
        // Marking the served bulletin as seen and blanking the title lets the return show both
        // reloads: the dot hides and the title refills.
        PreferenceUtil.putString("bulletinId", "B202612", main);
        ((TextView) main.findViewById(R.id.tv_project_title)).setText("");
        controller.pause().stop().restart().start().resume();
        waitFor(() -> dot.getVisibility() == View.INVISIBLE && text(main, R.id.tv_project_title).length() > 0);

        // With no bulletin left, the one already seen keeps the dot hidden.
        stub.bulletins().remove(0);
        // The dot is forced visible and toasts are cleared, so that hiding it again with no toast
        // can only come from this reload.
        dot.setVisibility(View.VISIBLE);
        ShadowToast.reset();
        controller.pause().stop().restart().start().resume();
        waitFor(() -> dot.getVisibility() == View.INVISIBLE);
        // An empty bulletin list is not reported as a failure.
        assertNull(lastToast());
    }

    @Test
    public void withoutNetworkShowsTheDialogAndSendsNothing() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // With no active network, NetworkClient.getNetworkType returns 0 and the home is expected
        // to show the NoNetworkDialog instead of sending requests.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AimMainActivity main = start();
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoNetworkDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        long end = System.currentTimeMillis() + 500;
        // Half a second of looper idling gives any request time to answer; the title and banners
        // staying empty show none was sent.
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals("", text(main, R.id.tv_project_title));
        assertNull(((ViewPager) main.findViewById(R.id.myviewPager)).getAdapter());
    }
}
