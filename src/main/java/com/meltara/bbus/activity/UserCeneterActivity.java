/*
 * Shows the signed-in user's mobile number, bound broadband account, district and point balance,
 * and lets the user open the binding and password screens or log out. init reads the cached user
 * and module beans from local storage and fills the views. A QueryUser refresh then calls init2,
 * which repaints the views and, for a bound account with no district, fetches the district and
 * saves it. queryUserInfo separately asks the server for the point balance and caches it. The
 * stored user bean is the shared state: network callbacks change it and write it back under the
 * same file and key that initData reads.
 */
package com.meltara.bbus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.meltara.bbus.R;
import com.meltara.bbus.base.BaseActivity;
import com.meltara.bbus.bean.ModuleInfoBean;
import com.meltara.bbus.bean.UserInfoBean;
import com.meltara.bbus.core.annotation.ContentById;
import com.meltara.bbus.core.annotation.ViewById;
import com.meltara.bbus.core.config.Config;
import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.core.util.NumberUtil;
import com.meltara.bbus.dialog.ExitLogDialog;
import com.meltara.bbus.net.AQueryHandler;
import com.meltara.bbus.net.URLParam;
import com.meltara.bbus.other.Helper;
import com.meltara.bbus.ts.CallBack;
import com.meltara.bbus.ts.QueryUser;
import com.tank.net.NetManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

@ContentById(R.layout.activity_user_center)
public class UserCeneterActivity extends BaseActivity {
	private static final String TAG = "Tank_" + UserCeneterActivity.class.getSimpleName();

	public static final String CHARSET_NAME = "UTF-8";
	/**
	 * Set to this in init so the anonymous callbacks and the logout thread can use the activity as
	 * a Context.
	 */
	Activity activity;

	// 手机号码显示
	@ViewById(R.id.text_user_name)
	TextView mTextUserName;
	// 绑定账号
	@ViewById(value = R.id.llayout_bind_group, click = "updateAccount")
	LinearLayout mLlayoutBind;
	// 绑定账号显示
	@ViewById(R.id.text_broadband_account)
	TextView text_broadband_account;
	// 积分
	@ViewById(R.id.jf_num)
	TextView jf_num;
	// 退出按钮
	@ViewById(value = R.id.btn_logout, click = "onClickLogout")
	Button mBtnLogout;
	// 修改密码
	@ViewById(value = R.id.update_pwd_llay, click = "updatePossword")
	LinearLayout update_pwd_llay;
	// 修改密码
	@ViewById(value = R.id.btn_update_password, click = "updatePossword")
	Button btn_update_password;

	@ViewById(value = R.id.btn_update_account, click = "updateAccount")
	Button update_userInfo_btn;

	/**
	 * Loaded by initData from user_file/user_key; when it is null, view filling is skipped, and
	 * the point query and navigation actions show a toast instead.
	 */
	UserInfoBean mUserInfoBean;
	AQueryHandler mQuery;
	/**
	 * Only checked for null alongside mUserInfoBean; its content is not read here.
	 */
	ModuleInfoBean mModuleInfoBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run before queryUserInfo because it creates mQuery and loads mUserInfoBean,
		// and queryUserInfo uses both.
		init();
		queryUserInfo();
	}

	private void init() {
		activity = this;
		mQuery = new AQueryHandler(this);
		MobclickAgent.onEvent(activity, "UserCenter");
		initData();
		umengPush();
		// Both beans are required; if either is missing, the views keep their layout defaults and
		// no refresh is started.
		if (mUserInfoBean != null && mModuleInfoBean != null) {

			mTextUserName.setText(mUserInfoBean.getMobile());
			TextView tView = (TextView) findViewById(R.id.text_region_account1);
			if (!Helper.isAlreadyBandingBan(activity)) {
				text_broadband_account.setText(getResources().getString(R.string.to_be_bind));
				tView.setText("");
			} else {
				text_broadband_account.setText(mUserInfoBean.getLanId());
				tView.setText(mUserInfoBean.getDistrict());
			}
			jf_num.setText(Integer.toString(mUserInfoBean.getPoint()));

			// complete and fail both lead to init2, so the views are repainted from the bean held
			// here whether or not the refresh succeeded.
			QueryUser.queryUser(activity, mUserInfoBean.getUid(), new CallBack() {

				@Override
				public void complete() {
					init2();
				}

				@Override
				public void fail() {
					init2();
				}
			});
		}
	}

	private void initData() {
		mUserInfoBean = (UserInfoBean) MobileUtil.readObject(this,
				"user_file", "user_key");
		mModuleInfoBean = (ModuleInfoBean) MobileUtil.readObject(this,
				"moduleinfo_file", "moduleinfo_key");
	}

	// 调用umeng所需的接口
	private void umengPush() {
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
	}

	/**
	 * Repaints the same fields as init except the point count, then fills in a missing district;
	 * it dereferences mUserInfoBean, which init's guarded branch has already checked.
	 */
	void init2() {
		mTextUserName.setText(mUserInfoBean.getMobile());
		TextView tView = (TextView) findViewById(R.id.text_region_account1);
		if (!Helper.isAlreadyBandingBan(activity)) {
			text_broadband_account.setText(getResources().getString(R.string.to_be_bind));
			tView.setText("");
		} else {
			text_broadband_account.setText(mUserInfoBean.getLanId());
			tView.setText(mUserInfoBean.getDistrict());
		}

		// 如果已经绑定账号
		if (Helper.isAlreadyBandingBan(activity) && TextUtils.isEmpty(mUserInfoBean.getDistrict())) {
			String apiUrl = Config.getValue("unite.customersys.url");
			String apiName = "QueryUser";
			URLParam mParam = new URLParam(this, apiUrl, apiName);
			mParam.put("uid", mUserInfoBean.getUid());
			mParam.put("needLanInfo", 1);
			mParam.put("queryType", "CU");

			mParam.getURL();
			mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
				@Override
				public void callback(String url, XmlDom object,
						AjaxStatus status) {
					super.callback(url, object, status);
					// A null result is only logged, and the district label keeps the value init2
					// set just before.
					if (null == object) {
						LogManager.log(
								LogType.D,
								TAG,
								"用户信息:result=null");
						return;
					} else {
						// The provider value under baseInfo is shown as the district; both values
						// go into the bean and are persisted, so later init calls show them
						// without a request.
						String district = object.tag("baseInfo").tag("provider")
								.text();
						String districtCode = object.tag("baseInfo")
								.tag("districtCode").text();

						TextView tView = (TextView) findViewById(R.id.text_region_account1);
						tView.setText(district);
						mUserInfoBean.setDistrictCode(districtCode);
						mUserInfoBean.setDistrict(district);
						MobileUtil.saveObject(UserCeneterActivity.this,
								mUserInfoBean, "user_file",
								"user_key");
					}
				}

				@Override
				public void failure(int code, String message) {
					super.failure(code, message);
					MobileUtil.showToast(activity, activity.getResources()
							.getString(R.string.toast_net_timeout));

					LogManager
							.log(LogType.E, TAG,
									"ApiName=QueryUser  request failure");
				}

			});
		}
	}

	/**
	 * 积分查询
	 */
	private void queryUserInfo() {
		// Missing beans produce a toast, while a missing network connection makes the method
		// return silently.
		if (mUserInfoBean != null && mModuleInfoBean != null) {
			if (!NetManager.isNetConnected(this)) {
				return;
			}

			URLParam mParam = new URLParam(this, Config.getValue("unite.customersys.url"), "QueryMarkBal");
			mParam.put("uid", mUserInfoBean.getUid());
			String url = mParam.getURL();

			LogManager.log(LogType.D, TAG, "积分查询:url=" + url);
			mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
				@Override
				public void callback(String url, XmlDom object, AjaxStatus status) {
					if (null != object) {
						LogManager.log(LogType.D, TAG, "积分查询:result=" + object.toString());
						// Only successful equal to 1 updates the points. For example, successful 1
						// with balance 120 stores 120 in the bean, saves it and shows "120"; any
						// other value leaves the cached count on screen.
						int successful = NumberUtil.toInt(object.tag("successful").text());
						if (successful == 1) {
							mUserInfoBean.setPoint(NumberUtil.toInt(object.tag("balance").text()));
							MobileUtil.saveObject(activity, mUserInfoBean, "user_file", "user_key");
							jf_num.setText(Integer.toString(mUserInfoBean.getPoint()));
							super.callback(url, object, status);
						}
					}
				}

				@Override
				public void failure(int code, String message) {
					super.failure(code, message);
					MobileUtil.showToast(activity, activity.getResources().getString(R.string.toast_net_timeout));
				}
			});
		} else {
			MobileUtil.showToast(activity, "用户信息为空,暂时不能测试");
		}
	}

	/**
	 * 更新 绑定宽带帐号
	 */
	public void updateAccount(View v) {
		MobileUtil.setEnable(v);
		if (mUserInfoBean != null && mModuleInfoBean != null) {
			startActivity(new Intent(this, BindingBandInfoActivity.class));
		} else {
			MobileUtil.showToast(activity, "用户信息为空,暂时不能测试");
		}
	}

	/**
	 * 修改密码
	 */
	public void updatePossword(View v) {
		if (mUserInfoBean != null && mModuleInfoBean != null) {
			startActivity(new Intent(this, UpdatePasswordActivity.class));
		} else {
			MobileUtil.showToast(activity, "用户信息为空,暂时不能测试");
		}
	}

	/**
	 * 退出登录事件
	 */
	public void onClickLogout(final View v) {
		MobileUtil.setEnable(v);
		// The logout itself runs only when the dialog's ok is chosen; cancel does nothing.
		ExitLogDialog.show(this, new ExitLogDialog.Click() {

			@Override
			public void ok() {
				onClickLogout2(v);
			}

			@Override
			public void cancel() {
			}

		});
	}

	public void onClickLogout2(View v) {
		// The server logout request is sent only when connected, and its reply does not gate the
		// local sign-out below, which starts at once in either case.
		if (NetManager.isNetConnected(this)) {

			URLParam mParam = new URLParam(this,
					Config.getValue("unite.customersys.url"), "logout");
			Log.e(TAG, "退出系统=" + mParam.getURL());
			mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
				@Override
				public void callback(String url, XmlDom object,
						AjaxStatus status) {
					super.callback(url, object, status);
					if (null != object) {
						Log.e(TAG, "退出系统 result=" + object.toString());
						int successful = NumberUtil.toInt(object
								.tag("successful").text());
						if (successful != 1) {
						}
					}

				}

				@Override
				public void failure(int code, String message) {
					super.failure(code, message);
				}

			});

		}

		/**
		 * 清除登陆状态
		 */
		new Thread() {
			// Stores showUpdate as false under loginInfo, waits 500 ms, clears stored info, closes
			// HomeActivity, then opens WelcomeActivity with FLAG_ACTIVITY_CLEAR_TOP before
			// finishing this screen.
			public void run() {
				try {
					Map<String, Object> values = new HashMap<String, Object>();
					values.put("showUpdate", false);
					MobileUtil.writeToSharedPreferences(activity,
							"loginInfo", values);
					Thread.sleep(500);
					MobileUtil.clearInfo(UserCeneterActivity.this);
					HomeActivity.close();
					startActivity(new Intent(activity,WelcomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					System.gc();
					finish();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause so Umeng analytics can track the page
		// session.
		MobclickAgent.onResume(this);
		// init runs here as well as in onCreate, so on first launch it runs twice. Each return
		// from the binding or password screens reloads the stored beans, repaints the views and
		// starts another QueryUser refresh.
		init();

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
