/*
 * Drives AimWebViewActivity under Robolectric through two helpers: open starts the page on the
 * about URL under AppConfig.baseUrl and keeps its WebView, and click presses a dialog button. The
 * WebView's shadow exposes the WebViewClient, the WebChromeClient and the JavaScript interface
 * named android, so the tests call them directly. The tests cover loading and in-page links,
 * closing the page from script, the alert and confirm dialogs and how they answer, the refusal of
 * SSL errors, and the static pruneDirectory clean-up by file age.
 */
package com.garlevan.dianlc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garlevan.dianlc.AppTestBase;
import com.garlevan.dianlc.R;
import com.garlevan.dianlc.util.AppConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AimWebViewActivityTest extends AppTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AimWebViewActivity page;
    private WebView webView;

    /**
     * Each call replaces page and webView, so a second open in the same test works on a fresh
     * activity. setup() takes the activity through create, start and resume before the WebView is
     * looked up.
     */
    private void open() {
        Intent intent = new Intent().putExtra("url", AppConfig.baseUrl + "/pages/about");
        page = Robolectric.buildActivity(AimWebViewActivity.class, intent).setup().get();
        webView = page.findViewById(R.id.wv_webview);
    }

    private static void click(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // The dialog's button handling runs through the main looper, so idling it makes sure the
        // JsResult is answered before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsTheUrlAndThePageCanCloseIt() throws Exception {
        open();
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(AppConfig.baseUrl + "/pages/about", shadow.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(WebSettings.LOAD_NO_CACHE, webView.getSettings().getCacheMode());

        // The client must return true and load the link in the same WebView itself; the last
        // loaded URL shows that it did.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, AppConfig.baseUrl + "/pages/security"));
        assertEquals(AppConfig.baseUrl + "/pages/security", shadow.getLastLoadedUrl());

        // getJavascriptInterface returns an Object, so onBack and prev are reached by reflection
        // on the instance's own class. Each call must finish the page, and onBack must also set
        // RESULT_OK.
        Object android = shadow.getJavascriptInterface("android");
        android.getClass().getMethod("onBack").invoke(android);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The first page is already finishing at this point, so prev is tried on a newly opened
        // one.
        open();
        Object again = shadowOf(webView).getJavascriptInterface("android");
        again.getClass().getMethod("prev").invoke(again);
        assertTrue(page.isFinishing());
    }

    @Test
    public void alertAndConfirmShowTheDialogAndAnswerThePage() {
        open();
        List<String> answers = new ArrayList<>();
        // Each completed JsResult appends its boolean result, so answers records, in order, what
        // the page was told.
        JsResult.ResultReceiver receiver = r -> answers.add(String.valueOf(r.getResult()));
        ShadowWebView shadow = shadowOf(webView);
        shadow.getWebChromeClient().onJsAlert(webView, "", "hello", new JsResult(receiver));
        assertEquals("hello", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // The alert is answered true as soon as it is shown, without any click.
        assertEquals("[true]", answers.toString());

        shadow.getWebChromeClient().onJsConfirm(webView, "", "sure?", new JsResult(receiver));
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[true, true]", answers.toString());
        JsResult refused = new JsResult(receiver);
        shadow.getWebChromeClient().onJsConfirm(webView, "", "sure?", refused);
        click(DialogInterface.BUTTON_NEGATIVE);
        // A refused confirm cancels its result; the test reads this from the JsResult's shadow
        // rather than from answers.
        assertTrue(shadowOf(refused).wasCancelled());

        boolean[] cancelled = {false};
        // The SslError passed is null, so the client must cancel the load whatever the error is,
        // without reading it.
        shadow.getWebViewClient().onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
    }

    @Test
    public void pruneDeletesWhatIsOlderThanTheDaysAndCountsIt() throws Exception {
        // Ten days back in milliseconds (86400000 per day), which is past the 7-day limit passed
        // to pruneDirectory below.
        long old = System.currentTimeMillis() - 10 * 86400000L;
        File oldFile = folder.newFile("old.txt");
        File newFile = folder.newFile("new.txt");
        File emptyDir = folder.newFolder("empty");
        File dir = folder.newFolder("sub");
        File inner = new File(dir, "inner.txt");
        assertTrue(inner.createNewFile());
        File keptInner = new File(dir, "kept.txt");
        assertTrue(keptInner.createNewFile());
        File oldDir = folder.newFolder("old");
        File oldInner = new File(oldDir, "inner.txt");
        assertTrue(oldInner.createNewFile());
        // The times are set only after every file exists, because adding an entry to a folder
        // would reset that folder's modification time.
        for (File f : new File[] {oldFile, inner, emptyDir, dir, oldInner, oldDir}) {
            assertTrue(f.setLastModified(old));
        }
        // Five entries go: old.txt, sub/inner.txt, empty, old/inner.txt and then old itself, so
        // folders that are emptied or already empty count too. sub is old but still holds
        // kept.txt, so it stays, and new.txt is recent.
        assertEquals(5, AimWebViewActivity.pruneDirectory(folder.getRoot(), 7));
        assertTrue(newFile.exists() && keptInner.exists() && dir.exists());
        assertTrue(!oldFile.exists() && !inner.exists() && !emptyDir.exists() && !oldDir.exists());
    }
}
