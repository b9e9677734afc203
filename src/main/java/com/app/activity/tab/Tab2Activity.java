/*
 * Runs a Wi-Fi download speed test screen. A touch on the round button, accepted only while Wi-Fi
 * is up and the TEST module is enabled, starts measureSpeed, which fetches test nodes from the
 * server and hands their URLs to MultiThreadDownload. The download threads report back through
 * measureSpeedHandler, which moves the dial each second and tracks the peak. After the final
 * message it computes the average, saves it to the server and locally, then runs a two-step finish
 * animation ending in the Mbit figure and score. A connectivity receiver, registered only between
 * onResume and onPause, refreshes the Wi-Fi name and cancels a running test when Wi-Fi drops. The
 * flags inClicked, isTouched, cancelMeasure and measureFailure are shared by touch, handler,
 * network callbacks and receiver, and measureFailure() returns them and the button to idle.
 */
package com.app.activity.tab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.app.activity.tab.ts.Bangding;
import com.meltara.bbus.R;
import com.meltara.bbus.activity.HomeActivity;
import com.meltara.bbus.activity.ScannDevicesActivity;
import com.meltara.bbus.activity.WebActivity;
import com.meltara.bbus.base.BaseActivity;
import com.meltara.bbus.bean.MSConfigInfoBean;
import com.meltara.bbus.bean.ModuleInfoBean;
import com.meltara.bbus.bean.NodeInfoBean;
import com.meltara.bbus.bean.UserInfoBean;
import com.meltara.bbus.core.config.Config;
import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;
import com.meltara.bbus.core.util.DESUtil;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.core.util.NumberUtil;
import com.meltara.bbus.core.util.XStreamUtils;
import com.meltara.bbus.measurespeed.MultiThreadDownload;
import com.meltara.bbus.model.SpeedInfo;
import com.meltara.bbus.net.AQueryHandler;
import com.meltara.bbus.net.URLParam;
import com.meltara.bbus.view.MButton;
import com.meltara.bbus.view.MButtonLayout;
import com.tank.net.NetManager;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tab2页面
 */
public class Tab2Activity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "Tank_" + Tab2Activity.class.getSimpleName();
	
	/**
	 * Dial mark the needle starts from before any speed arrives; each reported second adds
	 * PER_ANGEL, so after 10 seconds the mark is 30 + 10 × 16 = 190.
	 */
	private static final float PREPAR_ANGEL = 30;
	private static final float PER_ANGEL = 16f;// 每秒增加的角度（匀速）

	// 背景消失动画时间：2s
	private static final int BG_DURATION = 2000;
	// 按钮消失动画时间：1s
	private static final int BT_DURATION = 1000;
	
	public static final String CHARSET_NAME = "UTF-8";
	public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

	/**
	 * arg1 codes the handler treats as internal steps of the finish animation rather than as
	 * per-second speed reports.
	 */
	private static final int SET_AVG_RESULT = 11;
	private static final int SHOW_RESULT = 12;
	
	AQueryHandler mQuery;
	
	private float density;
	private LinearLayout resultLayout;
	private LinearLayout mNumLayout;
	private TextView mNum;
	private TextView result;
	private RelativeLayout scann_devices;
	private RelativeLayout measure_desc;
	private RelativeLayout measureLayout;
	private TextView wifiName;
	private RelativeLayout measure_record;
	private LinearLayout wifiLayout;

	private MButtonLayout mButton;
	private boolean isTouched;
	private boolean measureFailure;
	private int mState;

	// 记录线程数，用于记录测速时线程任务相关的计数
	private int threadNum = 0;
	// 下载测速过程中用来处理一些失败回调的计数
	private int count = 0;
	private int peek_speed;// 峰值
	/**
	 * Set when the final download message arrives; saveResult compares it with end_time to keep at
	 * least one second before the average is shown.
	 */
	private long start_time;
	private long end_time;
	/**
	 * Total in Kb as the handler logs it; multiplied by 1024 when sent to the server as downSize.
	 */
	private long downloadSize;// 累计下载量
	private int cur_speed;
	private int avg_speed;
	private int temp_second = 0;
	/**
	 * Seconds of the test that count toward the average: the node's test length minus the warm-up
	 * delay; it is the divisor for avg_speed.
	 */
	private int effective_time;// 有效时长

	private UserInfoBean userInfoBean;
	private ModuleInfoBean moduleInfoBean;
	private MultiThreadDownload multiThreadDownload;
	private NodeInfoBean nodeInfoBean;
	private MSConfigInfoBean msConfigInfoBean;

	/**
	 * Set by getWifiName when Wi-Fi is lost and cleared on every press inside the button, so a new
	 * test can run after reconnecting.
	 */
	private boolean cancelMeasure = false;// 用来标记网络切换，测速线程是否取消
	
	// 标识是否是点击测速
	private boolean inClicked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab2);
		init();
	}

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
		resultLayout = (LinearLayout) findViewById(R.id.resultLayout);
		result = (TextView) findViewById(R.id.result);

		scann_devices.setOnClickListener(this);
		measure_record.setOnClickListener(this);
		measure_desc.setOnClickListener(this);
		
		mButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Event coordinates are relative to the button, so adding its left and top gives
				// parent coordinates, the same frame inButton uses for the centre; presses in the
				// square corners outside the circle go to the else branch.
				if (inButton(v.getLeft() + event.getX(), v.getTop() + event.getY())) {
					if(NetManager.isWifiConnected(Tab2Activity.this)){
						// 如果 为功能禁用时 ,在点击时提示
						if(event.getAction() == MotionEvent.ACTION_DOWN && !Config.moduleEnable(moduleInfoBean, "TEST")){
							MobileUtil.showToast(Tab2Activity.this, getResources().getString(R.string.not_support_cesu));
							return false;
						}
						
						if(Config.moduleEnable(moduleInfoBean, "TEST")){
							// 测速已开始(已松手)且未结束时，不再响应触摸
							if (inClicked && !isTouched) {
								return true;
							}
							// Each press clears a cancellation left by an earlier Wi-Fi loss;
							// otherwise measureSpeed would never request nodes.
							cancelMeasure = false;
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								Log.d(TAG, "ACTION_DOWN-->onKey");
								// 记录down前的状态
								mState = mButton.getState();
								// DOWN only changes the button's look and locks the side panel;
								// the test itself starts on UP, so sliding out before release
								// aborts nothing.
								inClicked = true;
								isTouched = true;
								// 改变状态(恢复-->启动测速)
								if (mState == 3) {
									mButton.setState(2);
								} else if (mState == 0) {
									mButton.setState(1);
								}
								// Every end path (result shown, failure, finger sliding out) calls
								// setEnable(true) again.
								HomeActivity.setEnable(false);
							} else if (event.getAction() == MotionEvent.ACTION_UP) {
								Log.d(TAG, "ACTION_UP-->onKey");
								isTouched = false;
								// 禁止点按钮
								mButton.setClickable(false);
								// 恢复蓝色
								measureLayout.setBackgroundResource(R.color.init_cesu_color);
								// 初始化按钮属性
								initMButton();
								// 重置测速失败标识
								measureFailure = false;
								// 重置峰值
								peek_speed = 0;
								// 开启雷达效果
								mButton.setCursor(true);
								// 开始测速
								measureSpeed();
							}
						}
					}else{
						// The no-Wi-Fi toast fires on DOWN only, so MOVE and UP events of the same
						// gesture do not repeat it.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							inClicked = false;
							MobileUtil.showToast(Tab2Activity.this, getResources().getString(R.string.pleass_use_wifi));
						}
					}
				} else {
					// Finger slid outside the circle after pressing: the state saved at DOWN is
					// put back and the side panel is unlocked.
					if (isTouched) {
						// 恢复压按效果
						mButton.setStateOnKey(mState);
						HomeActivity.setEnable(true);
					}
				}
				// Consuming every event keeps MOVE and UP coming to this listener after DOWN.
				return true;
			}
		});
		wifiName.setText(getWifiName());
	}
	
	/**
	 * 判断触点是否在圆形按钮区域内
	 */
	private boolean inButton(float x, float y) {
		// Euclidean distance from the button centre, compared with mButton.getR(); e.g. a 200×200
		// button at (0,0) has centre (100,100), and a touch at (190,190) is about 127.3 away.
		float center_x = mButton.getLeft() + mButton.getWidth() / 2;
		float center_y = mButton.getTop() + mButton.getHeight() / 2;
		double distance = Math.sqrt((x - center_x) * (x - center_x) + (y - center_y) * (y - center_y));
		return distance < mButton.getR();
	}
	
	/**
	 * true shows the Wi-Fi name panel and hides the number and score; false does the reverse.
	 */
	private void showResult(boolean showWifi){
		if(showWifi){
			wifiLayout.setVisibility(View.VISIBLE);
			mNumLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.GONE);
		}else{
			wifiLayout.setVisibility(View.GONE);
			mNumLayout.setVisibility(View.VISIBLE);
			resultLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 测速后动画
	 */
	private void startAnimation() {
		// Result panel slides up 200 px while fading from 0.3 to full opacity over 500 ms;
		// setFillAfter keeps it at the end position.
		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1f);
		TranslateAnimation translateAnimation = new TranslateAnimation(0f, 0f, 200f, 0f);
		animationSet.setInterpolator(new DecelerateInterpolator());
		animationSet.setFillAfter(true);
		animationSet.setDuration(500);
		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(alphaAnimation);
		resultLayout.startAnimation(animationSet);
	}
	
	/**
	 * 初始化按钮属性
	 */
	private void initMButton() {
		// Run at the start of every test and from measureFailure, so both begin from the Wi-Fi
		// panel, an empty message and a zero mark.
		showResult(true);
		mButton.setMsg("");
		mButton.setMark(0);
		mButton.clearAnimation();// 必须清除动画
		mButton.setStateOnKey(0);
		mButton.setMarkType(0);
	}
	
	/**
	 * Shared reset used by every error path and by Wi-Fi cancellation; it clears inClicked so the
	 * next press is accepted.
	 */
	private void measureFailure() {
		// 开始测速标识置为false
		inClicked = false;
		// 更新按钮状态
		mButton.setContent("点击测速", false);
		// 推送按钮可点
		mButton.setClickable(true);
		// 测速结束恢复侧栏的响应
		HomeActivity.setEnable(true);
		// 雷达效果停止
		mButton.setCursor(false);
		// 恢复蓝色
		measureLayout.setBackgroundResource(R.color.init_cesu_color);
		// 初始化按钮属性
		initMButton();
	}
	
	private Handler measureSpeedHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			// After a cancel or failure any message, including late reports from download threads,
			// only resets the UI and is dropped.
			if (cancelMeasure || measureFailure) {
				measureFailure();
				return;
			}
			
			// 进度条线程
			if (msg.arg1 > 0) {
				// 10086 carries the total downloadSize in its data bundle; e.g. 12000 Kb over
				// effective_time 10 gives avg_speed 1200 Kb/s.
				if (msg.arg1 == 10086) {// 延时结束
					downloadSize = msg.getData().getLong("downloadSize");
					avg_speed = (int) (downloadSize / effective_time);
					LogManager.log(LogType.D, TAG, "下载峰值为：： " + peek_speed + " Kb/s");
					LogManager.log(LogType.D, TAG, "下载均值为：： " + avg_speed + " Kb/s");
					LogManager.log(LogType.D, TAG, "总的下载大小为：： " + downloadSize + " Kb");
					start_time = System.currentTimeMillis();

					// Without a stored user the server save is skipped, and saveResult still shows
					// and stores the result locally.
					if (userInfoBean != null) {
						// 保存测速结果
						saveTestSpeedResult(Config.getModuleURL(moduleInfoBean, "TEST"));
					} else {
						LogManager.log(LogType.E, TAG, "保存结果时，userInfoBean == null");
						saveResult();
					}
				} else if (msg.arg1 == SET_AVG_RESULT) {
					// Shows the average, then resets the mark and animates it to 195 at rate 4;
					// only the completion callback posts SHOW_RESULT, so the score panel appears
					// after the mark finishes.
					mButton.setContent(String.valueOf(cur_speed), true);
					mButton.setMark(PREPAR_ANGEL + temp_second * PER_ANGEL);
					mButton.setCursor(false);
					mButton.collapseBg(measureLayout, false, BG_DURATION);
					mButton.setMsg("测速完成");
					temp_second = 0;
					mButton.setMark(0);
					mButton.setMarkRate(4);
					mButton.setMarkType(1);

					mButton.setMark(195, new MButton.OnMarkCompelted() {
						public void markCompeleted() {
							Message msg = new Message();
							msg.arg1 = SHOW_RESULT;
							measureSpeedHandler.sendMessage(msg);
						}
					});
				} else if (msg.arg1 == SHOW_RESULT) {
					// Final step: the result is drawn from cur_speed, which saveResult set to the
					// average, and inClicked is cleared so the button takes touches again.
					mButton.setState(3);
					mButton.collapseCancel(false, BT_DURATION);
					// 测速结束恢复侧栏的响应
					HomeActivity.setEnable(true);
					mButton.setMsg("重新测速");
					mNum.setText(getM(cur_speed) + "M");
					result.setText(getResult(getM(cur_speed), cur_speed) + "");
					startAnimation();
					// 推送按钮可点
					mButton.setClickable(true);
					// 开始测速标识置为false
					inClicked = false;
					
					showResult(false);
				} else {
					// Regular report: arg1 is the second index and arg2 the speed in Kb/s; only
					// these reports update peek_speed.
					cur_speed = msg.arg2;
					LogManager.log(LogType.D, TAG, "第" + msg.arg1 + "s下载速度为： " + cur_speed + " Kb/s");
					mButton.setContent(String.valueOf(cur_speed), true);
					temp_second++;
					mButton.setMark(PREPAR_ANGEL + temp_second * PER_ANGEL);
					if (cur_speed > peek_speed)
						peek_speed = cur_speed;
				}
			} else {
				// arg1 of 0 is a speed from the warm-up window; it moves the dial but never sets
				// the peak.
				if (msg.arg1 == 0) {// delayTime内的下载速度
					LogManager.log(LogType.D, TAG, "delayTime内的下载速度为： " + msg.arg2 + " Kb/s");
					mButton.setContent(String.valueOf(msg.arg2), true);
					temp_second++;
					mButton.setMark(PREPAR_ANGEL + temp_second * PER_ANGEL);
				} else {// 测速失败
					// A negative arg1 is one thread's failure report.
					LogManager.log(LogType.D, TAG, "测速失败");
					count++;
					// With threadNum 5 the test fails on the third report (3 > 2); with threadNum
					// of 3 or less the first report ends it.
					if (count > threadNum - 3) {// 失败次数超过threadNum - 3时视为测速失败
						// 测速标识置为true
						measureFailure = true;
						// 停止延时任务
						measureSpeedHandler.removeCallbacksAndMessages(null);
						// 测速失败，恢复点击按钮可测速状态
						measureFailure();
						// 提示用户测速失败
						MobileUtil.showToast(Tab2Activity.this, "测速失败");
						// 终止多线程下载任务
						multiThreadDownload.stopMeasure();
						// Reset so the next test counts failures from zero.
						count = 0;
					}
				}
			}
		}
	};
	
	private int getM(int kb){
		// Converts Kb/s to Mbit/s as kb × 8 / 1024, rounded, with 0 raised to 1: 100 → 0.78 → 0 →
		// 1, 200 → 1.56 → 2.
		int m = Math.round(kb*8f/1024);
		return m == 0 ? 1:m;
	}
	
	private int getResult(int M,int kb){
		// Score formula chosen by the Mbit band; e.g. kb 100 gives M 1 and (int)(10 + 0.0001487732
		// × 10000) = 11, while kb 1024 gives M 8 and (int)(70.32 + 0.00000445048 × 1048576) = 74.
		if(M >= 0 && M < 4){
			return (int) (10 + 0.0001487732f*kb*kb);
		}else if(M >= 4 && M < 8){
			return (int) (41.97 + 0.00003051757812f*kb*kb);
		}else if(M >= 8 && M < 16){
			return (int) (70.32 + 0.000004450480f*kb*kb);
		}else if(M >= 16){
			return (int) (89.76 + 5.6376283e-8f*kb*kb);
		}else{
			return 10; 
		}
	}

	/**
	 * 获取wifi名称
	 * @return
	 */
	private String getWifiName(){
		// Besides returning the name, this switches panels and, when Wi-Fi is down, cancels any
		// running test; it runs from init and from the connectivity receiver.
		String name = "???";
		if(NetManager.isWifiConnected(this)){
			// 判断wifi状态，决定显示wifi信息界面还是点击测速界面
			if(resultLayout.getVisibility() == View.GONE){
				// The Wi-Fi panel is shown only while no result is displayed, so a finished result
				// is not covered.
				wifiLayout.setVisibility(View.VISIBLE);
			}
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);  
	        WifiInfo wifiInfo = wifiManager.getConnectionInfo();  
			name = wifiInfo.getSSID();
			// The SSID may come wrapped in quotes; splitting on the quote gives an empty first
			// element and the name second, e.g. "\"Home\"" becomes Home.
			if(name.startsWith("\"")){
				name = name.split("\"")[1];
			}
		}else{
			// 网络切换
			cancelMeasure = true;
			// 取消延时执行的任务，所有延时回调的方法都取消，释放内存
			if (multiThreadDownload != null) {
				// Stopping the threads and dropping queued messages keeps late reports from moving
				// the dial; cancelMeasure, already set, turns any that still arrive into a reset.
				multiThreadDownload.stopMeasure();
				measureSpeedHandler.removeCallbacksAndMessages(null);
			}
			// The toast appears only if a test was under way; the reset below runs either way.
			if(inClicked){
				MobileUtil.showToast(this, getResources().getString(R.string.pleass_use_wifi));
			}
			measureFailure();
			wifiLayout.setVisibility(View.GONE);
		}
		return name;
	}
	
	@Override
	public void onClick(View v) {
		// Record and about links require the TEST module; the device scanner opens regardless of
		// module or network.
		switch(v.getId()){
			case R.id.measure_record:
				if(!Config.moduleEnable(moduleInfoBean, "TEST")){
					MobileUtil.showToast(Tab2Activity.this, getResources().getString(R.string.not_support_cesu));
					return;
				}
				getMeasureRecord();
				break;
			case R.id.scann_devices:
				MobclickAgent.onEvent(this, "TerminalScan");
				Intent i = new Intent(Tab2Activity.this,ScannDevicesActivity.class);
				startActivity(i);
				break;
			case R.id.measure_desc:
				if(!Config.moduleEnable(moduleInfoBean, "TEST")){
					MobileUtil.showToast(Tab2Activity.this, getResources().getString(R.string.not_support_cesu));
					return;
				}
				if (NetManager.isNetConnected(Tab2Activity.this)) {
					MobclickAgent.onEvent(this, "Help");
					if (msConfigInfoBean != null) {
						startAboutMeasureSpeedActivity();
					} else {
						// With no cached config it is fetched first, and its success callback
						// opens the about page.
						getMSConfigInfo(false, false);
					}
				} else {
					MobileUtil.showToast(this, getResources().getString(R.string.toast_net_home));
				}
				break;
		}
	}
	
	/**
	 * 测速功能
	 */
	private void measureSpeed() {
		// 确保wifi处于连接状态
		if (NetManager.isWifiConnected(this)) {
			// Wi-Fi is checked again because it may have dropped between the press and the
			// release.
			MobclickAgent.onEvent(this, "SpeedTest");
			mButton.setState(1);
			mButton.setContent("准备测速", false);
			if (density < 3.0f) {
				mButton.setMarkRate(0.8f);
			} else {
				mButton.setMarkRate(0.9f);
			}
			mButton.setMark(PREPAR_ANGEL);
			// The receiver may have cancelled between the touch and here; the node request is then
			// skipped.
			if (!cancelMeasure) {
				// 获取测速节点
				getTestSpeedNode(Config.getModuleURL(moduleInfoBean, "TEST"));
			}
		} else {
			measureFailure();
			MobileUtil.showToast(this,getResources().getString(R.string.pleass_use_wifi));
		}
	}

	/**
	 * 获取测速节点
	 * @param url
	 */
	private void getTestSpeedNode(String url) {
		// lanId is sent as "0" when there is no user or the stored value is empty or only
		// whitespace.
		URLParam mParam = new URLParam(this, url, Config.getValue("getnote.method"));
		mParam.put("lanId", userInfoBean == null || TextUtils.isEmpty(userInfoBean.getLanId()) || TextUtils.isEmpty(userInfoBean.getLanId().trim()) ? "0" : userInfoBean.getLanId());
		mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				LogManager.log(LogType.D, TAG, "getTestSpeedNode-->URL:" + url);
				if (object == null) {
					MobileUtil.showToast(Tab2Activity.this, "获取节点失败");
					measureFailure();
				} else {
					LogManager.log(LogType.D, TAG, "getTestSpeedNode-->RESULT:" + object);
					// Any value of the successful tag other than 1 counts as failure.
					if (NumberUtil.toInt(object.tag("successful").text()) != 1) {
						MobileUtil.showToast(Tab2Activity.this, "获取节点失败");
						measureFailure();
					} else {
						// The alias map tells XStreamUtils which classes the returnMsg and node
						// elements become.
						Map<String, Class<?>> aliMap = new HashMap<String, Class<?>>();
						aliMap.put("returnMsg", NodeInfoBean.class);
						aliMap.put("node", NodeInfoBean.Node.class);
						nodeInfoBean = (NodeInfoBean) XStreamUtils.getInstance().xml2Obj(object.toString(), aliMap);
						LogManager.log(LogType.D, TAG, "getTestSpeedNode-->nodeInfoBean:" + nodeInfoBean.toString());
						List<String> urlList = getNodeUrl(nodeInfoBean);
						// 初始化MultiThreadDownload
						threadNum = urlList.size();
						// Test length comes from the first node: testSpeedTimes "15" gives 15000
						// ms, and with the default 5000 ms delay effective_time is 15 − 5 = 10
						// seconds.
						multiThreadDownload = new MultiThreadDownload(measureSpeedHandler, urlList, threadNum, Integer.parseInt(nodeInfoBean.getNodes().get(0).getTestSpeedTimes()) * 1000,
								Integer.parseInt(Config.getValue("download.delay.time", "5000")));
						effective_time = Integer.parseInt(nodeInfoBean.getNodes().get(0).getTestSpeedTimes()) - Integer.parseInt(Config.getValue("download.delay.time", "5000")) / 1000;
						LogManager.log(LogType.D, TAG, "getTestSpeedNode-->effective_time=" + effective_time);
						// 测速
						if (!cancelMeasure) {
							// Wi-Fi may have dropped while the request was in flight; the threads
							// then never start.
							multiThreadDownload.start();
						}
					}
				}
			}

			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				// The UI is always reset; the toast is added only when Wi-Fi is the cause.
				measureFailure();
				if (!NetManager.isWifiConnected(Tab2Activity.this)) {
					MobileUtil.showToast(Tab2Activity.this, "请连接WiFi");
				}
			}
		});
	}

	/**
	 * 获取节点URL列表
	 * @param nodeInfoBean
	 */
	private List<String> getNodeUrl(NodeInfoBean nodeInfoBean) {
		// URLs keep the server's node order.
		List<String> urlList = new ArrayList<String>();
		for (int i = 0; i < nodeInfoBean.getNodes().size(); i++) {
			urlList.add(nodeInfoBean.getNodes().get(i).getUrl());
		}
		return urlList;
	}
	
	/**
	 * 启动关于测速页面
	 */
	private void startAboutMeasureSpeedActivity() {
		Intent intent = new Intent(Tab2Activity.this, WebActivity.class);
		intent.putExtra("actionbar_title", "关于测速");
		intent.putExtra("web_url", Config.getConfigUrl(msConfigInfoBean, "testSpeedAbout"));
		startActivity(intent);
	}
	
	/**
	 * 获取测速配置信息
	 * @param isFirst
	 * @param getToken  true-->测速记录，false-->关于
	 */
	private void getMSConfigInfo(final boolean isFirst, final boolean getToken) {
		// isFirst true makes a silent fetch that only caches msConfigInfoBean, with no toasts and
		// no navigation; otherwise getToken picks the record page over the about page.
		URLParam mParam = new URLParam(this, Config.getModuleURL(moduleInfoBean, "TEST"), Config.getValue("measurespeed.config.method"));
		mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				LogManager.log(LogType.D, TAG, "getMSConfigInfo-->URL:" + url);
				if (object == null) {
					if (!isFirst) {
						if (getToken) {
							MobileUtil.showToast(Tab2Activity.this, "获取测速记录失败");
						} else {
							MobileUtil.showToast(Tab2Activity.this, "获取关于测速信息失败");
						}
					}
				} else {
					LogManager.log(LogType.D, TAG, "getMSConfigInfo-->object:" + object);
					if (NumberUtil.toInt(object.tag("successful").text()) != 1) {
						if (!isFirst) {
							if (getToken) {
								MobileUtil.showToast(Tab2Activity.this, "获取测速记录失败");
							} else {
								MobileUtil.showToast(Tab2Activity.this, "获取关于测速信息失败");
							}
						}
					} else {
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
					}
				}
			}

			@Override
			public void failure(int code, String message) {
				// A transport failure is silent for both the record and the about requests.
				super.failure(code, message);
			}
		});
	}
	
	/**
	 * 用加密的用户参数打开测速记录页面
	 * @param url
	 */
	private void getToken(String url) {
		// Builds the query string, URL-encodes it, encrypts it with DESUtil, then URL-encodes the
		// cipher text for the para parameter; nothing opens without a user, and if encryption
		// throws, para is empty and the page still opens.
		if (userInfoBean != null) {
			StringBuilder mParam = new StringBuilder("uid=");
			mParam.append(userInfoBean.getUid());
			mParam.append("&lanId=");
			mParam.append(TextUtils.isEmpty(userInfoBean.getLanId()) ? "0" : userInfoBean.getLanId());
			mParam.append("&district=");
			mParam.append(TextUtils.isEmpty(userInfoBean.getDistrictCode()) ? "DEF" : userInfoBean.getDistrictCode());
			mParam.append("&mobile=");
			mParam.append(userInfoBean.getMobile());

			String mDesParam = "";
			try {
				mDesParam = URLEncoder.encode(DESUtil.encrypt("YOUR_DES_KEY", URLEncoder.encode(mParam.toString(), CHARSET_NAME)), CHARSET_NAME);
			} catch (Exception e) {
				LogManager.log(LogType.E, TAG, e.getMessage());
			}
			Intent intent = new Intent(Tab2Activity.this, WebActivity.class);
			intent.putExtra("actionbar_title", "测速记录");
			intent.putExtra("web_url", new StringBuilder(String.valueOf(url)).append("&appId=").append("YOUR_APP_ID").append("&para=").append(mDesParam).toString());
			startActivity(intent);
		}
	}
	
	/**
	 * 获取测速记录
	 */
	private void getMeasureRecord() {
		// The user is reloaded from storage on each tap; when none is stored, the second read
		// returns the same result and no page opens.
		if (NetManager.isNetConnected(this)) {
			MobclickAgent.onEvent(this, "SpeedTestRecord");
			userInfoBean = (UserInfoBean) MobileUtil.readObject(Tab2Activity.this, "user_file", "user_key");
			if (userInfoBean != null) {
				getMSConfigInfo(false, true);
			} else {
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
	 * 保存测速结果
	 * @param url
	 */
	private void saveTestSpeedResult(String url) {
		// Needs a non-null userInfoBean, which the handler checks, and at least one node; e.g. a
		// downloadSize of 12000 Kb is sent as 12288000.
		URLParam mParam = new URLParam(this, url, Config.getValue("save.measurespeed.method"));
		// 如果等于空，传0，不过滤
		mParam.put("lanId", TextUtils.isEmpty(userInfoBean.getLanId()) || TextUtils.isEmpty(userInfoBean.getLanId().trim()) ? "0" : userInfoBean.getLanId());
		mParam.put("uId", userInfoBean.getUid());
		mParam.put("mobile", userInfoBean.getMobile());
		mParam.put("userIP", "0");
		mParam.put("tsRegionId", nodeInfoBean.getNodes().get(0).getRegionId());
		mParam.put("nodeId", nodeInfoBean.getNodes().get(0).getId());
		mParam.put("passage", nodeInfoBean.getPassageId());
		mParam.put("dialType", "router");
		mParam.put("testSpeedType", "CLIENT");
		mParam.put("version", MobileUtil.getAppVersionCode(this) + "");
		mParam.put("downSize", downloadSize * 1024);
		mParam.put("downRateAvg", avg_speed);
		mParam.put("downRateTop", peek_speed);
		mParam.put("downSize_All", "0");
		mParam.put("downRateAvg_All", "0");
		mParam.put("downRateTop_All", "0");
		// speedUp is "10" only when SpeedInfo.speedupStatus2 equals APPLY_OK.
		if ("APPLY_OK".equals(SpeedInfo.speedupStatus2)) {
			mParam.put("speedUp", "10");
		} else {
			mParam.put("speedUp", "0");
		}
		mParam.put("parentType", "andriod");
		mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				LogManager.log(LogType.D, TAG, "saveTestSpeedResult-->URL:" + url);
				// Any failure here resets to idle without showing the measured result; only
				// success continues to saveResult.
				if (object == null) {
					measureFailure();
				} else {
					LogManager.log(LogType.D, TAG, "saveTestSpeedResult-->RESULT:" + object);
					if (NumberUtil.toInt(object.tag("successful").text()) != 1) {
						measureFailure();
					} else {
						saveResult();
					}
				}
			}

			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				measureFailure();
				MobileUtil.showToast(Tab2Activity.this,getResources().getString(R.string.toast_net_timeout));
			}
		});
	}
	
	/**
	 * 保存数据
	 */
	private void saveResult() {
		// Keeps at least one second between the final message and the result: 300 ms elapsed
		// delays SET_AVG_RESULT by 700 ms. The average is also stored under measure_result_key.
		cur_speed = avg_speed;
		end_time = System.currentTimeMillis();
		Message msg = new Message();
		msg.arg1 = SET_AVG_RESULT;
		if ((end_time - start_time) <= 1000) {
			measureSpeedHandler.sendMessageDelayed(msg, 1000 - (end_time - start_time));
		} else {
			measureSpeedHandler.sendMessage(msg);
		}

		Map<String, Object> keyMap = new HashMap<String, Object>();
		keyMap.put("measure_result_key", cur_speed);
		MobileUtil.writeToSharedPreferences(this, "measure_result_file", keyMap);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause limits Wi-Fi handling to while the screen
		// is visible.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(CONNECTIVITY_CHANGE_ACTION);
		intentFilter.setPriority(1000);
		registerReceiver(wifiBroadcastReceiver, intentFilter);
		
		// User and module info are reloaded on each resume, so moduleEnable checks and saved
		// results use the latest stored values.
		userInfoBean = (UserInfoBean) MobileUtil.readObject(this, "user_file", "user_key");
		moduleInfoBean = (ModuleInfoBean) MobileUtil.readObject(this, "moduleinfo_file", "moduleinfo_key");
		
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LogManager.log(LogType.D, TAG, "onPause");
		MobclickAgent.onPause(this);
		// Must pair with the registerReceiver in onResume; unregistering a receiver that is not
		// registered throws.
		unregisterReceiver(wifiBroadcastReceiver);
	}
	
	@Override
	protected void onDestroy() {
		LogManager.log(LogType.D, TAG, "onDestroy");
		super.onDestroy();
		// 终止测速线程，取消所有延时消息
		if (multiThreadDownload != null) {
			multiThreadDownload.stopMeasure();
		}
		measureSpeedHandler.removeCallbacksAndMessages(null);
		mButton.releaseResource();// 释放资源
		MobileUtil.recycle(measureLayout);
	}
	
	private BroadcastReceiver wifiBroadcastReceiver = new BroadcastReceiver() {
		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every action is logged with signal strength, but only the connectivity action
			// refreshes the name and can cancel a test.
			Log.w("ws",intent.getAction()+"\n"+NetManager.getWifiStrength(context));
			if (TextUtils.equals(intent.getAction(), CONNECTIVITY_CHANGE_ACTION)) {
				wifiName.setText(getWifiName());
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		// Back presses go to MobileUtil.doubleBackExit instead of the default finish.
		MobileUtil.doubleBackExit(Tab2Activity.this);
	}
}
