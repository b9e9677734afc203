/*
 * Runs a Wi-Fi download speed test from a round dial button on a tab screen, then shows the speed,
 * a score and, after a speed-up, the gain. A touch released inside the button calls measureSpeed,
 * which requests a node list; its callback builds a MultiThreadDownload that reports into
 * measureSpeedHandler. The handler moves the dial on each reading. On the final total it computes
 * the average, uploads it through saveTestSpeedResult when a user is saved, and chains
 * SET_AVG_RESULT and SHOW_RESULT messages to animate and print the result. The cancelMeasure and
 * measureFailure flags are shared by the touch listener, getWifiName and the handler, and the
 * Wi-Fi receiver, saved user and module info are refreshed on every onResume.
 */
package com.meltara.bbus.activity.tab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.meltara.bbus.R;
import com.meltara.bbus.activity.HomeActivity;
import com.meltara.bbus.activity.ScannDevicesActivity;
import com.meltara.bbus.activity.WebActivity;
import com.meltara.bbus.base.BaseTabActivity;
import com.meltara.bbus.bean.MSConfigInfoBean;
import com.meltara.bbus.bean.ModuleInfoBean;
import com.meltara.bbus.bean.NodeInfoBean;
import com.meltara.bbus.bean.SpeedUpInfo;
import com.meltara.bbus.bean.UserInfoBean;
import com.meltara.bbus.core.config.Config;
import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.core.util.NumberUtil;
import com.meltara.bbus.core.util.XStreamUtils;
import com.meltara.bbus.measurespeed.MultiThreadDownload;
import com.meltara.bbus.model.SpeedInfo;
import com.meltara.bbus.net.AQueryHandler;
import com.meltara.bbus.net.URLParam;
import com.meltara.bbus.ts.Bangding;
import com.meltara.bbus.view.MButton;
import com.meltara.bbus.view.MButtonLayout;
import com.tank.net.NetManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tab2Activity extends BaseTabActivity implements View.OnClickListener {

	public static final String CHARSET_NAME = "UTF-8";
	public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	private static final String TAG = "Tank_" + Tab2Activity.class.getSimpleName();
	/**
	 * Message codes carried in arg1; the handler tests for them before its catch-all branch, so
	 * any other positive arg1 is taken as a per-second speed reading whose second number is arg1.
	 */
	private static final int SET_AVG_RESULT = 11;
	private static final int SHOW_RESULT = 12;
	
	AQueryHandler mQuery;
	private MButtonLayout mButton;//测速按钮
	private RelativeLayout measureLayout;//测速界面
	private RelativeLayout scann_devices;//扫描设备
	private RelativeLayout measure_desc;//关于测速
	private RelativeLayout measure_record;//测速记录
	private UserInfoBean userInfoBean;
	private ModuleInfoBean moduleInfoBean;
	private NodeInfoBean nodeInfoBean;
	private MSConfigInfoBean msConfigInfoBean;

	private MultiThreadDownload multiThreadDownload;
	/**
	 * Set to the number of node URLs, one download thread each; it also fixes the failure limit in
	 * the handler, where a run ends once count exceeds threadNum - 3.
	 */
	private int threadNum = 0;
	private float density;
	
	/**
	 * Grows by one per failure message and is cleared only when the failure limit is hit, so
	 * failures add up across the whole run rather than resetting after a good reading.
	 */
	private int count = 0;//连续丢包的个数
	private float rate = 0;//提速前后百分比
	/**
	 * Counts both warm-up and per-second readings; the dial angle is elapsed_seconds * PER_ANGEL +
	 * PREPAR_ANGEL, and SET_AVG_RESULT sets it back to 0.
	 */
	private int elapsed_seconds = 0;
	/**
	 * start_time is taken when the final total arrives and end_time when saveResult runs; their
	 * gap decides how long SET_AVG_RESULT is held back.
	 */
	private long start_time, end_time;
	private int cur_speed;//当前实时流量数据
	private int peek_speed;//下载峰值速率
	private int avg_speed;//下载平均速率
	private long downloadSize;
	/**
	 * True from a press inside the button until release, so sliding the finger out of the circle
	 * can restore the state saved in mState.
	 */
	private boolean isTouched = false;
	private boolean measureFailure;//是否测速失败
	private boolean cancelMeasure = false;//是否取消测速
	/**
	 * Marks a user-started test; getWifiName shows its Wi-Fi toast only while this is set, and it
	 * is cleared on failure and after the result is shown.
	 */
	private boolean inClicked = false;
	/**
	 * In seconds and used as the divisor for avg_speed. With testSpeedTimes "15" and the default
	 * delay of 5000 ms it is 15 - 5000/1000 = 10.
	 */
	private int effective_time;//有效测速时长 测速总时长 - 延时时长

	private LinearLayout wifiLayout;//显示wifi和测速结果的布局
	private LinearLayout mNumLayout;//显示测速总分的布局
	private TextView wifiName;//当前连接的wifi名字
	private TextView mNum;//测速结果
	private TextView result;//结果提示
	
	private static final float PREPAR_ANGEL = 30; // 准备测速时便宜角度
	/**
	 * Used as elapsed_seconds * PER_ANGEL + PREPAR_ANGEL; after 5 readings the mark sits at 5 * 16
	 * + 30 = 110.
	 */
	private static final float PER_ANGEL = 16; // 每刻度度数

	/**
	 * Button state read on ACTION_DOWN and put back with setStateOnKey when the finger leaves the
	 * circle mid-press.
	 */
	private int mState = 0;
	/**
	 * Durations in milliseconds: BG_DURATION for the background collapse after the average is
	 * shown, BT_DURATION for the cancel-button collapse and as the minimum gap before
	 * SET_AVG_RESULT.
	 */
	private static final int BG_DURATION = 2000;//测速开始时到测速结束时背景颜色改变的事件
	private static final int BT_DURATION = 1000;//1秒
	
	/**
	 * Refreshes the Wi-Fi name on connectivity changes; because getWifiName also cancels a running
	 * test when Wi-Fi is gone, this receiver is what stops a measurement on disconnection. Only
	 * the connectivity action is acted on, though the filter also lists RSSI and Wi-Fi state
	 * actions.
	 */
	private BroadcastReceiver wifiBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.equals(intent.getAction(), CONNECTIVITY_CHANGE_ACTION)) {//CONNECTIVITY_CHANGE_ACTION netstate
				wifiName.setText(getWifiName());
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab2);
		init();
	}

	/**
	 * Caches views and wires listeners; the touch listener set here is the only place a test is
	 * started.
	 */
	private void init() {
		
		density = getResources().getDisplayMetrics().density;
		mQuery = new AQueryHandler(this);
		measureLayout = (RelativeLayout) findViewById(R.id.measureLayout);
		mButton = (MButtonLayout) findViewById(R.id.mButton);
		scann_devices = (RelativeLayout) findViewById(R.id.scann_devices);
		measure_desc = (RelativeLayout) findViewById(R.id.measure_desc);
		measure_record = (RelativeLayout) findViewById(R.id.measure_record);
		
		wifiLayout = (LinearLayout) findViewById(R.id.wifiLayout);
		wifiName = (TextView) findViewById(R.id.wifiName);
		mNumLayout = (LinearLayout) findViewById(R.id.mNumLayout);
		mNum = (TextView) findViewById(R.id.mNum);
		result = (TextView) findViewById(R.id.result);
		result.setClickable(false);
		
		scann_devices.setOnClickListener(this);
		measure_record.setOnClickListener(this);
		measure_desc.setOnClickListener(this);
		result.setOnClickListener(this);
		mButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Event coordinates are relative to the button, so adding its left and top moves
				// them into the parent frame that inButton uses. A touch outside the circle is
				// consumed; if a press was active, the saved state is restored and
				// HomeActivity.setEnable(true) is called.
				if(!inButton(v.getLeft() + event.getX(), v.getTop() + event.getY())) {
					if(isTouched) {
						mButton.setStateOnKey(mState);
						HomeActivity.setEnable(true);
					}
					return true;
				}
				// Without Wi-Fi only ACTION_DOWN shows a toast; the other actions fall through to
				// return true and start nothing.
				if(!NetManager.isWifiConnected(Tab2Activity.this)) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						inClicked = false;
						MobileUtil.showToast(Tab2Activity.this, getResources().getString(R.string.pleass_use_wifi));
					}
				}else {
					// With the TEST module off, ACTION_DOWN shows a toast and is returned
					// unconsumed by this listener.
					if( event.getAction() == MotionEvent.ACTION_DOWN && !Config.moduleEnable(moduleInfoBean, "TEST")) {
						
						MobileUtil.showToast(Tab2Activity.this, getResources().getString(R.string.not_support_cesu));
						return false;
					}
					if(Config.moduleEnable(moduleInfoBean, "TEST")) {
						// Cleared on every event so that a cancel raised by an earlier Wi-Fi loss
						// does not block a new test.
						cancelMeasure = false;
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							Log.d(TAG, "ACTION_DOWN-->onKey");
							mState = mButton.getState();
							inClicked = true;
							isTouched = true;
							// A press on a finished button (cancel state) shows the completed
							// state, a press on the idle button the clicked state.
							if( mState == MButton.S_CANCEL ){
								mButton.setState(MButton.S_COMPELETED);
		        			}else if (mState == MButton.S_INIT){
		        				mButton.setState(MButton.S_CLICKED);
		        			}
							HomeActivity.setEnable(false);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							Log.d(TAG, "ACTION_UP-->onKey");
							isTouched = false;
					        mButton.setClickable(false);
					        measureLayout.setBackgroundResource(R.color.init_cesu_color);
					        initMButton();//初始化
							measureFailure =  false;
							peek_speed = 0;
					        mButton.setCursor(true);//还有一点延时的时候
					        measureSpeed();//测速
						}
					}
				}
				return true;
			}
		});
		wifiName.setText(getWifiName());
	}

	/**
	 * 判断是否在按钮内
	 */
	private boolean inButton(float evX,float evY) {
		float X = mButton.getLeft() + mButton.getWidth()/2;
		float Y = mButton.getTop() + mButton.getHeight()/2;
		double len = Math.sqrt((evX-X)*(evX-X)+(evY-Y)*(evY-Y));
		if(len < mButton.getR()) {
			return true;
		}
		return false;
	}

	/**
	 * 是否显示测速结果
	 */
	private void showResult(boolean isWifiLayout) {//wifiLayout测速前显示的布局
		if(isWifiLayout){
			wifiLayout.setVisibility(View.VISIBLE);
			mNumLayout.setVisibility(View.GONE);
			result.setVisibility(View.GONE);
		}else {
			wifiLayout.setVisibility(View.GONE);
			mNumLayout.setVisibility(View.VISIBLE);
			result.setVisibility(View.VISIBLE);
		}		
	}

	/**
	 * 开始动画
	 */
	private void startAnimation() {
		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation animationAlpha = new AlphaAnimation(0.3f, 1.0f);
		TranslateAnimation animationMove = new TranslateAnimation(0, 0, 200, 0);
		animationSet.setInterpolator(new DecelerateInterpolator());
		animationSet.setFillAfter(true);
		animationSet.setDuration(500);
		animationSet.addAnimation(animationMove);
		animationSet.addAnimation(animationAlpha);
		result.startAnimation(animationSet);
	}


	/**
	 * 初始化按钮
	 */
	private void initMButton() {
		showResult(true);
		mButton.setMsg("");
		mButton.setMark(0);
		mButton.clearAnimation();
		mButton.setStateOnKey(MButton.S_INIT);
		mButton.setMarkType(MButton.MARKTYPE_W);
	}

	/**
	 * 测速失败
	 */
	private void measureFailure() {
		inClicked = false;
        mButton.setContent("点击测速", false);
        mButton.setClickable(true);
        HomeActivity.setEnable(true);
        mButton.setCursor(false);
        measureLayout.setBackgroundResource(R.color.init_cesu_color);
        initMButton();
	}
	
	/**
	 * Multiplies by 8, divides by 1024 and rounds, never below 1: 1000 gives 7.8125, shown as 8;
	 * 50 gives 0.39, rounded to 0 and raised to 1.
	 */
	private int getM(int b) {
    	return (Math.round(b*8F/1024F) == 0) ? 1 :  Math.round(b*8F/1024F);
    }
    
    /**
     * Picks a quadratic in b by the band of m and truncates to int. For b = 1000, m = 8 falls in
     * the 8 to 16 band: 4.45048E-6 * 1000000 + 70.32 = 74.77, returned as 74. For b = 256, m = 2
     * gives 0.0001487732 * 65536 + 10 = 19.75, returned as 19. A negative m keeps the default 10.
     */
    private int getResult(int m ,int b) {
    	int score = 10;//总分
    	if(m >= 0 && m < 4) {
    		score = (int)(0.0001487732F*b*b+10.0F);
    	} else if(m >= 4 && m < 8) {
    		score = (int)(3.0517578E-5F*b*b+41.97);
    	} else if(m >= 8 && m < 16) {
    		score = (int)(4.45048E-6F*b*b+70.32);
    	} else if(m >= 16) {
    		score = (int)(5.6376283E-8F*b*b+89.76);
    	} 
    	return score;
    }
    
    /**
     * 获取当前Wi-Fi名称
     */
    private String getWifiName(){
    	String wifiName = "";
    	if (NetManager.isWifiConnected(this)) {
    		if (result.getVisibility() == View.GONE) {
    			wifiLayout.setVisibility(View.VISIBLE);
			}
    		WifiManager wifiMgr = (WifiManager)getSystemService(WIFI_SERVICE);
			WifiInfo info = wifiMgr.getConnectionInfo(); 
			wifiName = info.getSSID();
    		// Android reports a readable SSID wrapped in double quotes; splitting "\"Home\"" on
    		// quotes gives ["", "Home"], so parts[1] is the bare name.
    		if (wifiName.startsWith("\"")) {
				String[] parts = wifiName.split("\"");
				wifiName = parts[1];
			}
		} else {
			cancelMeasure = true;
			if (multiThreadDownload != null) {
				multiThreadDownload.stopMeasure();
				measureSpeedHandler.removeCallbacksAndMessages(null);
			}
			if (inClicked) {
				MobileUtil.showToast(this, getResources().getString(R.string.pleass_use_wifi));
			}
			measureFailure();
			wifiLayout.setVisibility(View.GONE);
		}
		// An empty SSID hides the Wi-Fi layout and yields "" to callers.
		if (TextUtils.isEmpty(wifiName)) {
			wifiName = "";
			wifiLayout.setVisibility(View.GONE);
		}
    	return wifiName; 
    }

	@Override
	public void onClick(View v) {
		MobileUtil.setEnable(v);
		switch (v.getId()) {
		case R.id.result:
			showHelp();
			break;
		case R.id.scann_devices://扫描内网设备
			MobclickAgent.onEvent(this, "TerminalScan");
			if(NetManager.isWifiConnected(this)) {
				startActivity(new Intent(this, ScannDevicesActivity.class));
			}else {
				MobileUtil.showToast(this, getResources().getString(R.string.pleass_use_wifi));
			}
			break;
		case R.id.measure_desc://关于测速
			// The about page needs the TEST module and a network. A cached msConfigInfoBean opens
			// it at once; otherwise getMSConfigInfo(false, false) fetches the config and its
			// callback opens the page.
			if(Config.moduleEnable(moduleInfoBean, "TEST")) {
				if (NetManager.isNetConnected(this)) {
					MobclickAgent.onEvent(this, "SpeedTestAbout");
					if (msConfigInfoBean != null) {
						startAboutMeasureSpeedActivity();
					}else {
						//实时获取
						getMSConfigInfo(false, false);
					}
				} else {
					MobileUtil.showToast(this, getResources().getString(R.string.toast_net_home));
				}
			} else {
				MobileUtil.showToast(this, getResources().getString(R.string.not_support_cesu));
			}
			break;
		case R.id.measure_record://测速记录
			// The record page also needs the TEST module; getMeasureRecord then checks the network
			// and the saved user.
			if(Config.moduleEnable(moduleInfoBean, "TEST")) {
				//检测登录
				getMeasureRecord();
			}else {
				MobileUtil.showToast(this, getResources().getString(R.string.not_support_cesu));
			}
			break;
		}
	}
	
	/**
	 * Opens the speed-up help web page; reached by tapping result, which handleMessage gives a
	 * help icon when the gain is not positive. An empty help URL is only logged.
	 */
	private void showHelp() {
		if (NetManager.isNetConnected(this)) {
			MobclickAgent.onEvent(this, "SpeedUpAbout");
			if(!TextUtils.isEmpty(SpeedUpInfo.getSpeedUpHelpUrl())) {
			    Intent mIntent = new Intent(Tab2Activity.this , WebActivity.class);
			    mIntent.putExtra("actionbar_title", "提速遇到问题");
			    mIntent.putExtra("newOpen", true);
			    mIntent.putExtra("web_url", SpeedUpInfo.getSpeedUpHelpUrl());
			    startActivity(mIntent);
			}else {
				LogManager.log(LogType.E, TAG, "提速遇到问题页面url == null");
			}
		}else {
			MobileUtil.showToast(this, getResources().getString(R.string.toast_net_home));
		}
	}

	
	/**
	 * 测速
	 */
	private void measureSpeed() {
			if(NetManager.isWifiConnected(this)) {
			MobclickAgent.onEvent(this, "SpeedTest");
			mButton.setState(MButton.S_CLICKED);
			mButton.setContent("准备测速",false);
			if(density < 3) {
				mButton.setMarkRate(0.8F);
			}else {
				mButton.setMarkRate(0.9F);
			}
			mButton.setMark(PREPAR_ANGEL);
			if(!cancelMeasure) {
				getTestSpeedNode(Config.getModuleURL(moduleInfoBean,"TEST"));
			}
		} else {
			measureFailure();
			MobileUtil.showToast(this, getResources().getString(R.string.pleass_use_wifi));
		}
	}

	/**
	 * On a successful reply it maps the returnMsg and node tags to beans, then builds one download
	 * thread per node URL. The test length is the first node's testSpeedTimes in seconds times
	 * 1000; the warm-up delay is download.delay.time in ms, 5000 by default. With "15" that is
	 * 15000 ms in total and an effective_time of 10. The download starts only if no cancel arrived
	 * during the request.
	 */
	private void getTestSpeedNode(String url) {
		URLParam mParam = new URLParam(this,url,Config.getValue("getnote.method"));
		// Without a saved user, or with a blank lanId, "0" is sent.
		mParam.put("lanId", userInfoBean == null || TextUtils.isEmpty(userInfoBean.getLanId().trim()) ? "0" : userInfoBean.getLanId());
		mQuery.ajax(mParam, new AjaxCallback<XmlDom>(){

			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				LogManager.log(LogType.D, TAG, "getTestSpeedNode-->URL:" + url);
				if(object == null) {
					MobileUtil.showToast(Tab2Activity.this, "获取节点失败");
					measureFailure();
				}else {
					LogManager.log(LogType.D, TAG, "getTestSpeedNode-->RESULT:" + object);
					if(NumberUtil.toInt(object.tag("successful").text()) == 1) {
						Map<String, Class<?>> aliMap = new HashMap<String, Class<?>>();
						aliMap.put("returnMsg", NodeInfoBean.class);
						aliMap.put("node", NodeInfoBean.Node.class);
						nodeInfoBean = (NodeInfoBean) XStreamUtils.getInstance().xml2Obj(object.toString(), aliMap);
						LogManager.log(LogType.D, TAG, "getTestSpeedNode-->nodeInfoBean:" + nodeInfoBean.toString());
						List<String> urlList = getNodeUrl(nodeInfoBean);
						threadNum = urlList.size();
						multiThreadDownload = new MultiThreadDownload(measureSpeedHandler,urlList,
								threadNum, Integer.parseInt(nodeInfoBean.getNodes().get(0).getTestSpeedTimes()) * 1000,
								Integer.parseInt(Config.getValue("download.delay.time", "5000")));
						effective_time  = Integer.parseInt(nodeInfoBean.getNodes().get(0).getTestSpeedTimes()) - Integer.parseInt(Config.getValue("download.delay.time", "5000"))/1000;
						LogManager.log(LogType.D, TAG, "getTestSpeedNode-->effective_time=" + effective_time);
						if (!cancelMeasure) {
							multiThreadDownload.start();
						}
					}else {
						MobileUtil.showToast(Tab2Activity.this, "获取节点失败");
						measureFailure();
					}
				}
			}

			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				measureFailure();
				if(!NetManager.isWifiConnected(Tab2Activity.this)) {
					MobileUtil.showToast(Tab2Activity.this, "请连接WiFi");
				}
			}	
		});
	}
	
	/**
	 * Collects each node's URL in node order, duplicates kept; the list size becomes threadNum.
	 */
	private List<String> getNodeUrl(NodeInfoBean nodeInfoBean) {
		List<String> urlList = new ArrayList<String>();
		for(int i = 0; i < nodeInfoBean.getNodes().size(); i++) {
			urlList.add(nodeInfoBean.getNodes().get(i).getUrl());
		}
		return urlList;
	}
	
	/**
	 * 关于测速界面
	 */
	private void startAboutMeasureSpeedActivity() {
		Intent mIntent = new Intent(Tab2Activity.this , WebActivity.class);
		mIntent.putExtra("actionbar_title", "关于测速");
		mIntent.putExtra("web_url", Config.getConfigUrl(msConfigInfoBean, "testSpeedAbout"));
		startActivity(mIntent);
	}
	
	/**
	 * 获取测速接口
	 */
	private void getMSConfigInfo(final boolean isFirst, final boolean getToken) {
		URLParam mParam = new URLParam(this, Config.getModuleURL(moduleInfoBean, "TEST"),Config.getValue("measurespeed.config.method"));
		mQuery.ajax(mParam, new AjaxCallback<XmlDom>(){

			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				LogManager.log(LogType.D, TAG, "getMSConfigInfo-->URL:" + url);
				if(object == null) {
					if (!isFirst) {
						if (getToken) {
							MobileUtil.showToast(Tab2Activity.this, "获取测速记录失败");
						} else {
							MobileUtil.showToast(Tab2Activity.this, "获取关于测速信息失败");
						}
					}
				}else {
					LogManager.log(LogType.D, TAG, "getMSConfigInfo-->object:" + object);
					if(NumberUtil.toInt(object.tag("successful").text()) == 1) {
						Map<String, Class<?>> aliMap = new HashMap<String, Class<?>>();
						aliMap.put("returnMsg", MSConfigInfoBean.class);
						aliMap.put("conf", MSConfigInfoBean.Conf.class);
						msConfigInfoBean = (MSConfigInfoBean) XStreamUtils.getInstance().xml2Obj(object.toString(), aliMap);
						LogManager.log(LogType.D, TAG, "getMSConfigInfo-->msConfigInfoBean:" + msConfigInfoBean.toString());
						if (!isFirst) {
							if (getToken) {
								getToken(Config.getConfigUrl(msConfigInfoBean, "testSpeedHis"));
							} else {
								startAboutMeasureSpeedActivity();
							}
						}
					}else {
						if (!isFirst) {
							if (getToken) {
								MobileUtil.showToast(Tab2Activity.this, "获取测速记录失败");
							} else {
								MobileUtil.showToast(Tab2Activity.this, "获取关于测速信息失败");
							}
						}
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
	 * Opens the record page, with the saved user's token added to the URL by URLParam.addToken.
	 */
	private void getToken(String url) {
		Intent mIntent = new Intent(Tab2Activity.this , WebActivity.class);
		mIntent.putExtra("actionbar_title", "测速记录");
		mIntent.putExtra("web_url", URLParam.addToken(url,userInfoBean));
		startActivity(mIntent);
	}

	/**
	 * 开通测速记录页面
	 */
	private void getMeasureRecord() {
		if (NetManager.isNetConnected(this)) {
			MobclickAgent.onEvent(this, "SpeedTestRecord");
			userInfoBean = (UserInfoBean) MobileUtil.readObject(this, "user_file", "user_key");
			if(userInfoBean != null) {
				getMSConfigInfo(false, true);
			}else {
				userInfoBean = (UserInfoBean) MobileUtil.readObject(this, "user_file", "user_key");
			}
		} else {
			MobileUtil.showToast(this, getResources().getString(R.string.toast_net_home));
		}
	}
	
	
	public void goBindVip() {
		Bangding.goBindVip(this, "测速界面", "");
	}

	/**
	 * Uploads the run. downloadSize is multiplied by 1024 for bytes, and speedUp is "10" when a
	 * speed-up is applied and "0" otherwise. Only a reply with successful == 1 goes on to
	 * saveResult; a null reply, a rejection or a request failure resets the screen through
	 * measureFailure, so the result is then not displayed.
	 */
	private void saveTestSpeedResult(String url) {
		URLParam mParam = new URLParam(this,url,Config.getValue("save.measurespeed.method"));
		// userInfoBean must be non-null here and nodeInfoBean must hold at least one node; a blank
		// lanId is sent as "0".
		mParam.put("lanId", TextUtils.isEmpty(userInfoBean.getLanId().trim()) ? "0" : userInfoBean.getLanId());
		mParam.put("uId", userInfoBean.getUid());
		mParam.put("mobile", userInfoBean.getMobile());
		mParam.put("userIP", "0");
		mParam.put("tsRegionId", nodeInfoBean.getNodes().get(0).getRegionId());
		mParam.put("nodeId", nodeInfoBean.getNodes().get(0).getId());
		mParam.put("passage", nodeInfoBean.getPassageId());
		mParam.put("dialType", "router");//自拨还是路由器发起的测速 path --> client/router
		mParam.put("testSpeedType", "CLIENT");//手机发起的测速
		mParam.put("version", String.valueOf(MobileUtil.getAppVersionCode(this)));
		mParam.put("downSize", downloadSize*1024);//byte
		mParam.put("downRateAvg", avg_speed);
		mParam.put("downRateTop", peek_speed);
		mParam.put("downSize_All", "0");
		mParam.put("downRateAvg_All", "0");
		mParam.put("downRateTop_All", "0");
		//是否提速
		if ("APPLY_OK".equals(SpeedInfo.speedupStatus2)) {
			mParam.put("speedUp", "10");
		} else {
			mParam.put("speedUp", "0");
		}
		mParam.put("parentType", "andriod");
		mQuery.ajax(mParam, new AjaxCallback<XmlDom>(){

			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				LogManager.log(LogType.D, TAG, "saveTestSpeedResult-->URL:" + url);
				if(object == null) {
					measureFailure();
				}else {
					LogManager.log(LogType.D, TAG, "saveTestSpeedResult-->RESULT:" + object);
					if(NumberUtil.toInt(object.tag("successful").text()) == 1) {
						saveResult();
					}else {
						measureFailure();
					}
				}
			}

			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				measureFailure();
				MobileUtil.showToast(Tab2Activity.this, getResources().getString(R.string.toast_net_timeout));
			}	
		});
	}
	
	/**
	 * 保存本次测速结果
	 */
	private void saveResult() {
		cur_speed = avg_speed;
        end_time = System.currentTimeMillis();
        Message msg = new Message();
        msg.arg1 = SET_AVG_RESULT;
        if(end_time - start_time <= BT_DURATION) {
        	measureSpeedHandler.sendMessageDelayed(msg, BT_DURATION-(end_time - start_time));
        }else {
        	measureSpeedHandler.sendMessage(msg);
        }
		Map<String, Object> keyMap = new HashMap<String, Object>();
	    keyMap.put("measure_result_key", cur_speed);
		MobileUtil.writeToSharedPreferences(this, "measure_result_file", keyMap);
	}
	
	/**
	 * Dispatches by arg1; messages from MultiThreadDownload and this class's own result messages
	 * share this one handler.
	 */
	private Handler measureSpeedHandler = new Handler() {
    	
        @Override
        public void handleMessage(Message msg) {
        	// Any message after a cancel or failure only resets the screen, so late readings from
        	// stopping threads cannot redraw the dial.
        	if(cancelMeasure || measureFailure) {
        		measureFailure();
        		return;
        	}
            if (msg.arg1 > 0) {
            	if (msg.arg1 == MultiThreadDownload.MESSAGE_TAG) {
                	// Final total: the average is downloadSize / effective_time, e.g. 12000 / 10 =
                	// 1200. With a saved user the result is uploaded first; otherwise saveResult
                	// is called directly.
                	downloadSize = msg.getData().getLong("downloadSize");
                	avg_speed = (int)(downloadSize/effective_time);
            		LogManager.log(LogType.D, TAG, "下载峰值为：： " + peek_speed + " Kb/s");
            		LogManager.log(LogType.D, TAG, "下载均值为：： " + avg_speed + " Kb/s");
            		LogManager.log(LogType.D, TAG, "总的下载大小为：： " + downloadSize + " Kb");
            		start_time = System.currentTimeMillis();
            		if(userInfoBean != null) {
            			saveTestSpeedResult(Config.getModuleURL(moduleInfoBean,"TEST"));
            		}else {
            			LogManager.log(LogType.E, TAG, "保存结果时，userInfoBean == null");
            			saveResult();
            		}
                } else if (msg.arg1 == SET_AVG_RESULT) {
                	// Freezes the dial at the last reading's angle, removes the cursor and
                	// collapses the background over BG_DURATION.
                	mButton.setContent(cur_speed+"", true);
                    mButton.setMark(elapsed_seconds*PER_ANGEL+PREPAR_ANGEL);//设置温柏值固定位置
                    mButton.setCursor(false);//去掉光标
                    mButton.collapseBg(measureLayout, false, BG_DURATION);
                    mButton.setMsg("测速完成");
                    elapsed_seconds = 0;
                    // The mark goes to 0 first so the following setMark(R_ANGLE) runs its full
                    // expansion. Its completion callback posts SHOW_RESULT.
                    mButton.setMark(0);//以便执行展开温柏值操作
                    mButton.setMarkRate(MButton.MARKRATE);
					mButton.setMarkType(MButton.MARKTYPE_Y);
                    mButton.setMark(MButton.R_ANGLE, new MButton.OnMarkCompelted() {
                        @Override
                        public void markCompeleted() {//测速完成
                            Message msg = new Message();
                            msg.arg1 = SHOW_RESULT;
                            measureSpeedHandler.sendMessage(msg);
                        }
                    });
                } else if(msg.arg1 == SHOW_RESULT) {
                	mButton.setState(MButton.S_CANCEL);
                	mButton.collapseCancel(false, BT_DURATION);
                	HomeActivity.setEnable(true);
                    mButton.setMsg("重新测速");
                    mNum.setText(getM(cur_speed)+"M");
                    if("APPLY_OK".equals(SpeedInfo.speedupStatus2)) {
                    	// The gain is computed only when the real rate in M is above 0, which
                    	// keeps the division defined. With cur_speed 1000 (8 M) and a real rate of
                    	// 4 M, rate = (8 - 4) / 4 * 100 = 100. When this check fails, the result
                    	// text is left as it was.
                    	if(userInfoBean != null && NumberUtil.b2mNum((int)userInfoBean.getRealRate()) > 0) {
                    		rate = (float)(getM(cur_speed) - NumberUtil.b2mNum(userInfoBean.getRealRate()))/NumberUtil.b2mNum(userInfoBean.getRealRate())*100;
                    		if(rate > 0) {
                    			result.setClickable(false);
                    			result.setCompoundDrawables(null, null, null, null);
                        		result.setText("比提速前网速提升 "+(int)rate+"%，击败了附近 "+getResult(getM(cur_speed),cur_speed)+"% 的用户");
                    		} else {
                    			// A gain of 0 or less makes result tappable, with a help icon, so
                    			// a tap reaches showHelp.
                    			result.setClickable(true);
            					Drawable img = getResources().getDrawable(R.drawable.help_icon);
            					result.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
            					result.setText("提速效果不明显  点击查看原因");
                    		}
                    	}
                    } else {
                    	result.setClickable(false);
            			result.setCompoundDrawables(null, null, null, null);
                    	result.setText("击败了附近 "+getResult(getM(cur_speed),cur_speed)+"% 的用户");
                    }
                    startAnimation();//开始展示用户等级动画
                    mButton.setClickable(true);//点击测速
                    inClicked = false;
                	showResult(false);
                } else {
                	// Per-second reading: arg2 is the speed shown on the dial, and the highest one
                	// is kept in peek_speed.
                	cur_speed = msg.arg2;
                	LogManager.log(LogType.D, TAG, "第" + msg.arg1 + "s下载速度为： " + cur_speed + " Kb/s");
                	mButton.setContent(cur_speed+"", true);
                	++elapsed_seconds;
                    mButton.setMark(elapsed_seconds*PER_ANGEL+PREPAR_ANGEL);
                    if (cur_speed > peek_speed) {
						peek_speed = cur_speed;
					}
                }
            } else if(msg.arg1 == MultiThreadDownload.DELAYTIME_TAG){
            	LogManager.log(LogType.D, TAG, "delayTime内的下载速度为： " + msg.arg2 + " Kb/s");
            	//延时时间里的下载速率
            	mButton.setContent(msg.arg2+"", true);
            	++elapsed_seconds;
            	mButton.setMark(elapsed_seconds*PER_ANGEL+PREPAR_ANGEL);
            }else {
            	LogManager.log(LogType.D, TAG, "测速失败");
            	//测速失败
            	++count;
            	if(count > threadNum - 3) {
                	measureFailure =  true;
                	measureSpeedHandler.removeCallbacksAndMessages(null);
                	measureFailure();
                	MobileUtil.showToast(Tab2Activity.this, "测速失败");
                	multiThreadDownload.stopMeasure();
                	count = 0;
            	}
            }
        }
    };

	@Override
	protected void onResume() {
		super.onResume();
		//add listener
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(CONNECTIVITY_CHANGE_ACTION);
		filter.setPriority(1000);
		registerReceiver(wifiBroadcastReceiver, filter);
		userInfoBean = (UserInfoBean) MobileUtil.readObject(this, "user_file", "user_key");
		moduleInfoBean = (ModuleInfoBean) MobileUtil.readObject(Tab2Activity.this, "moduleinfo_file", "moduleinfo_key");
		MobclickAgent.onResume(this);
		if(getIntent() != null) {
			String flag = getIntent().getStringExtra("activity_flag");
			if(!TextUtils.isEmpty(flag)) {
				LogManager.log(LogType.D, TAG, "flag=" + flag);
				if ("flag_mesaurespeed_help".equals(flag)) {
					measure_desc.performClick();
				} else if("flag_mesaurespeed_record".equals(flag)) {
					measure_record.performClick();
				} else if ("flag_scan_devices".equals(flag)) {
					scann_devices.performClick();
				}
				getIntent().removeExtra("activity_flag");
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		unregisterReceiver(wifiBroadcastReceiver);
	}

	
	@Override
	protected void onDestroy() {
		// Frees the dial button's resources and passes the measure layout to MobileUtil.recycle.
		super.onDestroy();
		mButton.releaseResource();
		MobileUtil.recycle(measureLayout);
	}

	@Override
	public void onBackPressed() {
		MobileUtil.doubleBackExit(this);
	}
}
