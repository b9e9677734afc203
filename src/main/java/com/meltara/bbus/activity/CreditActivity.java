/*
 * Shows a web page in a WebView whose URL, title text, title colour and bar colour arrive as
 * Intent extras, and passes the page's JavaScript calls back to the app. init() runs once from
 * onCreate. It styles the bar, installs a WebViewClient that keeps links inside the view, and
 * registers a bridge object under the name duiba_app before loading the URL. Each bridge call
 * moves to the UI thread and forwards to the static creditsListener, which callers must set before
 * the page calls in. While the listener is null, every call except the clipboard copy does
 * nothing.
 */
package com.meltara.bbus.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.meltara.bbus.R;
import com.meltara.bbus.base.BaseActivity;
import com.meltara.bbus.core.annotation.ContentById;
import com.meltara.bbus.core.annotation.ViewById;
import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;

/**
 * 兑吧商城页面。导航条颜色、标题颜色、标题、地址由Intent传入；
 * 页面通过JS接口duiba_app的share/login/localRefresh/copyCode回调creditsListener
 */
@ContentById(R.layout.activity_mall)
public class CreditActivity extends BaseActivity {
	private static final String TAG = "Tank_" + CreditActivity.class.getSimpleName();

	/**
	 * Static, so one listener is shared by every instance of this activity and stays set after an
	 * activity finishes.
	 */
	public static CreditsListener creditsListener;

	public interface CreditsListener {
		/**
		 * 分享
		 */
		public void onShareClick(WebView webView, String shareUrl, String thumbnail, String title, String subtitle);

		/**
		 * 需要登录
		 */
		public void onLoginClick(WebView webView, String currentUrl);

		/**
		 * 积分变化，刷新本地积分
		 */
		public void onLocalRefresh(WebView webView, String credits);

		/**
		 * 复制券码
		 */
		public void onCopyCode(WebView webView, String code);
	}

	@ViewById(R.id.title_bar)
	View title_bar;
	@ViewById(R.id.title)
	TextView title;
	@ViewById(R.id.action_bar_back)
	View action_bar_back;
	@ViewById(R.id.webView)
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		Intent intent = getIntent();
		String navColor = intent.getStringExtra("navColor");
		String titleColor = intent.getStringExtra("titleColor");
		String url = intent.getStringExtra("url");
		title.setText(intent.getStringExtra("title"));
		// Both colours share one try block. If navColor parses but titleColor is malformed (for
		// example "12345"), the bar colour stays applied and only the log records the failure. If
		// navColor is malformed, titleColor is never tried.
		try {
			if (!TextUtils.isEmpty(navColor)) {
				title_bar.setBackgroundColor(Color.parseColor(navColor));
			}
			if (!TextUtils.isEmpty(titleColor)) {
				title.setTextColor(Color.parseColor(titleColor));
			}
		} catch (IllegalArgumentException e) {
			LogManager.log(LogType.E, TAG, "颜色格式错误-->" + e.getMessage());
		}
		action_bar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calls onBackPressed directly, so this button does not go through onKeyDown's web
				// history check.
				onBackPressed();
			}
		});

		webView.getSettings().setJavaScriptEnabled(true);
		// 商城内的链接在当前页面打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load the link itself instead of handing it to
				// another app.
				return false;
			}
		});
		webView.addJavascriptInterface(new Object() {

			@JavascriptInterface
			public void share(final String shareUrl, final String thumbnail, final String shareTitle, final String subtitle) {
				// Bridge methods are called on a WebView background thread. Each call is reposted
				// to the UI thread, where WebView methods such as getUrl may be used.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (creditsListener != null) {
							creditsListener.onShareClick(webView, shareUrl, thumbnail, shareTitle, subtitle);
						}
					}
				});
			}

			@JavascriptInterface
			public void login() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (creditsListener != null) {
							creditsListener.onLoginClick(webView, webView.getUrl());
						}
					}
				});
			}

			@JavascriptInterface
			public void localRefresh(final String credits) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (creditsListener != null) {
							creditsListener.onLocalRefresh(webView, credits);
						}
					}
				});
			}

			@JavascriptInterface
			public void copyCode(final String code) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The code is copied before the listener check, so copying works even when
						// no listener is set.
						ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						cm.setPrimaryClip(ClipData.newPlainText("code", code));
						if (creditsListener != null) {
							creditsListener.onCopyCode(webView, code);
						}
					}
				});
			}
		}, "duiba_app");

		LogManager.log(LogType.D, TAG, "url-->" + url);
		// A missing or empty url leaves the WebView blank, but the bar and bridge are still set
		// up.
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first steps back through the page history and falls through to default
		// handling only when there is nothing left to go back to.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
