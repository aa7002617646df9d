/*
 * Base for Robolectric tests that drive real activities against a local stub server. Before each
 * test resetApp restores shared static state and starts the server; subclasses then use login to
 * sign in through the login page, waitFor to let asynchronous replies arrive, and lastToast to
 * read shown messages.
 */
package com.garlevan.dianlc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.garlevan.dianlc.login.AimLoginActivity;
import com.garlevan.dianlc.stub.StubServer;
import com.garlevan.dianlc.util.AppConfig;
import com.garlevan.dianlc.util.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs each test on a fresh app, logged out and with no earlier tap, against a fresh stub server on a free port: xUtils
 * takes the new Application and AppConfig.baseUrl points at the server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String PHONE = "13800138000";
    protected static final String PASSWORD = "123456";
    protected StubServer stub;

    @Before
    public void resetApp() throws Exception {
        // xUtils keeps its Application in a private static field; clearing it first lets Ext.init
        // take the current test's Application.
        Field app = x.Ext.class.getDeclaredField("app");
        app.setAccessible(true);
        app.set(null, null);
        x.Ext.init(RuntimeEnvironment.getApplication());
        Field lastClick = CommonUtil.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // Zeroing the last tap makes the first tap of a test never count as a fast double click.
        lastClick.set(null, 0L);
        AppConfig.loginState = 0;
        AppConfig.accountType = 0;
        AppConfig.accessToken = "";
        // Port 0 lets the server pick a free port, which getPort then reports.
        stub = new StubServer(0, "stubs");
        stub.start();
        AppConfig.baseUrl = "http://127.0.0.1:" + stub.getPort();
    }

    @After
    public void stopServer() {
        stub.stop();
    }

    /** Logs in through the login page, as the app does. */
    protected AimLoginActivity login(String phone, String password) {
        // Returns as soon as the button is tapped, without waiting for the server's reply.
        AimLoginActivity login = Robolectric.setupActivity(AimLoginActivity.class);
        ((EditText) login.findViewById(R.id.cet_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    protected void login() {
        AimLoginActivity login = login(PHONE, PASSWORD);
        // The login page finishing is taken as the sign that the login request succeeded.
        waitFor(login::isFinishing);
    }

    /** Runs the main looper until the condition holds, for at most 10 seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + Duration.ofSeconds(10).toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            // Both advancing the main looper and sleeping are needed: replies arrive on xUtils
            // threads in real time and then reach the callbacks through main-thread tasks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs tasks still queued once the condition holds, even when it held from
        // the start.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
