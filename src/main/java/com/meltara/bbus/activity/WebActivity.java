/*
 * Hosts a web page named by Intent extras in a WebView and bridges it to the app. JavaScript
 * objects "uppay" and "Android" let the page start UnionPay payments, read a token, show toasts,
 * share, and open further WebActivity instances. onProgressChanged records currentProgress, which
 * other callbacks read: shouldOverrideUrlLoading uses it to choose between opening a new activity,
 * pushing a back entry or loading in place, and onPageFinished uses it to award task time once.
 * Only pages whose host equals ownHost may read the token or pay. onActivityResult routes UnionPay
 * results (code 10) to the page's pay_result, child ad pages (REQUESTCODE) to refreshTask, and
 * everything else to Share.
 */
package com.meltara.bbus.activity;

import android.app.Activity;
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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.meltara.bbus.R;
import com.meltara.bbus.base.BaseActivity;
import com.meltara.bbus.base.BaseApp;
import com.meltara.bbus.bean.AcConfigInfoBean;
import com.meltara.bbus.bean.UserInfoBean;
import com.meltara.bbus.core.annotation.AnnotationFactory;
import com.meltara.bbus.core.annotation.ContentById;
import com.meltara.bbus.core.annotation.ViewById;
import com.meltara.bbus.core.config.Config;
import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.core.util.NumberUtil;
import com.meltara.bbus.net.AQueryHandler;
import com.meltara.bbus.net.ErrorMsg;
import com.meltara.bbus.net.URLParam;
import com.meltara.bbus.ts.Bangding;
import com.meltara.bbus.ts.Share;
import com.meltara.bbus.view.ActionBar;
import com.tank.loadingview.LoadingView;
import com.tank.net.NetManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.unionpay.UPPayAssistEx;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONObject;

@ContentById(R.layout.activity_web)
public class WebActivity extends BaseActivity implements DownloadListener{

	private static final String TAG = "Tank_" + WebActivity.class.getSimpleName();
	public static final String ACTIONBAR_TITLE = "actionbar_title";			// 跳转新网页传的标题
	public static final String WEB_URL = "web_url";							// 跳转新网页传的URL
	/**
	 * Matched as a substring anywhere in a URL; once seen, back is disabled for the rest of the
	 * activity's life, because nothing in this class sets canBack true again.
	 */
	public static final String CALL_BACK = "callback=1";							// 跳转新网页传的无法返回参数
	public static final String NEWOPEN = "newOpen";							// 打开新网页标志
	public static final String FOR_RESULT = "forResult";							// 是否需要返回结果
	public static final String FLAG = "flag";								// 跳转新网页传的标签
	public static final String AD_NAME = "adName";								// 跳转新网页广告名称
	public static final String RESULT = "result";								// 广告任务结果
	public static final String SUCC = "succ";								// 广告任务结果
	public static final String FAILED = "failed";								// 广告任务结果

	public static final String FLAG_TAST = "Task";							// 跳转到自动加时长标志,需要自动加时长的界面的标签
	public static final String FLAG_IMG_URL = "imgUrl";						// 广告图片地址
	public static final String OWN_HOST = "own_host";						// 起始页面（应用自己后台）的主机
	/**
	 * Message code errorHandler switches on; onReceivedError sends it to swap the WebView for
	 * errorMsg.
	 */
	private static final int WHAT_ERROR = -1;

	/**
	 * The URL must end with this, not merely contain it, and must also be on ownHost before
	 * shouldOverrideUrlLoading appends a token.
	 */
	public static final String SHOULD_ADD_TOKEN = "needToken=y";
	/**
	 * At or above this progress a link is treated as a user navigation that opens a child activity
	 * or pushes a back entry; below it the link loads in place.
	 */
	public static final int PROGRESS_LOW = 70;								// 进度控制下限值
	/**
	 * Progress needed before task time is awarded; once awarded, the loader may also hide from
	 * this value instead of waiting for 100.
	 */
	public static final int PROGRESS_UP = 80;								// 进度控制上限值
	/**
	 * Request code for child WebActivity instances opened with forResult; their RESULT extra is
	 * read in onActivityResult.
	 */
	public static final int REQUESTCODE = 5;
	/**
	 * Back stack pushed in shouldOverrideUrlLoading and popped in onKeyDown; maxHistorySize holds
	 * the size after the latest push and is not lowered by pops. With pushes A then B, back loads
	 * B, then A, then leaves; with only A pushed, back drops A and leaves at once.
	 */
	private ArrayList<String> loadHistoryUrls = new ArrayList<String>();
	private int maxHistorySize = 0;
	private String actionbar_title = "";
	private boolean newOpen = false;										// 打开新页面的标志
	private String flag = "";												// 跳转新网页传的标签
	private String url = "";
	private String ownHost, pageUrl;										// 只有起始页面主机上的页面才能取token、支付
	/**
	 * Stays FAILED until an addGiftInTask reply has successful == 1; onBackPressed hands it to the
	 * caller when forResult is set.
	 */
	private String result = FAILED;											// 任务结果 succ成功，failed失败
	private String adName = "";												// 广告名称
	/**
	 * Decoded id from openThirdPartyAd, sent back to the page through refreshTask when that child
	 * activity returns.
	 */
	private String adAlias = "";
	/**
	 * Set when the time award is requested, so onPageFinished calls addGiftInTask at most once per
	 * activity.
	 */
	private boolean hasAddTime = false;
	private boolean forResult = false;
	private int currentProgress = 0;
	private boolean canBack = true;											// 是否可以返回
	private AQuery aQuery;													// 异步加载器
	private String imgUrl = "";												// 广告图片地址
	@ViewById(R.id.actionBar)
	ActionBar actionBar;
	/**
	 * init uses webView and actionBar immediately, so the ViewById fields must already be bound
	 * when onCreate calls it.
	 */
	@ViewById(R.id.webView)
	WebView webView;
	@ViewById(R.id.loadingView)
	LoadingView loadingView;
	@ViewById(R.id.errorMsg)
	TextView errorMsg;
	@ViewById(R.id.adInfo)
	FrameLayout adInfo;
	@ViewById(R.id.adImg)
	ImageView adImg;
	@ViewById(R.id.noImg)
	ImageView noImg;
	@ViewById(R.id.yesImg)
	ImageView yesImg;
	@ViewById(R.id.addTimeLayout)
	FrameLayout addTimeLayout;
	@ViewById(R.id.timeNum)
	TextView timeNum;
	private AQueryHandler mQuery;
	private Share share;
	private UserInfoBean userInfoBean;
	private JSONObject jsonUp;
	/**
	 * Screen height in pixels; editTextClicked shrinks the WebView by a third of it.
	 */
	private int device_height = 0;
	private boolean softKeyboardVisible = false;							// 软键盘是否显示
	/**
	 * WebView height saved before shrinking; GlobalLayoutListener restores it.
	 */
	private int webViewHeight = 0;
	/**
	 * VIP flag seen when the task page was loaded; onResume compares it with freshly stored user
	 * data to decide whether to reload.
	 */
	private String vipFlag = "0";
	private AcConfigInfoBean acConfigInfoBean;
	private GlobalLayoutListener globalLayoutListener;						// 监听软键盘隐藏和显示的监听器
	/**
	 * setAdimgSize scales the width to the screen and applies the same rate to IMG_HEIGHT, keeping
	 * this width-to-height ratio.
	 */
	public static float IMG_WIDTH = 600f;									// 广告图片的原始宽
	public static float IMG_HEIGHT = 313f;									// 广告图片的原始高

	// 银联支付
	boolean isPaying = false;
	/**
	 * Transaction number from the page's JSON; passed to startPay and echoed back as "id" in
	 * pay_result.
	 */
	private String tn = "";
	private String type = "";
	/**
	 * Echoed back unchanged to the page in pay_result.
	 */
	private String sysBackUrl = "";
	String serverMode = "00";		//00表示测试环境 01表示生产环境

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();
	}

	/**
	 * Reads extras, joins webActivityList, wires both JavaScript bridges and both WebView clients,
	 * and loads WEB_URL last so every listener is in place before the first callback. getExtras()
	 * is dereferenced directly, so callers must always supply extras.
	 */
	private void init() {
		Intent intent = getIntent();
		if(intent != null) {
			device_height = getResources().getDisplayMetrics().heightPixels;
			// Joining this list is what lets gotoHomePage clear every open WebActivity through
			// BaseApp.
			BaseApp.getInstance().put(BaseApp.getInstance().webActivityList, this);
			mQuery = new AQueryHandler(this);
			actionbar_title = intent.getExtras().getString(ACTIONBAR_TITLE);
			newOpen = intent.getExtras().getBoolean(NEWOPEN, false);
			flag = intent.getExtras().getString(FLAG, "");
			adName = intent.getExtras().getString(AD_NAME, "");
			forResult = intent.getExtras().getBoolean(FOR_RESULT, false);
			imgUrl = intent.getExtras().getString(FLAG_IMG_URL, "");

			// One instance is kept so the same listener that editTextClicked adds can later be
			// removed.
			globalLayoutListener = new GlobalLayoutListener();
			// 判断进来的是否是需要任务接口加时间的界面
			if(FLAG_TAST.equals(flag)) {
				// Only task pages read the stored user here; the VIP flag snapshot feeds the
				// reload check in onResume.
				userInfoBean = (UserInfoBean)MobileUtil.readObject(this, "user_file", "user_key");
				if(userInfoBean != null) {
					vipFlag = userInfoBean.getVipFlag();
				}

			}
			share = new Share(this);
			// Cache, history and form data are wiped on entry and again in onDestroy; back
			// navigation uses loadHistoryUrls, not WebView history.
			webView.clearCache(true);
			webView.clearHistory();
			webView.clearFormData();
			webView.setDownloadListener(this);
			umengPush();
			// Needed both for the bridges below and for the javascript: calls that deliver
			// pay_result and refreshTask.
			webView.getSettings().setJavaScriptEnabled(true);
			// 绑定一个javaScript interface对象到JS窗口对象
			webView.addJavascriptInterface(new Object()
			{
				@JavascriptInterface
				public void startPay(String para)   //银联支付
				{
					LogManager.log(LogType.D,TAG,"startPay");
					// isPaying blocks a second payment while one is running, and isOwnUrl limits
					// payment to pages on ownHost; isPaying is cleared in onActivityResult or when
					// the JSON cannot be read.
					if( !isPaying && isOwnUrl(pageUrl) )
					{
						isPaying = true;
						startUnionpay(para);
					}
				}
			}, "uppay");

			// Bridge methods are called on a WebView background thread, so the ones touching views
			// hop to the UI thread; isNetConnected, isWifi and getToken return values directly.
			webView.addJavascriptInterface(new Object() {
				@JavascriptInterface
				public void setTitle(final String title) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							actionBar.setTitle(title);
						}

					});
				}

				@JavascriptInterface
				public void showLoading(final int type){
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// 1 shows the loader; any other value hides it.
							if(type == 1) {
								loadingView.setVisible(true);
							} else {
								loadingView.setVisible(false);
							}
						}

					});
				}

				@JavascriptInterface
				public void showMsg(final String text){
					if(!TextUtils.isEmpty(text)) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									// The page sends URL-encoded text, decoded as UTF-8; for
									// example "a+b" is shown as "a b".
									String res = URLDecoder.decode(text, "UTF-8");
									MobileUtil.showToast(WebActivity.this, res);
								} catch (UnsupportedEncodingException e) {
									LogManager.log(LogType.E, TAG, "UnsupportedEncodingException-->"+e.getMessage());
									e.printStackTrace();
								}
							}

						});
					}
				}

				@JavascriptInterface
				public void gotoBindLanid(){
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Bangding.goBindVip(WebActivity.this, "活动或任务页面", "");
						}

					});
				}

				@JavascriptInterface
				public boolean isNetConnected() {
					return NetManager.isNetConnected(WebActivity.this);
				}

				@JavascriptInterface
				public boolean isWifi() {
					return MobileUtil.isWifi(WebActivity.this);
				}

				@JavascriptInterface
				public void showToast(String msg) {
					MobileUtil.showToast(WebActivity.this, msg);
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
				public void openThirdPartyAd(String url, String id) {
					try {
						// Both arguments arrive URL-encoded. The child opens with forResult and
						// the current title, so its outcome comes back under REQUESTCODE together
						// with the alias kept here.
						adAlias = URLDecoder.decode(id, "UTF-8");
						startNewActivity(actionbar_title, URLDecoder.decode(url, "UTF-8"), adAlias, true);
					} catch (UnsupportedEncodingException e) {
						LogManager.log(LogType.E, TAG, "UnsupportedEncodingException-->"+e.getMessage());
					}
				}

				@JavascriptInterface
				public void gotoHomePage() {
					// Delegates to BaseApp with the same list every WebActivity joins in init.
					BaseApp.getInstance().clear(BaseApp.getInstance().webActivityList);
				}

				// 广告页面调用分享
				@JavascriptInterface
				public void share() {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							share.share();
						}

					});
				}

				// 广告页面调用分享
				@JavascriptInterface
				public void share(final String shareTitle, final String shareContent, final String shareUrl) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							share.share(shareTitle, shareContent, shareUrl);
						}

					});
				}

				@JavascriptInterface
				public void editTextClicked(){
					// Only acts when the window's soft input mode is unspecified.
					if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED){
						// 键盘遮挡问题
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The flag stops repeated clicks from shrinking the view again. On
								// a 1920-pixel screen the WebView loses 640 pixels.
								if(!softKeyboardVisible) {
									webViewHeight = webView.getMeasuredHeight();
									setWebViewHeight(webViewHeight-device_height/3);
									softKeyboardVisible = true;
									// 延后执行，因为软键盘现在没有弹出
									new Handler().postDelayed(new Runnable() {

										@Override
										public void run() {
											// GlobalLayoutListener restores the height on the
											// first layout it sees, so attaching it immediately
											// would let the layout caused by this shrink undo it.
											getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
										}
									}, 500);
								}
							}
						});
					}
				}

				@JavascriptInterface
				public void chatQQ(final String qqNum) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							MobileUtil.chartQQ(WebActivity.this, qqNum);
						}

					});
				}

				@JavascriptInterface
				public String getToken(){
					// Pages off ownHost get an empty string; pageUrl tracks the page last started,
					// so a redirect elsewhere loses token access.
					if(!isOwnUrl(pageUrl)) {
						return "";
					}
					return MobileUtil.getToken(userInfoBean);
				}
			}, "Android");
			webView.setWebChromeClient(new WebChromeClient() {

				@Override
				public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
					return super.onJsAlert(view, url, message, result);
				}

				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
					// Shared with shouldOverrideUrlLoading and onPageFinished, which read the
					// latest value rather than a per-page one.
					currentProgress = newProgress;

					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// Runs 500 ms later against whatever currentProgress is by then, not
							// newProgress. The loader hides at 100, or from 80 once task time has
							// been awarded.
							if((hasAddTime && currentProgress >= PROGRESS_UP) || currentProgress == 100) {
								loadingView.setVisible(false);
							}
						}
					}, 500);
				}

			});
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					LogManager.log(LogType.E, TAG, "shouldOverrideUrlLoading-->url-->"+url);
					// These links go to the external app only when the checked package is
					// installed, otherwise a toast appears; they are never loaded in the WebView.
					if(url.startsWith("mqqapi")) {
						if(!MobileUtil.isApkInstalled(WebActivity.this, "com.tencent.mobileqq")) {
							MobileUtil.showToast(WebActivity.this,"您还没有安装手机QQ");
						}else{
							Intent intent = new Intent(
								Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
						}
					} else {
						if(!TextUtils.isEmpty(url) && url.contains(CALL_BACK)) {
							canBack = false;
							actionBar.showBackButton(false);
						}

						if(!TextUtils.isEmpty(url) && url.endsWith(SHOULD_ADD_TOKEN) && isOwnUrl(url)) {
							// Stored user data is re-read so the token reflects the latest login;
							// the local url is replaced before any branch below uses it.
							userInfoBean = (UserInfoBean)MobileUtil.readObject(WebActivity.this, "user_file", "user_key");
							url = URLParam.addToken(url, userInfoBean);
						}

						if(newOpen) {
							if(currentProgress >= PROGRESS_LOW) {
								// The child gets an empty adName, so it never awards task time,
								// and no forResult, so nothing comes back.
								startNewActivity(actionbar_title, url, "", false);
							} else {
								// 页面尚未加载到70%就不跳新页面
								webView.loadUrl(url);
							}
						} else {
							if(currentProgress >= PROGRESS_LOW) {
								// 如果页面加载到了70%就把当前页面的url保存起来，返回时回到它
								loadHistoryUrls.add(webView.getUrl());
								maxHistorySize = loadHistoryUrls.size();
							}
							webView.loadUrl(url);
						}
					}
					return true;
				}

				/**
				 * 页面开始加载
				 */
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					// Updated on every page start so isOwnUrl checks the page actually being
					// shown.
					pageUrl = url;
					loadingView.setVisible(true);
				}


				/**
				 * 页面加载完成
				 */
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// On ad pages the loader stays up here; it is hidden by the progress check or
					// by the award reply.
					if(!TextUtils.isEmpty(adName)) {	// 是从任务进来的，页面加载完了之后要自动加时间
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								// Skips if time was already awarded or progress is still under 80
								// when the delay ends; at 75 nothing happens and a later
								// onPageFinished may retry.
								if(hasAddTime || currentProgress < PROGRESS_UP) {
									return;
								}
								hasAddTime = true;
								addGiftInTask();
							}
						}, 500);
					} else {
						loadingView.setVisible(false);
					}
				}

				/**
				 * 加载网页出错
				 */
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					// The page stays hidden after an error until onResume reloads the task page,
					// the only place that makes the WebView visible again.
					errorHandler.sendEmptyMessage(WHAT_ERROR);
				}

				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					super.onReceivedSslError(view, handler, error);
					// Any SSL error cancels the load.
					handler.cancel() ;
				}

			});
			actionBar.setTitle(actionbar_title);
			// With no WEB_URL nothing loads and ownHost stays null, so isOwnUrl is false for every
			// page.
			url = intent.getExtras().getString(WEB_URL);
			if(!TextUtils.isEmpty(url)) {
				if(url.contains(CALL_BACK)) {
					canBack = false;
					actionBar.showBackButton(false);
				}
				pageUrl = url;
				// Children receive OWN_HOST from startNewActivity, so token and payment access
				// stays tied to the first page's host however deep the chain goes.
				ownHost = intent.getExtras().getString(OWN_HOST, Uri.parse(url).getHost());
				webView.loadUrl(url);
				LogManager.log(LogType.E, TAG, "url-->"+url);
			}
		}
	}

	/**
	 * @功能描述: 初始化友盟消息推送领取
	 */
	private void umengPush() {
		PushAgent.getInstance(this).onAppStart();
	}

	/**
	 * @功能描述: 地址是否在起始页面（应用自己后台）的主机上
	 * @param pageUrl
	 */
	private boolean isOwnUrl(String pageUrl) {
		// Compares whole host strings, so a subdomain of ownHost does not match.
		return ownHost != null && ownHost.equals(Uri.parse(pageUrl).getHost());
	}

	/**
	 * @功能描述: 设置WebView的高度
	 * @param height
	 */
	private void setWebViewHeight(int height) {
		ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
		layoutParams.height = height;
		webView.setLayoutParams(layoutParams);
		// 滚动到当前位置
		// 如果webView的高度小于可见区域高度就滚到bottom,否则滚动到top
		if(height < device_height-actionBar.getMeasuredHeight()-device_height/4) {
			webView.scrollTo(0, webView.getMeasuredHeight());
		} else {
			webView.scrollTo(0, 0);
		}
	}

    /**
     * 启动银联支付
     * @param jsonStr
     */
    public void startUnionpay(String jsonStr){
        try
        {
            // Expects a JSON object with tn, type and sysBackUrl; a missing key throws, and the
            // catch clears isPaying so the page can try again.
            JSONObject json = new JSONObject(jsonStr);
            tn = json.getString("tn");
            type = json.getString("type");
            sysBackUrl = json.getString("sysBackUrl");

            // 返回-1表示未安装银联支付插件
            if(UPPayAssistEx.startPay(this,null,null,tn,serverMode) == -1){
                UPPayAssistEx.installUPPayPlugin(this);
            }
        } catch (Exception e) {
            isPaying = false;
            e.printStackTrace();
        }
    }

    /**
     * 接收银联支付返回参数
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 10 is the UnionPay result; a null Intent returns after clearing isPaying, so the
        // page gets no pay_result.
        if(requestCode == 10){
            isPaying = false;
            int stateNu = 0;
            String msg = "";
            if (data == null) {
                return;
            }
            // "success" maps to state 0, "fail" to 1 and "cancel" to 2, compared without case.
            String str = data.getExtras().getString("pay_result");
            if( str.equalsIgnoreCase("success") ){
                msg = "支付成功！";
                stateNu = 0;
            }
            else if( str.equalsIgnoreCase("fail") ){
                msg = "支付失败！";
                stateNu = 1;
            }
            else if( str.equalsIgnoreCase("cancel") ){
                msg = "用户取消了支付";
                stateNu = 2;
            }
            LogManager.log(LogType.D, TAG, msg);
            try {
                jsonUp = new JSONObject();
                jsonUp.put("id", String.valueOf(tn));
                jsonUp.put("state", String.valueOf(stateNu));
                jsonUp.put("sysBackUrl", sysBackUrl);
                //调用网页的js方法
                new Handler().post(new Runnable() {
                public void run() {
                    // Calls the page's pay_result with an object of id, state and sysBackUrl,
                    // posted so it runs after this callback returns.
                    webView.loadUrl("javascript:pay_result("+jsonUp.toString()+")");
                }});
            } catch (Exception e) {}
        }else if(requestCode == REQUESTCODE) {	// 广告任务返回
			if(resultCode == Activity.RESULT_OK) {
				// The child's outcome, defaulting to FAILED when the extra is missing.
				result = data.getExtras().getString(RESULT, FAILED);
				if(FLAG_TAST.equals(flag) && userInfoBean != null) {		// 如果是任务页面，则需要调用页面方法去改变任务样式
					if(!TextUtils.isEmpty(adAlias)) {	// alias非空
						// refreshTask is only called on task pages with a known user and an alias,
						// which openThirdPartyAd sets.
						webView.loadUrl("javascript:refreshTask('"+userInfoBean.getUid()+"', '"+userInfoBean.getLanId()+"', '"+adAlias+"','"+result+"')");
					}
				}
			}
		} else {
			// Any other request code is passed to Share.
			share.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * @功能描述: 任务接口，增加时间
	 */
	private void addGiftInTask() {
		// acConfigInfoBean is only read in onResume, when adName is set or the VIP flag changed;
		// without it or a user no request is sent.
		if(userInfoBean != null && acConfigInfoBean != null) {
			URLParam mParam = new URLParam(this, Config.getConfigUrl(acConfigInfoBean, "APP_TASK_INTER_MAIN"), "addGiftInTask");
			mParam.put("userId", userInfoBean.getUid());
			mParam.put("lanId", userInfoBean.getLanId());
			mParam.put("mobile", userInfoBean.getMobile());
			mParam.put("adName", adName);
			mParam.put("district", userInfoBean.getDistrictCode());
			loadingView.setVisible(true);
			mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {

				@Override
				public void callback(String url, XmlDom object, AjaxStatus status) {
					super.callback(url, object, status);
					LogManager.log(LogType.D, TAG, "addGiftInTask-->URL:" + url);
					loadingView.setVisible(false);
					if(object == null) {
						MobileUtil.showToast(WebActivity.this, getResources().getString(R.string.addTime_error));
						WebActivity.this.result = FAILED;
					} else {
						// A reply whose errorMsg equals error_hav leaves result unchanged and
						// shows nothing; any other failure shows a mapped message and sets FAILED.
						if(NumberUtil.toInt(object.tag("successful").text()) != 1) {
							if(! ErrorMsg.Task.error_hav.equals(object.tag("errorMsg").text())) {
								MobileUtil.showToast(WebActivity.this, AnnotationFactory.getErrorMsg(object.tag("errorMsg").text(), ErrorMsg.Task.class));
								WebActivity.this.result = FAILED;
							}
						} else {
							WebActivity.this.result = SUCC;
							// giftNum is shown with a plus sign, so "30" appears as "+30".
							timeNum.setText("+"+object.tag("giftNum").text());
							doAnimation();
						}
					}
				}

				@Override
				public void failure(int code, String message) {
					super.failure(code, message);
					loadingView.setVisible(false);
					// A network failure shows a toast but leaves result as it was.
					MobileUtil.showToast(WebActivity.this, getResources().getString(R.string.toast_net_timeout));
				}
			});
			} else {
				LogManager.log(LogType.E, TAG, "userInfoBean==null || acConfigInfoBean==null");
		}
	}

	/**
	 * @功能描述: 时长动画效果
	 */
	private void doAnimation() {
		// Shows the overlay, plays add_time_anim, then hides it after 2800 ms.
		if(addTimeLayout != null)
			addTimeLayout.setVisibility(View.VISIBLE);
		// 加载动画
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.add_time_anim);
		// 开始动画
		addTimeLayout.startAnimation(animation);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				addTimeLayout.clearAnimation();
				addTimeLayout.setVisibility(View.GONE);
			}
		}, 2800);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When canBack is false every key is consumed, including ones unrelated to back.
		if(canBack) {
			if (keyCode == KeyEvent.KEYCODE_BACK && loadHistoryUrls != null && loadHistoryUrls.size() > 0) { // 监听手机返回键
				if(maxHistorySize == 1 && loadHistoryUrls.size() == 1) {
					loadHistoryUrls.remove(loadHistoryUrls.size() - 1);
					return super.onKeyDown(keyCode, event);
				} else {
					webView.loadUrl(loadHistoryUrls.get(loadHistoryUrls.size() - 1));
					loadHistoryUrls.remove(loadHistoryUrls.size() - 1);
					return true;
				}
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return true;
		}
	}

	/**
	 * @功能描述: 启动一个新的webActivity
	 * @param title		界面title
	 * @param url		链接
	 * @param adName	广告名称
	 * @param forResult	是否需要回调
	 */
	private void startNewActivity(String title, String url, String adName, boolean forResult) {
		// The child inherits ownHost; FOR_RESULT is only put when true, so only those children set
		// a result in onBackPressed.
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra(WebActivity.ACTIONBAR_TITLE, title);
		intent.putExtra(WebActivity.WEB_URL, url);
		intent.putExtra(WebActivity.AD_NAME, adName);
		intent.putExtra(WebActivity.OWN_HOST, ownHost);
		if(forResult) {
			/**
			 *	需要回调结果， 得到任务完成结果
			 */
			intent.putExtra(WebActivity.FOR_RESULT, forResult);
			startActivityForResult(intent, REQUESTCODE);
		} else {
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
		// 用户VIP状态变化时重新加载任务页面
		if(FLAG_TAST.equals(flag) || !TextUtils.isEmpty(adName)) {
			userInfoBean = (UserInfoBean)MobileUtil.readObject(this, "user_file", "user_key");
			if(userInfoBean != null && !TextUtils.isEmpty(vipFlag) && FLAG_TAST.equals(flag) && !vipFlag.equals(userInfoBean.getVipFlag())) {
				acConfigInfoBean = (AcConfigInfoBean)MobileUtil.readObject(this, "acconfig_file", "acconfig_key");
				vipFlag = userInfoBean.getVipFlag();
				webView.setVisibility(View.VISIBLE);
				errorMsg.setVisibility(View.GONE);
				webView.loadUrl(URLParam.addToken(Config.getConfigUrl(acConfigInfoBean, "APP_TASK_PAGE"), userInfoBean));
			}

			// 如果是添加时长的网页，就获取全局配置
			if(!TextUtils.isEmpty(adName)) {
				// Ad pages load the config here, which addGiftInTask needs before it can send a
				// request.
				acConfigInfoBean = (AcConfigInfoBean)MobileUtil.readObject(this, "acconfig_file", "acconfig_key");
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		webView.clearCache(true);
		webView.clearHistory();
		webView.clearFormData();
		Bangding.dismissDialog();
	}

	@Override
	public void onBackPressed() {
		// The Intent only carries RESULT and AD_NAME back to REQUESTCODE; clickLeftTopBack and the
		// ad dialog's no button also end here.
		if(forResult) {
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra(RESULT, result);
			intent.putExtra(AD_NAME, adName);
			setResult(Activity.RESULT_OK, intent);
		}
		super.onBackPressed();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		// Task pages first show an ad dialog with imgUrl; its no button leaves the page and its
		// yes button opens the link. Other pages open the link straight away.
		if(!TextUtils.isEmpty(flag) && FLAG_TAST.equals(flag)) {
			adInfo.setVisibility(View.VISIBLE);
			setAdimgSize();
			aQuery = new AQuery(adInfo);
			aQuery.id(R.id.adImg).image(imgUrl, false, true, 0, R.drawable.ad_default_img);
			noImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			yesImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					skipToDownload(url);
				}
			});
		} else {
			skipToDownload(url);
		}
	}

	/**
	 * @功能描述: 跳转下载
	 * @param url
	 */
	private void skipToDownload(String url) {
		//1.得到目标链接的URI对象
		String jumpUrl = url;
		if(!jumpUrl.startsWith("http://") && !jumpUrl.startsWith("https://")) {
			jumpUrl = "http://"+url;
		}
		Uri uri = Uri.parse(jumpUrl);
		//2.创建隐式意图
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		//3.激活意图，跳转到浏览器
		startActivity(intent);
	}

	/**
	 * @功能描述: 设置图片根据比率显示
	 */
	private void setAdimgSize() {
		float density = getResources().getDisplayMetrics().density;
		// 25 dp is taken from each side. At 1080 pixels and density 3 that is (int)(75.5*2) = 151,
		// giving width 929, rate about 1.548 and height 484.
		int width = getResources().getDisplayMetrics().widthPixels - (int)(((25.0f * density + 0.5) * 2));
		float rate = width/IMG_WIDTH;

		ViewGroup.LayoutParams lp = adImg.getLayoutParams();
		lp.width = width;
		lp.height = (int)(IMG_HEIGHT*rate);
		adImg.setLayoutParams(lp);
	}

	/**
	 * Created on the main thread with the activity, so the view changes it makes run there.
	 */
	private Handler errorHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_ERROR:	// 加载网页出错
				webView.setVisibility(View.GONE);
				errorMsg.setVisibility(View.VISIBLE);
				break;
			}
		}

	};

	// 监听软键盘是否显示的监听器
	class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

		/**
		 * The first global layout after the listener is attached restores webViewHeight and clears
		 * the flag; later layouts do nothing until editTextClicked shrinks the view again.
		 */
		@Override
		public void onGlobalLayout() {
			// 软键盘弹出后布局变化时恢复WebView高度
			if(softKeyboardVisible) {
				setWebViewHeight(webViewHeight);
				softKeyboardVisible = false;

				// 延后移除监听器
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						getWindow().getDecorView().getViewTreeObserver()
								.removeGlobalOnLayoutListener(globalLayoutListener);
					}
				}, 500);
			}
		}

	}
}
