/*
 * Login screen for account-number users: it checks that both fields are filled, authenticates
 * against the same customer-system authorize endpoint as phone login, and on success opens the
 * verification-code screen. The user bean is created empty, filled from the server reply, and
 * passed on only through the intent. Nothing is read from or saved to local storage here. Unlike
 * phone login, this screen stays on the back stack after navigating away.
 */
package com.meltara.bbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.meltara.bbus.R;
import com.meltara.bbus.base.BaseActivity;
import com.meltara.bbus.base.BaseApp;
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
import com.tank.loadingview.LoadingView;
import com.tank.net.NetManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

@ContentById(R.layout.activity_olduser_login)
public class OldUserLoginActivity extends BaseActivity {
	private static final String TAG = "Tank_" + OldUserLoginActivity.class.getSimpleName();

	@ViewById(R.id.account)
	EditText account;

	@ViewById(R.id.accountCode)
	EditText accountCode;

	@ViewById(R.id.accountView)
	View accountView;

	@ViewById(R.id.bg_view)
	View bg_view;

	@ViewById(R.id.showAccountCode)
	CheckBox showAccountCode;

	@ViewById(click = "onLoginClick", value = R.id.btn_register)
	Button btn_register;

	@ViewById(R.id.loadingView)
	LoadingView loadingView;

	AQueryHandler mQuery;

	/**
	 * Filled only by a successful auth reply and never persisted in this screen.
	 */
	private UserInfoBean userInfoBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		((BaseApp) getApplication()).put(this);
		mQuery = new AQueryHandler(this);
		userInfoBean = new UserInfoBean();
		umengPush();

		showAccountCode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				accountCode.setTransformationMethod(isChecked ? HideReturnsTransformationMethod
						.getInstance() : PasswordTransformationMethod.getInstance());
				// Changing the transformation method moves the cursor, so it is put back at the
				// end of the text.
				accountCode.setSelection(accountCode.getText().toString().length());
			}
		});
	}

	private void umengPush() {
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
	}

	public void onLoginClick(View v) {
		MobileUtil.setEnable(v);
		// Validation runs only when a network is available. The loading view is shown inside
		// authUser once the request is built.
		if (NetManager.isNetConnected(this)) {
			if (checkValidation()) {
				authUser();
			}
		} else {
			MobileUtil.showToast(this, getResources().getString(R.string.toast_net));
		}
	}

	private void authUser() {
		URLParam mParam = new URLParam(this, Config.getValue("unite.customersys.url"), Config.getValue("user.authorize"));
		// Same endpoint and extra parameters as phone login, but with authType CNCP and
		// credentials taken from the account fields.
		mParam.put("authType", "CNCP");
		mParam.put("name", account.getText().toString().trim());
		mParam.put("passwd", accountCode.getText().toString().trim());
		mParam.put("cid", MobileUtil.getClientId());
		mParam.put("vid", MobileUtil.getAppVersionCode(this));
		mParam.put("chnlid", MobileUtil.getMetaDataId(this, "UMENG_CHANNEL"));
		loadingView.setVisible(true, bg_view);
		mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				LogManager.log(LogType.D, TAG, "authUser-->URL:" + url);
				// The loader is hidden on any reply, before the result is checked.
				loadingView.setVisible(false, bg_view);
				if (object == null) {
					LogManager.log(LogType.E, TAG, "authUser-->object == null");
					MobileUtil.showToast(OldUserLoginActivity.this, getResources().getString(R.string.toast_server));
				} else {
					// Any successful value other than 1 is a rejection, shown through the
					// ErrorMsg.Author mapping of the server errorMsg code.
					if (NumberUtil.toInt(object.tag("successful").text()) != 1) {
						LogManager.log(LogType.E, TAG, "authUser-->" + object.tag("errorMsg").text());
						MobileUtil.showToast(OldUserLoginActivity.this, AnnotationFactory.getErrorMsg(
								object.tag("errorMsg").text(), ErrorMsg.Author.class));
					} else {
						// Unlike phone login, every field is trimmed, including districtCode and
						// respURL.
						userInfoBean.setUid(object.tag("uid").text().trim());
						userInfoBean.setUsername(object.tag("username").text().trim());
						userInfoBean.setVipFlag(object.tag("vipFlag").text().trim());
						userInfoBean.setLanId(object.tag("lanId").text().trim());
						userInfoBean.setMobile(object.tag("mobile").text().trim());
						userInfoBean.setPassword(accountCode.getText().toString().trim());
						userInfoBean.setMobileValidated(object.tag("mobileValidated").text().trim());
						userInfoBean.setDistrictCode(object.tag("districtCode").text().trim());
						userInfoBean.setRespURL(object.tag("respURL").text().trim());
						// The filled bean is handed to the verification screen only after a
						// successful reply.
						goVeryfyCode();
					}
				}
			};

			@Override
			public void failure(int code, String message) {
				// On transport failure no navigation happens, and the entered values stay in the
				// fields.
				super.failure(code, message);
				loadingView.setVisible(false, bg_view);
				MobileUtil.showToast(OldUserLoginActivity.this, getResources().getString(R.string.toast_net_timeout));
			}
		});
	}

	private void goVeryfyCode() {
		Intent intent;
		intent = new Intent(this, VeryfyCodeActivity.class);
		intent.putExtra("userInfoBean", userInfoBean);
		// The activity is not finished, so Back from the verification screen returns here with the
		// fields still filled.
		startActivity(intent);
	}

	/**
	 * Only emptiness is checked; unlike the phone screen, there is no format rule for the account.
	 */
	private boolean checkValidation() {
		boolean valid = false;
		if (TextUtils.isEmpty(account.getText().toString())) {
			MobileUtil.showToast(OldUserLoginActivity.this, getResources().getString(R.string.toast_olduser_account_lenght));
		} else {
			String accountCodeString = accountCode.getText().toString();
			if (TextUtils.isEmpty(accountCodeString)) {
				MobileUtil.showToast(OldUserLoginActivity.this, getResources().getString(R.string.toast_olduser_password_lenght));
			} else {
				valid = true;
			}
		}
		return valid;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
