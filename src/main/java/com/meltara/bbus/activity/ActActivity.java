/*
 * Hosts a web page in a WebView where every clicked link opens a fresh copy of this same activity,
 * and gives the page an "Android" JavaScript bridge for titles, loading state, toasts, sharing,
 * chat, navigation, the credit-shop screen and the user's token. The launching intent supplies the
 * title, page URL, base URL and own host, and each child activity passes the title, base URL and
 * own host on unchanged. The own host and the URL of the current page together decide whether
 * getToken answers. onResume reloads the saved user object that getToken reads, and load errors go
 * through a handler that swaps the WebView for an error label.
 */
package com.meltara.bbus.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.meltara.bbus.R;
import com.meltara.bbus.base.BaseActivity;
import com.meltara.bbus.base.BaseApp;
import com.meltara.bbus.bean.UserInfoBean;
import com.meltara.bbus.core.annotation.ContentById;
import com.meltara.bbus.core.annotation.ViewById;
import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.ts.Bangding;
import com.meltara.bbus.ts.Share;
import com.meltara.bbus.view.ActionBar;
import com.tank.loadingview.LoadingView;
import com.tank.net.NetManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * WebView Activity
 * 
 */
@ContentById(R.layout.activity_web)
public class ActActivity extends BaseActivity {
	private static final String TAG = "Tank_"
			+ ActActivity.class.getSimpleName();
	/**
	 * Private message code sent by onReceivedError and matched in errorHandler; it only has to
	 * differ from any other code that handler might receive.
	 */
	private static final int WHAT_ERROR = -1;
	@ViewById(R.id.actionBar)
	ActionBar actionBar;
	@ViewById(R.id.webView)
	WebView webView;
	@ViewById(R.id.loadingView)
	LoadingView loadingView;
	@ViewById(R.id.errorMsg)
	TextView errorMsg;
	public static final String ACTIONBAR_TITLE = "actionbar_title";
	public static final String WEB_URL = "web_url";
	public static final String BASE_URL = "base_url";
	public static final String OWN_HOST = "own_host";						// 起始页面（应用自己后台）的主机
	/**
	 * strTitle and baseurl are copied into every child activity's intent, so a whole chain of
	 * pages keeps the first title until a page calls setTitle.
	 */
	private String strTitle, url = "", baseurl = "";
	/**
	 * ownHost is read from OWN_HOST, or else taken from the host of the first URL, and is then
	 * passed down the chain. pageUrl follows onPageStarted, so it holds the page that is loading
	 * now.
	 */
	private String ownHost, pageUrl;										// 只有起始页面主机上的页面才能取token
	private Share share;
	private UserInfoBean userInfoBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {

		Intent intent = getIntent();
		if (null != intent) {
			// The code assumes getExtras() is non-null whenever an intent exists.
			baseurl = intent.getExtras().getString(BASE_URL);
			webView.clearCache(true);
			webView.clearHistory();
			webView.clearFormData();
			// 开启umeng推送消息
			umengPush();
			share = new Share(this);
			// The clients and the JavaScript interface are all set up before loadUrl further down,
			// so the very first page already has them.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebChromeClient(new WebChromeClient() {

				@Override
				public boolean onJsAlert(WebView view, String url,
						String message, JsResult result) {

					return super.onJsAlert(view, url, message, result);
				}

			});
			webView.setWebViewClient(new WebViewClient() {
				// 每个跳转的url都在新的页面中打开
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					LogManager.log(LogType.D, TAG,
							"shouldOverrideUrlLoading-->url-->" + url);

					Intent intent = new Intent(ActActivity.this,
							ActActivity.class);
					intent.putExtra(ACTIONBAR_TITLE, strTitle);
					intent.putExtra(WEB_URL, url);
					intent.putExtra(BASE_URL, baseurl);
					intent.putExtra(OWN_HOST, ownHost);
					startActivity(intent);
					// Returning true stops the WebView loading the link itself, so this view's own
					// history only grows through page scripts or redirects.
					return true;
				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					pageUrl = url;
					loadingView.setVisible(true);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					loadingView.setVisible(false);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description,
							failingUrl);
					// Posts the error as a message instead of changing views directly, so the view
					// swap runs in errorHandler on the thread that created it.
					errorHandler.sendEmptyMessage(WHAT_ERROR);
				}

				// 证书错误时取消加载
				@Override
				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error) {
					super.onReceivedSslError(view, handler, error);
				}

			});
			// 给webview添加JavaScript接口
			webView.addJavascriptInterface(new Object() {

				// 设置标题
				@JavascriptInterface
				public void setTitle(final String title) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							actionBar.setTitle(title);
						}
					});

				}

				// 显示或隐藏loading
				@JavascriptInterface
				public void showLoading(final int type) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (type == 1) {
								loadingView.setVisible(true);
							} else {
								loadingView.setVisible(false);
							}
						}
					});

				}

				@JavascriptInterface
				public void showMsg(final String text) {
					// Null or empty text is ignored. Other text is URL-decoded as UTF-8 before it
					// is shown, so "a%20b" appears as "a b".
					if (!TextUtils.isEmpty(text)) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								String res = "";
								try {
									res = java.net.URLDecoder.decode(text,
											"UTF-8");
									MobileUtil.showToast(ActActivity.this, res);
								} catch (UnsupportedEncodingException e) {
									LogManager.log(
											LogType.E,
											TAG,
											"UnsupportedEncodingException-->"
													+ e.getMessage());
									e.printStackTrace();
								}

							}
						});

					}
				}

				@JavascriptInterface
				public void gotoBindLanid() {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Bangding.goBindVip(ActActivity.this, "活动或任务页面", "");
						}

					});

				}

				@JavascriptInterface
				// 网络是否连接上
				public boolean isNetConnected() {
					// Runs on the bridge thread and returns straight to the script, so the page
					// gets the answer synchronously.
					return NetManager.isNetConnected(ActActivity.this);
				}

				@JavascriptInterface
				// 是否在wifi连接
				public boolean isWifi() {
					return MobileUtil.isWifi(ActActivity.this);
				}

				@JavascriptInterface
				public void showToast(String msg) {
					MobileUtil.showToast(ActActivity.this, msg);
				}

				@JavascriptInterface
				public void clickLeftTopBack() {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							onBackPressed();
						}
					});
				}

				@JavascriptInterface
				public void gotoHomePage() {
					// Hands the app-wide list of web activities to BaseApp's clear method, which
					// acts on every page in the chain and not only this one.
					BaseApp.getInstance().clear(
							BaseApp.getInstance().webActivityList);
				}

				@JavascriptInterface
				public void share() {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							share.share();
						}
					});
				}

				// Overload of share for scripts that pass a title, content and URL; the
				// no-argument share uses whatever defaults the Share object holds.
				@JavascriptInterface
				public void share(final String shareTitle,
						final String shareContent, final String shareUrl) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							share.share(shareTitle, shareContent, shareUrl);
						}
					});
				}

				// QQ在线聊天
				@JavascriptInterface
				public void chatQQ(final String qqNum) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							MobileUtil.chartQQ(ActActivity.this, qqNum);
						}
					});

				}

				// 获取当前token（只给起始页面主机上的页面）
				@JavascriptInterface
				public String getToken() {
					// A page on any host other than ownHost gets an empty string. For example, if
					// the chain started on host A and a link led to host B, pages on B get ""
					// while pages on A get the token.
					if (ownHost == null || !ownHost.equals(Uri.parse(pageUrl).getHost())) {
						return "";
					}
					return MobileUtil.getToken(userInfoBean);
				}

				// 兑吧打开
				@JavascriptInterface
				public void openDuiba(String redirectUrl) {
					// "&redirectUrl=" is added as it is, so baseurl is expected to already contain
					// a query string. With a redirect value of "r", a baseurl "X?k=1" becomes
					// "X?k=1&redirectUrl=r", and the value is appended without encoding.
					String targetUrl = ActActivity.this.baseurl;
					if (redirectUrl != null) {
						targetUrl += "&redirectUrl=";
						targetUrl += redirectUrl;
					}
					LogManager.log(LogType.D, TAG, "兑吧地址：" + targetUrl);
					LogManager.log(LogType.D, TAG, "redirectUrl：" + redirectUrl);
					Intent intent = new Intent(ActActivity.this,
							CreditActivity.class);
					intent.putExtra("navColor", "#2d2f35");
					intent.putExtra("titleColor", "#FFFFFF");
					intent.putExtra("title", "活动");
					intent.putExtra("url", targetUrl);
					startActivity(intent);
					/**
					 * 设置兑吧H5页面的回调监听器
					 */
					CreditActivity.creditsListener = new CreditActivity.CreditsListener() {
						// 当分享事件发生时的回调
						public void onShareClick(WebView mWebView,
								String shareUrl, String shareThumbnail,
								String shareTitle, String shareSubtitle) {
							new AlertDialog.Builder(mWebView.getContext())
									.setTitle("分享信息")
									.setItems(
											new String[] { "标题："
													+ shareTitle,
													"副标题：" + shareSubtitle,
													"缩略图地址：" + shareThumbnail,
													"链接：" + shareUrl }, null)
									.setNegativeButton("确定", null).show();
						}

						// 当跳转登录页时的回调
						public void onLoginClick(WebView mWebView,
								String currentUrl) {
							// Both buttons have null listeners, so either one only closes the
							// dialog.
							new AlertDialog.Builder(mWebView.getContext())
									.setTitle("跳转登录")
									.setMessage("跳转到登录页面？")
									.setPositiveButton("是", null)
									.setNegativeButton("否", null).show();
						}

						public void onCopyCode(WebView mWebView,
								final String code) {
							new AlertDialog.Builder(mWebView.getContext())
									.setTitle("复制券码")
									.setMessage("已复制，券码为：" + code)
									.setPositiveButton("是",

											null).setNegativeButton("否", null)
									.show();
						}

						// Left empty, so credit refresh events from the shop page are ignored.
						public void onLocalRefresh(WebView mWebView,
								String credits) {

						}

					};
				}
			}, "Android");
			strTitle = intent.getExtras().getString(ACTIONBAR_TITLE);
			actionBar.setTitle(strTitle);
			url = intent.getExtras().getString(WEB_URL);
			if (!TextUtils.isEmpty(url)) {
				pageUrl = url;
				// If the launcher supplied no OWN_HOST, the host of this first URL becomes the
				// trusted host for this activity and for every child it starts.
				ownHost = intent.getExtras().getString(OWN_HOST, Uri.parse(url).getHost());
				webView.loadUrl(url);
				LogManager.log(LogType.D, TAG, "url-->" + url);
			}

		}
	}

	private void umengPush() {
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back first walks this WebView's own history and only falls through to the default back
		// action when there is none.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloaded on every resume so that getToken uses the latest saved login, for example after
		// the user returns from the binding screen.
		userInfoBean = (UserInfoBean) MobileUtil.readObject(this,
				"user_file", "user_key");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every activity result to Share so that its authorization flow can finish; no
		// request code is filtered here.
		share.authorizeCallBack(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the cache, history and form data again on the way out, as init did on the way in.
		webView.clearCache(true);
		webView.clearHistory();
		webView.clearFormData();
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * The handler is created while the activity is constructed, so it is tied to that thread's
	 * looper; message codes other than WHAT_ERROR are ignored.
	 */
	private Handler errorHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_ERROR:
				webView.setVisibility(View.GONE);
				errorMsg.setVisibility(View.VISIBLE);
				break;
			}
		}

	};

}
