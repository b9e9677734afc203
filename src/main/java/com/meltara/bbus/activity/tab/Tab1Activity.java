/*
 * Runs the speed-up tab: it resets its shared state, reads cached user and module beans, wires the
 * buttons and a circular touch area on ts_view, and starts a first refresh through getNetInfo. A
 * release inside the circle reaches clickTiSu. When the static SpeedInfo.speedupStatus2 is not
 * APPLY_OK, clickTiSu opens SelectTimeActivity, and its result leads through enterSupFlowPath,
 * checkSupState, selectSupCeLue and speedupQuery to Ts.sUpRequest. Otherwise StopSupDialog leads
 * to cancelSupcheckSupState and Ts.stopSupRequest. Heartbeat replies pass through setSpeedInfo
 * into mSpeedInfo and the static status, which the background polling loops in waitTiSuResult and
 * waitStopTiSuResult read. The field optcmd holds the current operation (1 start, 2 time edit, 3
 * stop) and picks which UI path runs on success or failure.
 */
package com.meltara.bbus.activity.tab;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.meltara.bbus.R;
import com.meltara.bbus.activity.HomeActivity;
import com.meltara.bbus.activity.SelectTimeActivity;
import com.meltara.bbus.activity.TaskActivity;
import com.meltara.bbus.activity.WebActivity;
import com.meltara.bbus.base.BaseTabActivity;
import com.meltara.bbus.bean.AcConfigInfoBean;
import com.meltara.bbus.bean.AdInfoBean;
import com.meltara.bbus.bean.MealInfoBean;
import com.meltara.bbus.bean.ModuleInfoBean;
import com.meltara.bbus.bean.SpeedUpInfo;
import com.meltara.bbus.bean.UserInfoBean;
import com.meltara.bbus.core.config.Config;
import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;
import com.meltara.bbus.core.util.AdUtil;
import com.meltara.bbus.core.util.MoGoUtil;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.core.util.NumberUtil;
import com.meltara.bbus.core.util.XStreamUtils;
import com.meltara.bbus.dialog.ConfirmDialog;
import com.meltara.bbus.dialog.StopSupDialog;
import com.meltara.bbus.model.SpeedInfo;
import com.meltara.bbus.net.AQueryHandler;
import com.meltara.bbus.net.URLParam;
import com.meltara.bbus.other.Helper;
import com.meltara.bbus.ts.Bangding;
import com.meltara.bbus.ts.CallBack;
import com.meltara.bbus.ts.FirstEnter;
import com.meltara.bbus.ts.Fn;
import com.meltara.bbus.ts.IPBackFind;
import com.meltara.bbus.ts.Libao;
import com.meltara.bbus.ts.ParamUtil;
import com.meltara.bbus.ts.QueryUser;
import com.meltara.bbus.ts.Ts;
import com.meltara.bbus.ts.TsMenu;
import com.meltara.bbus.view.MButton;
import com.meltara.bbus.view.MButtonLayout;
import com.tank.net.NetManager;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Tab1Activity extends BaseTabActivity implements View.OnClickListener {
	/**
	 * Used for LogManager calls, while the lower-case tag field below is used for android.util.Log
	 * and for some LogManager calls.
	 */
	private static final String TAG = "Tank_"+Tab1Activity.class.getSimpleName();
	public final boolean isDebug = true;
	// ----------------------
	private final static int REQUESTCODE_SELECTTIME = 200;// 选择时间
	/**
	 * Extra keys for SelectTimeActivity: TIMELEFT carries mSpeedInfo.timeLeft in minutes
	 * (setUIInfo splits it by 60), and INITTIME carries a starting duration in milliseconds.
	 */
	public final static String INITTIME = "initTime";
	public final static String TIMELEFT = "timeLeft";

	// ------------------------

	private AcConfigInfoBean acConfigInfoBean;
	private AdInfoBean adInfoBean;
	// ----------------------
	public Tab1Activity activity;
	public AQueryHandler mQuery;

	public UserInfoBean mUserInfoBean;
	public ModuleInfoBean mModuleInfoBean;
	public MealInfoBean mealInfoBean;// 可提速套餐
	/**
	 * Base step for the mark animation; waitStopTiSuResult passes eachStep * 4, which is 120 with
	 * the default of 30.
	 */
	public int eachStep = 30;
	/**
	 * Replaced by restVar and filled field by field in setSpeedInfo from each heartbeat reply.
	 */
	public SpeedInfo mSpeedInfo = new SpeedInfo();
	/**
	 * Set in checkSupState to server time + chosen duration + 60 s; in this class it is only
	 * logged.
	 */
	public long effectiveTime_haomiao = 0;
	public String tag = "xiaqy";
	/**
	 * Static so code outside this instance can set it; onResume clears it and runs a full user
	 * re-query instead of the normal refresh.
	 */
	public static boolean isBangDingKuanDaiInfoAfter = false;

	public boolean isHasCofigData = false;

	public View supok_info_div = null;
	public View edit_info_div = null;

	public Button sup_edit_btn;

	private Button show_rate;

	/**
	 * The background view that ts_view.collapseBg expands or collapses when a start or stop
	 * succeeds.
	 */
	public View ts_view_bg = null;

	public MButtonLayout ts_view;
	private FrameLayout bg_view;
	private LinearLayout loading_Layout;
	private ImageView loadingImg;
	private LinearLayout refresh_Layout;
	private TextView refreshData;
	private ImageView speedup_help;
	private ImageView gift;
	private TextView timeLeft_tv, tingzhitisu_tv;

	private AdUtil adUtil;
	/**
	 * Created while the activity is constructed on the main thread, so postDelayed runnables run
	 * on the UI thread and may touch views.
	 */
	Handler mHandler = new Handler();
	/**
	 * 2000 ms, used both as the collapseBg duration and as the delay before the next animation
	 * step, so the two line up.
	 */
	private int animation_time = 2 * 1000;

	/**
	 * Start time for the "显示界面时耗时" log in onResume.
	 */
	long onCreateTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab1);
		onCreateTime = System.currentTimeMillis();// 计时开始
		activity = this;
		// Stays false until the first onResume, so that resume does not start a second refresh
		// next to the one init starts.
		isCanReshUI = false;

		init();
	}

	/**
	 * Returns per-session state to its start values. Setting the static status to RESET_OK makes
	 * isMustSup return true until a heartbeat says otherwise.
	 */
	void restVar() {
		SpeedInfo.speedupStatus2 = "RESET_OK";
		mSpeedInfo = new SpeedInfo();
		mUserInfoBean = null; // 用户资料数据流
		mModuleInfoBean = null;
		effectiveTime_haomiao = 0;
		isHasCofigData = false;
		isBangDingKuanDaiInfoAfter = false;
		isVis = true;
		lastViewState = 0;
		isCanReshUI = false;
		optcmd = 0;
		// Set to false here even though the field starts as true; speedUp reassigns it from
		// SpeedUpInfo before it is read.
		isCompareSignBandwidth = false;
	}

	/**
	 * The order matters. restVar runs before the beans are reloaded, loadCacheinfo runs before
	 * getNetInfo (which needs mUserInfoBean), and every view is looked up before getNetInfo,
	 * because loadingData and setMarin use bg_view, the loading layouts and speedup_help.
	 */
	void init() {
		restVar();
		mQuery = new AQueryHandler(activity);
		adUtil=new AdUtil(this, mQuery);
		loadCacheinfo();
		ts_view_bg = findViewById(R.id.ts_view_bg);
		supok_info_div = findViewById(R.id.supok_info_div);
		// Both panels stay hidden until a heartbeat decides which state to show.
		supok_info_div.setVisibility(View.GONE);

		edit_info_div = findViewById(R.id.edit_info_div);
		edit_info_div.setVisibility(View.GONE);
		timeLeft_tv = (TextView) findViewById(R.id.timeLeft_tv);
		tingzhitisu_tv = (TextView) findViewById(R.id.tingzhitisu_tv);
		sup_edit_btn = (Button) findViewById(R.id.sup_edit_btn);
		sup_edit_btn.setOnClickListener(this);
		show_rate = (Button) findViewById(R.id.show_rate);
		show_rate.setOnClickListener(this);

		ts_view = (MButtonLayout) findViewById(R.id.ts_view);
		ts_view.setOnClickListener(this);
		speedup_help = (ImageView) findViewById(R.id.speedup_help);
		speedup_help.setOnClickListener(this);
		gift = (ImageView) findViewById(R.id.gift);
		// The looping gift animation is cleared when the libao_view entry is clicked.
		gift.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gift_anim));
		Fn.setInitBg(activity);
		findViewById(R.id.tsjl_view).setOnClickListener(this);
		findViewById(R.id.libao_view).setOnClickListener(this);

		bg_view = (FrameLayout) findViewById(R.id.bg_view);
		refresh_Layout = (LinearLayout) findViewById(R.id.refresh_Layout);
		loading_Layout = (LinearLayout) findViewById(R.id.loading_Layout);
		loadingImg = (ImageView) findViewById(R.id.loadingImg);
		refreshData = (TextView) findViewById(R.id.refreshData);
		refreshData.setOnClickListener(this);

		// 浅蓝色球的点击事件
		ts_view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// event.getX/getY are relative to the view, so adding its left and top moves the
				// point into parent coordinates, which is the space inButton measures in.
				if (inButton(v.getLeft() + event.getX(), v.getTop() + event.getY())) {
					// 当进行点击按钮时锁屏
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// Saved on press so that the release, or a drag out of the circle, can
						// restore the view with setStateOnKey.
						lastViewState = ts_view.getState();
						Log.e(tag, "lastViewState=" + lastViewState);
						isTouched = true;
						Log.e(tag, "view state=" + ts_view.getState());
						// The press only changes the look: S_INIT becomes S_CLICKED unless the
						// status is already APPLY_OK, and S_CANCEL becomes S_COMPELETED only when
						// the status is APPLY_OK.
						if (lastViewState == MButton.S_INIT) {
							if (!"APPLY_OK".equals(SpeedInfo.speedupStatus2)) {
								ts_view.setState(MButton.S_CLICKED);// 即将提速
							}
						} else if (lastViewState == MButton.S_COMPELETED) {
							ts_view.setState(MButton.S_COMPELETED);// 即将恢复提速
						} else if (lastViewState == MButton.S_CANCEL) {
							if ("APPLY_OK".equals(SpeedInfo.speedupStatus2)) {
								ts_view.setState(MButton.S_COMPELETED);// 即将恢复提速
							}
						}
						Fn.lockUI();
					}

					// Only a release inside the circle starts clickTiSu. A release outside falls
					// to the else branch, which restores the state and does nothing more.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						isTouched = false;
						ts_view.setStateOnKey(lastViewState);
						Log.e(tag, "点击提速按钮");
						MobileUtil.setEnable(v);
						clickTiSu();
					}
				} else {
					// 当按住提速或或恢复提速按钮，但是手指点击的位置不在按钮上，取消拖动
					if (isTouched) {
						ts_view.setStateOnKey(lastViewState);
						Fn.unLockUI();
					}
				}
				return true;
			}
		});
		getNetInfo();
	}

	/**
	 * Only on API 18 and below. The top margin becomes one sixth of the status bar height, for
	 * example 60 px gives 10 px. The cast needs the help icon's parent to be a FrameLayout.
	 */
	private void setMarin() {
		// 低版本系统下按状态栏高度调整帮助按钮的上边距
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) speedup_help.getLayoutParams();
			params.setMargins(0, MobileUtil.getStatusBarHeight(this) / 6, 0, 0);
			speedup_help.setLayoutParams(params);
		}
	}

	/**
	 * Needs the ACTIVITY_SYS module URL. On a successful=1 reply, the XML is mapped to
	 * AcConfigInfoBean, cached to a file, and the startup-ad entry is stored in the loginInfo
	 * preferences. Only this path goes on to getMogoFeedAd; a null reply, successful != 1 or a
	 * failure stops the chain.
	 */
	private void getActivityConfigInfo() {
		if (Config.getModuleURL(mModuleInfoBean, "ACTIVITY_SYS") == null) {
			LogManager.log(LogType.E, TAG, "ACTIVITY_SYS模块信息为null");
			return;
		}
		URLParam mParam = new URLParam(this, Config.getModuleURL(mModuleInfoBean, "ACTIVITY_SYS"), Config.getValue("activity.config.method"));
		mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {

			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				LogManager.log(LogType.D, TAG, "getActivityConfigInfo-->URL:" + url);
				if (object == null) {
					LogManager.log(LogType.E, TAG, "object == null   拉取活动配置信息失败");
					return;
				}
				if (NumberUtil.toInt(object.tag("successful").text()) != 1) {
					LogManager.log(LogType.E, TAG, "successful =0  errorMsg=" + object.tag("errorMsg").text());
					return;
				}
				Map<String, Class<?>> aliMap = new HashMap<String, Class<?>>();
				aliMap.put("returnMsg", AcConfigInfoBean.class);
				aliMap.put("conf", AcConfigInfoBean.Conf.class);
				// The alias map binds XML tags to bean classes; the extra arguments give the conf
				// element's char attribute the field name charFlag.
				acConfigInfoBean = (AcConfigInfoBean) XStreamUtils.getInstance().xml2Obj(object.toString(), aliMap, "char", AcConfigInfoBean.Conf.class, "charFlag");
				MobileUtil.saveObject(Tab1Activity.this, acConfigInfoBean, "acconfig_file", "acconfig_key");
				// 开屏广告信息
				String adInfo = Config.getConfigUrl(acConfigInfoBean, "ANDROID_STARTUP_AD");
				// The value is expected as "platform,id", so "A,B" stores A and B. A value with no
				// comma throws at index [1], and the catch logs the same failure text as the empty
				// case.
				if (!TextUtils.isEmpty(adInfo) && adInfo.split(",") != null && adInfo.split(",").length > 0) {
					try {
						LogManager.log(LogType.E, TAG, "开屏广告信息：platform=" + adInfo.split(",")[0] + "   ,   ID=" + adInfo.split(",")[1]);
						Map<String, Object> values = new HashMap<String, Object>();
						values.put("welcome_ad_platform", adInfo.split(",")[0]);
						values.put("welcome_ad_id", adInfo.split(",")[1]);
						MobileUtil.writeToSharedPreferences(Tab1Activity.this, "loginInfo", values);
					} catch (Exception e) {
						LogManager.log(LogType.E, TAG, "获取开屏广告信息失败");
					}
				} else {
					LogManager.log(LogType.E, TAG, "获取开屏广告信息失败");
				}
				// 获取芒果信息流广告
				getMogoFeedAd();
			}

			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
			}

		});

	}

	/**
	 * Loaded from preferences at the start of each getMogoFeedAd call; the initial true only
	 * matters before the first call.
	 */
	private boolean firstGetMogoFeedAd = true;

	/**
	 * Runs at most once per stored preference: firstGetAd is written false before the request is
	 * sent, so a request that fails is not retried. A null mUserInfoBean returns before the flag
	 * is written, so a later config fetch can try again.
	 */
	private void getMogoFeedAd() {
		firstGetMogoFeedAd = (Boolean) MobileUtil.getShareValue(this, "loginInfo", "firstGetAd", Boolean.valueOf(true));
		if (firstGetMogoFeedAd) {
			if (mUserInfoBean == null) {
				return;
			}
			LogManager.log(LogType.E, TAG, "第一次获取芒果信息流广告");
			Map<String, Object> values = new HashMap<String, Object>();
			values.put("firstGetAd", false);
			MobileUtil.writeToSharedPreferences(this, "loginInfo", values);
			// An empty district code is sent as "DEF"; any other code is trimmed first.
			adUtil.getAdConfigList(Config.getConfigUrl(acConfigInfoBean, "APP_TASK_INTER_MAIN"), mUserInfoBean.getMobile(), TextUtils.isEmpty(mUserInfoBean.getDistrictCode()) ? "DEF"
					: mUserInfoBean.getDistrictCode().trim(), "AD_MGR,INMOBI,MANGO", new AjaxCallback<XmlDom>() {

				@Override
				public void callback(String url, XmlDom object, AjaxStatus status) {
					super.callback(url, object, status);
					LogManager.log(LogType.D, TAG, "getMogoFeedAd-->URL:" + url);
					if (object == null) {
						LogManager.log(LogType.E, TAG, "getMogoFeedAd-->object == null");
						return;
					}
					if (NumberUtil.toInt(object.tag("successful").text()) != 1) {
						LogManager.log(LogType.E, TAG, "getMogoFeedAd-->" + object.tag("errorMsg").text());
						return;
					}
					Map<String, Class<?>> aliMap = new HashMap<String, Class<?>>();
					aliMap.put("returnMsg", AdInfoBean.class);
					aliMap.put("info", AdInfoBean.AdInfo.class);
					// Parsed without a null check on the result; getFeedAd guards against a null
					// bean and against an empty list.
					adInfoBean = (AdInfoBean) XStreamUtils.getInstance().xml2Obj(object.toString(), aliMap);
					
					getFeedAd();
				}

				@Override
				public void failure(int code, String message) {
					super.failure(code, message);
					LogManager.log(LogType.E, TAG, "getMogoFeedAd-->请求超时");
				}

			});
		}
	}

	/**
	 * Every entry whose platform is exactly "MANGO" gets its own getMogoAd call, so two such
	 * entries show two feed ads.
	 */
	private void getFeedAd() {
		if (adInfoBean == null || adInfoBean.getInfos() == null || adInfoBean.getInfos().isEmpty()) {
			return;
		}
		// 显示广告
		for (int i = 0; i < adInfoBean.getInfos().size(); i++) {
			if ("MANGO".equals(adInfoBean.getInfos().get(i).getPlatform())) {
				getMogoAd(i);
			}
		}

	}

	/**
	 * The index comes from getFeedAd's loop, so it is always in range of the list.
	 */
	private void getMogoAd(int position) {
		MoGoUtil.setFeedAd(this, adInfoBean.getInfos().get(position).getAdName());
	}

	// 判断触摸点是否落在圆形按钮内
	private boolean inButton(float x, float y) {
		float center_x = ts_view.getLeft() + ts_view.getWidth() / 2;
		float center_y = ts_view.getTop() + ts_view.getHeight() / 2;
		return Math.sqrt((x - center_x) * (x - center_x) + (y - center_y) * (y - center_y)) < ts_view.getR();
	}

	/**
	 * Overwrites both fields on every call, even with null, so each flow step works from the
	 * latest cache. A read failure only shows a toast and does not stop the caller.
	 */
	public void loadCacheinfo() {
		mUserInfoBean = Helper.getUserInfoBean(activity);
		mModuleInfoBean = Helper.getModuleInfoBean(activity);
		if (mUserInfoBean == null || mModuleInfoBean == null) {
			Log.e(tag, "mUserInfoBean or mModuleInfoBean is null ");
			MobileUtil.showToast(activity, "数据读取错误");
		}

	}

	public boolean isConNet() {
		return NetManager.isNetConnected(activity);
	}

	/**
	 * Has a side effect: Fn.unLockUI is called whenever the account is not bound, so callers that
	 * also unlock do it twice.
	 */
	public boolean isBangDing() {
		if (!Helper.isAlreadyBandingBan(activity)) {
			Fn.unLockUI();
			return false;
		}
		return true;
	}

	/**
	 * Reassigned from SpeedUpInfo in speedUp just before use.
	 */
	boolean isCompareSignBandwidth = true;

	/**
	 * 点击按钮时提速管理，取消提速时 第一步检查提速状态
	 */
	public void cancelSupcheckSupState() {
		URLParam mParam = ParamUtil.getHeartBeat(activity);
		mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				Fn.log("checkSupState 后 view state=" + ts_view.getState());
				if (object == null) {
					Fn.unLockUI();
					Log.d(tag, "取消提速时检查提速状态  object=null");
					MobileUtil.showToast(activity, getResources().getString(R.string.getheart_error));
				} else {
					Fn.log("心跳查询:querySpeedHeart() result=" + object.toString());
					setSpeedInfo(object);
					if (NumberUtil.toInt(object.tag("successful").text()) != 1) {
						Fn.unLockUI();
						Log.d(tag, "心跳查询:服务器处理失败!001");
						MobileUtil.showToast(activity, getResources().getString(R.string.getheart_error));
					} else {
						if ("APPLY_OK".equals(object.tag("speedupStatus").text())) {
							Ts.stopSupRequest(activity);// 进入停止提速的网络请求
						} else {
							MobileUtil.showToast(activity, "您已处于未提速状态");
							// The server already reports no speed-up, so the UI is moved to the
							// start state instead of sending a stop request.
							setNotSupStateUI();
						}
					}
				}

			}

			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				Fn.unLockUI();
				MobileUtil.showToast(activity, getResources().getString(R.string.getheart_error));
				Fn.log("心跳接口：服务器failure 取消提速时检查心跳  104");
			}
		});
	}

	/**
	 * Set true in onResume and false in onPause.
	 */
	public boolean isVis = true;

	/**
	 * 点击按钮时提速管理，进行提速时，第一步检查提速状态
	 */
	public void checkSupState() {
		URLParam mParam = ParamUtil.getHeartBeat(activity);
		mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				Fn.log(" checkSupState 后 view state=" + ts_view.getState());
				if (object == null) {
					Fn.unLockUI();
					MobileUtil.showToast(activity, getResources().getString(R.string.getheart_error));
				} else {
					Fn.log("心跳查询:querySpeedHeart() result=" + object.toString());
					if (NumberUtil.toInt(object.tag("successful").text()) != 1) {
						Fn.unLockUI();
						MobileUtil.showToast(activity, getResources().getString(R.string.getheart_error));
					} else {
						setSpeedInfo(object);
						// Example: a chosen 180 min (10,800,000 ms) gives serverTime + 10,800,000
						// + 60,000.
						effectiveTime_haomiao = mSpeedInfo.serverTime + _seltime_haomiao + 60 * 1000;
						Fn.log("预计停止提速时间改为 " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(activity.effectiveTime_haomiao));
						if ("APPLY_OK".equals(object.tag("speedupStatus").text()) && activity.optcmd == 1) {
							Fn.log("心跳查询:提速状态为已提速");
							Fn.log("心跳查询:提速状态为已提速---进入停止提速流程");
							Fn.unLockUI();
							MobileUtil.showToast(activity, "您已处于提速状态");
							setAlreadySupStateUI(true);
						} else {// 进行提速选择提速策略
							Fn.log("心跳查询:提速状态为未提速");
							if (isFullSupTime()) {
								selectSupCeLue();
							} else {
								Fn.unLockUI();
								MobileUtil.showToast(activity, "提速时间不足");
							}
						}
					}
				}

			}

			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				MobileUtil.showToast(activity, getResources().getString(R.string.getheart_error));
				Fn.unLockUI();
				Fn.log("心跳接口：服务器failure 提速时检查心跳  105");
			}
		});
	}

	/**
	 * Converts the chosen milliseconds to whole minutes, for example 5,400,000 ms gives 90. It
	 * passes only when timeLeft is non-zero and 90 <= timeLeft, so a timeLeft of 0 always fails.
	 * It calls Fn.unLockUI itself when it fails.
	 */
	public boolean isFullSupTime() {
		int seMin = (int) (_seltime_haomiao / 1000 / 60);
		LogManager.log(LogType.E, tag, "选择的分钟数" + seMin);
		if (mSpeedInfo.timeLeft != 0 && seMin <= mSpeedInfo.timeLeft) {// 提速时间是否足够
			return true;
		} else {// 时间不足
			Fn.unLockUI();
			Fn.log("提速时间不足");
			return false;
		}
	}

	public boolean isCanRemoteSup() {
		return SpeedUpInfo.isSupRemoteSpeed();
	}

	/**
	 * 心跳接口返回值后，进行提速请求，第一步先获取提速策略
	 */
	public void selectSupCeLue() {
		URLParam mParam = ParamUtil.getInitializeSpeedup(activity);
		mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				if (object == null) {
					Fn.unLockUI();
					// 报错
					Fn.log("选择提速策略 selectSupCeLue() object=null");
					MobileUtil.showToast(activity, getResources().getString(R.string.getcelue_error));
				} else {
					if (NumberUtil.toInt(object.tag("successful").text()) != 1) {
						// 报错
						Fn.unLockUI();
						Fn.log("选择提速策略 selectSupCeLue() successful=-1");
						MobileUtil.showToast(activity, getResources().getString(R.string.getcelue_error));
					} else {
						Fn.log("选择提速策略 selectSupCeLue() 可提速宽带接口：result=" + object.toString());
						try {
							Map<String, Class<?>> aliMap = new HashMap<String, Class<?>>();
							aliMap.put("returnMsg", MealInfoBean.class);
							aliMap.put("tisuRate", MealInfoBean.TisuRate.class);
							mealInfoBean = (MealInfoBean) XStreamUtils.getInstance().xml2Obj(object.toString(), aliMap);
							Fn.log("提速请求 Ts.sUpRequest(activity)");
							speedupQuery();
						} catch (Exception e) {
							Fn.log("9872  提速请求 Ts.sUpRequest(activity) 发生错误" + e.getMessage());
						}
					}
				}
			}

			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				Fn.unLockUI();
				Fn.log("failure 543 可提速宽带接口：请求失败" + message);
				MobileUtil.showToast(activity, activity.getResources().getString(R.string.getcelue_error));
			}
		});
	}

	/**
	 * 停止提速后 等待停止提速结果
	 */
	public void waitStopTiSuResult() {// 进行等待结果的网络请求
		ts_view.setCursor(true);
		ts_view.setMarkRate(2.0F);
		ts_view.setMarkType(MButton.MARKTYPE_W);
		Fn.log("等待停止提速结果!");
		ts_view.setMark(eachStep * 4, new MButton.OnMarkCompelted() {
			@Override
			public void markCompeleted() {
				new Thread() {
					public void run() {
						for (int i = 0; i < 20; i++) {
							checkSupOrStopSupAfterSupState();
							Fn.log("宽带状态===" + SpeedInfo.speedupStatus2 + " 次数 " + i);
							if (SpeedInfo.speedupStatus2.equals("RESET_OK")) {
								setStopSupSuccess();
								return;
							} else {
								SystemClock.sleep(3000);
							}
						}

						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MobileUtil.showToast(activity, "系统处理超时，请连接网络后重试");
								Fn.log("等待停止提速结果 waitStopTiSuResult() 系统处理超时，请连接网络后重试");
								canceltsOptFail();
							}
						});
					};
				}.start();

			}
		});
	}

	/**
	 * 点击按钮提速后 等待提速结果 ，
	 */
	public void waitTiSuResult() {// 进行等待结果的网络请求
		// R_ANGLE is the sweep target here; setSuccess later continues the same mark to C_ANGLE.
		ts_view.setMark(MButton.R_ANGLE, new MButton.OnMarkCompelted() {
			@Override
			public void markCompeleted() {
				new Thread() {
					public void run() {
						// Uses the same 20 × 3000 ms budget as the stop wait. APPLY_FAIL ends the
						// loop at once instead of using up the remaining tries. The status is read
						// after the wait, so that a time edit does not end on the APPLY_OK it held
						// before its heartbeat answered.
						for (int i = 0; i < 20; i++) {
							checkSupOrStopSupAfterSupState();
							SystemClock.sleep(3000);
							Fn.log("提速后等待宽带状态===" + SpeedInfo.speedupStatus2 + " 次数 " + i);
							if (SpeedInfo.speedupStatus2.equals("APPLY_OK")) {
								Fn.log("提速后等待宽带状态===APPLY_OK   进入 setSupSuccess() ");
								setSupSuccess();
								return;
							} else {
								if (SpeedInfo.speedupStatus2.equals("APPLY_FAIL")) {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											MobileUtil.showToast(activity, "提速失败!");
											Fn.log("提速失败!");
											tsOptFail();
										}
									});
									return;
								}
							}
						}

						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MobileUtil.showToast(activity, "系统处理超时，请连接网络后重试");
								Fn.log(" 等待提速结果 waitTiSuResult() 系统处理超时，请连接网络后重试");
								tsOptFail();
							}
						});
					};
				}.start();

			}
		});
		// Runs right after setMark is started, not after it completes.
		ts_view.setCursor(true);
	}

	/**
	 * 提速网络请求完成收务提速OK
	 */
	void setSupSuccess() {

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Fn.lockUI();
				ts_view.setMark(MButton.C_ANGLE, new MButton.OnMarkCompelted() {
					@Override
					public void markCompeleted() {
						ts_view.setCursor(false);
						ts_view.setMark(0);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ts_view.setContent("提速成功", false);

								if (optcmd == 1) {
									ts_view.collapseBg(ts_view_bg, true, animation_time);
									mHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											ts_view.setMarkRate(MButton.MARKRATE);
											ts_view.setMarkType(MButton.MARKTYPE_Y);
											ts_view.setMark(MButton.R_ANGLE, new MButton.OnMarkCompelted() {
												@Override
												public void markCompeleted() {
													// 黄色 提示 提速成功了
													Fn.log("提速完成黄色 提示提速成功 msg=" + "取消提速02");
													activity.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															ts_view.collapseCancel(true, 1000);
															mHandler.postDelayed(new Runnable() {
																@Override
																public void run() {
																	Fn.unLockUI();
																	setAlreadySupStateUI(false);
																}
															}, 1500);
														}
													});
												}
											});
										}
									}, animation_time);
								}

								if (optcmd == 2) {
									mHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											ts_view.setMarkRate(MButton.MARKRATE);
											ts_view.setMarkType(MButton.MARKTYPE_Y);
											ts_view.setMark(MButton.R_ANGLE, new MButton.OnMarkCompelted() {
												@Override
												public void markCompeleted() {
													// 黄色 提示 提速成功了
													Fn.log("提速完成黄色 提示提速成功 msg=" + "取消提速02");
													activity.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															ts_view.collapseCancel(true, 1000);
															mHandler.postDelayed(new Runnable() {
																@Override
																public void run() {
																	Fn.unLockUI();
																	setAlreadySupStateUI(false);
																}
															}, 1500);
														}
													});
												}
											});
										}
									}, 10);
								}
							}
						});
					}
				});
			}
		});// runOnUiThread
	}

	/**
	 * 提速网络请求完成收务停止提速OK
	 */
	public void setStopSupSuccess() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Fn.lockUI();
				ts_view.setMark(MButton.C_ANGLE, new MButton.OnMarkCompelted() {
					@Override
					public void markCompeleted() {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ts_view.setMark(0);
								ts_view.setCursor(false);
								ts_view.setContent("点击提速", false);
								ts_view.setMsg("立即提速");
								Fn.setQianyuedaikuan(activity);
								ts_view.collapseBg(ts_view_bg, false, animation_time);
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										ts_view.collapseCancel(false, 1000);
										mHandler.postDelayed(new Runnable() {
											@Override
											public void run() {
												Fn.unLockUI();
												ts_view.setState(MButton.S_INIT);
											}
										}, 1000);
										setUIInfo();
										Fn.showEdit_info_div(activity, false);
										Fn.log("停止提速成功了");
									}
								}, animation_time);
							}
						});
					}
				});
			}
		});// runOnUiThread
	}

	/**
	 * Sends the request and returns without waiting. Only a successful=1 reply updates the shared
	 * status. Null replies and failures are logged only, so the pollers keep seeing the previous
	 * value and go on waiting.
	 */
	public void checkSupOrStopSupAfterSupState() {
		URLParam mParam = ParamUtil.getHeartBeat(activity);
		mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				if (object == null) {
					Fn.log("检查宽带提速状态(停止提速或提速后刷新心跳，查看宽带状态) checkSupOrStopSupAfterSupState()   result= null");
				} else {
					Fn.log("心跳查询:querySpeedHeart() result=" + object.toString());
					if (NumberUtil.toInt(object.tag("successful").text()) != 1) {
						Fn.log("心跳查询:服务器处理失败 checkSupOrStopSupAfterSupState  !001 ");
					} else {
						activity.setSpeedInfo(object);
					}
				}
			}

			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				Fn.log("心跳接口：服务器failure   " + "  checkSupOrStopSupAfterSupState " + message);
			}
		});
	}

	/**
	 * True for any status but APPLY_OK, including RESET_OK from restVar and a null status, since
	 * "APPLY_OK".equals(null) is false.
	 */
	boolean isMustSup() {// 是否必须提速
		Fn.log("宽带状态===" + SpeedInfo.speedupStatus2);
		return !"APPLY_OK".equals(SpeedInfo.speedupStatus2);
	}

	/**
	 * 点击提速按钮第一步的判断
	 */
	public void clickTiSu() {
		Fn.log("开始提速--->  clickTiSu()");
		loadCacheinfo();
		if (!isConNet()) {
			MobileUtil.showToast(activity, "网络连接失败，请连接网络");
			Fn.log("开始提速--->  clickTiSu()--->网络连接失败，请连接网络");
			Fn.unLockUI();
			return;
		}
		Fn.log("step1.检测网络状态=" + isConNet());
		if (!isBangDing()){
			Fn.log("step2.判断是否绑定=" + isBangDing());
			Fn.unLockUI();
			Bangding.goBindVip(activity, "提速界面", "");
		} else {// ok
			Fn.log("step2.判断是否绑定=" + isBangDing());
			// step1\2 ok
			speedUp();// 提速
		}
	}
	
	/**
	 * 提速能力查询
	 */
	private void speedupQuery(){
		URLParam mParam = new URLParam(this, Config.getModuleURL(activity.mModuleInfoBean, "FAST"), "SpeedupQuery");
		mParam.put("from", "client");
		mParam.put("ip", "0");
		mParam.put("port", "0");
		mParam.put("lanId", mUserInfoBean.getLanId());
		mParam.put("fastSpeed", ParamUtil.getTisuRateDesc(activity, false));
		mParam.put("fastUpSpeed", ParamUtil.getTisuRateDesc(activity, true));
		mQuery.ajax(mParam, new AjaxCallback<XmlDom>(){

			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				LogManager.log(LogType.D, tag, "提速能力查询-->URL:" + url);
				if (object == null) {
					MobileUtil.showToast(Tab1Activity.this, getResources().getString(R.string.speedup_error));
					Fn.unLockUI();
					return;
				}
				LogManager.log(LogType.D, tag, "提速能力查询-->RESULT:" + object);
				if (NumberUtil.toInt(object.tag("successful").text()) != 1) {
					LogManager.log(LogType.E, TAG, "提速能力查询successful=0--->errorMsg= " + object.tag("errorMsg").text());
					MobileUtil.showToast(Tab1Activity.this, object.tag("errorMsg").text());
					Fn.unLockUI();
					return;
				}
				Ts.sUpRequest(activity);
			}

			@Override
			public void failure(int code, String message) {
				MobileUtil.showToast(Tab1Activity.this, getResources().getString(R.string.speedup_error));
				Fn.unLockUI();
			}

		});
		
	}

	/**
	 * Picks the path from the current status. Without plan data or server time it calls
	 * FirstEnter.freshen and then still reaches the time check below. With data and comparison
	 * turned on, both rates are converted with b2mNum: signed above target stops with a toast,
	 * equal asks for confirmation, and lower (for example 50M signed, 100M target) goes on to the
	 * time picker.
	 */
	private void speedUp() {
		if (isMustSup()) {
			Fn.log("点击提速 当前处于未提速状态");
			try {
				if (mealInfoBean == null || activity.mealInfoBean.getListTisuRate() == null || activity.mealInfoBean.getListTisuRate().size() == 0 || mSpeedInfo.serverTime == 0) {
					FirstEnter.freshen(activity, true, false, false, "绑定宽带后");
					Fn.log("可提速套餐信息 is null");
				} else {
					String tisurRateDesc = ParamUtil.getTisuRateDesc(activity, false);
					if (TextUtils.isEmpty(tisurRateDesc)) {
						Fn.log("tisurRateDesc " + tisurRateDesc);
						Fn.unLockUI();
						FirstEnter.freshen(activity, true, false, false, "绑定宽带后");
						return;
					}
					isCompareSignBandwidth = SpeedUpInfo.isCompareSignBandwidth();
					if (isCompareSignBandwidth) {// 根据条件判断是否需要提示宽带和签约宽带相同
						// A rate text that is not a number makes parseLong throw; the outer catch
						// then calls Fn.unLockUI.
						int tishuhoudekuandai = NumberUtil.b2mNum(Long.parseLong(tisurRateDesc));
						int qianyueM = NumberUtil.b2mNum((int) mUserInfoBean.getRealRate());
						Fn.log(new Exception(), "提速后的带宽=" + tishuhoudekuandai + "M,签约带宽=" + qianyueM + " M");
						if (qianyueM > tishuhoudekuandai){
							String msg = "土豪大人您网速已经超越光速，无须提速！";
							MobileUtil.showToast(activity, msg);
							Fn.log(msg);
							Fn.unLockUI();
							return;
						}else if (tishuhoudekuandai == qianyueM) {
							Fn.unLockUI();
							ConfirmDialog.show(activity, "您的签约带宽已经达到" + tishuhoudekuandai + "M，提速后网速提升较少，是否提速？", new ConfirmDialog.Click() {

								@Override
								public void ok() {
									if (mSpeedInfo.timeLeft == 0) {
										MobileUtil.showToast(activity, "提速时间不足");
										Fn.log("提速时间不足 797行代码 mSpeedInfo.timeLeft == 0");
										Fn.unLockUI();
									} else {
										selectSupTimeShow(1);
									}
								}

								@Override
								public void cancel() {
									Fn.unLockUI();
								}
							});
							return;
						}
					}
				}
				// Reached by the no-data path, by a disabled comparison and by a target above the
				// signed rate.
				if (mSpeedInfo.timeLeft == 0) {
					Fn.unLockUI();
					MobileUtil.showToast(activity, "提速时间不足");
				} else {
					selectSupTimeShow(1);
				}
			} catch (Exception e) {
				Fn.unLockUI();
				e.printStackTrace();
				Fn.log("点击提速按钮错误 " + e.getLocalizedMessage());
			}
		} else {
			enterCancelSupFlowPath();// 进入取消提速流程
		}
	}

	/**
	 * 选择提速时间后，进入提速流程
	 */
	void enterSupFlowPath() {
		Fn.lockUI();
		Fn.log("进入enterSupFlowPath() -->Fn.lockUI() ");
		loadCacheinfo();
		if (!isConNet()) {
			Fn.log("-->网络连接失败，请连接网络 ");
			MobileUtil.showToast(activity, "网络连接失败，请连接网络");
			Fn.unLockUI();
			return;
		} else {
			MobclickAgent.onEvent(activity, "SpeedUp");
		}
		Fn.log("step1.检测网络状态=" + isConNet());
		if (!isBangDing()) {
			Log.e(tag, "step2.判断是否绑定=" + isBangDing());
			Fn.unLockUI();
			Bangding.goBindVip(activity, "提速界面", "");
		} else {// step1\2 ok
			Fn.log("step2.判断是否绑定=" + isBangDing());
			Fn.log("step3.是否支持远程提速=" + isCanRemoteSup());
			if (!isCanRemoteSup()) {
				Fn.log(" 是否支持远程提速=" + isCanRemoteSup() + " 进入IP反查回调");
				IPBackFind.ipBackFind(activity, new IPBackFind.CallBack() {
					@Override
					public void success() {
						Fn.log("IP反查成功!");
						checkSupState();
					}

					@Override
					public void fail() {
						Fn.unLockUI();
						Fn.log("IP反查失败!");
					}
				});
			} else {
				// checkSupState 检查提速状态
				Fn.log("不需要IP反查 直接进入　checkSupState()");
				checkSupState();
			}
		}
	}

	/**
	 * 0 after restVar. It is set by selectSupTimeShow (1 or 2) and by the stop dialog (3), and
	 * read by checkSupState, setSupSuccess and tsOptFail.
	 */
	public int optcmd = 0;
	/**
	 * Chosen duration in milliseconds, from onActivityResult; it defaults to 180 min (10,800,000
	 * ms) when the extra is absent.
	 */
	long _seltime_haomiao = 0;

	/**
	 * Fn.unLockUI is called before the dialog is shown. Confirming calls Fn.lockUI again, sets
	 * optcmd to 3 and runs the same network, binding and IP checks as the start path before asking
	 * the heartbeat whether a stop is needed.
	 */
	void enterCancelSupFlowPath() {
		Fn.unLockUI();
		Fn.log("进入取消提速流程  enterCancelSupFlowPath()--->Fn.unLockUI()");
		StopSupDialog.show(activity, new StopSupDialog.Click() {
			@Override
			public void ok() {
				Fn.lockUI();
				activity.optcmd = 3;// 设置为停止提速
				loadCacheinfo();
				Fn.log("step1.检测网络状态=" + isConNet());
				if (!isConNet()) {
					Fn.unLockUI();
					MobileUtil.showToast(activity, "网络连接失败，请连接网络");
					Fn.log("进入取消提速流程  enterCancelSupFlowPath()--->网络连接失败，请连接网络");
					return;
				}
				if (!isBangDing()) {
					Fn.unLockUI();
					Fn.log("step2.判断是否绑定="+isBangDing());
					Bangding.goBindVip(activity, "提速界面", "");
				} else {// step1\2 ok
					Fn.log("step2.判断是否绑定="+isBangDing());
					Fn.log("step3.是否支持远程提速=" + isCanRemoteSup());
					if (!isCanRemoteSup()) {
						Fn.log("正在IP反查");
						IPBackFind.ipBackFind(activity, new IPBackFind.CallBack() {
							@Override
							public void success() {
								Fn.log("取消提速时 IP反查成功");
								cancelSupcheckSupState();
							}

							@Override
							public void fail() {
								Fn.unLockUI();
								Fn.log("取消提速时 IP反查失败");
							}
						});
					} else {
						cancelSupcheckSupState();
					}
				}
			}

			@Override
			public void cancel() {
				Fn.unLockUI();
			}
		});
	}

	/**
	 * MobileUtil.setEnable runs for every click before the switch; only the time-edit button also
	 * uses the Fn.isFastClick guard.
	 */
	@Override
	public void onClick(View v) {
		MobileUtil.setEnable(v);
		switch (v.getId()) {
		case R.id.tsjl_view:
			TsMenu.tsjl(this);
			break;
		case R.id.libao_view:
			if (gift != null) {
				gift.clearAnimation();
			}
			getTask();
			break;
		case R.id.speedup_help:
			getSpeedUpHelp();
			break;
		case R.id.refreshData:
			getNetInfo();
			break;
		case R.id.sup_edit_btn:
			if (!Fn.isFastClick()) {
				MobclickAgent.onEvent(this, "ModifyTime");
				selectSupTimeShow(2);
			}
			break;
		case R.id.show_rate:// 提速去宽带
			// Switches the hosting HomeActivity to the tab at position 1 instead of starting an
			// activity.
			HomeActivity.setCurrentTabByPosition(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the help page only when there is a network connection, the account is bound and
	 * SpeedUpInfo supplies a non-empty URL; an unbound account goes to the binding flow instead.
	 */
	private void getSpeedUpHelp() {
		if (NetManager.isNetConnected(this)) {
			MobclickAgent.onEvent(activity, "SpeedUpAbout");
			if (isBangDing()) {
				if (TextUtils.isEmpty(SpeedUpInfo.getSpeedUpHelpUrl())) {
					LogManager.log(LogType.E, TAG, "提速遇到问题页面url == null");
					return;
				}
				Intent intent = new Intent(this, WebActivity.class);
				intent.putExtra("actionbar_title", "提速遇到问题");
				intent.putExtra("newOpen", true);
				intent.putExtra("web_url", SpeedUpInfo.getSpeedUpHelpUrl());
				startActivity(intent);
			} else {
				Bangding.goBindVip(activity, "提速界面", "");
			}
		} else {
			MobileUtil.showToast(this, getResources().getString(R.string.toast_net_home));
		}
	}

	/**
	 * Needs cached user info; without it the tap is only logged.
	 */
	private void getTask() {
		if (NetManager.isNetConnected(this)) {
			MobclickAgent.onEvent(activity, "AppTask");
			if (mUserInfoBean == null) {
				LogManager.log(LogType.E, TAG, "mUserInfoBean == null");
				return;
			}
			startActivity(new Intent(this, TaskActivity.class));
		} else {
			MobileUtil.showToast(this, getResources().getString(R.string.toast_net_home));
		}
	}

	/**
	 * Shared between the press and release branches of the touch listener.
	 */
	int lastViewState = 0;
	private boolean isTouched = false;

	/**
	 * 设置UI
	 */
	public void setAlreadySupStateUI(boolean isRestMark) {
		Fn.unLockUI();
		ts_view.setCursor(false);
		if (isRestMark) {
			ts_view.setMark(0);
		}
		ts_view.setContent("取消提速", false);
		ts_view.setMsg("带宽最多提升至" + NumberUtil.b2mNum(mSpeedInfo.rate) + "M");
		setUIInfo();
		Fn.showEdit_info_div(activity, true);
		Fn.setCompleteBg(activity);
	}

	/**
	 * 设置UI
	 */
	public void setNotSupStateUI() {
		Fn.unLockUI();
		ts_view.setMark(0);
		ts_view.setCursor(false);
		ts_view.setContent("点击提速", false);
		Fn.setQianyuedaikuan(activity);
		setUIInfo();
		Fn.showEdit_info_div(activity, false);
		Fn.setInitBg(activity);
	}

	/**
	 * 设置UI
	 */
	public void tsOptFail() {
		Fn.unLockUI();
		ts_view.setMark(0);
		ts_view.setCursor(false);
		if (optcmd == 1) {// 提速操作为之前的
			activity.ts_view.setContent("点击提速", false);
			Fn.setInitBg(activity);

		} else if (optcmd == 2) {// 停止提速操作为之前的状态
			ts_view.setContent("取消提速", false);
			ts_view.setMsg("带宽最多提升至" + NumberUtil.b2mNum(mSpeedInfo.rate) + "M");
			Fn.setCompleteBg(activity);
		}
	}

	/**
	 * 设置UI
	 */
	public void canceltsOptFail() {
		Fn.unLockUI();
		ts_view.setMark(0);
		ts_view.setCursor(false);
		Fn.setCompleteBg(activity);
	}

	/**
	 * cmd 1 starts the picker at 27 h (97,200,000 ms). cmd 2 starts it at the time left until
	 * reservedResetTime, for example 7,200,000 ms for a reset two hours away, or a negative value
	 * once that time has passed. Any other cmd gives 0. optcmd is set before launching so the
	 * later flow knows which case it is in.
	 */
	void selectSupTimeShow(int cmd) {
		Fn.log("选择提速时间");
		long initTime = 0;
		if (cmd == 1) {
			initTime = 27 * 60 * 60 * 1000;
		}
		if (cmd == 2) {
			Date date = new Date(mSpeedInfo.reservedResetTime);
			initTime = date.getTime() - System.currentTimeMillis();
		}
		activity.optcmd = cmd;
		Intent intent = new Intent(this, SelectTimeActivity.class);
		intent.putExtra(TIMELEFT, mSpeedInfo.timeLeft);
		intent.putExtra(INITTIME, initTime);
		startActivityForResult(intent, REQUESTCODE_SELECTTIME);
		// The transition is set on the parent activity because this tab is hosted inside it;
		// getParent() must not be null here.
		getParent().overridePendingTransition(R.anim.activity_open, R.anim.activity_empty);
	}

	boolean isCanReshUI = false;

	@Override
	protected void onResume() {
		super.onResume();
		loadCacheinfo();
		isVis = true;
		if (isBangDingKuanDaiInfoAfter) {
			// 清除状态
			isBangDingKuanDaiInfoAfter = false;
			activity.isHasCofigData = false;
			// Both calls need mUserInfoBean; loadCacheinfo above can leave it null.
			Libao.check(activity, mUserInfoBean.getRespURL());// 礼包检测
			QueryUser.queryUser(activity, mUserInfoBean.getUid(), new CallBack() {
				@Override
				public void complete() {
					activity.loadCacheinfo();
					setUIInfo();
					FirstEnter.freshen(activity, true, false, true, "绑定宽带后");
				}

				@Override
				public void fail() {
					loadingData(LOADING_DATA_REFRESH);
					Log.e(tag, "查询用户信息失败");
				}
			});
		} else {
			// The first onResume after onCreate skips the refresh, because init already started
			// one through getNetInfo. Later resumes refresh when HomeActivity.enable() allows it
			// and user info was read.
			if (isCanReshUI) {
				if (HomeActivity.enable() && mUserInfoBean != null) {
					FirstEnter.freshen(activity, false, false, false, "界面切换或home返回时");
				} else {
					Fn.log("界面切换或home返回时 但是不运行界面操作");
				}
			}
			isCanReshUI = true;
		}
		MobclickAgent.onResume(activity);
		Fn.log("显示界面时耗时:" + (System.currentTimeMillis() - onCreateTime));
		// The flag extra opens one of three entries with performClick. It is removed afterwards so
		// the same entry does not open again on the next resume.
		if (getIntent() != null) {
			String flag = getIntent().getStringExtra("activity_flag");
			if (!TextUtils.isEmpty(flag)) {
				LogManager.log(LogType.D, TAG, "flag=" + flag);
				if ("flag_speedup_help".equals(flag)) {
					speedup_help.performClick();
				} else if ("flag_speedup_record".equals(flag)) {
					findViewById(R.id.tsjl_view).performClick();
				} else if ("flag_task".equals(flag)) {
					findViewById(R.id.libao_view).performClick();
				}
				getIntent().removeExtra("activity_flag");
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isVis = false;
		MobclickAgent.onPause(activity);
	}

	/**
	 * Fn.unLockUI runs for every result before the request code is checked. On RESULT_OK, data
	 * must not be null, because its selected_time extra is read directly.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Fn.unLockUI();
		if (requestCode == REQUESTCODE_SELECTTIME) {
			if (resultCode == RESULT_OK) {
				Fn.unLockUI();
				_seltime_haomiao = data.getLongExtra("selected_time", 180 * 60 * 1000);
				enterSupFlowPath();
			} else if (resultCode == RESULT_CANCELED) {
				Fn.unLockUI();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dialogs held by these helpers are dismissed so they do not outlive the activity, and
		// ts_view's resources are released.
		Libao.dismissDialog();
		Bangding.dismissDialog();
		ts_view.releaseResource();
	}

	/**
	 * Each tag is parsed into mSpeedInfo in turn. An empty reservedResetTime becomes 0. The static
	 * status is assigned last, so an exception part way through leaves earlier fields updated but
	 * keeps the previous status for the pollers.
	 */
	public void setSpeedInfo(XmlDom object) {
		try {
			if (object == null) {
				Fn.log("宽带信息设置失败!");
			} else {
				Log.e(tag, "setSpeedInfo  设置最新的心跳信息");
				mSpeedInfo.rate = NumberUtil.toLong(object.tag("rate").text());
				mSpeedInfo.reservedReset = NumberUtil.toInt(object.tag("reservedReset").text());

				String jiezhiTime = object.tag("reservedResetTime").text();
				if (jiezhiTime.equals("")) {
					mSpeedInfo.reservedResetTime = 0;
				} else {
					mSpeedInfo.reservedResetTime = NumberUtil.parseTime(jiezhiTime);
				}

				mSpeedInfo.reservedSpeedup = NumberUtil.toInt(object.tag("reservedSpeedup").text());
				mSpeedInfo.reservedSpeedupRate = NumberUtil.toLong(object.tag("reservedSpeedupRate").text());
				mSpeedInfo.reservedSpeedupTime = NumberUtil.parseTime(object.tag("reservedSpeedupTime").text());
				mSpeedInfo.speedupStatus = object.tag("speedupStatus").text();
				mSpeedInfo.speedupType = NumberUtil.toInt(object.tag("speedupType").text());
				mSpeedInfo.timeLeft = NumberUtil.toInt(object.tag("timeLeft").text());
				mSpeedInfo.timeUsed = NumberUtil.toInt(object.tag("timeUsed").text());

				mSpeedInfo.serverTime = NumberUtil.parseTime(object.tag("serverTime").text());
				SpeedInfo.speedupStatus2 = mSpeedInfo.speedupStatus;
			}
		} catch (Exception e) {
			Fn.log("setSpeedInfo() " + e.getMessage());
		}
	}

	public void setUIInfo() {
		// timeLeft is in minutes: 135 shows as "2小时15分钟".
		timeLeft_tv.setText(String.valueOf(mSpeedInfo.timeLeft / 60) + "小时" + String.valueOf(mSpeedInfo.timeLeft % 60) + "分钟");
		Date tDate = new Date(mSpeedInfo.reservedResetTime);
		// Only ASCII letters are pattern letters in SimpleDateFormat, so the Chinese text around
		// MM, dd, HH and mm is printed as it is.
		SimpleDateFormat format = new SimpleDateFormat("将于 MM月dd日HH时mm分 停止提速");
		tingzhitisu_tv.setText(format.format(tDate));
		Fn.log("剩余提速时间 " + mSpeedInfo.timeLeft / 60 + "小时" + mSpeedInfo.timeLeft % 60 + "分钟");

	}

	@Override
	public void onBackPressed() {
		MobileUtil.doubleBackExit(this);
	}

	/**
	 * States for loadingData: FINISH hides the overlay, LOADING shows the spinner, and REFRESH
	 * shows the tap-to-retry prompt.
	 */
	public static final int LOADING_DATA_FINISH = 0x00;
	public static final int LOADING_DATA_LOADING = 0x01;
	public static final int LOADING_DATA_REFRESH = 0x02;

	/**
	 * LOADING clears any running animation before starting the spinner again, so repeated calls do
	 * not stack animations. Values other than the three constants are ignored.
	 */
	public void loadingData(int istate) {
		switch (istate) {
		case LOADING_DATA_FINISH:
			bg_view.setVisibility(View.GONE);
			break;
		case LOADING_DATA_LOADING:
			bg_view.setVisibility(View.VISIBLE);
			loading_Layout.setVisibility(View.VISIBLE);
			refresh_Layout.setVisibility(View.GONE);
			if (loadingImg != null && loadingImg.getAnimation() != null) {
				loadingImg.clearAnimation();
			}
			loadingImg.startAnimation(AnimationUtils.loadAnimation(this, R.anim.loading_anim));
			break;
		case LOADING_DATA_REFRESH:
			bg_view.setVisibility(View.VISIBLE);
			loading_Layout.setVisibility(View.GONE);
			refresh_Layout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private void getNetInfo() {
		// loadCacheinfo only shows a toast when the cache read fails; without user info the
		// refresh prompt stays.
		if (mUserInfoBean == null) {
			loadingData(LOADING_DATA_REFRESH);
			return;
		}
		// After the gift check the loading overlay is shown while queryUser runs. The config fetch
		// and the margin change start at once without waiting for it. Both outcomes call
		// FirstEnter.freshen, but only a failure leaves the refresh prompt showing.
		Libao.check(activity, mUserInfoBean.getRespURL());// 礼包检测
		loadingData(LOADING_DATA_LOADING);
		QueryUser.queryUser(activity, mUserInfoBean.getUid(), new CallBack() {

			@Override
			public void complete() {
				activity.loadCacheinfo();
				setUIInfo();
				FirstEnter.freshen(activity, true, false, true, "第一次");
			}

			@Override
			public void fail() {
				loadingData(LOADING_DATA_REFRESH);
				FirstEnter.freshen(activity, true, false, false, "第一次");
			}
		});
		// 获取活动配置信息
		getActivityConfigInfo();
		setMarin();
	}

}
