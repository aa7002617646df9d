package com.garlevan.dianlc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garlevan.dianlc.util.AppConfig;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs each test on a fresh app: xUtils takes the new Application, the settings start logged out. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void resetApp() throws Exception {
        Field app = x.Ext.class.getDeclaredField("app");
        app.setAccessible(true);
        app.set(null, null);
        x.Ext.init(org.robolectric.RuntimeEnvironment.getApplication());
        AppConfig.loginState = 0;
        AppConfig.accountType = 0;
        AppConfig.accessToken = "";
    }

    /** Runs the main looper until the condition holds, for at most 10 seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + Duration.ofSeconds(10).toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
