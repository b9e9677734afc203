/*
 * Phone-and-password login screen that restores saved credentials, authenticates against the
 * customer system, and then decides whether module configuration must be downloaded before the
 * home screen opens. A successful login goes from authUser either straight to getModuleInfo, or to
 * serverUpdated, which then calls getModuleInfo or enterHomeActivity. The dataCleared flag carries
 * that choice between the steps. userInfoBean and moduleInfoBean are read from local storage at
 * start and written back as the flow proceeds, so the next launch can prefill the form. A separate
 * list of up to five remembered phone/password pairs feeds the drop-down field and is reordered on
 * each successful login.
 */
package com.meltara.bbus.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.meltara.bbus.R;
import com.meltara.bbus.base.BaseActivity;
import com.meltara.bbus.base.BaseApp;
import com.meltara.bbus.bean.LoginedUser;
import com.meltara.bbus.bean.ModuleInfoBean;
import com.meltara.bbus.bean.UserInfoBean;
import com.meltara.bbus.core.annotation.AnnotationFactory;
import com.meltara.bbus.core.annotation.ContentById;
import com.meltara.bbus.core.annotation.ViewById;
import com.meltara.bbus.core.config.Config;
import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.core.util.NumberUtil;
import com.meltara.bbus.core.util.XStreamUtils;
import com.meltara.bbus.net.AQueryHandler;
import com.meltara.bbus.net.ErrorMsg;
import com.meltara.bbus.net.URLParam;
import com.meltara.bbus.view.DropDownEdit;
import com.tank.loadingview.LoadingView;
import com.tank.net.NetManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@ContentById(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
	private static final String TAG = "Tank_" + LoginActivity.class.getSimpleName();

	@ViewById(value = R.id.phoneNumber)
	EditText phoneNumber;
	@ViewById(value = R.id.password)
	EditText password;
	@ViewById(click = "onLoginClick", value = R.id.btn_login)
	Button btn_login;
	@ViewById(click = "onForgetPasswordClick", value = R.id.forgetPassword)
	TextView forgetPassword;
	@ViewById(R.id.loadingView)
	LoadingView loadingView;
	@ViewById(R.id.dropdown_editview)
	DropDownEdit dropDownEdit;

	@ViewById(R.id.showPassword)
	CheckBox showPassword;
	@ViewById(R.id.bg_view)
	View bg_view;

	AQueryHandler mQuery;

	ProgressDialog mProgressDialog;
	Dialog mLoadingDialog;

	/**
	 * In-memory copy of the remembered logins given to the drop-down in init; writeLoginedUser and
	 * setPassByPhone clear and refill this same list rather than replacing it.
	 */
	ArrayList<LoginedUser> listUsers;

	/**
	 * Self reference set in onCreate and passed to the drop-down together with the list.
	 */
	private LoginActivity loginActivity;

	private UserInfoBean userInfoBean;

	private ModuleInfoBean moduleInfoBean;

	/**
	 * When true, module info is fetched again directly instead of first asking the server whether
	 * its version changed. It is set in init when either cached object is missing, and in the auth
	 * callback when the district code differs.
	 */
	private boolean dataCleared = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginActivity = this;
		init();
	}

	private void init() {
		((BaseApp) getApplication()).put(this);
		mQuery = new AQueryHandler(this);
		// Either read may return null on first run or after storage is cleared; the branch below
		// handles each case.
		userInfoBean = (UserInfoBean) MobileUtil.readObject(this, "user_file", "user_key");
		moduleInfoBean = (ModuleInfoBean) MobileUtil.readObject(this, "moduleinfo_file", "moduleinfo_key");
		umengPush();
		// If only module info is missing, the form is still prefilled from the cached user. If
		// user info is missing, the fields stay empty and a blank bean is created so the auth
		// callback always has one to fill.
		if ((userInfoBean == null) || (moduleInfoBean == null)) {
			dataCleared = true;
			if (userInfoBean == null) {
				userInfoBean = new UserInfoBean();
			} else {
				phoneNumber.setText(userInfoBean.getMobile());
				password.setText(userInfoBean.getPassword());
			}
		} else {
			phoneNumber.setText(userInfoBean.getMobile());
			password.setText(userInfoBean.getPassword());
		}

		showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				password.setTransformationMethod(isChecked ? HideReturnsTransformationMethod
						.getInstance() : PasswordTransformationMethod.getInstance());
				// Changing the transformation method moves the cursor, so it is put back at the
				// end of the text.
				password.setSelection(password.getText().toString().length());
			}
		});
		listUsers = new ArrayList<LoginedUser>();
		listUsers.clear();
		// Restores the list that writeLoginedUser saves under the loginedList key.
		listUsers.addAll(MobileUtil.readListLoginedUser(this, "loginedList"));
		dropDownEdit.initView();
		dropDownEdit.setItemsData(listUsers, loginActivity);
	}

	private void umengPush() {
		// enable umeng push
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	public void onForgetPasswordClick(View v) {
		MobileUtil.setEnable(v);
		startActivity(new Intent(this, PasswordRetrievalActivity.class));
	}

	public void onLoginClick(View v) {
		MobileUtil.setEnable(v);
		// Validation runs only when a network is available. The loading view is shown only when
		// both checks pass.
		if (NetManager.isNetConnected(this)) {
			if (checkValidation()) {
				loadingView.setVisible(true, bg_view);
				authUser();
			}
		} else {
			MobileUtil.showToast(this, getResources().getString(R.string.toast_net));
		}
	}

	private void authUser() {
		URLParam mParam = new URLParam(this, Config.getValue("unite.customersys.url"), Config.getValue("user.authorize"));
		mParam.put("authType", "CPCP");
		mParam.put("name", phoneNumber.getText().toString().trim());
		mParam.put("passwd", password.getText().toString().trim());
		mParam.put("cid", MobileUtil.getClientId());
		mParam.put("vid", MobileUtil.getAppVersionCode(this));
		mParam.put("chnlid", MobileUtil.getMetaDataId(this, "UMENG_CHANNEL"));
		// The request above sends trimmed values, but these untrimmed copies are what goes into
		// the remembered-login list.
		final String phone = phoneNumber.getText().toString();
		final String pwd = password.getText().toString();
		mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				LogManager.log(LogType.D, TAG, "authUser-->URL:" + url);
				// The loader is hidden as soon as any reply arrives, before the result is
				// inspected.
				loadingView.setVisible(false, bg_view);
				if (object == null) {
					LogManager.log(LogType.E, TAG, "authUser-->object == null");
					MobileUtil.showToast(LoginActivity.this, getResources().getString(R.string.toast_server));
					loadingView.setVisible(false, bg_view);
				} else {
					// Any successful value other than 1 counts as a rejected login. The server
					// errorMsg code is turned into a display message through ErrorMsg.Author.
					if (NumberUtil.toInt(object.tag("successful").text()) != 1) {
						LogManager.log(LogType.E, TAG, "authUser-->" + object.tag("errorMsg").text());
						MobileUtil.showToast(LoginActivity.this, AnnotationFactory.getErrorMsg(object.tag("errorMsg").text(), ErrorMsg.Author.class));
						loadingView.setVisible(false, bg_view);
					} else {
						HashMap<String, Object> values = new HashMap<String, Object>();
						values.put("isFirsLogin", false);
						// Remembered logins and the loginInfo flag are written only after the
						// server accepts the credentials.
						MobileUtil.writeToSharedPreferences(LoginActivity.this, "loginInfo", values);
						writeLoginedUser(phone, pwd);
						// A changed district, or a district arriving where none was cached, forces
						// a module refetch. For example, cached "A" with returned "B" sets
						// dataCleared; cached "A" with returned "A" leaves it unchanged.
						if (userInfoBean != null) {
							if (userInfoBean.getDistrictCode() != null) {
								if (!userInfoBean.getDistrictCode().equals(object.tag("districtCode").text())) {
									dataCleared = true;
								}
							} else {
								if (!TextUtils.isEmpty(object.tag("districtCode").text())) {
									dataCleared = true;
								}
							}
						}
						// Overwrites the cached profile with the server's fields. The password
						// comes from the input field, not from the reply.
						userInfoBean.setUid(object.tag("uid").text().trim());
						userInfoBean.setUsername(object.tag("username").text().trim());
						userInfoBean.setVipFlag(object.tag("vipFlag").text());
						userInfoBean.setLanId(object.tag("lanId").text());
						userInfoBean.setMobile(object.tag("mobile").text().trim());
						userInfoBean.setPassword(password.getText().toString().trim());
						userInfoBean.setMobileValidated(object.tag("mobileValidated").text().trim());
						userInfoBean.setDistrictCode(object.tag("districtCode").text());
						userInfoBean.setRespURL(object.tag("respURL").text());
						// Saved before the next request, so the district used by serverUpdated and
						// getModuleInfo is already persisted.
						saveUserInfo();
						// If dataCleared is set, the version check is skipped and the full module
						// list is fetched.
						if (dataCleared) {
							getModuleInfo();
						} else {
							serverUpdated();
						}
					}
				}
			};

			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				loadingView.setVisible(false, bg_view);
				MobileUtil.showToast(LoginActivity.this, getResources().getString(R.string.toast_net_timeout));
			}
		});
	}

	/**
	 * Asks the manager system whether this district's configuration changed since the stored
	 * server version. When nothing has been saved yet, the default version string is sent.
	 */
	private void serverUpdated() {
		URLParam mParam = new URLParam(this, Config.getValue("unite.managersys.url"), Config.getValue("server.update.method"));
		mParam.put("serverVersion", MobileUtil.getShareValue(this, "server_version_file", "server_version", "20141231001"));
		if (userInfoBean == null) {
			mParam.put("distCode", "DEF");
		} else {
			// Both a missing and a blank district map to DEF.
			mParam.put("distCode", TextUtils.isEmpty(userInfoBean.getDistrictCode()) ? "DEF" : userInfoBean.getDistrictCode().trim());
		}
		loadingView.setVisible(true, bg_view);
		mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				LogManager.log(LogType.D, TAG, "isUpdated-->URL:" + url);
				loadingView.setVisible(false, bg_view);
				// A missing or unsuccessful reply falls through to getModuleInfo. A failed version
				// check therefore never blocks login, but it always costs a full module fetch.
				if (object == null) {
					LogManager.log(LogType.E, TAG, "isUpdated-->RESULT:object == null");
					getModuleInfo();
				} else {
					LogManager.log(LogType.D, TAG, "isUpdated-->RESULT:" + object);
					if (NumberUtil.toInt(object.tag("successful").text()) != 1) {
						LogManager.log(LogType.E, TAG, "isUpdated-->RESULT: not successful");
						getModuleInfo();
					} else {
						Map<String, Object> value = new HashMap<String, Object>();
						// Stores the version from this reply, so the next check sends it as
						// serverVersion.
						value.put("server_version", object.tag("version").text().trim());
						MobileUtil.writeToSharedPreferences(LoginActivity.this, "server_version_file", value);
						// update equal to 1 means the cached module info is stale. Any other value
						// passes the moduleInfoBean read in init to the home screen unchanged.
						if ("1".equals(object.tag("update").text().trim())) {
							getModuleInfo();
						} else {
							enterHomeActivity();
						}
					}
				}
			};

			@Override
			public void failure(int code, String message) {
				// Unlike a bad reply, a transport failure ends the flow here, and the user stays
				// on the login screen.
				super.failure(code, message);
				loadingView.setVisible(false, bg_view);
				MobileUtil.showToast(LoginActivity.this, getResources().getString(R.string.toast_net_timeout));
			}
		});
	}

	private void getModuleInfo() {
		URLParam mParam = new URLParam(this, Config.getValue("unite.managersys.url"), Config.getValue("module.method"));
		if (userInfoBean == null) {
			mParam.put("distCode", "DEF");
		} else {
			mParam.put("distCode", TextUtils.isEmpty(userInfoBean.getDistrictCode()) ? "DEF" : userInfoBean.getDistrictCode().trim());
		}
		mParam.put("os", "android");
		// forTest follows LogManager.DEBUG_FLAG, sending 1 in debug builds and 0 otherwise.
		mParam.put("forTest", LogManager.DEBUG_FLAG ? 1 : 0);

		loadingView.setVisible(true, bg_view);

		mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				LogManager.log(LogType.D, TAG, "getModuleInfo-->URL:" + url);
				loadingView.setVisible(false, bg_view);
				if (object == null) {
					MobileUtil.showToast(LoginActivity.this, getResources().getString(R.string.toast_server));
				} else {
					LogManager.log(LogType.D, TAG, "getModuleInfo-->RESULT:" + object);
					if (NumberUtil.toInt(object.tag("successful").text()) != 1) {
						LogManager.log(LogType.E, TAG, "getModuleInfo-->get moduleInfo error");
						MobileUtil.showToast(LoginActivity.this, getResources().getString(R.string.toast_server));
					} else {
						// Tells the parser which bean class each XML element becomes (the
						// returnMsg root, module and char) before the whole reply is converted.
						Map<String, Class<?>> aliMap = new HashMap<String, Class<?>>();
						aliMap.put("returnMsg", ModuleInfoBean.class);
						aliMap.put("module", ModuleInfoBean.Module.class);
						aliMap.put("char", ModuleInfoBean.Module.Char.class);
						moduleInfoBean = (ModuleInfoBean) XStreamUtils.getInstance().xml2Obj(object.toString(), aliMap, "char",
								ModuleInfoBean.Module.class, "charInfo");
						// The parsed result replaces the cache, so later logins that skip this
						// request reuse it.
						MobileUtil.saveObject(LoginActivity.this, moduleInfoBean, "moduleinfo_file", "moduleinfo_key");
						enterHomeActivity();
					}

				}
			};

			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				loadingView.setVisible(false, bg_view);
				MobileUtil.showToast(LoginActivity.this, getResources().getString(R.string.toast_net_timeout));
			}
		});
	}

	private void enterHomeActivity() {
		Intent intent = new Intent(this, HomeActivity.class);
		intent.putExtra("moduleInfoBean", moduleInfoBean);
		// Finishing first removes the login screen from the back stack, so Back from the home
		// screen does not return here.
		finish();
		startActivity(intent);
	}

	private void saveUserInfo() {
		MobileUtil.saveObject(this, userInfoBean, "user_file", "user_key");
	}

	/**
	 * Updates the cached phone and password and saves them at once. userInfoBean is never null
	 * here because init always assigns one.
	 */
	public void updateUserInfo(String strPhone, String strPass) {
		userInfoBean.setMobile(strPhone);
		userInfoBean.setPassword(strPass);
		MobileUtil.saveObject(this, userInfoBean, "user_file", "user_key");
	}

	/**
	 * An empty phone and a malformed phone show the same toast. The phone is trimmed only for the
	 * format check, and the password only has to be non-empty.
	 */
	private boolean checkValidation() {
		boolean valid = false;
		String phoneString = phoneNumber.getText().toString();
		if (TextUtils.isEmpty(phoneString)) {
			MobileUtil.showToast(LoginActivity.this, getResources().getString(R.string.toast_phone));
		} else if (!NumberUtil.isMobileNO(phoneString.trim())) {
			MobileUtil.showToast(LoginActivity.this, getResources().getString(R.string.toast_phone));
		} else {
			String mPassword = password.getText().toString();
			if (TextUtils.isEmpty(mPassword)) {
				MobileUtil.showToast(LoginActivity.this, getResources().getString(R.string.toast_password_length));
			} else {
				valid = true;
			}
		}
		return valid;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Puts the given phone at the front of the remembered list, which holds at most five entries.
	 * Example: stored [A,B,C,D,E] with new phone F gives [F,A,B,C,D]; stored [A,B,C] with phone B
	 * gives [B,A,C].
	 */
	void writeLoginedUser(String phone, String pass) {

		boolean found = false;
		ArrayList<LoginedUser> storedUsers = new ArrayList<LoginedUser>();
		storedUsers.addAll(MobileUtil.readListLoginedUser(this, "loginedList"));
		for (int i = 0; i < storedUsers.size(); ++i) {
			if (phone.equals(storedUsers.get(i).getPhone())) {

				found = true;
				// Stepping i back after a removal keeps the loop from skipping the element that
				// moved into this slot. Every duplicate of the phone is removed, not just the
				// first.
				storedUsers.remove(i--);
			}
		}

		// 以下特殊处理代码。仅存储五个用户，如果之前没有该用户信息而数目已满，则移除最后那个，然后添加进来

		if ((storedUsers.size() == 5) && (found == false)) {
			storedUsers.remove(4);
		}
		// Rebuilt in place so the object handed to the drop-down in init is the one that changes.
		listUsers.clear();

		LoginedUser user = new LoginedUser();
		user.setPhone(phone);
		user.setPwd(pass);

		listUsers.add(user);
		listUsers.addAll(storedUsers);
		MobileUtil.saveListLoginedUser(this, listUsers, "loginedList");
	}

	/**
	 * Rereads the stored list, then fills in the password for the chosen phone. If several entries
	 * match, the last one wins; if none matches, the field is left as it was.
	 */
	public void setPassByPhone(String phone) {

		listUsers.clear();
		listUsers.addAll(MobileUtil.readListLoginedUser(this, "loginedList"));
		for (int i = 0; i < listUsers.size(); ++i) {
			if (phone.equals(listUsers.get(i).getPhone())) {
				password.setText(listUsers.get(i).getPwd());
			}
		}
	}
}
