/*
 * Shows the signed-in user's "mine" tab: a set of rows and images that each open another screen,
 * start sharing, check for an update or fetch the about-us page. onCreate inflates the layout and
 * builds the request helper and the Share helper, and init routes every clickable view to the
 * single onClick switch. onResume reloads the user bean and the cached AcConfigInfoBean, then
 * replays a click named by the "activity_flag" extra. checkUpdate and getPeizhiUrl share one
 * pattern: they show the loading view, send a request through mQuery, and hide the view in either
 * callback or failure, going on only when the XML field "successful" reads 1. DuiBaMallWeb opens
 * CreditActivity and sets that class's static listener.
 */
package com.meltara.bbus.activity.tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.meltara.bbus.R;
import com.meltara.bbus.activity.ActActivity;
import com.meltara.bbus.activity.BindingBandInfoActivity;
import com.meltara.bbus.activity.CouponActivity;
import com.meltara.bbus.activity.CreditActivity;
import com.meltara.bbus.activity.QrcodeActivity;
import com.meltara.bbus.activity.UpdatePasswordActivity;
import com.meltara.bbus.activity.UserBackActivity;
import com.meltara.bbus.activity.UserCeneterActivity;
import com.meltara.bbus.activity.WebActivity;
import com.meltara.bbus.base.BaseTabActivity;
import com.meltara.bbus.bean.AcConfigInfoBean;
import com.meltara.bbus.bean.UserInfoBean;
import com.meltara.bbus.core.config.Config;
import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;
import com.meltara.bbus.core.util.CheckUpdateUtils;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.core.util.NumberUtil;
import com.meltara.bbus.net.AQueryHandler;
import com.meltara.bbus.net.URLParam;
import com.meltara.bbus.other.Helper;
import com.meltara.bbus.ts.Share;
import com.tank.loadingview.LoadingView;
import com.tank.net.NetManager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/** 我的Activity */
public class Tab4Activity extends BaseTabActivity implements View.OnClickListener {
	private static final String TAG = "Tank_" + Tab4Activity.class.getSimpleName();
	public static final String CHARSET_NAME = "UTF-8";
	private Activity activity;
	private RelativeLayout layout_activity, layout_coupon, layout_invite, layout_update, layout_backup, layout_about,
			layout_mall;
	private ImageView wd_touxiang_iv, qrcode;
	private LinearLayout top_layout;
	/**
	 * Refreshed on each onResume and may be null; checkUpdate then does nothing, and the activity
	 * and mall rows pass it on as it is.
	 */
	UserInfoBean mUserInfoBean;
	AQueryHandler mQuery;
	/**
	 * Static, so it outlives this instance: an address found in an earlier GetConfig reply is
	 * still used when a later reply has no non-empty ABOUT entry.
	 */
	static String about_url;// 关于我们的地址
	private FrameLayout bg_view;
	private LoadingView loadingView;
	private Share share;
	/**
	 * Read from storage in onResume; Config.getConfigUrl looks up channel addresses such as
	 * "ActivityChannel" and "DUIBA_MALL" in it.
	 */
	private AcConfigInfoBean acConfigInfoBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab4);
		mQuery = new AQueryHandler(this);
		share = new Share(this);
		activity = this;
		// Runs after setContentView because findViewById only finds views in the layout that is
		// already inflated.
		init();
	}

	/**
	 * Looks up every view and registers this activity as the click listener of each clickable one,
	 * so all navigation passes through onClick.
	 */
	private void init() {
		wd_touxiang_iv = (ImageView) findViewById(R.id.wd_touxiang_iv);
		layout_activity = (RelativeLayout) findViewById(R.id.layout_activity);
		layout_coupon = (RelativeLayout) findViewById(R.id.layout_coupon);
		layout_invite = (RelativeLayout) findViewById(R.id.layout_invite);
		layout_update = (RelativeLayout) findViewById(R.id.layout_update);
		layout_backup = (RelativeLayout) findViewById(R.id.layout_backup);
		layout_about = (RelativeLayout) findViewById(R.id.layout_about);
		layout_mall = (RelativeLayout) findViewById(R.id.layout_mall);
		bg_view = (FrameLayout) findViewById(R.id.bg_view);
		loadingView = (LoadingView) findViewById(R.id.loadingView);
		qrcode = (ImageView) findViewById(R.id.qrcode);
		top_layout = (LinearLayout) findViewById(R.id.top_layout);

		wd_touxiang_iv.setOnClickListener(this);
		layout_activity.setOnClickListener(this);
		layout_coupon.setOnClickListener(this);
		layout_invite.setOnClickListener(this);
		layout_update.setOnClickListener(this);
		layout_backup.setOnClickListener(this);
		layout_about.setOnClickListener(this);
		layout_mall.setOnClickListener(this);
		qrcode.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every resume, so a user bean saved while another screen was in front shows
		// up here without recreating the activity.
		mUserInfoBean = Helper.getUserInfoBean(this);
		if (mUserInfoBean != null) {
			String mobile = mUserInfoBean.getMobile();
			TextView wd_phonenum_tv = (TextView) findViewById(R.id.wd_phonenum_tv);
			wd_phonenum_tv.setText(mobile);
		}
		acConfigInfoBean = (AcConfigInfoBean) MobileUtil.readObject(this, "acconfig_file", "acconfig_key");
		MobclickAgent.onResume(this);
		// Replays navigation asked for by whoever started this tab. For example, "flag_coupon"
		// calls layout_coupon.performClick(), which runs onClick and opens CouponActivity.
		// "flag_bind" and "flag_updatepwd" start their screens directly because no row here leads
		// to them.
		if (getIntent() != null) {
			String flag = getIntent().getStringExtra("activity_flag");
			if (!TextUtils.isEmpty(flag)) {
				LogManager.log(LogType.D, TAG, "flag=" + flag);
				if ("flag_activity".equals(flag)) {
					layout_activity.performClick();
				} else if ("flag_coupon".equals(flag)) {
					layout_coupon.performClick();
				} else if ("flag_invite".equals(flag)) {
					layout_invite.performClick();
				} else if ("flag_backup".equals(flag)) {
					layout_backup.performClick();
				} else if ("flag_about".equals(flag)) {
					layout_about.performClick();
				} else if ("flag_center".equals(flag)) {
					wd_touxiang_iv.performClick();
				} else if ("flag_bind".equals(flag)) {
					startActivity(new Intent(this, BindingBandInfoActivity.class));
				} else if ("flag_updatepwd".equals(flag)) {
					startActivity(new Intent(this, UpdatePasswordActivity.class));
				}
				// Removed after handling, so returning from the opened screen triggers onResume
				// without repeating the same jump.
				getIntent().removeExtra("activity_flag");
			}
		}
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/** 检查更新 */
	public void checkUpdate() {
		// With no user bean the method returns silently, showing neither a toast nor the loader.
		if (mUserInfoBean != null) {
			if (!NetManager.isNetConnected(activity)) {
				MobileUtil.showToast(activity, getResources().getString(R.string.pleass_use_net));
			} else {
				loadingView.setVisible(true, bg_view);
				MobclickAgent.onEvent(activity, "CheckUpdate");
				String _url = Config.getValue("unite.managersys.url");
				String apiName = Config.getValue("client.update.method");
				URLParam mParam = new URLParam(activity, _url, apiName);
				mParam.put("clientVersion", String.valueOf(MobileUtil.getAppVersionCode(activity)));
				mParam.put("os", "android");
				// A null or empty district code is sent as "DEF".
				if (TextUtils.isEmpty(mUserInfoBean.getDistrictCode())) {
					mParam.put("distCode", "DEF");
				} else {
					mParam.put("distCode", mUserInfoBean.getDistrictCode());
				}
				String url = mParam.getURL();
				LogManager.log(LogType.D, "xiaqy", "检查更新 URL:" + url);
				mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
					@Override
					public void callback(String url, XmlDom object, AjaxStatus status) {
						super.callback(url, object, status);
						loadingView.setVisible(false, bg_view);
						if (object == null) {
							MobileUtil.showToast(activity, "检查更新失败");
						} else {
							LogManager.log(LogType.D, "xiaqy", "检查更新 result:" + object.toString());
							// Any value other than 1 ends the callback after the loader is hidden,
							// with no message.
							if (NumberUtil.toInt(object.tag("successful").text()) == 1) {
								String apkFileUrl = "";
								// updateUrl is read only when the reply text contains that word;
								// otherwise an empty address is passed on.
								if (object.toString().indexOf("updateUrl") != -1) {
									apkFileUrl = object.tag("client").tag("updateUrl").text();
								}
								// 0 shows "already latest", 1 calls checkUpdateMethod with false,
								// and 2 calls it with true; any other number does nothing.
								switch (Integer.parseInt(object.tag("client").tag("updateNeed").text())) {
								case 0:
									LogManager.log(LogType.D, "xiaqy", "已是最新版本");
									MobileUtil.showToast(activity, "已是最新版本");
									break;
								case 1:
									CheckUpdateUtils.checkUpdateMethod(activity, null, apkFileUrl, false);
									break;
								case 2:
									CheckUpdateUtils.checkUpdateMethod(activity, null, apkFileUrl, true);
									break;
								}
							}
						}
					}

					@Override
					public void failure(int code, String message) {
						MobileUtil.showToast(activity, "检查更新失败");
						loadingView.setVisible(false, bg_view);
						super.failure(code, message);
					}
				});
			}
		}
	}

	/**
	 * 获取配置信息
	 */
	public void getPeizhiUrl() {
		if (!NetManager.isNetConnected(activity)) {
			MobileUtil.showToast(activity, getResources().getString(R.string.pleass_use_net));
		} else {
			MobclickAgent.onEvent(activity, "AboutUs");
			String apiName = "GetConfig";
			String _url = Config.getValue("unite.managersys.url");
			URLParam mParam = new URLParam(activity, _url, apiName);
			loadingView.setVisible(true, bg_view);
			String url = mParam.getURL();
			LogManager.log(LogType.D, "xiaqy", "关于我们 URL:" + url);
			mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
				@Override
				public void callback(String url, XmlDom object, AjaxStatus status) {
					super.callback(url, object, status);
					loadingView.setVisible(false, bg_view);
					if (object == null) {
						MobileUtil.showToast(activity, getResources().getString(R.string.request_error));
					} else {
						if (NumberUtil.toInt(object.tag("successful").text()) == 1) {
							List<XmlDom> list = object.tag("configs").tags("conf");
							// Each conf entry with code ABOUT and a non-empty url overwrites
							// about_url, so the last such entry wins.
							for (XmlDom n : list) {
								// 遍历访问每个子节点
								if (n.tag("code").text().equals("ABOUT")) {
									String _about_url = n.tag("url").text();
									if (!TextUtils.isEmpty(_about_url)) {
										about_url = _about_url;
									}
								}
							}
							// Without an ABOUT address from this or an earlier reply nothing opens.
							if (about_url == null) {
								MobileUtil.showToast(activity, getResources().getString(R.string.request_error));
								return;
							}
							// The app version name is appended as a "version" query parameter to
							// the stored address before it is handed to WebActivity under the
							// "web_url" key.
							String uString = about_url + "?version=" + MobileUtil.getAppVersion(activity);
							Intent intent = new Intent(activity, WebActivity.class);
							intent.putExtra("web_url", uString);
							intent.putExtra("actionbar_title", "关于我们");
							startActivity(intent);
						} else {
							// A reply whose "successful" is not 1 shows the server's errorMsg
							// text.
							MobileUtil.showToast(activity, object.tag("errorMsg").text());
						}
					}
				}

				@Override
				public void failure(int code, String message) {
					super.failure(code, message);
					loadingView.setVisible(false, bg_view);
					MobileUtil.showToast(activity, getResources().getString(R.string.request_error));
				}
			});
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result to Share so an authorization it started can finish.
		share.authorizeCallBack(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back goes through doubleBackExit instead of the default finish.
		MobileUtil.doubleBackExit(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the views under top_layout once the activity is gone, then asks for a garbage
		// collection.
		MobileUtil.recycle(top_layout);
		System.gc();
	}

	@Override
	public void onClick(View v) {
		// Runs for every click, including the ones onResume replays through performClick.
		MobileUtil.setEnable(v);
		switch (v.getId()) {
		case R.id.wd_touxiang_iv:
			// 个人中心
			MobclickAgent.onEvent(activity, "UserCenter");
			startActivity(new Intent(activity, UserCeneterActivity.class));
			break;
		case R.id.layout_mall:
			MobclickAgent.onEvent(activity, "DuiBa_Mall");
			DuiBaMallWeb();
			break;
		case R.id.layout_activity:
			// 活动
			MobclickAgent.onEvent(activity, "Activity");
			Intent intent = new Intent(this, ActActivity.class);
			intent.putExtra("actionbar_title", "活动");
			// Two addresses go to ActActivity: web_url is the ActivityChannel address with a token
			// added from the user bean, and base_url is the DUIBA_MALL login address built the
			// same way as in DuiBaMallWeb.
			intent.putExtra("web_url", URLParam.addToken(Config
					.getConfigUrl(acConfigInfoBean, "ActivityChannel"), mUserInfoBean));
			URLParam urlParam = new URLParam(this,
					Config.getConfigUrl(acConfigInfoBean, "DUIBA_MALL"), "UserLogin");
			String urlString = urlParam.getURL1(mUserInfoBean);
			intent.putExtra("base_url", urlString);
			startActivity(intent);
			break;
		case R.id.layout_coupon:
			// 优惠券
			MobclickAgent.onEvent(activity, "Coupon");
			startActivity(new Intent(this, CouponActivity.class));
			break;
		case R.id.layout_invite:
			// 邀请好友
			MobclickAgent.onEvent(activity, "Share");
			// Sharing is handed entirely to Share; its authorization result comes back through
			// onActivityResult.
			share.shareHome();
			break;
		case R.id.qrcode:
			// 二维码
			startActivity(new Intent(this, QrcodeActivity.class));
			break;
		case R.id.layout_update:
			// 检测更新
			checkUpdate();
			break;
		case R.id.layout_backup:
			// 反馈
			MobclickAgent.onEvent(activity, "Opinion");
			startActivity(new Intent(activity, UserBackActivity.class));
			break;
		case R.id.layout_about:
			// 关于我们
			getPeizhiUrl();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the DUIBA_MALL "UserLogin" address from the cached config and the user bean, then
	 * opens it in CreditActivity with fixed bar colours and title.
	 */
	void DuiBaMallWeb() {
		URLParam urlParam = new URLParam(this, Config.getConfigUrl(acConfigInfoBean, "DUIBA_MALL"),
				"UserLogin");
		String urlString = urlParam.getURL1(mUserInfoBean);
		LogManager.log(LogType.E, TAG, "兑吧地址：" + urlString);
		Intent intent = new Intent();
		intent.setClass(this, CreditActivity.class);
		intent.putExtra("navColor", "#2d2f35"); // 导航条颜色
		intent.putExtra("titleColor", "#FFFFFF"); // 标题文字颜色
		intent.putExtra("title", "商城"); // 导航条标题
		intent.putExtra("url", urlString);
		startActivity(intent);

		// Assigned to a static field, so each call replaces the listener of any earlier call. It
		// is set after startActivity, which returns before the new screen is created, so the
		// listener is in place once CreditActivity runs.
		CreditActivity.creditsListener = new CreditActivity.CreditsListener() {
			@Override
			public void onShareClick(WebView mWebView, String shareurl, String thumbnail, String title,
					String subtitle) {
				// 分享按钮被处罚时，在此传入相应的参数。
				new AlertDialog.Builder(mWebView.getContext()).setTitle("分享信息")
						.setItems(new String[] { "标题：" + title, "副标题：" + subtitle, "缩略图地址：" + thumbnail, "链接：" + shareurl },
								null)
						.setNegativeButton("确定", null).show();
			}

			// Only asks with a dialog; both buttons have null listeners, so either answer just
			// closes it and no login screen opens.
			@Override
			public void onLoginClick(WebView mWebView, String flag) {
				// 触发登陆操作，在此跳入登陆。
				new AlertDialog.Builder(mWebView.getContext()).setTitle("跳转登录").setMessage("跳转到登录页面？")
						.setPositiveButton("是", null).setNegativeButton("否", null).show();
			}

			// Left empty, so a credit refresh from the page changes nothing here.
			@Override
			public void onLocalRefresh(WebView mWebView, String credits) {
				// 触发积分刷新
			}

			// Shows the code in a dialog whose buttons only dismiss it; no copying happens in this
			// method.
			@Override
			public void onCopyCode(WebView mWebView, String code) {
				// 触发复制操作
				new AlertDialog.Builder(mWebView.getContext()).setTitle("复制券码").setMessage("已复制，券码为：" + code)
						.setPositiveButton("是", null).setNegativeButton("否", null).show();
			}
		};
	}
}
