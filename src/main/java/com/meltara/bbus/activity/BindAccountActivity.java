/*
 * Lets a signed-in user link a broadband account to their profile, or skip that step, before
 * entering the home screen. The user picks a district through SelectFieldActivity, and its result
 * sets the district code and the auth type that decides which input fields show. The account can
 * be typed or looked up from the server. Binding or skipping starts a chain of callbacks: bind,
 * then authorize, then a server-version check, then a module fetch, which saves the module info
 * and opens HomeActivity while the activity-config fetch and referral report run on. userInfoBean,
 * distCode and the skip flag are the state these steps share.
 */
package com.meltara.bbus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.meltara.bbus.R;
import com.meltara.bbus.base.BaseActivity;
import com.meltara.bbus.base.BaseApp;
import com.meltara.bbus.bean.AcConfigInfoBean;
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
import com.tank.loadingview.LoadingView;
import com.tank.net.NetManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@ContentById(R.layout.activity_bindaccount)
public class BindAccountActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "Tank_" + BindAccountActivity.class.getSimpleName();
	/**
	 * Request code for the district picker; onActivityResult acts only when a result carries this
	 * code together with RESULT_OK.
	 */
	private static final int REQUESTCODE = 101;
	private AcConfigInfoBean acConfigInfoBean;
	/**
	 * District code from the latest picker result. It stays null until a district is chosen, and
	 * serverUpdated and getModuleInfo then send "DEF" in its place.
	 */
	private String distCode = null;
	/**
	 * District code that the current form contents belong to, compared with each new pick to
	 * decide whether to clear the fields. It starts null because distCode is still null when
	 * fields are initialized.
	 */
	private String temp_distCode = distCode;
	@ViewById(R.id.accountCode)
	EditText accountCode;
	@ViewById(R.id.bg_view)
	View bg_view;
	@ViewById(R.id.accountCodeView)
	FrameLayout accountCodeView;
	@ViewById(R.id.showAccountCode)
	CheckBox showAccountCode;
	@ViewById(R.id.field)
	TextView field;
	@ViewById(R.id.account)
	EditText account;
	@ViewById(R.id.selectField)
	View selectField;
	@ViewById(click = "onSkipClick", value = R.id.btn_skip)
	TextView btn_skip;
	@ViewById(click = "onBindClick", value = R.id.btn_bind)
	Button btn_bind;
	@ViewById(R.id.loadingView)
	LoadingView loadingView;
	@ViewById(click = "onGetAccountClick", value = R.id.getAccount)
	TextView getAccount;
	@ViewById(click = "onClick", value = R.id.phoneNumber)
	TextView phoneNumber;
	@ViewById(click = "onClick", value = R.id.contactCustomer)
	TextView contactCustomer;
	private String introPhone = null;

	private UserInfoBean userInfoBean;
	private ModuleInfoBean moduleInfoBean;
	/**
	 * Set to true only by onSkipClick. It makes authUser's callback take respURL from the
	 * authorize response, and that callback resets it to false on every outcome.
	 */
	private boolean skip = false;

	AQueryHandler mQuery;
	private String hint1 = "请输入宽带账号";
	private String hint2 = "请输入宽带账号";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * Reads the user bean and referrer phone from the launching intent, creates the request
	 * handler and wires the district picker and the show-code toggle.
	 */
	private void init() {
		((BaseApp) getApplication()).put(this);
		umengPush();
		Intent intent = getIntent();
		if (null != intent) {
			// The bean passed in here is updated in place by onActivityResult,
			// bindBroadAccountInfo and authUser, then saved after a successful authorize.
			userInfoBean = (UserInfoBean) intent.getSerializableExtra("userInfoBean");
			introPhone = intent.getExtras().getString("introPhone");
			// Every request in this class goes through this handler, so it must exist before any
			// click handler fires.
			mQuery = new AQueryHandler(this);
			selectField.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The picker loads its list from the network, so it opens only while
					// connected; otherwise a toast is shown.
					if (NetManager.isNetConnected(BindAccountActivity.this)) {
						Intent intent = new Intent(BindAccountActivity.this, SelectFieldActivity.class);
						startActivityForResult(intent, REQUESTCODE);
					} else {
						MobileUtil.showToast(BindAccountActivity.this, getResources().getString(R.string.toast_net));
					}
				}
			});
			showAccountCode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Switches between plain and masked text as the box is ticked.
					accountCode.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
					// Changing the transformation method can move the cursor, so it is put back at
					// the end of the text.
					accountCode.setSelection(accountCode.getText().toString().length());
				}
			});
			setMarin();
		}
	}

	private void umengPush() {
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
	}

	private void setMarin() {
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// Only on SDK 19 and above is the skip button pushed down, by half the status bar height.
		if (currentapiVersion > 18) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) btn_skip.getLayoutParams();
			params.setMargins(0, MobileUtil.getStatusBarHeight(this) / 2, 0, 0);
			btn_skip.setLayoutParams(params);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((REQUESTCODE == requestCode) && (Activity.RESULT_OK == resultCode)) {
			field.setText(data.getExtras().getString("field"));
			distCode = data.getExtras().getString("fieldCode");
			// a different district invalidates the account already entered
			if (!TextUtils.isEmpty(temp_distCode)) {
				if (!temp_distCode.equals(distCode)) {
					account.setText("");
					accountCode.setText("");
					temp_distCode = distCode;
				}
			}
			else {
				// No district was tracked yet, so the first pick always clears the fields and
				// starts tracking.
				account.setText("");
				accountCode.setText("");
				temp_distCode = distCode;
			}
			// The auth type is stored on the bean because checkValidation and bindBroadAccountInfo
			// read it from there, not from the view.
			userInfoBean.setLanAuthType(data.getExtras().getString("lanAuthType"));
			if ("LALN".equals(data.getExtras().getString("lanAuthType"))) {
				// LALN: the code field shows as plain text and its show/hide toggle is hidden.
				account.setEnabled(true);
				account.setHint(hint1);
				accountCodeView.setVisibility(View.VISIBLE);
				accountCode.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				accountCode.setInputType(InputType.TYPE_CLASS_TEXT);
				showAccountCode.setVisibility(View.GONE);
			}
			else if ("LANP".equals(data.getExtras().getString("lanAuthType"))) {
				// LANP: no second field is needed, so its whole container is hidden.
				accountCodeView.setVisibility(View.GONE);
				account.setHint(hint2);
			}
			else {
				// Any other type: the code is a masked password field, and the toggle's current
				// state decides whether it is shown.
				account.setEnabled(true);
				account.setHint(hint1);
				accountCodeView.setVisibility(View.VISIBLE);
				accountCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				accountCode.setTransformationMethod(showAccountCode.isChecked() ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
				showAccountCode.setVisibility(View.VISIBLE);
			}
			// The config hint depends on the auth type; a null hint hides the code field even if
			// the branch above made it visible.
			String hint = Config.getBindTypeHint(data.getExtras().getString("lanAuthType"));
			if (hint != null) {
				accountCode.setHint(hint);
			}
			else {
				accountCodeView.setVisibility(View.GONE);
			}
		}

	}

	private void getAccount() {
		// Asks the customer system for the broadband account of the selected district and fills
		// the account field with it.
		URLParam mParam = new URLParam(this, Config.getValue("unite.customersys.url"), Config.getValue("getaccount.byip"));
		mParam.put("from", "client");
		mParam.put("ip", "0");
		mParam.put("port", "0");
		mParam.put("distCode", distCode);
		// The loading view is hidden again in both the callback and failure paths.
		loadingView.setVisible(true, bg_view);
		mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				LogManager.log(LogType.D, TAG, "getAccount-->URL:" + url);
				loadingView.setVisible(false, bg_view);
				if (object == null) {
					MobileUtil.showToast(BindAccountActivity.this, getResources().getString(R.string.getAccount_error));
				}
				else {
					LogManager.log(LogType.D, TAG, "getAccount-->RESULT:" + object);
					int successful = NumberUtil.toInt(object.tag("successful").text());
					// Only a successful value of 1 fills the field; any other value, or a null
					// response, shows the same error toast.
					if (successful == 1) {
						account.setText("" + object.tag("broadbandAccount").text());
					}
					else {
						LogManager.log(LogType.E, TAG, "getAccount-->ip反查获取宽带账号失败 " + object);
						MobileUtil.showToast(BindAccountActivity.this, getResources().getString(R.string.getAccount_error));
					}
				}
			}

			@Override
			public void failure(int code, String message) {
				loadingView.setVisible(false, bg_view);
				MobileUtil.showToast(BindAccountActivity.this, getResources().getString(R.string.getAccount_error));
			}
		});
	}

	/**
	 * The lookup is keyed by district, so a district must be chosen first.
	 */
	public void onGetAccountClick(View view) {
		MobileUtil.setEnable(view);
		if (TextUtils.isEmpty(field.getText().toString())) {
			MobileUtil.showToast(this, getResources().getString(R.string.toast_field));
			return;
		}
		if (NetManager.isNetConnected(this)) {
			getAccount();
		}
		else {
			MobileUtil.showToast(this, getResources().getString(R.string.toast_net));
		}
	}

	public void onBindClick(View view) {
		// Validation runs before the network check, so an offline user still sees field errors
		// first.
		MobileUtil.setEnable(view);
		if (!checkValidation()) {
			return;
		}
		if (NetManager.isNetConnected(this)) {

			bindBroadAccountInfo(Config.getValue("unite.customersys.url"), userInfoBean.getUid());
		}
		else {
			MobileUtil.showToast(this, getResources().getString(R.string.toast_net));
		}
	}

	/**
	 * Sends district, uid, account and code to bind them. On success the form values are copied
	 * into userInfoBean and the authorize chain starts.
	 */
	private void bindBroadAccountInfo(String cus_url, String uid) {
		URLParam mParam = new URLParam(this, cus_url, Config.getValue("bind.broadaccount.method"));
		mParam.put("distCode", distCode);
		mParam.put("uid", uid);
		mParam.put("lanId", account.getText().toString().trim());
		// LANP binding needs no password
		if ("LANP".equals(userInfoBean.getLanAuthType())) {
			mParam.put("passwd", "0");
		}
		else {
			mParam.put("passwd", accountCode.getText().toString().trim());
		}
		// On success the loading view is left showing, because authUser shows it again and keeps
		// the chain going.
		loadingView.setVisible(true, bg_view);

		mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				LogManager.log(LogType.D, TAG, "bindBroadAccountInfo-->URL:" + url);
				if (null != object) {
					LogManager.log(LogType.D, TAG, "bindBroadAccountInfo-->RESULT:" + object);
					int successful = NumberUtil.toInt(object.tag("successful").text());

					if (1 == successful) {
						// The bean takes the bound values only after the server accepts them, so a
						// failed bind leaves it unchanged.
						userInfoBean.setDistrict(field.getText().toString().trim());
						userInfoBean.setDistrictCode(distCode);
						userInfoBean.setLanId(account.getText().toString().trim());
						userInfoBean.setBroadbandAccountCode(accountCode.getText().toString().trim());
						userInfoBean.setRespURL(object.tag("respURL").text());
						authUser();
					}
					else {
						loadingView.setVisible(false, bg_view);
						LogManager.log(LogType.E, TAG, "bindFailured-->绑定失败 " + object);
						// The credential-mismatch code gets a type-specific toast only for LALN
						// and LALP; for other auth types no toast is shown.
						if (object.tag("errorMsg").text().equals("BORP_INCORRECT")) {
							if ("LALN".equals(userInfoBean.getLanAuthType())) {
								MobileUtil.showToast(BindAccountActivity.this, "宽带帐号或开户名错误，请重新输入");
							}
							else if ("LALP".equals(userInfoBean.getLanAuthType())) {
								MobileUtil.showToast(BindAccountActivity.this, "宽带帐号或密码错误，请重新输入");
							}
						}
						else {
							// Any other error code is turned into display text through the
							// ErrorMsg.BindVip mapping.
							MobileUtil.showToast(BindAccountActivity.this, AnnotationFactory.getErrorMsg(object.tag("errorMsg").text(), ErrorMsg.BindVip.class));
						}
					}
				}
				else {
					// A null response gets the generic server-error toast.
					bindFailured("");
					loadingView.setVisible(false, bg_view);
				}
			}

			@Override
			public void failure(int code, String message) {
				loadingView.setVisible(false, bg_view);
				MobileUtil.showToast(BindAccountActivity.this, getResources().getString(R.string.toast_net_timeout));
			}
		});
	}

	/**
	 * Reports the referrer phone with the user's mobile and a yyyyMMddHHmmss registration time. It
	 * does nothing without a referrer, and the reply is only logged.
	 */
	private void introduce() {
		if (!TextUtils.isEmpty(introPhone)) {
			// acConfigInfoBean must already be set, which is why this runs from
			// getActivityConfigInfo's success path.
			URLParam urlParam = new URLParam(this, Config.getConfigUrl(acConfigInfoBean, "RegisterRecommend"), null);
			urlParam.put("mobile", userInfoBean.getMobile());
			urlParam.put("inviteTel", introPhone);
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
			urlParam.put("regTime", df.format(new Date()));
			mQuery.ajax(urlParam, new AjaxCallback<XmlDom>() {
				@Override
				public void callback(String url, XmlDom object, AjaxStatus status) {
					super.callback(url, object, status);
					LogManager.log(LogType.D, TAG, "introduce-->URL:" + url);
					if (object != null) {
						LogManager.log(LogType.D, TAG, "introduce-->RESULT:" + object);
						int successful = NumberUtil.toInt(object.tag("successful").text());
						if (1 != successful) {
							LogManager.log(LogType.E, TAG, "introduce-->注册推荐人送时间失败 " + object);
						}
					}
				}

				@Override
				public void failure(int code, String message) {

				}
			});
		}
	}

	/**
	 * Shows the generic server-error toast and hides the loading view; errorMsg only goes to the
	 * log.
	 */
	private void bindFailured(String errorMsg) {
		MobileUtil.showToast(this, getResources().getString(R.string.toast_server));
		loadingView.setVisible(false, bg_view);
		LogManager.log(LogType.D, TAG, "bindFailured-->绑定失败 " + errorMsg);
	}

	/**
	 * Skipping still authorizes the user, with skip marking that respURL comes from the authorize
	 * response instead of a bind.
	 */
	public void onSkipClick(View view) {
		if (NetManager.isNetConnected(this)) {
			skip = true;
			authUser();
		}
		else {
			MobileUtil.showToast(this, getResources().getString(R.string.toast_net));
		}
	}

	/**
	 * Logs in with the stored mobile and password plus client, version and channel ids. On success
	 * it refreshes the bean from the response, saves it and continues to serverUpdated.
	 */
	private void authUser() {
		URLParam mParam = new URLParam(this, Config.getValue("unite.customersys.url"), Config.getValue("user.authorize"));
		mParam.put("authType", "CPCP");
		mParam.put("name", userInfoBean.getMobile().trim());
		mParam.put("passwd", userInfoBean.getPassword().trim());
		mParam.put("cid", MobileUtil.getClientId());
		mParam.put("vid", MobileUtil.getAppVersionCode(this));
		mParam.put("chnlid", MobileUtil.getMetaDataId(this, "UMENG_CHANNEL"));
		loadingView.setVisible(true, bg_view);
		mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				LogManager.log(LogType.D, TAG, "authUser-->URL:" + url);
				loadingView.setVisible(false, bg_view);
				if (object == null) {
					// Each failure path resets skip so a later bind attempt is not treated as a
					// skip.
					skip = false;
					LogManager.log(LogType.E, TAG, "authUser-->object == null");
					MobileUtil.showToast(BindAccountActivity.this, getResources().getString(R.string.toast_server));
					return;
				}
				int successful = NumberUtil.toInt(object.tag("successful").text());
				if (1 == successful) {
					HashMap<String, Object> values = new HashMap<String, Object>();
					// Records that the first login is done, so the flag is set only after a
					// successful authorize.
					values.put("isFirsLogin", false);
					MobileUtil.writeToSharedPreferences(BindAccountActivity.this, "loginInfo", values);
					userInfoBean.setUid(object.tag("uid").text().trim());
					userInfoBean.setUsername(object.tag("username").text().trim());
					userInfoBean.setVipFlag(object.tag("vipFlag").text().trim());
					userInfoBean.setLanId(object.tag("lanId").text().trim());
					userInfoBean.setMobile(object.tag("mobile").text().trim());
					userInfoBean.setMobileValidated(object.tag("mobileValidated").text().trim());
					userInfoBean.setDistrictCode(object.tag("districtCode").text().trim());
					// After a bind, respURL already came from the bind response, so only the skip
					// path overwrites it.
					if (skip) {
						userInfoBean.setRespURL(object.tag("respURL").text());
					}
					skip = false;
					// The updated bean is persisted before moving on, so the next screen can load
					// it from storage.
					MobileUtil.saveObject(BindAccountActivity.this, userInfoBean, "user_file", "user_key");
					serverUpdated();
				}
				else {
					skip = false;
					LogManager.log(LogType.E, TAG, "authUser-->" + object.tag("errorMsg").text());
					MobileUtil.showToast(BindAccountActivity.this, getResources().getString(R.string.toast_server));
				}
			}

			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				skip = false;
				loadingView.setVisible(false, bg_view);
				MobileUtil.showToast(BindAccountActivity.this, getResources().getString(R.string.toast_net_timeout));
			}
		});
	}

	/**
	 * Sends the stored server version, or a fixed default when none is stored, and saves the
	 * version the server returns.
	 */
	private void serverUpdated() {
		URLParam mParam = new URLParam(this, Config.getValue("unite.managersys.url"), Config.getValue("server.update.method"));
		mParam.put("serverVersion", MobileUtil.getShareValue(this, "server_version_file", "server_version", "20141231001"));
		mParam.put("distCode", distCode == null ? "DEF" : distCode);
		loadingView.setVisible(true, bg_view);
		mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				LogManager.log(LogType.D, TAG, "isUpdated-->URL:" + url);
				loadingView.setVisible(false, bg_view);
				// A null or unsuccessful reply still goes on to getModuleInfo; only a network
				// failure stops the chain here.
				if (null == object) {
					LogManager.log(LogType.E, TAG, "isUpdated-->RESULT:object == null");
					getModuleInfo();
				}
				else {
					LogManager.log(LogType.D, TAG, "isUpdated-->RESULT:" + object);
					int successful = NumberUtil.toInt(object.tag("successful").text());
					if (1 == successful) {
						Map<String, Object> value = new HashMap<String, Object>();
						value.put("server_version", object.tag("version").text().trim());
						MobileUtil.writeToSharedPreferences(BindAccountActivity.this, "server_version_file", value);
						getModuleInfo();
					}
					else {
						LogManager.log(LogType.E, TAG, "isUpdated-->RESULT: not successful");
						getModuleInfo();
					}
				}
			}

			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				loadingView.setVisible(false, bg_view);
				MobileUtil.showToast(BindAccountActivity.this, getResources().getString(R.string.toast_net_timeout));
			}
		});
	}

	/**
	 * finish is called before startActivity so this screen leaves the back stack; the module bean
	 * rides along in the intent.
	 */
	private void enterHomeActivity() {
		Intent intent = new Intent(BindAccountActivity.this, HomeActivity.class);
		intent.putExtra("moduleInfoBean", moduleInfoBean);
		finish();
		startActivity(intent);
	}

	/**
	 * Fetches the module list for the district, or for "DEF" when none was chosen; forTest is 1
	 * only when debug logging is on.
	 */
	private void getModuleInfo() {
		URLParam mParam = new URLParam(this, Config.getValue("unite.managersys.url"), Config.getValue("module.method"));
		mParam.put("distCode", distCode == null ? "DEF" : distCode);
		mParam.put("os", "android");
		mParam.put("forTest", LogManager.DEBUG_FLAG ? 1 : 0);
		loadingView.setVisible(true, bg_view);
		mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				LogManager.log(LogType.D, TAG, "getModuleInfo-->URL:" + url);
				loadingView.setVisible(false, bg_view);
				if (object == null) {
					MobileUtil.showToast(BindAccountActivity.this, getResources().getString(R.string.toast_server));
					return;
				}
				LogManager.log(LogType.D, TAG, "getModuleInfo-->RESULT:" + object);
				int successful = NumberUtil.toInt(object.tag("successful").text());
				if (1 == successful) {
					// Aliases map the XML element names to bean classes so the response parses
					// into a ModuleInfoBean tree.
					Map<String, Class<?>> aliMap = new HashMap<String, Class<?>>();
					aliMap.put("returnMsg", ModuleInfoBean.class);
					aliMap.put("module", ModuleInfoBean.Module.class);
					aliMap.put("char", ModuleInfoBean.Module.Char.class);
					moduleInfoBean = (ModuleInfoBean) XStreamUtils.getInstance().xml2Obj(object.toString(), aliMap, "char", ModuleInfoBean.Module.class, "charInfo");
					MobileUtil.saveObject(BindAccountActivity.this, moduleInfoBean, "moduleinfo_file", "moduleinfo_key");
					// getActivityConfigInfo only starts a request; enterHomeActivity does not wait
					// for it, so its callback and introduce run later.
					getActivityConfigInfo();
					enterHomeActivity();
				}
				else {
					LogManager.log(LogType.E, TAG, "getModuleInfo-->get moduleInfo error");
					MobileUtil.showToast(BindAccountActivity.this, getResources().getString(R.string.toast_server));
				}
			}

			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				loadingView.setVisible(false, bg_view);
				MobileUtil.showToast(BindAccountActivity.this, getResources().getString(R.string.toast_net_timeout));
			}
		});
	}

	/**
	 * Loads activity configuration from the ACTIVITY_SYS module URL and skips the call when the
	 * module list has no such entry.
	 */
	private void getActivityConfigInfo() {
		if (Config.getModuleURL(moduleInfoBean, "ACTIVITY_SYS") == null) {
			LogManager.log(LogType.E, TAG, "ACTIVITY_SYS模块信息为null");
			return;
		}
		URLParam mParam = new URLParam(this, Config.getModuleURL(moduleInfoBean, "ACTIVITY_SYS"), Config.getValue("activity.config.method"));
		mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				LogManager.log(LogType.D, TAG, "getActivityConfigInfo-->URL:" + url);
				if (object == null) {
					LogManager.log(LogType.D, TAG, "object == null   拉取活动配置信息失败");
					return;
				}
				LogManager.log(LogType.D, TAG, "getActivityConfigInfo-->object:" + object);
				int successful = NumberUtil.toInt(object.tag("successful").text());
				if (1 == successful) {
					Map<String, Class<?>> aliMap = new HashMap<String, Class<?>>();
					aliMap.put("returnMsg", AcConfigInfoBean.class);
					aliMap.put("conf", AcConfigInfoBean.Conf.class);
					// The bean is parsed and saved before introduce runs, because introduce reads
					// its URL from it.
					acConfigInfoBean = (AcConfigInfoBean) XStreamUtils.getInstance().xml2Obj(object.toString(), aliMap, "char", AcConfigInfoBean.Conf.class, "charFlag");
					MobileUtil.saveObject(BindAccountActivity.this, acConfigInfoBean, "acconfig_file", "acconfig_key");
					introduce();
				}
				else {
					LogManager.log(LogType.D, TAG, "successful =0  errorMsg=" + object.tag("errorMsg").text());
				}
			}

			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
			}
		});
	}

	/**
	 * Checks in order: district chosen, account entered, then the code unless the auth type is
	 * LANP. The first gap gets a toast and returns false.
	 */
	private boolean checkValidation() {
		if (TextUtils.isEmpty(field.getText().toString())) {
			MobileUtil.showToast(this, getResources().getString(R.string.toast_field));
			return false;
		}
		if (TextUtils.isEmpty(account.getText().toString())) {
			MobileUtil.showToast(this, getResources().getString(R.string.toast_broadband_account_length));
			return false;
		}
		if (!"LANP".equals(userInfoBean.getLanAuthType())) {
			String accountStr = accountCode.getText().toString();
			if (TextUtils.isEmpty(accountStr)) {
				// The toast text is the same config hint shown in the code field, so it may be
				// null for types without one.
				String hint = Config.getBindTypeHint(userInfoBean.getLanAuthType());
				MobileUtil.showToast(this, hint);
				return false;
			}
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPause to mark the screen's analytics session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Handles the phone and customer-contact views wired to this listener; other ids are ignored.
	 */
	@Override
	public void onClick(View v) {
		MobileUtil.setEnable(v);
		switch (v.getId()) {
		case R.id.phoneNumber:
			// Dials the number shown in the view, so changing the layout text changes the number
			// called.
			MobileUtil.callPhone(this, phoneNumber.getText().toString().trim());
			break;
		case R.id.contactCustomer:
			MobileUtil.chartQQ(this, "800000000");
			break;
		default:
			break;
		}
	}
}
