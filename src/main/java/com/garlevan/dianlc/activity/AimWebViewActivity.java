/*
 * Loads the page named by the "url" intent extra in a WebView with JavaScript enabled and caching
 * disabled. Before loading, it deletes the app's cache files and the WebView databases; it clears
 * the cache again in onDestroy. Page scripts can close the screen through the "android" bridge
 * object. JavaScript alert and confirm calls are shown as ConfirmDialogs.
 */
package com.garlevan.dianlc.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.text.format.DateUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garlevan.dianlc.R;
import com.garlevan.dianlc.ui.ConfirmDialog;
import com.garlevan.dianlc.util.Logger;

import java.io.File;
import java.util.Date;

/**
 * 帮助页
 * 
 */
public class AimWebViewActivity extends BaseActivity {

	private WebView webView;
	/**
	 * Set to this in setContentLayout; the bridge methods use it to finish the screen.
	 */
	private BaseActivity hostActivity;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.aim_activity_webview);
		hostActivity = this;
	}

	@Override
	public void bindViews() {
		webView = (WebView) findViewById(R.id.wv_webview);

		// 清除webview Cache
		pruneCache(this, 0);
		webView.clearCache(true);
		deleteDatabase("webview.db");
		deleteDatabase("webviewCache.db");

		initWebView();
	}

	@Override
	public void doEvent() {
		/* 加载URL. */
		String url = getIntent().getStringExtra("url");
		Logger.info("AimWebViewActivity", "AAA URL: " + url);
		webView.loadUrl(url);
	}

	@JavascriptInterface
	private void initWebView() {
		Logger.info("AimWebViewActivity", "AAA init web View");
		// 滚动条覆盖在内容区域内
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		webView.getSettings().setUseWideViewPort(true);

		WebSettings settings = webView.getSettings();
		settings.setLoadWithOverviewMode(true);

		webView.getSettings().setSupportZoom(false);
		webView.setBackgroundColor(getResources().getColor(R.color.content_background));
		settings.setBuiltInZoomControls(false);
		settings.setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);

		// 不使用缓存
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Exposed to page scripts as "android", so a page can call android.onBack() or
		// android.prev().
		webView.addJavascriptInterface(new JavaScriptObject(), "android");

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded in this same WebView; returning true stops the system from
				// handling it.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any SSL error cancels the load.
				handler.cancel();
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				Logger.info("AimWebViewActivity", "TITLE=" + title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				Logger.warn("AimWebViewActivity", "newProgress = " + newProgress);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				// 弹出alert中的提示信息
				ConfirmDialog.Builder builder = new ConfirmDialog.Builder(view.getContext());
				builder.setTitle(R.string.aim_const_tip_tip).setMessage(message)
						.setPositiveButton(R.string.aim_common_button_ok, null);
				Dialog dialog = builder.create();
				dialog.setCancelable(false);
				dialog.show();
				// The alert is confirmed right away, so the page's script goes on without waiting
				// for the dialog.
				result.confirm();
				return true;
			}

			@Override
			public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
				return super.onJsBeforeUnload(view, url, message, result);
			}

			// The confirm result is resolved by the buttons: OK confirms and Cancel cancels. The
			// cancel listener also cancels it if the dialog is cancelled.
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				ConfirmDialog.Builder builder = new ConfirmDialog.Builder(view.getContext());
				builder.setTitle(R.string.aim_const_tip_tip).setMessage(message)
						.setPositiveButton(R.string.aim_common_button_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						}).setNegativeButton(R.string.aim_common_button_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.cancel();
							}
						});
				Dialog dialog = builder.create();
				dialog.setCancelable(false);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
						return;
					}
				});
				dialog.show();

				return true;
			}
		});
	}

	public class JavaScriptObject {

		@Override
		@JavascriptInterface
		public String toString() {
			return "apk";
		}

		@JavascriptInterface
		public void onBack() {
			Logger.info("AimWebViewActivity", "AAA js call android onBack");
			// Both onBack and prev set RESULT_OK and close the host activity.
			setResult(RESULT_OK);
			hostActivity.finish();
		}

		@JavascriptInterface
		public void prev() {
			Logger.info("AimWebViewActivity", "AAA dlc js call android prev");
			setResult(RESULT_OK);
			hostActivity.finish();
		}

	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Deletes, depth-first, files under dir last modified more than days ago, and returns how many
	 * were deleted. A subdirectory is pruned first and then deleted if old; File.delete fails on a
	 * non-empty directory, so only emptied directories are removed. Any exception is logged, and
	 * the count so far is returned.
	 */
	static int pruneDirectory(File dir, int days) {
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				for (File child : dir.listFiles()) {
					// The timestamp is read before recursing, so a directory's age is judged
					// before its contents are removed.
					long lastModified = child.lastModified();
					if (child.isDirectory()) {
						deletedFiles += pruneDirectory(child, days);
					}

					// days is widened to long by DAY_IN_MILLIS. For example, 1 day gives a cutoff
					// 86,400,000 ms before now, and 0 gives now.
					if (lastModified < new Date().getTime() - days * DateUtils.DAY_IN_MILLIS) {
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			} catch (Exception e) {
				Logger.error("WebView", String.format("Failed to clean the cache, error %s",
					e.getMessage()));
			}
		}
		return deletedFiles;
	}

	public static void pruneCache(Context context, int days) {
		Logger.info("WebView", String.format("Starting cache prune, deleting files older than %d days", days));
		// Prunes only the app's internal cache directory.
		int numDeletedFiles = pruneDirectory(context.getCacheDir(), days);
		Logger.info("WebView", String.format("Cache pruning completed, %d files deleted", numDeletedFiles));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != webView) {
			Logger.info("AimWebViewActivity", "AAA clear webview cache");
			// Cleared again so content loaded during this visit is not left in the cache.
			webView.clearCache(true); 
		}
	}

}
