/*
 * Shows the sign-in web page in a WebView and lets its scripts drive native UI through an object
 * exposed as "Android". Every link the page tries to open starts a new instance of this same
 * activity, with the link passed in the shop_url extra. onResume loads that link or, when it is
 * absent, the sign-in URL that TsMenu builds from the stored user info. The WebViewClient toggles
 * loadingView around each load and replaces the page with errorMsg when a load fails; onResume
 * restores the page before reloading. The action bar back button, the back key and the page's
 * clickLeftTopBack call all finish the activity.
 */
package com.meltara.bbus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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
import com.meltara.bbus.bean.UserInfoBean;
import com.meltara.bbus.core.annotation.ContentById;
import com.meltara.bbus.core.annotation.ViewById;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.model.UserInfo;
import com.meltara.bbus.other.Helper;
import com.meltara.bbus.ts.Bangding;
import com.meltara.bbus.ts.TsMenu;
import com.meltara.bbus.view.ActionBar;
import com.tank.loadingview.LoadingView;
import com.tank.net.NetManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 功能描述:签到界面
 * 
 */
@ContentById(R.layout.activity_shop)
public class QianDaoActivity extends BaseActivity {
	
	@ViewById(R.id.shop_webview)
	WebView webView;
	@ViewById(R.id.loadingView)
	LoadingView loadingView;
	@ViewById(R.id.errorMsg)
	TextView errorMsg;
	/**
	 * Looked up with findViewById in onCreate, not bound by annotation.
	 */
	ActionBar vActionBar;
	Handler handle = null;
	ImageButton mImBtnBack;
	String crrentUrl;
	String shopUrl;
	Context context ;
	Activity activity ;
	boolean isPaying = false;
	int isPaySucc = 0;
	private UserInfoBean mUserInfoBean ;
	private static final int WHAT_ERROR = -1;
	UserInfo mUserInfo;
	Dialog mLoadingDialog;


	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		vActionBar = (ActionBar) findViewById(R.id.action_bar_time_list);
		// Both point at this instance; the script interface uses them from threads other than the
		// UI thread.
		context = this;
		activity = this;
		vActionBar.setBackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				clickLeftBack();
			}
		});
		vActionBar.setTitle("签到");
		handle = new Handler();
		// Records a "Signin" event with MobclickAgent each time the screen is created.
		MobclickAgent.onEvent(activity, "Signin");
		// The page starts with no cache, back history or form data left over from earlier loads.
		webView.clearCache(true);
		webView.clearHistory();
		webView.clearFormData();

		WebSettings ws = webView.getSettings();
		//允许脚本运行
		ws.setJavaScriptEnabled(true);
		//允许访问文件数据  
		ws.setAllowFileAccess(true);
		//设置内置的缩放控件，若为false，则该WebView不可缩放  
		ws.setBuiltInZoomControls(false);
		//支持缩放  
		ws.setSupportZoom(true);	
		//缩放至屏幕的大小  
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		//设置默认编码    
		ws.setDefaultTextEncodingName("utf-8");
		//设置缓存模式:Webview是否启用应用程序缓存AppCache API  
		ws.setAppCacheEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);//优先使用缓存 
		ws.setJavaScriptEnabled(true);	
		webView.setWebChromeClient(new WebChromeClient());
		umengPush();
		
		// Page scripts call these methods as Android.name(...). They run on a WebView background
		// thread, which is why the ones that touch views post their work through runOnUiThread.
		webView.addJavascriptInterface(new Object(){
			@JavascriptInterface
			public void showLoading(final int type){
				activity.runOnUiThread(new Runnable() {                      
				       @Override
				       public void run() {
							// 1 shows the loading view; any other value hides it.
							if(type==1){
								loadingView.setVisible(true);
							}else{
								loadingView.setVisible(false);
							}
				       }
				 });  
			}
			@JavascriptInterface
			public void showMsg(final String text){
				Log.e("devlog", "showMsg="+text);
				if(!TextUtils.isEmpty(text)){
					activity.runOnUiThread(new Runnable() {                      
					       @Override
					       public void run() {
					       	String res = "";
								try {
									// The text arrives URL-encoded, so "a%20b" becomes "a b"
									// before it is shown.
									res = URLDecoder.decode(text,"utf-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								MobileUtil.showToast(activity, res);
					       }
					 });  
				}
			}
			
			@JavascriptInterface
			public void gotoBindLanid(){
				activity.runOnUiThread(new Runnable() {                      
				       @Override
				       public void run() {
				           // Starts the membership binding flow and labels the sign-in screen as
				           // its source.
				           Bangding.goBindVip(QianDaoActivity.this, "签到界面", "");
				       }
				 });  
			}

			@JavascriptInterface
			public void setTitle(final String title){
				runOnUiThread(new Runnable() {                      
				       @Override
				       public void run() {
				    	   MobileUtil.log("setTitle="+title);
							vActionBar.setTitle(title);
				       }
				 });  
			}
			@JavascriptInterface
			public boolean isNetConnected(){
				// Returns the result to the script synchronously.
				return NetManager.isNetConnected(context);
			}
			@JavascriptInterface
			public boolean isWifi(){
				return MobileUtil.isWifi(context);
			}
			@JavascriptInterface
			public void showToast(final String msg){
				MobileUtil.showToast(context, msg);
			}
			@JavascriptInterface
			public void clickLeftTopBack(){
				Log.d("devlog", "js调用clickLeftTopBack()方法");
				// Does the same as the action bar back button.
				clickLeftBack();
			}
		},"Android");


		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				loadingView.setVisible(true);
				Log.i("shop url:",url);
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
				Log.d("devlog", "页面加载错误"+description);
				// The page stays hidden until the next onResume makes it visible again.
				webView.setVisibility(View.GONE);
				errorMsg.setVisibility(View.VISIBLE);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("devlog", "商城URL:"+url);
				// Every navigation opens a new QianDaoActivity instead of loading in this view.
				// Returning true stops this WebView from loading the URL itself.
				Intent mIntent = new Intent(QianDaoActivity.this, QianDaoActivity.class);
				mIntent.putExtra("shop_url", url);
				startActivity(mIntent);
				// Adds this instance to the application's mLinkedShopActivity list.
				BaseApp.getInstance().mLinkedShopActivity.add(QianDaoActivity.this);
				return true;
			}
		});
		

		// A WebView holds one chrome client, so this replaces the plain one set above.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// The dialog can't be cancelled, so OK is the only way out. OK calls
				// result.confirm(), which lets the page's script continue.
				new AlertDialog.Builder(QianDaoActivity.this)
						.setTitle("提示")
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										result.confirm();
									}
								}).setCancelable(false).create().show();

				// 返回true ，表明这里并不会弹出默认的Alert对话框
				return true;
			}
		});

	}

	private void umengPush() {
		PushAgent.getInstance(this).onAppStart();

	}

	/**
	 * 功能描述: 左上角返回事件
	 * 
	 */
	void clickLeftBack() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// The back key always finishes the activity here.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
		} else if (webView.canGoBack()&& event.getKeyCode() == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
			webView.goBack();
		}else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		// User info is re-read on every resume, so the sign-in URL reflects the current user.
		mUserInfoBean = Helper.getUserInfoBean(QianDaoActivity.this);
		// 页面里的链接在新页面中打开：加载传来的链接，否则加载签到页面
		String link = getIntent().getStringExtra("shop_url");
		webView.setVisibility(View.VISIBLE);
		errorMsg.setVisibility(View.GONE);
		// Reloads on every resume, including when returning from a child link screen.
		webView.loadUrl(TextUtils.isEmpty(link) ? TsMenu.getQianDaoUrl(this,mUserInfoBean) : link);
		// 友盟统计
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPause(this);
	}

}
