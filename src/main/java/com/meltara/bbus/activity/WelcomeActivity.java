/*
 * Runs the launch screen. On the first run it hosts a guide pager whose indicator dot and login
 * buttons follow the pages; otherwise it chains network steps before opening HomeActivity. The
 * chain runs client update check, then server version check, then module info fetch, then user
 * authorization, and most failures fall back to show(), which reveals the login buttons. A saved
 * user with a password may also get a splash ad. delayOpen, the ad listener callbacks and the
 * handler share authorSucc, isWait and startTime, so home opens only after authorization and after
 * the ad ends or DELAY_TIME passes.
 */
package com.meltara.bbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.meltara.bbus.R;
import com.meltara.bbus.base.BaseApp;
import com.meltara.bbus.base.BaseFragmentActivity;
import com.meltara.bbus.bean.AcConfigInfoBean;
import com.meltara.bbus.bean.ModuleInfoBean;
import com.meltara.bbus.bean.UserInfoBean;
import com.meltara.bbus.core.annotation.AnnotationFactory;
import com.meltara.bbus.core.annotation.ContentById;
import com.meltara.bbus.core.annotation.ViewById;
import com.meltara.bbus.core.config.Config;
import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;
import com.meltara.bbus.core.util.AdUtil;
import com.meltara.bbus.core.util.CheckUpdateUtils;
import com.meltara.bbus.core.util.InMobiUtil;
import com.meltara.bbus.core.util.MoGoUtil;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.core.util.NumberUtil;
import com.meltara.bbus.core.util.XStreamUtils;
import com.meltara.bbus.fragment.WelcomePageFragment;
import com.meltara.bbus.net.AQueryHandler;
import com.meltara.bbus.net.ErrorMsg;
import com.meltara.bbus.net.URLParam;
import com.tank.net.NetManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.HashMap;
import java.util.Map;

/**
 * The layout is set by the ContentById annotation; fields marked ViewById are bound to the views
 * with those ids, and the entries with click="onClick" send taps to onClick.
 */
@ContentById(R.layout.activity_welcome)
public class WelcomeActivity extends BaseFragmentActivity implements View.OnClickListener,MoGoUtil.MogoWelcomeListener{
	@ViewById(R.id.viewpager_Layout)
	FrameLayout viewpager_Layout;
	@ViewById(R.id.loginImg)
	FrameLayout loginImg;
	@ViewById(click="onClick",value=R.id.register)
	Button register;
	@ViewById(click="onClick",value=R.id.login)
	Button login;
	@ViewById(click="onClick",value=R.id.other)
	TextView other;
	@ViewById(R.id.point1)
	ImageView point1;
	@ViewById(R.id.point2)
	ImageView point2;
	@ViewById(R.id.move_point)
	ImageView move_point;
	@ViewById(R.id.loginLayout)
	LinearLayout loginLayout;
	@ViewById(R.id.mogoLayout)
	LinearLayout mogoLayout;
	@ViewById(R.id.loadLayout)
	LinearLayout loadLayout;
	@ViewById(R.id.loadView)
	ImageView loadView;
	
	private UserInfoBean userInfoBean;
	private ModuleInfoBean moduleInfoBean;
	private AcConfigInfoBean acConfigInfoBean;
	private WelcomePageFragment welcomePageFragment;
	private static final String TAG="Tank_"+WelcomeActivity.class.getSimpleName();
	/**
	 * Horizontal gap in pixels between the first two indicator dots; it is read on the first page
	 * change, once the dots have been laid out and getLeft gives real positions.
	 */
	private float distance;
	/**
	 * X offset where move_point currently rests; it is the start of the next translation.
	 */
	private float pre_x=0;
	private boolean isFirst=true;
	/**
	 * Set by saveDistrictCode after authorization returns a new district code, so getModuleInfo
	 * then calls delayOpen itself instead of authorizing again.
	 */
	private boolean shouldUpdate=false;
	private boolean actived=false;
	private boolean shouldGetDistance=true;
	/**
	 * Decided in movePoint and read when the dot animation ends, so the login buttons appear only
	 * after the dot arrives.
	 */
	private boolean showLogin;
	/**
	 * When this is read as false, the launch skips the client update check and writes true back,
	 * so the next launch checks again.
	 */
	private boolean showUpdate=true;
	private String updateNeed;
	private String lastVersion=null;
	private String welcome_ad_id="";
	private String welcome_ad_platform="";
	/**
	 * Becomes true in delayOpen; the ad callbacks use it to decide whether they may open home.
	 */
	private boolean authorSucc=false;
	/**
	 * True means no splash ad is holding the screen, so delayOpen opens home itself; setWelcomeAd
	 * clears it for a MANGO ad, and ad error or close sets it again.
	 */
	private boolean isWait=true;
	/**
	 * Set only when the device is online at start; the DELAY_TIME waits are measured from it.
	 */
	private long startTime=0;
	private long endTime=0;
	/**
	 * Minimum time in milliseconds, 5000, from startTime before home opens.
	 */
	public  static long DELAY_TIME=5*1000;
	AQueryHandler mQuery;
	private AdUtil adUtil;
	public static final String SP_ACTIVIE="spActivie";
	public static final String SP_PARAM_IS_ACTIVIE="isActivie";
	public static final String ALIAS_MOBILE="wjts_alias_mobile";
	public static final String ALIAS_UID="wjts_alias_uid";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		mQuery=new AQueryHandler(this);
		adUtil=new AdUtil(this, mQuery);
		// Defaults to true, so a fresh install shows the guide pager.
		isFirst=(Boolean) MobileUtil.getShareValue(this,"loginInfo", "isFirsLogin",true);
		actived=(Boolean) MobileUtil.getShareValue(this,"loginInfo", "isActived",false);
		showUpdate=(Boolean) MobileUtil.getShareValue(this,"loginInfo", "showUpdate",true);
		lastVersion=(String) MobileUtil.getShareValue(this,"loginInfo", "lastVersion","1.1.0");
		welcome_ad_id=(String) MobileUtil.getShareValue(this,"loginInfo", "welcome_ad_id","");
		welcome_ad_platform=(String) MobileUtil.getShareValue(this,"loginInfo", "welcome_ad_platform","");
		umengPush();
		
		// The activation event is sent once; the flag written here makes later launches skip it.
		if(!actived){
			//统计激活
			MobclickAgent.onEvent(this, "Activate");
			Map<String, Object> values=new HashMap<String, Object>();
			values.put("isActived",true);
			MobileUtil.writeToSharedPreferences(this, "loginInfo", values);
		}
		
		// If the stored version differs from the installed one, cached module info and the ad id
		// are cleared. moduleInfoBean, read just below, is then null, which forces serverUpdated
		// to fetch modules and makes getActivityConfigInfo return early on this launch.
		if(!lastVersion.equals(MobileUtil.getAppVersion(this))){
			LogManager.log(LogType.D, TAG, "版本号不同，表示已升级，清除模块信息!之前的版本号："+lastVersion+",升级后的版本号为："+MobileUtil.getAppVersion(this));
			getSharedPreferences("moduleinfo_file", MODE_PRIVATE).edit().clear().commit();
			Map<String, Object> values=new HashMap<String, Object>();
			values.put("lastVersion",MobileUtil.getAppVersion(this));
			values.put("welcome_ad_id","");
			MobileUtil.writeToSharedPreferences(this, "loginInfo", values);
			welcome_ad_id="";
		}
		
		userInfoBean=(UserInfoBean) MobileUtil.readObject(this, "user_file", "user_key");
		moduleInfoBean=(ModuleInfoBean) MobileUtil.readObject(this,"moduleinfo_file", "moduleinfo_key");
		acConfigInfoBean=(AcConfigInfoBean) MobileUtil.readObject(this, "acconfig_file", "acconfig_key");
		if(isFirst){
			//第一次进入  打开引导界面
			viewpager_Layout.setVisibility(View.VISIBLE);
			welcomePageFragment=WelcomePageFragment.getInstance();
			welcomePageFragment.setPagerChanged(new WelcomePageFragment.OnPagerChanged() {
				@Override
				public void pagerChanged(int position) {
					// The dots are measured only once; later page changes reuse the stored
					// distance.
					if(shouldGetDistance){
						distance=point2.getLeft()-point1.getLeft();
						shouldGetDistance=false;
					}
					movePoint(position);
				}
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					// Dragging more than 10 px away from a page before position 3 hides the login
					// views at once; reaching position 3 shows them.
					if(loginLayout.getVisibility()==View.VISIBLE&&position<3&&positionOffsetPixels>10){
						loginLayout.clearAnimation();
						loginLayout.setVisibility(View.GONE);
						loginImg.setVisibility(View.GONE);
					}else if(position==3){
						loginLayout.setVisibility(View.VISIBLE);
						loginLayout.startLayoutAnimation();
					}
				}
			});
			getSupportFragmentManager().beginTransaction().replace(R.id.fLayout_welcome, welcomePageFragment).commit();
		}
		
		// The splash ad path needs showUpdate, a saved user with a password, and a network
		// connection. A cached ad id is used directly; otherwise the activity config is fetched,
		// which can yield and store an ad id.
		if (showUpdate && userInfoBean != null&& !TextUtils.isEmpty(userInfoBean.getPassword())) {
			MoGoUtil.setMogoWelcomeListener(this);
			if (NetManager.isNetConnected(this)) {
				if (!TextUtils.isEmpty(welcome_ad_id)) {
					setWelcomeAd(welcome_ad_platform, welcome_ad_id);
				} else {
					getActivityConfigInfo();
				}
			}
		}
		
		InMobiUtil.Init(this);
		
		// Offline, no requests are made and the login buttons appear at once; startTime stays 0.
		if(NetManager.isNetConnected(this)){
			startTime=System.currentTimeMillis();
			if(showUpdate){
				getClientUpdateInfo();
			}else{
				// Resets the flag so that only this launch skips the client update check, then
				// goes straight to the server version check.
				Map<String, Object> values=new HashMap<String, Object>();
				values.put("showUpdate",true);
				MobileUtil.writeToSharedPreferences(this, "loginInfo", values);
				getServerUpdateInfo();
			}
		}else{
			show();
		}
	}

	//友盟推送
	private void umengPush(){
		// Push is enabled on every launch; aliases are added only when a registration id already
		// exists.
		final PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		if(!TextUtils.isEmpty(UmengRegistrar.getRegistrationId(this))){
			// A background thread waits 3 s and then registers the saved user's mobile and uid as
			// aliases, skipping empty values. Any exception is only logged.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(3*1000);
						if(userInfoBean!=null){
							if(mPushAgent.isEnabled()){
								LogManager.log(LogType.E, TAG, "addAlias-->devices_token="+UmengRegistrar.getRegistrationId(WelcomeActivity.this));
							}
							if(!TextUtils.isEmpty(userInfoBean.getMobile())){
								mPushAgent.addAlias(userInfoBean.getMobile(), ALIAS_MOBILE);
							}
							if(!TextUtils.isEmpty(userInfoBean.getUid())){
								mPushAgent.addAlias(userInfoBean.getUid(), ALIAS_UID);
							}
						}
					} catch (Exception e) {
						LogManager.log(LogType.E, TAG, "addAlias Exception-->"+e.getMessage());
					}
				}
			}).start();
		}
		mPushAgent.onAppStart();
	}
	
	/**
	 * Hides the ad layout. On the first run the pager decides when the login views show, so here
	 * they stay hidden.
	 */
	private void show() {
		mogoLayout.setVisibility(View.GONE);
		if(isFirst){
			loginImg.setVisibility(View.GONE);
			loginLayout.setVisibility(View.GONE);
		}else{
			loginImg.setVisibility(View.VISIBLE);
			loginLayout.setVisibility(View.VISIBLE);
			loginLayout.startLayoutAnimation();
		}
	}

	private void getServerUpdateInfo() {
		//查询服务端版本信息
		if(userInfoBean!=null&&!TextUtils.isEmpty(userInfoBean.getPassword())){
			serverUpdated();
		}else{
			show();
		}
	}
	
	private void serverUpdated(){
		// Sends the stored server version, or the given default when none is stored, and the
		// district code, or "DEF" when it is empty.
		URLParam mParam=new URLParam(this, Config.getValue("unite.managersys.url"),Config.getValue("server.update.method"));
		mParam.put("serverVersion", MobileUtil.getShareValue(this,"server_version_file", "server_version","20141231001"));
		mParam.put("distCode", TextUtils.isEmpty(userInfoBean.getDistrictCode())?"DEF":userInfoBean.getDistrictCode().trim());
		mQuery.ajax(mParam, new AjaxCallback<XmlDom>(){
			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				LogManager.log(LogType.D, TAG, "serverUpdated-->URL:"+url);
				// An empty or unsuccessful reply still falls through to getModuleInfo. Only a
				// transport failure ends the chain with show().
				if(object==null){
					LogManager.log(LogType.E, TAG, "serverUpdated-->RESULT:object == null");
					//服务端版本检测失败---请求模块信息
					getModuleInfo();
					return;
				}
				LogManager.log(LogType.D, TAG, "serverUpdated-->RESULT:"+object);
				int successful=NumberUtil.toInt(object.tag("successful").text());
				if(successful!=1){
					LogManager.log(LogType.E, TAG, "isUpdated-->RESULT: not successful");
					//服务端版本检测失败---请求模块信息
					getModuleInfo();
				}else{
					Map<String, Object> value=new HashMap<String, Object>();
					// The returned version is stored and sent on the next launch.
					value.put("server_version", object.tag("version").text().trim());
					MobileUtil.writeToSharedPreferences(WelcomeActivity.this, "server_version_file", value);
					String update=object.tag("update").text().trim();
					// Unless update is "1" and module info is already cached, new module info is
					// fetched. For example, "0" with a cached bean goes straight to authUser,
					// while "0" with no cached bean still fetches modules.
					if(!"1".equals(update)){
						//不需要更新
						if(moduleInfoBean!=null){
							//曾经更新过版本信息---只需要鉴权
							authUser();
							return;
						}
					}
					//需要更新
					getModuleInfo();
				}
			}
			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				show();
			}
		});
	}
	
	private void getModuleInfo(){
		URLParam mParam=new URLParam(this, Config.getValue("unite.managersys.url"), Config.getValue("module.method"));
		mParam.put("distCode", TextUtils.isEmpty(userInfoBean.getDistrictCode())?"DEF":userInfoBean.getDistrictCode().trim());
		mParam.put("os", "android");
		// forTest is 1 when LogManager.DEBUG_FLAG is set, otherwise 0.
		mParam.put("forTest", LogManager.DEBUG_FLAG?1:0);
		mQuery.ajax(mParam, new AjaxCallback<XmlDom>(){
			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				LogManager.log(LogType.D, TAG, "getModuleInfo-->URL:"+url);
				if(object==null){
					MobileUtil.showToast(WelcomeActivity.this, getResources().getString(R.string.toast_server));
					show();
					return;
				}
				LogManager.log(LogType.D, TAG, "getModuleInfo-->RESULT:"+object);
				int successful=NumberUtil.toInt(object.tag("successful").text());
				if(successful!=1){
					LogManager.log(LogType.E, TAG, "getModuleInfo-->get moduleInfo error");
					MobileUtil.showToast(WelcomeActivity.this, getResources().getString(R.string.toast_server));
					show();
				}else{
					// Maps the reply's XML element names to bean classes for XStreamUtils. The
					// parsed bean replaces the field and is saved for later launches.
					Map<String, Class<?>> aliMap=new HashMap<String, Class<?>>();
					aliMap.put("returnMsg", ModuleInfoBean.class);
					aliMap.put("module", ModuleInfoBean.Module.class);
					aliMap.put("char", ModuleInfoBean.Module.Char.class);
					moduleInfoBean=(ModuleInfoBean) XStreamUtils.getInstance().xml2Obj(object.toString(), aliMap, "char", ModuleInfoBean.Module.class,"charInfo");
					MobileUtil.saveObject(WelcomeActivity.this, moduleInfoBean, "moduleinfo_file", "moduleinfo_key");
					// shouldUpdate true means this fetch came from saveDistrictCode after a
					// successful authorization, so the flag is reset and delayOpen runs without
					// authorizing again.
					if(!shouldUpdate){
						//不需要更新
						authUser();
					}else{
						shouldUpdate=false;
						delayOpen();
					}
				}
			}
			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				show();
			}
		});
	}
	
	private void getClientUpdateInfo() {
		// The district code falls back to "DEF" when there is no saved user or the code is empty.
		String distCode=userInfoBean==null?"DEF":TextUtils.isEmpty(userInfoBean.getDistrictCode())?"DEF":userInfoBean.getDistrictCode().trim();
		
		URLParam mParam=new URLParam(this, Config.getValue("unite.managersys.url"), Config.getValue("client.update.method"));
		mParam.put("os", "android");
		mParam.put("distCode", distCode);
		mParam.put("clientVersion", MobileUtil.getAppVersionCode(this));
		
		mQuery.ajax(mParam, new AjaxCallback<XmlDom>(){
			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				LogManager.log(LogType.D, TAG, "getClientUpdateInfo-->URL:"+url);
				if(object==null){
					LogManager.log(LogType.E, TAG, "getClientUpdateInfo-->获取客户端更新信息失败");
					getServerUpdateInfo();
					return;
				}
				LogManager.log(LogType.D, TAG, "getClientUpdateInfo-->RESULT:"+object);
				int successful=NumberUtil.toInt(object.tag("successful").text());
				// A reply that is missing or unsuccessful skips the update prompt and continues
				// with the server version check.
				if(successful!=1){
					LogManager.log(LogType.E, TAG, "getClientUpdateInfo-->获取客户端更新信息失败");
					getServerUpdateInfo();
				}else{
					updateNeed=object.tag("updateNeed").text().trim();
					// A positive updateNeed shows the update prompt, whose outcome comes back
					// through handler. "2" makes it mandatory; any other positive value lets the
					// user cancel and continue.
					if(!TextUtils.isEmpty(updateNeed)&&Integer.parseInt(updateNeed)>0){
						if("2".equals(updateNeed)){
							//强制更新
							CheckUpdateUtils.checkUpdateMethod(WelcomeActivity.this,handler,object.tag("updateUrl").text().trim(),true);
						}else{
							//非强制更新
							CheckUpdateUtils.checkUpdateMethod(WelcomeActivity.this,handler,object.tag("updateUrl").text().trim(),false);
						}
					}else{
						getServerUpdateInfo();
					}
				}
			}
			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				show();
			}
		});
	}
	
	/**
	 * Receives the update prompt's result. It ignores messages once the activity is finishing, so
	 * a closed screen does not restart the chain.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(WelcomeActivity.this==null||WelcomeActivity.this.isFinishing()){
				return;
			}
			if(msg.what==CheckUpdateUtils.UPDATE_CANCEL){
				//还可以继续
				if("2".equals(updateNeed)){
					((BaseApp)getApplication()).clear();
					System.exit(0);
				}else{
					getServerUpdateInfo();
				}
			}else if(msg.what==CheckUpdateUtils.UPDATE_DOWNLOAD_COMPELETED){
				//结束
				((BaseApp)getApplication()).clear();
				System.exit(0);
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// isFirst is read again because another screen may have changed it while this one was
		// paused.
		isFirst=(Boolean) MobileUtil.getShareValue(this,"loginInfo", "isFirsLogin",true);
		// If the ad layout is visible and the saved user file is gone, the login buttons are shown
		// instead.
		if(mogoLayout.getVisibility()==View.VISIBLE){
			userInfoBean=(UserInfoBean) MobileUtil.readObject(this, "user_file", "user_key");
			if(userInfoBean==null){
				show();
			}
		}
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onClick(View v) {
		// Each button opens its screen on top of this one; this activity is not finished here.
		switch (v.getId()) {
		case R.id.register://注册
			Intent registIntent=new Intent(this, RegisterActivity.class);
			startActivity(registIntent);
			break;
		case R.id.login://登陆
			Intent loginIntent=new Intent(this, LoginActivity.class);
			startActivity(loginIntent);
			break;
		case R.id.other://使用其他用户登陆
			Intent oldLoginIntent=new Intent(this, OldUserLoginActivity.class);
			startActivity(oldLoginIntent);
			break;
		default:
			break;
		}
	}
	
	private void movePoint(int position){
		// The dot target is position times distance. For example, distance 30 px and position 2
		// give a target of 60 px, animated from the previous pre_x.
		float cur_x=position*distance;
		// Login is shown only when moving forward onto position 3; every other change hides it at
		// once.
		if(pre_x<cur_x&&position==3){
			showLogin=true;
		}else{
			showLogin=false;
			loginLayout.clearAnimation();
			loginLayout.setVisibility(View.GONE);
			loginImg.setVisibility(View.GONE);
		}
		TranslateAnimation translateAnimation = new TranslateAnimation(pre_x, cur_x, 0, 0);
		translateAnimation.setDuration(150);
		// setFillAfter keeps the dot at its end offset, because a TranslateAnimation does not move
		// the view itself.
		translateAnimation.setFillAfter(true);
		translateAnimation.setInterpolator(new AccelerateInterpolator(1.5f));
		move_point.startAnimation(translateAnimation);
		pre_x=cur_x;
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				if(showLogin){
					loginLayout.setVisibility(View.VISIBLE);
					loginLayout.startLayoutAnimation();
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the loginImg resources through MobileUtil when the screen is destroyed.
		MobileUtil.recycle(loginImg);
		System.gc();
	}
	
	private void authUser() {
		//自动登录CPCP
		URLParam mParam=new URLParam(this, Config.getValue("unite.customersys.url"),Config.getValue("user.authorize"));
		mParam.put("authType", "CPCP");
		mParam.put("name", userInfoBean.getMobile().trim());
		mParam.put("passwd", userInfoBean.getPassword().trim());
		mParam.put("cid", MobileUtil.getClientId());
		mParam.put("vid", MobileUtil.getAppVersionCode(this));
		mParam.put("chnlid", MobileUtil.getMetaDataId(this, "UMENG_CHANNEL"));
		mQuery.ajax(mParam,new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				LogManager.log(LogType.D, TAG, "authUser-->URL:"+url);
				if(object==null){
					LogManager.log(LogType.E, TAG, "authUser-->object == null");
					MobileUtil.showToast(WelcomeActivity.this, getResources().getString(R.string.toast_server));
					show();
					return;
				}
				int successful=NumberUtil.toInt(object.tag("successful").text());
				if(successful!=1){
					LogManager.log(LogType.E, TAG, "authUser-->"+object.tag("errorMsg").text());
					MobileUtil.showToast(WelcomeActivity.this, AnnotationFactory.getErrorMsg(object.tag("errorMsg").text(),ErrorMsg.Author.class));
					show();
					return;
				}
				// On success, the server's uid, lanId, vipFlag and respURL are copied into the
				// saved user.
				userInfoBean.setUid(object.tag("uid").text().trim());
				userInfoBean.setLanId(object.tag("lanId").text().trim());
				userInfoBean.setVipFlag(object.tag("vipFlag").text().trim());
				userInfoBean.setRespURL(object.tag("respURL").text());
				if(userInfoBean!=null){
					// If the server's district differs from the stored one, or the stored one is
					// null and the server's is not empty, saveDistrictCode refetches the modules
					// for that district.
					if(userInfoBean.getDistrictCode()!=null){
						if(!userInfoBean.getDistrictCode().equals(object.tag("districtCode").text())){
							saveDistrictCode(object.tag("districtCode").text());
						}
					}else if(!TextUtils.isEmpty(object.tag("districtCode").text())){
						saveDistrictCode(object.tag("districtCode").text());
					}
				}
				// When a district change started a module refetch, delayOpen is left to
				// getModuleInfo so it is not called twice.
				if(!shouldUpdate){
					delayOpen();
				}
			}
			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				show();
				MobileUtil.showToast(WelcomeActivity.this, getResources().getString(R.string.toast_net_timeout));
			}
		});
	}

	private void getActivityConfigInfo() {
		// Needs cached module info that has an ACTIVITY_SYS entry; otherwise no ad is configured
		// this launch.
		if(moduleInfoBean==null||userInfoBean==null){
			return;
		}
		if(Config.getModuleURL(moduleInfoBean,"ACTIVITY_SYS")==null){
			LogManager.log(LogType.E, TAG, "ACTIVITY_SYS模块信息为null");
			return;
		}
		URLParam mParam=new URLParam(this,Config.getModuleURL(moduleInfoBean,"ACTIVITY_SYS"),Config.getValue("activity.config.method"));
		mQuery.ajax(mParam, new AjaxCallback<XmlDom>(){
	    	@Override
	    	public void callback(String url, XmlDom object,AjaxStatus status) {
	    		super.callback(url, object, status);
	    		LogManager.log(LogType.D, TAG, "getActivityConfigInfo-->URL:"+url);
	    		// A missing or unsuccessful reply only logs. The startup chain does not depend on
	    		// this request.
	    		if(object==null){
	    			LogManager.log(LogType.E, TAG, "object == null   拉取活动配置信息失败");
	    			return;
	    		}
	    		int successful=NumberUtil.toInt(object.tag("successful").text());
	    		if(successful!=1){
	    			LogManager.log(LogType.E, TAG, "successful =0  "+"errorMsg="+object.tag("errorMsg").text());
	    			return;
	    		}
	    		Map<String, Class<?>> aliMap=new HashMap<String, Class<?>>();
				aliMap.put("returnMsg", AcConfigInfoBean.class);
				aliMap.put("conf", AcConfigInfoBean.Conf.class);
				acConfigInfoBean=(AcConfigInfoBean) XStreamUtils.getInstance().xml2Obj(object.toString(), aliMap, "char", AcConfigInfoBean.Conf.class, "charFlag");
				//暂存 方便调用 配置信息
				MobileUtil.saveObject(WelcomeActivity.this,acConfigInfoBean, "acconfig_file", "acconfig_key");
				// The ANDROID_STARTUP_AD value is read as "platform,id". For example, "MANGO,abc"
				// gives platform MANGO and id abc. A value without a comma throws on index 1,
				// which the catch only logs.
				String adInfo=Config.getConfigUrl(acConfigInfoBean, "ANDROID_STARTUP_AD"); 
				if(TextUtils.isEmpty(adInfo)||adInfo.split(",")==null||adInfo.split(",").length<=0){
					LogManager.log(LogType.E, TAG, "获取开屏广告信息失败");
					return;
				}
				try {
					welcome_ad_platform=adInfo.split(",")[0];
					welcome_ad_id=adInfo.split(",")[1];
					Map<String, Object> values=new HashMap<String, Object>();
					values.put("welcome_ad_platform",welcome_ad_platform);
					values.put("welcome_ad_id",welcome_ad_id);
					// Both values are stored, so the next launch can start the ad without fetching
					// the config.
					MobileUtil.writeToSharedPreferences(WelcomeActivity.this, "loginInfo", values);
					LogManager.log(LogType.E, TAG, "开屏广告信息：platform="+welcome_ad_platform+"   ,   ID="+welcome_ad_id);
					setWelcomeAd(welcome_ad_platform, welcome_ad_id);
				} catch (Exception e) {
					LogManager.log(LogType.E, TAG, "获取开屏广告信息失败");
				}
           }
		   @Override
		   public void failure(int code, String message) {
			super.failure(code, message);
		   }
	  });
		
	}

	private void saveDistrictCode(String districtCode){
		// Sets the flag before the fetch, so getModuleInfo's callback calls delayOpen instead of
		// authUser.
		shouldUpdate=true;
		userInfoBean.setDistrictCode(districtCode);
		getModuleInfo();
	}
	
	private void setWelcomeAd(String platform,String adID){
		// Only the MANGO platform starts an ad; for any other value isWait stays true and
		// delayOpen does not wait for an ad.
		if("MANGO".equals(platform)){
			isWait=false;
			MoGoUtil.setupAdsMogo(this, adID);
		}
	}	

	//延迟进入有两种情况：一是授权已经成功，但是广告还未显示完毕，二是广告已经显示完毕，但是授权还没有拿到结果
	private void delayOpen(){
		// Marks authorization as done and saves the updated user before the timing check.
		authorSucc=true;
		LogManager.log(LogType.E, TAG, "authorSucc="+authorSucc);
		MobileUtil.saveObject(this,userInfoBean, "user_file", "user_key");
		// With no ad on screen, home opens once DELAY_TIME has passed since startTime. For
		// example, finishing at 1800 ms posts enterHome after 3200 ms, and finishing at 6000 ms
		// opens it at once. When an ad is showing, onWelcomeClose or onWelcomeError opens home
		// instead.
		if(isWait||TextUtils.isEmpty(welcome_ad_id)){//直接进入
			endTime=System.currentTimeMillis();
			if (endTime - startTime < DELAY_TIME) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						enterHome();
					}
				}, DELAY_TIME - (endTime - startTime));
			} else {
				enterHome();
			}
		}
	}
	
	
	@Override
	public void onWelcomeClickAd() {
	}

	@Override
	public void onWelcomeRealClickAd() {
		// Reports an ad click to AdUtil with type 2, the configured APP_TASK_INTER_MAIN address,
		// the ad id and the district, or "DEF". It does nothing without cached config or a user.
		if(acConfigInfoBean==null||userInfoBean==null){
			return;
		}
		adUtil.displayOrClickAd(2,Config.getConfigUrl(acConfigInfoBean, "APP_TASK_INTER_MAIN"), welcome_ad_id, TextUtils.isEmpty(userInfoBean.getDistrictCode())?"DEF":userInfoBean.getDistrictCode().trim());
	}

	@Override
	public void onWelcomeError(String error) {
		// Applies the same DELAY_TIME rule as delayOpen once authorization is done. Before that,
		// it sets isWait so delayOpen opens home itself.
		if(authorSucc){
			if(System.currentTimeMillis()-startTime>DELAY_TIME){
				enterHome();
			}else{
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						enterHome();
					}
				}, DELAY_TIME-(System.currentTimeMillis()-startTime));
			}
		}else{
			isWait=true;
		}
	}

	@Override
	public void onWelcomeSucceed() {
		if(acConfigInfoBean==null||userInfoBean==null){
			return;
		}
		// Reports the ad display to AdUtil with type 1, using the same arguments as the click
		// report.
		adUtil.displayOrClickAd(1,Config.getConfigUrl(acConfigInfoBean, "APP_TASK_INTER_MAIN"), welcome_ad_id, TextUtils.isEmpty(userInfoBean.getDistrictCode())?"DEF":userInfoBean.getDistrictCode().trim());
	}

	@Override
	public void onWelcomeClose() {
		// If authorization is still pending, the closed ad is replaced by a loading spinner, and
		// delayOpen opens home once authorization finishes.
		if(authorSucc){
			enterHome();
		}else{
			isWait=true;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadLayout.setVisibility(View.VISIBLE);
					loadView.startAnimation(AnimationUtils.loadAnimation(WelcomeActivity.this, R.anim.loading_anim));
				}
			});
		}
	}

	private void enterHome() {
		// Runs on the UI thread because the ad callbacks and delayed runnables also call it.
		// moduleInfoBean goes to HomeActivity as an extra, and this screen finishes, so back does
		// not return here.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent=new Intent(WelcomeActivity.this, HomeActivity.class);
				intent.putExtra("moduleInfoBean", moduleInfoBean);
				finish();
				startActivity(intent);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Removes pending delayed enterHome runnables and update messages, so home does not open
		// after the user leaves.
		if(keyCode==KeyEvent.KEYCODE_BACK||keyCode==KeyEvent.KEYCODE_HOME){
			//点击了返回键和Home键
			handler.removeCallbacksAndMessages(null);
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
