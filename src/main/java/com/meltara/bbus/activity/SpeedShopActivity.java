/*
 * Hosts a web shop in a WebView, exposes a few native functions to its JavaScript and runs
 * UnionPay payments that the page requests. onCreate reads shop_url from the intent, configures
 * the WebView and registers two JavaScript objects named uppay and Android. Every link the page
 * follows opens in a new instance of this activity, and the current one is recorded in the
 * application's mLinkedShopActivity. A payment goes from uppay.startPay through startUnionpay to
 * the payment plugin. Its result returns in onActivityResult and is handed to the page's
 * pay_result function, with isPaying, tn and sysBackUrl carrying the state between those steps.
 */
package com.meltara.bbus.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meltara.bbus.R;
import com.meltara.bbus.base.BaseActivity;
import com.meltara.bbus.base.BaseApp;
import com.meltara.bbus.core.annotation.ContentById;
import com.meltara.bbus.core.annotation.ViewById;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.model.UserInfo;
import com.meltara.bbus.view.ActionBar;
import com.tank.loadingview.LoadingView;
import com.tank.net.NetManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.unionpay.UPPayAssistEx;

import org.json.JSONObject;

@ContentById(R.layout.activity_shop)
public class SpeedShopActivity extends BaseActivity {
	@ViewById(R.id.shop_webview)
	WebView webView;
	Dialog mLoadingDialog;
	UserInfo mUserInfo;
	ActionBar vActionBar;
	Context context;
	ImageButton mImBtnBack;
	String crrentUrl;

	/**
	 * Passed unchanged as the mode argument of UPPayAssistEx.startPay.
	 */
	String serverMode = "00";
	Handler handle = null;
	JSONObject jsonUp;
	/**
	 * Blocks a second startPay from the page while a payment is under way; it is cleared when a
	 * result comes back or when startUnionpay throws.
	 */
	boolean isPaying = false;
	int isPaySucc = 0;
	String tn = "";
	String type = "";
	String sysBackUrl = "";
	@ViewById(R.id.errorMsg)
	TextView errorMsg;
	@ViewById(R.id.loadingView)
	LoadingView loadingView;

	String shopUrl;
	private static final int WHAT_ERROR = -1;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		vActionBar = (ActionBar) findViewById(R.id.action_bar_time_list);
		context = this;

		vActionBar.setBackClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				clickLeftBack();
			}
		});
		
		umengPush();

		handle = new Handler();

		String url = getIntent().getExtras().getString("shop_url");
		// A URL containing UPMPSynCallBackServlet? closes the activity at once, before any WebView
		// setup or loading.
		if (url.contains("UPMPSynCallBackServlet?")) {
			this.finish();
			return;
		}

		// Cache, history and form data are cleared before the first load, so each instance starts
		// from an empty WebView state.
		webView.clearCache(true);
		webView.clearHistory();
		webView.clearFormData();

		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setAllowFileAccess(true);
		ws.setBuiltInZoomControls(false);
		ws.setSupportZoom(true);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		ws.setDefaultTextEncodingName("utf-8");
		ws.setAppCacheEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		ws.setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.addJavascriptInterface(new Object() {
			// Bridge methods run on a WebView background thread, not the UI thread. Only a call
			// made while isPaying is false reaches startUnionpay; later calls are ignored.
			@JavascriptInterface
			public void startPay(final String para) {
				if (!isPaying) {
					isPaying = true;
					startUnionpay(para);
				}
			}
		}, "uppay");

		webView.addJavascriptInterface(new Object() {

			@JavascriptInterface
			public void setTitle(final String title) {
				// setTitle and clickLeftTopBack post to the UI thread because they touch views;
				// the other bridge methods return values directly.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MobileUtil.log("setTitle=" + title);
						vActionBar.setTitle(title);
					}
				});
			}

			@JavascriptInterface
			public boolean isNetConnected() {
				return NetManager.isNetConnected(context);
			}

			@JavascriptInterface
			public boolean isWifi() {

				return MobileUtil.isWifi(context);

			}

			@JavascriptInterface
			public void showToast(final String msg) {
				MobileUtil.showToast(context, msg);

			}
			
			@JavascriptInterface
			public void clickLeftTopBack() {
				Log.d("ShopDebug", "js调用clickLeftTopBack()方法");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						clickLeftBack();
					}
				});
			}

		}, "Android");

		MobileUtil.log(" webview url" + url);
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadingView.setVisible(true);
				Log.i("shop url:", url);
				// 去掉查询参数
				int queryIndex = url.lastIndexOf("?");
				shopUrl = queryIndex >= 0 ? url.substring(0, queryIndex) : url;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loadingView.setVisible(false);
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

				Log.d("ShopDebug", "页面加载错误" + description);

				// On a load error the WebView is hidden and errorMsg is shown; nothing in this
				// activity makes them visible again.
				webView.setVisibility(View.GONE);
				errorMsg.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation the page starts is cancelled here by returning true and
				// reopened in a new SpeedShopActivity. This instance stays underneath it and is
				// added to mLinkedShopActivity.
				Log.d("ShopDebug", "商城URL:" + url);
				Intent mIntent = new Intent(SpeedShopActivity.this,
						SpeedShopActivity.class);
				mIntent.putExtra("shop_url", url);
				startActivity(mIntent);
				BaseApp.getInstance().mLinkedShopActivity.add(SpeedShopActivity.this);
				return true;
			}

		});
		// This client replaces the plain WebChromeClient set earlier, so JavaScript alerts appear
		// as a non-cancelable dialog. result.confirm on OK lets the page's script continue.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				new AlertDialog.Builder(SpeedShopActivity.this)
						.setTitle("提示")
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										result.confirm();
									}
								}).setCancelable(false).create().show();
				return true;
			}
		});
	}
	
	//umeng push
	private void umengPush() {
    	// 统计应用启动数据
    	PushAgent.getInstance(this).onAppStart();
    }

	/**
	 * 点击返回按钮
	 */
	void clickLeftBack() {
		Log.d("ShopDebug", "点击返回按钮 BaseApp.getInstance().mLinkedShopActivity.size=="
				+ BaseApp.getInstance().mLinkedShopActivity.size());
		// The productList.jsp check only logs; which branch runs below depends solely on
		// canGoBack.
		if (shopUrl != null && shopUrl.indexOf("productList.jsp") != -1) {
			Log.d("ShopDebug", "现在是主页");

		} else {
			Log.d("ShopDebug", "不是主页");
		}
		if (webView.canGoBack()) {
			MobileUtil.log("点击返回按钮   webView.canGoBack()");
			webView.goBack();
		} else {
			MobileUtil.log("点击返回按钮   this.finish()");
			this.finish();
		}
	}

	/**
	 * 重写物理后退按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		MobileUtil.log("  onKeyDown   ");
		if (shopUrl != null && shopUrl.indexOf("productList.jsp") != -1) {
			Log.d("ShopDebug", "现在是主页");
		} else {
			Log.d("ShopDebug", "不是主页");
		}
		// Only the first BACK event (repeat count 0) with WebView history goes back inside the
		// page; every other key, repeat or empty history falls to the default handler.
		if (webView.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			webView.goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	/**
	 * 调用银联 启动银联支付
	 */
	public void startUnionpay(final String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			// The JSON must contain tn, type and sysBackUrl as strings, otherwise getString throws
			// and isPaying is reset. startPay returning -1 leads to installing the payment plugin.
			tn = json.getString("tn");
			type = json.getString("type");
			sysBackUrl = json.getString("sysBackUrl");
			// 返回-1时需先安装银联插件
			if (UPPayAssistEx.startPay(SpeedShopActivity.this, null, null, tn,
					serverMode) == -1) {
				UPPayAssistEx.installUPPayPlugin(SpeedShopActivity.this);
			}

		} catch (Exception e) {
			isPaying = false;
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// isPaying is cleared first, so the page can start another payment even when data is null
		// and the method returns early.
		isPaying = false;
		if (data == null) {
			return;
		}
		// pay_result maps to the state the page expects: success 1, fail 0, cancel 2; any other
		// string leaves 0.
		int stateNu = 0;
		String str = data.getExtras().getString("pay_result");
		if (str.equalsIgnoreCase("success")) {
			stateNu = 1;
		} else if (str.equalsIgnoreCase("fail")) {
			stateNu = 0;
		} else if (str.equalsIgnoreCase("cancel")) {
			stateNu = 2;
		}
		try {
			jsonUp = new JSONObject();
			jsonUp.put("id", String.valueOf(tn));
			jsonUp.put("state", String.valueOf(stateNu));// 0失败 1成功 2取消
			jsonUp.put("sysBackUrl", sysBackUrl);
			// handle was created in onCreate on the UI thread, so posting through it runs loadUrl
			// there; the page receives tn, state and sysBackUrl.
			handle.post(new Runnable() {

				@Override
				public void run() {
					webView.loadUrl("javascript:pay_result("
							+ jsonUp.toString() + ")");

				}
			});
		} catch (Exception e) {

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
     * 在resume的时候调用
     */
    public void onResume() 
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/**
	 * 在pause的时候调用
	 */
	public void onPause() 
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
