/*
 * Lets a signed-in user bind a broadband account to their profile. The user picks a district,
 * enters the account, and enters a second value: a password, the account-holder name, or nothing,
 * depending on the district's authentication type. On creation, a static cache that maps district
 * names to authentication types is filled once from the server. init then looks up the user's
 * district in that cache to decide what the second field asks for, and picking another district
 * through SelectFieldActivity reconfigures the same fields in onActivityResult. Submitting calls
 * BindLan, then refreshes module info, fetches activity configuration, saves the updated user bean
 * and finishes; an IP-based lookup can also prefill the account.
 */
package com.meltara.bbus.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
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
import com.meltara.bbus.activity.tab.Tab1Activity;
import com.meltara.bbus.base.BaseActivity;
import com.meltara.bbus.bean.AcConfigInfoBean;
import com.meltara.bbus.bean.ModuleInfoBean;
import com.meltara.bbus.bean.UserInfoBean;
import com.meltara.bbus.core.annotation.ContentById;
import com.meltara.bbus.core.annotation.ViewById;
import com.meltara.bbus.core.config.Config;
import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.core.util.NumberUtil;
import com.meltara.bbus.core.util.XStreamUtils;
import com.meltara.bbus.net.AQueryHandler;
import com.meltara.bbus.net.URLParam;
import com.meltara.bbus.other.Helper;
import com.meltara.bbus.ts.Fn;
import com.meltara.bbus.ts.PeiZhi;
import com.tank.loadingview.LoadingView;
import com.tank.net.NetManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 绑定宽带信息
 * 
 */
@ContentById(R.layout.activity_bindding_band_info)
public class BindingBandInfoActivity extends BaseActivity implements View.OnClickListener {

	@ViewById(R.id.main_view)
	View main_view;

	/**
	 * Passed with every loadingView.setVisible call in this class, alongside the loading view
	 * itself.
	 */
	@ViewById(R.id.bg_view)
	View bg_view;

	/**
	 * Shows the selected district name; its text is the key into areamap, and an empty text blocks
	 * both submitting and the account lookup.
	 */
	@ViewById(R.id.field)
	TextView field;

	@ViewById(R.id.selectField)
	View selectField;
	
	/**
	 * Tapping it dials the number shown in this view, through onClick.
	 */
	@ViewById(click = "onClick", value = R.id.phoneNumber)
	TextView phoneNumber;
	
	/**
	 * Tapping it opens a chat through onClick, but only when a specific messaging app package is
	 * installed.
	 */
	@ViewById(click = "onClick", value = R.id.contactCustomer)
	TextView contactCustomer;


	@ViewById(R.id.loadingView)
	LoadingView loadingView;

	
	/**
	 * When checked, the password field shows its text unmasked; it is hidden for the LALN and LANP
	 * types.
	 */
	@ViewById(R.id.showAccountCode)
	CheckBox showAccountCode;

	/**
	 * Starts the IP-based account lookup through onGetAccountClick.
	 */
	@ViewById(click = "onGetAccountClick", value = R.id.getAccount)
	TextView getAccount;

	@ViewById(click = "updateSubmit", value = R.id.update_userInfo_btn)
	Button update_userInfo_btn;

	@ViewById(R.id.text_broadband_account)
	EditText text_broadband_account;

	@ViewById(R.id.text_password)
	EditText text_password;

	
	

	
	// 是否是debug模式。

	boolean isDebug = false;

	final String tag = "xiaqy";

	/**
	 * Sends every request of this screen; it is created in onCreate before any request is made.
	 */
	AQueryHandler mQuery;

	/**
	 * Captured from the fields in updateSubmit and read again by the bind callback when the user
	 * bean is saved, so the saved values are the ones that were sent.
	 */
	String accountStr;
	String password;
	Activity activity;

	/**
	 * Loaded once in onCreate; init may set its authentication type, and a successful bind fills
	 * its broadband fields and persists it.
	 */
	UserInfoBean mUserInfoBean;

	ModuleInfoBean mModuleInfoBean;

	/**
	 * Authentication type that init uses to pick the field layout; each assignment in init
	 * overwrites the previous one, so the last one (cache entry for the district, else the user's
	 * stored type) wins.
	 */
	String bindType;
	
	/**
	 * Hint text; updateSubmit replaces it with the configured hint before showing it as the
	 * missing-value toast.
	 */
	String bindTypeStr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		mQuery = new AQueryHandler(this);
		mUserInfoBean = Helper.getUserInfoBean(activity);
		mModuleInfoBean = Helper.getModuleInfoBean(activity);

		// With a filled cache the type is resolved at once; otherwise the district map is loaded
		// first and init runs on both success and failure, so the screen is set up either way.
		if (areamap.size() > 0) {
			temp_lanAuthType = firstNonEmpty(areamap.get(mUserInfoBean.getDistrict()), "");
			bindType = temp_lanAuthType;
			init();
		} else {
			loadarea(new Callback() {

				@Override
				public void success() {
					init();
				}

				@Override
				public void fail() {
					init();
				}

			});
		}

	}
	
	// 返回第一个非空且不为 "null" 的字符串，否则返回空串
	private String firstNonEmpty(final String...strings){
		String str= "";
		for(int i =0;i<strings.length;i++){
			 str = strings[i];
			// Rejects null, empty and any casing of "null". For example, ("", "NULL", "LALP")
			// returns "LALP", while (null) or no arguments returns the empty string.
			if(str!=null&&!TextUtils.isEmpty(str)&&!str.toLowerCase().equals("null")){
				return str;
			}
		}
		return "";

	}

	String TAG ="xiaqy";
	/**
	 * Fills the district field from the user bean and configures the second input for the resolved
	 * authentication type; it relies on areamap having been loaded or found empty, since the type
	 * comes from it.
	 */
	public void init() {
		
		bindType = firstNonEmpty(Config.getModuleCharBindType(mModuleInfoBean, "MUSER"),"");

		// distCode starts as the user's stored district code and is what BindLan and the account
		// lookup send until another district is picked; temp_distCode keeps it to detect a change.
		distCode = firstNonEmpty( mUserInfoBean.getDistrictCode(),"");
		temp_distCode=distCode;

		field.setText(mUserInfoBean.getDistrict());

		//注册友盟推送

		umengPush();

		// The district picker needs the network; its result arrives in onActivityResult.
		selectField.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetManager.isNetConnected(activity)) {
					startActivityForResult(new Intent(activity, SelectFieldActivity.class), 0);
				} else {
					MobileUtil.showToast(activity, activity.getResources().getString(R.string.toast_net));
				}
			}
		});

		text_broadband_account.setEnabled(true);


		// Replaces the module-config type read above, so the user's stored type is the fallback
		// for the cache lookup below.
		bindType = firstNonEmpty(mUserInfoBean.getLanAuthType(),"");

		String fd = field.getText().toString();
		if(!TextUtils.isEmpty(fd)){
			// When the district name is not in the cache, the user's stored type is kept.
			temp_lanAuthType = firstNonEmpty(areamap.get(fd), bindType);
			bindType = temp_lanAuthType;
		}

		// Only the in-memory bean changes here; it is written to storage only after a successful
		// bind.
		if(bindType!=null&&!TextUtils.isEmpty(bindType)){
			mUserInfoBean.setLanAuthType(bindType);
		}

		text_broadband_account.setHint("请输入宽带账号");
		if (bindType !=null&&"LALP".equals(bindType)) {//LALP ： 输入LAN账号和LAN密码。
			text_password.setHint("请输入宽带密码");
			bindTypeStr = "请输入宽带密码";
			text_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			showAccountCode.setVisibility(View.VISIBLE);
		}  else if (bindType != null&&"LALN".equals(bindType)) {// LALN : 输入LAN账号和客户姓名
			text_password.setHint("请输入开户名");
			bindTypeStr = "请输入开户名";
			text_password.setInputType(InputType.TYPE_CLASS_TEXT);
			showAccountCode.setVisibility(View.GONE);

		} else if (bindType !=null&&"LANP".equals(bindType)) {// LANP : 输入LAN账号。
			// With LANP no second value is asked for, and updateSubmit then sends "0" as the
			// password.
			text_password.setVisibility(View.GONE);
			showAccountCode.setVisibility(View.GONE);
		} else {
			// Any other or empty type falls back to a masked password field that follows the
			// checkbox state.
			text_password.setVisibility(View.VISIBLE);

			text_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			text_password.setTransformationMethod(showAccountCode.isChecked()?HideReturnsTransformationMethod.getInstance():PasswordTransformationMethod.getInstance());
			showAccountCode.setVisibility(View.VISIBLE);
		}

		// A configured hint for the type overrides the fixed hints set above; when it is null the
		// fixed hint stays.
		String hint =  Config.getBindTypeHint(temp_lanAuthType);
		if(hint!=null){
			text_password.setHint(hint);
		}
		
		showAccountCode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				text_password.setTransformationMethod(isChecked?HideReturnsTransformationMethod.getInstance():PasswordTransformationMethod.getInstance());
				// Puts the caret after the last character once the transformation has changed.
				text_password.setSelection(text_password.getText().toString().length());
			}
		});
	}



	private void umengPush() {
		// Reports app start to the push SDK each time init sets up the screen.
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
	}



	/**
	 * Static, so it outlives instances of this screen: once filled, later onCreate calls skip the
	 * district request. A later district with the same name replaces the earlier entry.
	 */
	static HashMap<String, String> areamap = new HashMap<String, String>(); // 缓存数据


	/**
	 * Requests all supported districts, with test districts included only when the debug log flag
	 * is on, shows the loading view meanwhile and reports through callback.
	 */
	void loadarea(final Callback callback) {
		String urlString = Config.getValue("unite.customersys.url");
		String methodName = Config.getValue("get.supporteddistricts.method");
		URLParam mParam = new URLParam(this, urlString, methodName);

		mParam.put("searchType", "ALL");
		mParam.put("ip", 0);
		mParam.put("distCode", 0);
		mParam.put("includeTest", LogManager.DEBUG_FLAG == true ? 1 : 0);

		loadingView.setVisible(true, bg_view);

		mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {

			@Override
			public void callback(final String url, final XmlDom object, final AjaxStatus status) {
				super.callback(url, object, status);
				loadingView.setVisible(false, bg_view);

				// A null body counts as failure. A body without a districts element still reports
				// success and leaves the map empty, so the next onCreate requests the districts
				// again.
				if (object == null) {
					LogManager.log(LogType.E,TAG,"get.supporteddistricts.method"+" result="+object);
					callback.fail();
				} else {
					if(object.tag("districts")!=null){
						XmlDom n;
						List<XmlDom> list= object.tag("districts").tags("district");
						if(list!=null){
							for(Iterator<XmlDom> it= list.iterator();it.hasNext();){
								n = it.next();
								String name= n.tag("name").text();
								String type = n.tag("lanAuthType").text();
								areamap.put(name, type);
							}
						}

					}

					callback.success();
				}
			}

			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				loadingView.setVisible(false, bg_view);
				callback.fail();
			}

		});
	}

	/**
	 * Refreshes module info for the current distCode, so a district picked after opening the
	 * screen is the one used.
	 */
	void freshenModuleInfo(final Helper.Callback callback) {
		Helper.getModuleInfo(mQuery, activity, distCode, callback);
	}

	private String distCode = "";
	private String temp_distCode = distCode;
	/**
	 * Authentication type of the currently selected district; updateSubmit uses it to decide
	 * whether the second field is required and saves it into the user bean after binding.
	 */
	String temp_lanAuthType="";
	// 修改绑定宽带信息
	public void updateSubmit(View view) {
		MobileUtil.setEnable(view);
		accountStr = text_broadband_account.getEditableText().toString();
		password = text_password.getEditableText().toString();

		// Checks run in this order and the first failing one shows its toast: network, district,
		// account, then the second field unless the type is LANP.
		if (!NetManager.isNetConnected(this)) {
			MobileUtil.showToast(this, getResources().getString(R.string.pleass_use_net));

		} else if (TextUtils.isEmpty(field.getText().toString())) {
			MobileUtil.showToast(this, getResources().getString(R.string.toast_field));

		} else if (TextUtils.isEmpty(accountStr.trim())) {
			MobileUtil.showToast(this, "请输入宽带账号");

		} else if (!"LANP".equals(temp_lanAuthType) && TextUtils.isEmpty(password.trim())) {
			
			// The toast text is the configured hint for the type.
			bindTypeStr= Config.getBindTypeHint(temp_lanAuthType);
			MobileUtil.showToast(this, bindTypeStr);
		} else {

			// An empty second field can only reach this point for LANP, so LANP always sends "0",
			// while other types send the entry as typed.
			if(TextUtils.isEmpty(password.trim())||"LANP".equals(temp_lanAuthType)){
				password = "0";
			}

			loadingView.setVisible(true, bg_view);

			String apiUrl = Config.getValue("unite.customersys.url");
			String apiName =  "BindLan";
			URLParam mParam = new URLParam(this, apiUrl, apiName);

			mParam.put("distCode", distCode);
			mParam.put("uid", mUserInfoBean.getUid());

			mParam.put("lanId", accountStr);
			mParam.put("passwd", password);
			Log.e("xiaqy", "绑定宽带:distCode=" + distCode);
			mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {

				@Override
				public void callback(final String url, final XmlDom object, final AjaxStatus status) {
					super.callback(url, object, status);
					loadingView.setVisible(false, bg_view);

					Log.e("URL:", apiName);
					if (object == null) {
						MobileUtil.showToast(activity, "绑定宽带失败，请稍后再试");
						LogManager.log(LogType.E,TAG,"网络服务异常=="+"result"+object);
					} else {
						LogManager.log(LogType.E,TAG,"result="+object.toString());
						// Any value other than 1 in successful counts as a rejection.
						int isSuccess = NumberUtil.toInt(object.tag("successful").text());
						if (isSuccess != 1) {
							String msgString="宽带帐号或密码错误，请重新输入";
							String fd = field.getText().toString();

							// For one fixed district name, the message mentions the account-holder
							// name instead of the password.
							if(fd.trim().equals("重庆联通")){
								msgString = "宽带帐号或开户名错误，请重新输入";
							}
							MobileUtil.showToast(activity, msgString);
							LogManager.log(LogType.E,TAG,""+msgString);
						} else {
							final String respURL =object.tag("respURL").text();
							LogManager.log(LogType.E,TAG,"绑定后 respURL="+respURL);
							LogManager.log(LogType.E,TAG,"刷新模块信息 ");
							// User data is saved only after module info for the district is
							// refreshed; if that refresh fails, nothing is stored locally and the
							// screen stays open.
							freshenModuleInfo(new Helper.Callback() {

								@Override
								public void success() {
									getActivityConfigInfo();
									PeiZhi.getPeizhiUrl(activity, Helper.getModuleInfoBean(activity));
									mUserInfoBean.setVipFlag("1");
									mUserInfoBean.setLanId(accountStr);
									mUserInfoBean.setBroadbandAccount(accountStr);
									// For LANP this stores "0".
									mUserInfoBean.setBroadbandAccountCode(password);
									mUserInfoBean.setDistrictCode(distCode);
									mUserInfoBean.setDistrict(field.getText().toString());
									mUserInfoBean.setLanAuthType(temp_lanAuthType);
									mUserInfoBean.setRespURL(respURL);
									MobileUtil.saveObject(activity, mUserInfoBean, "user_file", "user_key");
									LogManager.log(LogType.E,TAG,"绑定成功刷新宽带信息");
									// Raises a static flag on Tab1Activity before this screen
									// finishes.
									Tab1Activity.isBangDingKuanDaiInfoAfter=true;
									activity.finish();
								}

								@Override
								public void failure() {
									loadingView.setVisible(false, bg_view);
									MobileUtil.showToast(activity, activity
											.getResources().getString(R.string.toast_net_timeout));
									LogManager.log(LogType.E,TAG,"网络连接超时"	);
								}
							});

						}
					}

				}

				@Override
				public void failure(int code, String message) {
					super.failure(code, message);
					loadingView.setVisible(false, bg_view);
					Log.e("xiaqy", "绑定宽带: request failure");
					MobileUtil.showToast(activity,  activity
							.getResources().getString(R.string.toast_net_timeout));
				}

			});

		}

	}

	/**
	 * Needs a selected district. The lookup fills the account field itself, and both callback
	 * branches only hide the loading view.
	 */
	public void onGetAccountClick(View view) {
		MobileUtil.setEnable(view);
		
		if (TextUtils.isEmpty(field.getText().toString())) {
			MobileUtil.showToast(this, getResources().getString(R.string.toast_field));
		} else if (NetManager.isNetConnected(this)) {
			loadingView.setVisible(true, bg_view);
			ipBackFind(distCode,new IpBackFindCallBack() {
				
				@Override
				public void success() {
					loadingView.setVisible(false, bg_view);			
				}
				
				@Override
				public void fail() {
					loadingView.setVisible(false, bg_view);
				}
			});
		} else {
			MobileUtil.showToast(this, getResources().getString(R.string.toast_net));
		}
	}


	/**
	 * Fetches activity configuration from the ACTIVITY_SYS URL of the stored module info, so it is
	 * called after the module refresh succeeds. The result is saved under
	 * acconfig_file/acconfig_key; a non-success reply is only logged and a transport failure is
	 * ignored.
	 */
	private void  getActivityConfigInfo(){

		ModuleInfoBean moduleInfoBean  = Helper.getModuleInfoBean(this);
		String url= Config.getModuleURL(moduleInfoBean,"ACTIVITY_SYS");
		if(url==null){
			LogManager.log(LogType.E,TAG,"ACTIVITY_SYS"+"模块信息为null");
		}else{
			URLParam param = new URLParam(this, Config.getModuleURL(Helper.getModuleInfoBean(this), "ACTIVITY_SYS"), Config.getValue("activity.config.method"));
			mQuery.ajax(param,	new AjaxCallback<XmlDom>() {

				@Override
				public void callback(final String url, final XmlDom object, final AjaxStatus status) {
					super.callback(url, object, status);
					LogManager.log(LogType.D,TAG,"getActivityConfigInfo-->URL:"+ url);
					if (object == null) {
						LogManager.log(LogType.E,TAG,"object == null   "+"拉取活动配置信息失败");
					} else {
						LogManager.log(LogType.D,TAG,"getActivityConfigInfo-->object:"+object);
						int isSuccess = NumberUtil.toInt(object.tag("successful").text());
						if (isSuccess != 1) {
							LogManager.log(LogType.E,TAG,"successful =0  errorMsg="+object.tag("errorMsg").text());
						} else {
							// Aliases map the reply's returnMsg and conf elements to the bean
							// classes for XStream deserialization.
							Map<String, Class<?>> aliMap = new HashMap<String, Class<?>>();
							aliMap.put("returnMsg", AcConfigInfoBean.class);
							aliMap.put("conf", AcConfigInfoBean.Conf.class);
							acConfigInfoBean = (AcConfigInfoBean) XStreamUtils.getInstance().xml2Obj(object.toString(),
									aliMap, "char", AcConfigInfoBean.Conf.class, "charFlag");

							MobileUtil.saveObject(BindingBandInfoActivity.this, acConfigInfoBean, "acconfig_file", "acconfig_key");
						}
					}

				}

				@Override
				public void failure(int code, String message) {
					super.failure(code, message);

				}

			});
		}

	}

	/**
	 * Last parsed activity configuration, set only on a successful reply.
	 */
	private AcConfigInfoBean acConfigInfoBean;

	/**
	 * Outcome of loadarea; onCreate runs init on either result.
	 */
	interface Callback {

		void success();

		void fail();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only one request code is ever started, so requestCode is not checked; the picker has to
		// return the field, fieldCode and lanAuthType extras.
		if (resultCode == RESULT_OK) {
			
			field.setText(data.getExtras().getString("field"));
			// 如果改变地市且两次地市不同，清空宽带帐号
			distCode = data.getExtras().getString("fieldCode");
			// Clears the account and second field when the code differs from the last kept one, or
			// when none was kept yet. For example, with "01" kept, a new "02" clears the fields
			// and keeps "02", while a new "01" leaves the text.
			if(!TextUtils.isEmpty(temp_distCode)){
				if(!temp_distCode.equals(distCode)){
					text_broadband_account.setText("");
					text_password.setText("");
					temp_distCode=distCode;
				}
			}else{
				text_broadband_account.setText("");
				text_password.setText("");
				temp_distCode=distCode;
			}
			
			String lanAuthType = data.getExtras().getString("lanAuthType");
			text_broadband_account.setHint("请输入宽带账号");
			text_broadband_account.setEnabled(true);
			// Same layout rules as in init, but keyed on the picker's type; here LALN shows its
			// text unmasked.
			if ("LALN".equals(lanAuthType)) {
				text_password.setVisibility(View.VISIBLE);
				text_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				text_password.setInputType(InputType.TYPE_CLASS_TEXT);
				showAccountCode.setVisibility(View.GONE);
			} else if ("LANP".equals(lanAuthType)) {
				text_password.setVisibility(View.GONE);
				showAccountCode.setVisibility(View.GONE);
			} else {
				text_password.setVisibility(View.VISIBLE);

				text_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				text_password.setTransformationMethod(showAccountCode.isChecked()?HideReturnsTransformationMethod.getInstance():PasswordTransformationMethod.getInstance());
				showAccountCode.setVisibility(View.VISIBLE);
			}
			
			String hint = Config.getBindTypeHint(lanAuthType);
			if(hint!=null){
				text_password.setHint(hint);
			}
			
			// Later submits use this type, not the one resolved in init.
			temp_lanAuthType = lanAuthType;
		}
	}

	
	/**
	 * Outcome of ipBackFind; each branch of its response handling calls one of these.
	 */
	public interface   IpBackFindCallBack{
		
		void success();
		
		void fail();
		
	}
	
	/**
	 * Asks the server for the account tied to the caller's IP, sending ip and port as "0" and
	 * distCode for the district. A non-empty result is trimmed and written into the account field.
	 */
	void ipBackFind(String distCode, final IpBackFindCallBack ipBackFindCallBack) {
		
		String urlString = Config.getValue("unite.customersys.url");
		URLParam mParam = new URLParam(activity, urlString, "GetAccountByIp");
		mParam.put("from", "client");
		mParam.put("ip", "0");
		mParam.put("port", "0");
		mParam.put("distCode", distCode);
		Log.e("xiaqy", "LANP IP反查接口 url="+mParam.getURL());
		mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {

			@Override
			public void callback(String url, final XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				if (object == null) {
					Fn.log("LANP IP 反查  result=null");
					Fn.log(activity.getResources().getString(R.string.request_error));
					MobileUtil.showToast(activity, activity.getResources().getString(R.string.getAccount_error));
					
					ipBackFindCallBack.fail();
				}else{
					Fn.log("LANP IP反查 result="+object.toString());
					int isSuccess = NumberUtil.toInt(object.tag("successful").text());
					if (isSuccess != 1) {
						Fn.log("IP 反查  successful=-1");
						Fn.log("IP 反查 errorMsg="+object.tag("errorMsg").text());
						MobileUtil.showToast(activity, activity.getResources().getString(R.string.getAccount_error));
					
						ipBackFindCallBack.fail();
					}else{
						String broadbandAccount =  object.tag("broadbandAccount").text();
						if(!TextUtils.isEmpty(broadbandAccount)){
							broadbandAccount = broadbandAccount.trim();
							text_broadband_account.setText(broadbandAccount);
							ipBackFindCallBack.success();
						}else{
							Fn.log("IP反查宽带帐号为空" );
							ipBackFindCallBack.fail();
						}
					}
				
				}
			}

			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				MobileUtil.showToast(activity, activity.getResources().getString(R.string.getAccount_error));
				Fn.log("IP反查连接超时!" + message);
				
				ipBackFindCallBack.fail();
			}

		});

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause to bound the analytics session of this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		MobileUtil.setEnable(v);
		switch (v.getId()) {
		case R.id.phoneNumber:
			MobileUtil.callPhone(this, phoneNumber.getText().toString().trim());
			break;
		case R.id.contactCustomer:
			// Without the messaging app installed, a toast asks the user to install it and no chat
			// is opened.
			if (!MobileUtil.isApkInstalled(this, "com.tencent.mobileqq")) {
				MobileUtil.showToast(this, "您还没有安装手机QQ");
				return;
			}
			String url = "mqqwpa://im/chat?chat_type=wpa&uin=800000001";
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			break;			
		default:
			break;
		}

	}
}
