/*
 * Drives a tab screen of account actions: it shows the signed-in user's mobile number, and each
 * clickable item records an analytics event and then either opens another activity or calls a
 * server and acts on its XML reply. onResume reloads the user bean and the cached activity config,
 * and the click handlers read those fields, so they use whatever state the last resume loaded. The
 * two network actions, update check and about page, share the loading overlay through showLoad.
 * They turn it on before the request and off in both the result and failure callbacks.
 */
package com.app.activity.tab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.meltara.bbus.ts.Share;
import com.meltara.bbus.R;
import com.meltara.bbus.activity.ActActivity;
import com.meltara.bbus.activity.CouponActivity;
import com.meltara.bbus.activity.QrcodeActivity;
import com.meltara.bbus.activity.UserBackActivity;
import com.meltara.bbus.activity.UserCeneterActivity;
import com.meltara.bbus.activity.WebActivity;
import com.meltara.bbus.base.BaseActivity;
import com.meltara.bbus.bean.AcConfigInfoBean;
import com.meltara.bbus.bean.UserInfoBean;
import com.meltara.bbus.core.config.Config;
import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;
import com.meltara.bbus.core.util.CheckUpdateUtils;
import com.meltara.bbus.core.util.DESUtil;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.core.util.NumberUtil;
import com.meltara.bbus.net.AQueryHandler;
import com.meltara.bbus.net.URLParam;
import com.meltara.bbus.other.Helper;
import com.tank.loadingview.LoadingView;
import com.tank.net.NetManager;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.List;

public class Tab4Activity extends BaseActivity
{
	/**
	 * Charset for both URL-encoding passes in getActivity and for the encrypted parameter.
	 */
	public static final String CHARSET_NAME = "UTF-8";
	private static final String TAG = "Tank_" + Tab4Activity.class.getSimpleName();
	/**
	 * Reloaded on every onResume; while it is null, getActivity and checkUpdate do nothing.
	 */
	UserInfoBean mUserInfoBean = null;
	/**
	 * Static, so an ABOUT address fetched once is kept for later instances in the process and
	 * reused when a later config reply has no usable ABOUT entry; it stays null until some reply
	 * carries a non-empty one.
	 */
	static String about_url;
	AQueryHandler mQuery = null;
	Activity activity;
	private FrameLayout bg_view = null;
	private LoadingView loadingView = null;
	/**
	 * 分享类
	 */
	private Share share;
	private ImageView qrcode;
	/**
	 * 活动配置信息
	 */
	private AcConfigInfoBean acConfigInfoBean;
	private LinearLayout top_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab4);
		this.activity = this;
		bg_view = (FrameLayout) findViewById(R.id.bg_view);
		loadingView = (LoadingView) findViewById(R.id.loadingView);
		qrcode = (ImageView) findViewById(R.id.qrcode);
		top_layout = (LinearLayout) findViewById(R.id.top_layout);

		// The query handler and share helper are built once here and reused by every click; share
		// also receives every onActivityResult call.
		mQuery = new AQueryHandler(this);
		share = new Share(this);
		qrcode.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(Tab4Activity.this, QrcodeActivity.class));
			}
		});
	}

	/**
	 * Shows or hides the overlay drawn over bg_view. Showing is skipped when the overlay is
	 * already visible, so repeated calls do not restart it, while hiding always runs.
	 */
	void showLoad(boolean show)
	{
		if (show)
		{
			if (loadingView.getVisibility() != View.VISIBLE)
			{
				loadingView.setVisible(true, bg_view);
			}
		}
		else
		{
			loadingView.setVisible(false, bg_view);
		}
	}

	/**
	 * 点击头像进入个人中心
	 * 
	 * @param v
	 */
	public void onClickUserCenter(View v)
	{
		MobclickAgent.onEvent(activity, "UserCenter");
		startActivity(new Intent(activity, UserCeneterActivity.class));
	}

	@SuppressWarnings("deprecation")
	public void getActivity(View v)
	{
		MobclickAgent.onEvent(activity, "Activity");

		if (mUserInfoBean != null)
		{
			StringBuilder param = new StringBuilder();
			param.append("uid=").append(mUserInfoBean.getUid());
			// Empty lanId falls back to 0 and empty district code to DEF, so the query always has
			// a value for each key, e.g. uid=7&lanId=0&district=DEF&mobile=... for a user with
			// neither set.
			param.append("&lanId=").append(TextUtils.isEmpty(mUserInfoBean.getLanId()) ? "0" : mUserInfoBean.getLanId());
			param.append("&district=").append(TextUtils.isEmpty(mUserInfoBean.getDistrictCode()) ? "DEF" : mUserInfoBean.getDistrictCode());
			param.append("&mobile=").append(mUserInfoBean.getMobile());

			String mDesParam = "";
			try
			{
				// Order matters: the plain query is URL-encoded before DESUtil.encrypt, and the
				// encrypted result is URL-encoded again so it travels as one query value. On any
				// exception the message is logged and para is sent as an empty string rather than
				// cancelling the launch.
				mDesParam = URLEncoder.encode(DESUtil.encrypt("YOUR_DES_KEY", URLEncoder.encode(param.toString(), CHARSET_NAME)), CHARSET_NAME);
			} catch (Exception e)
			{
				LogManager.log(LogType.E, TAG, e.getMessage());
			}

			Intent intent = new Intent(this, ActActivity.class);
			intent.putExtra("actionbar_title", "活动");
			// The base URL is looked up by the ActivityChannel key in the config read during the
			// last onResume.
			intent.putExtra(
					"web_url",
							Config.getConfigUrl(acConfigInfoBean, "ActivityChannel") + "&appId=" + "YOUR_APP_ID" + "&para=" + mDesParam);
			startActivity(intent);

		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Re-read on each resume so a login or logout on another screen shows when returning to
		// this tab; the phone label is only set when a user exists, so otherwise it keeps its
		// previous text.
		mUserInfoBean = Helper.getUserInfoBean(this);
		if (mUserInfoBean != null)
		{
			String mobile = mUserInfoBean.getMobile();
			TextView wd_phonenum_tv = (TextView) findViewById(R.id.wd_phonenum_tv);
			wd_phonenum_tv.setText(mobile);

		}

		// Whatever readObject returns for acconfig_file/acconfig_key replaces the previous config,
		// including a null result.
		acConfigInfoBean = (AcConfigInfoBean) MobileUtil.readObject(this, "acconfig_file", "acconfig_key");
	}

	/**
	 * 点击卡券中心
	 * 
	 * @param v
	 */
	public void getCoupon(View v)
	{
		MobclickAgent.onEvent(activity, "Coupon");
		startActivity(new Intent(this, CouponActivity.class));
	}

	/**
	 * 检测更新
	 * 
	 * @param v
	 */
	public void checkUpdate(View v)
	{

		if (mUserInfoBean != null)
		{
			if (!NetManager.isNetConnected(activity))
			{
				MobileUtil.showToast(activity, getResources().getString(R.string.pleass_use_net));
			}
			else
			{
				showLoad(true);
				MobclickAgent.onEvent(activity, "CheckUpdate");
				String _url = Config.getValue("unite.managersys.url");
				String apiName = Config.getValue("client.update.method");
				URLParam mParam = new URLParam(this.activity, _url, apiName);
				mParam.put("clientVersion", String.valueOf(MobileUtil.getAppVersionCode(this.activity)));
				mParam.put("os", "android");
				// An empty district code is sent as DEF, the same fallback getActivity uses.
				if (TextUtils.isEmpty(mUserInfoBean.getDistrictCode()))
				{
					mParam.put("distCode", "DEF");
				}
				else
				{
					mParam.put("distCode", mUserInfoBean.getDistrictCode());
				}
				String url = mParam.getURL();
				LogManager.log(LogType.D, "dev_tag", "检查更新 URL:" + url);
				mQuery.ajax(mParam, new AjaxCallback<XmlDom>()
				{
					@Override
					public void callback(String url, XmlDom object, AjaxStatus status)
					{
						super.callback(url, object, status);
						// Hiding the overlay first means every reply path, including the null
						// case, clears it.
						showLoad(false);
						if (null == object)
						{
							MobileUtil.showToast(activity, "检查更新失败");
						}
						else
						{
							LogManager.log(LogType.D, "dev_tag", "检查更新 result:" + object.toString());

							// Only a successful value of 1 is acted on; any other value ends the
							// callback without a toast.
							if (NumberUtil.toInt(object.tag("successful").text()) == 1)
							{
								String apkFileUrl = "";
								// updateUrl is optional. Its presence is tested on the serialised
								// reply text, and apkFileUrl stays empty when the reply omits it.
								if (object.toString().indexOf("updateUrl") != -1)
								{
									apkFileUrl = object.tag("client").tag("updateUrl").text();
								}

								// updateNeed picks the action: 0 only reports that the app is
								// current. 1 and 2 both call checkUpdateMethod and differ only in
								// the last argument, false for 1 and true for 2. Any other value
								// does nothing.
								switch (Integer.parseInt(object.tag("client").tag("updateNeed").text()))
								{
									case 0:
										LogManager.log(LogType.D, "dev_tag", "已是最新版本");
										MobileUtil.showToast(activity, "已是最新版本");
										break;
									case 1:
										CheckUpdateUtils.checkUpdateMethod(activity, null, apkFileUrl, false);
										break;
									case 2:
										CheckUpdateUtils.checkUpdateMethod(activity, null, apkFileUrl, true);
										break;
									default:
										break;
								}
							}
						}
					}

					@Override
					public void failure(int code, String message)
					{
						// The failure path hides the overlay and shows a toast; the superclass
						// failure handler runs last.
						Toast.makeText(activity, "检查更新失败", Toast.LENGTH_SHORT).show();
						showLoad(false);
						super.failure(code, message);
					}

				});
			}
		}
	}

	/**
	 * 意见反馈
	 * 
	 * @param v
	 */
	public void onClickTopUp(View v)
	{
		MobclickAgent.onEvent(activity, "Opinion");
		startActivity(new Intent(activity, UserBackActivity.class));
	}

	/**
	 * 分享
	 * 
	 * @param v
	 */
	public void onShareTopUp(View v)
	{
		MobclickAgent.onEvent(activity, "Share");
		share.shareHome();
	}

	/**
	 * 关于我们
	 * 
	 * @param v
	 */
	public void onClickAbout(View v)
	{
		// The about address is requested from the server on every click.
		getPeizhiUrl();
	}

	/**
	 * about 配置文件
	 */
	public void getPeizhiUrl()
	{

		if (!NetManager.isNetConnected(activity))
		{
			MobileUtil.showToast(activity, getResources().getString(R.string.pleass_use_net));
		}
		else
		{
			MobclickAgent.onEvent(activity, "AboutUs");
			String apiName = "GetConfig";
			String _url = Config.getValue("unite.managersys.url");
			URLParam mParam = new URLParam(this.activity, _url, apiName);
			showLoad(true);

			String url = mParam.getURL();
			LogManager.log(LogType.D, "dev_tag", "关于我们 URL:" + url);

			mQuery.ajax(mParam, new AjaxCallback<XmlDom>()
			{
				@Override
				public void callback(String url, XmlDom object, AjaxStatus status)
				{
					super.callback(url, object, status);
					showLoad(false);
					if (null == object)

					{
						MobileUtil.showToast(activity, getResources().getString(R.string.request_error));
					}
					else
					{

						if (NumberUtil.toInt(object.tag("successful").text()) == 1)
						{
							List<XmlDom> list = object.tag("configs").tags("conf");
							for (XmlDom n : list)
							{

								// If several ABOUT entries appear, the last non-empty url wins; an
								// empty url leaves the earlier value in about_url untouched.
								if (n.tag("code").text().equals("ABOUT"))
								{
									String _about_url = n.tag("url").text();

									if (!TextUtils.isEmpty(_about_url))
									{
										about_url = _about_url;
									}
								}
							}

							// 本次及之前都未取到ABOUT地址时不打开页面
							if (about_url == null)
							{
								MobileUtil.showToast(activity, getResources().getString(R.string.request_error));
								return;
							}
							// The version is joined with "?version=", so the ABOUT url is expected
							// to carry no query string of its own.
							String uString = about_url + "?version=" + MobileUtil.getAppVersion(activity);
							Intent intent = new Intent(activity, WebActivity.class);
							intent.putExtra("web_url", uString);
							intent.putExtra("actionbar_title", "关于我们");
							startActivity(intent);

						}
						else
						{
							// Non-successful replies show the server's errorMsg text as is.
							MobileUtil.showToast(activity, object.tag("errorMsg").text());
						}
					}

				}

				@Override
				public void failure(int code, String message)
				{
					super.failure(code, message);
					showLoad(false);
					MobileUtil.showToast(activity, getResources().getString(R.string.request_error));
				}

			});

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed to the share helper after the base class has handled it.
		share.authorizeCallBack(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// Back presses go to MobileUtil.doubleBackExit instead of the default finish.
		MobileUtil.doubleBackExit(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// After the base teardown, the top_layout view tree is handed to MobileUtil.recycle and
		// then a garbage collection is requested.
		MobileUtil.recycle(top_layout);
		System.gc();
	}

}
