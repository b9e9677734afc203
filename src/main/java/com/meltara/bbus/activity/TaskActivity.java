/*
 * Shows a pull-to-refresh list of ad tasks from three ad platforms, plus a running monthly total
 * of reward minutes. getData reloads the user, module and activity-config beans cached in local
 * storage; when the config is missing, getActivityConfigInfo fetches and caches it, then chains
 * getTotalTime, getAdConfigList and getTaskRule. getAdConfigList fetches the ad list and sets the
 * paging window, and getFeedAd then fills each row in the window from AD_MGR, MANGO or INMOBI,
 * pushing the list into the adapter and reporting the ad through addAdsCounts after each fill.
 * Rewards arrive through onActivityResult or the adapter's addGift callback, and both end in
 * changeState, which updates the row and totalMinutes.
 */
package com.meltara.bbus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adsmogo.config.AdsMogoFeedAdInfo;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.meltara.bbus.R;
import com.meltara.bbus.adapter.MyTaskAdAdapter;
import com.meltara.bbus.base.BaseActivity;
import com.meltara.bbus.bean.AcConfigInfoBean;
import com.meltara.bbus.bean.AdInfoBean;
import com.meltara.bbus.bean.ModuleInfoBean;
import com.meltara.bbus.bean.UserInfoBean;
import com.meltara.bbus.core.config.Config;
import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;
import com.meltara.bbus.core.util.AdUtil;
import com.meltara.bbus.core.util.MoGoUtil;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.core.util.NumberUtil;
import com.meltara.bbus.core.util.WindowUtil;
import com.meltara.bbus.core.util.XStreamUtils;
import com.meltara.bbus.dialog.TaskRuleDialog;
import com.meltara.bbus.net.AQueryHandler;
import com.meltara.bbus.net.URLParam;
import com.meltara.bbus.view.PullToRefreshLayout;
import com.tank.loadingview.LoadingView;
import com.tank.net.NetManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own refresh layout, the rule link, the Mogo feed callbacks and the
 * adapter's gift callback, so every asynchronous result comes back to the shared fields of this
 * instance.
 */
public class TaskActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, View.OnClickListener, MoGoUtil.MogoFeedListener, MyTaskAdAdapter.OnAddGiftListener {
	
	public static final String TAG = "Tank_" + TaskActivity.class.getSimpleName();
	
	/**
	 * Message codes for refreshHandler: 1 to 3 end a pull refresh and 4 to 6 end a load-more, each
	 * mapped to the SUCCEED, FAIL or DONE result of PullToRefreshLayout.
	 */
	public static final int PULL_FRESH_SUCCEED = 1;
	public static final int PULL_FRESH_FAIL = 2;
	public static final int PULL_FRESH_DONE = 3;
	public static final int LOAD_FRESH_SUCCEED = 4;
	public static final int LOAD_FRESH_FAIL = 5;
	public static final int LOAD_FRESH_DONE = 6;
	
	/**
	 * Success messages are posted this long after the requests are fired, not when they complete,
	 * so the refresh animation ends after one second whatever the network replies.
	 */
	public static final long DELAY_MILLIS = 1000;
	/**
	 * Load-more scroll distance in dp, converted to pixels in refreshHandler; at density 2.0 it
	 * gives (int)(80 * 2.0 + 0.5) = 160 px.
	 */
	public static final int DISTANCE = 80;
	
	/**
	 * Paging window: getFeedAd loads rows in [preCount, shownCount) and shows the first shownCount
	 * rows. pageCount comes from the server. Example: 7 ads with pageCount 3 load 0-3, then 3-6,
	 * then 6-9 clamped to 7. After that shownCount equals totalAdCount and load-more stops.
	 */
	private int pageCount = 1;
	private int preCount = 0;
	private int shownCount = 0;
	private int totalAdCount = 0;
	
	/**
	 * An empty value means the rules are not loaded yet, and onClick then fetches them with the
	 * dialog flag set.
	 */
	private String ruleContent = "";
	/**
	 * The starting value differs from the normalised flag ("0" or a trimmed stored flag) unless
	 * the stored flag is itself DEF, so the first onResume normally builds and attaches the
	 * adapter.
	 */
	private String vipFlag = "DEF";
	/**
	 * Seeded from the server's totalNum in getTotalTime and raised locally by changeState each
	 * time a gift is granted.
	 */
	private int totalMinutes = 0;
	
	private FrameLayout bg_view;
	private LoadingView loadingView;
	private PullToRefreshLayout refresh_view;
	private ListView task_view;
	private TextView totalTime;
	
	private TextView taskRule;
	private TaskRuleDialog taskRuleDialog;
	
	private AQueryHandler mQuery;
	
	private UserInfoBean userInfoBean;
	private ModuleInfoBean moduleInfoBean;
	private AcConfigInfoBean acConfigInfoBean;
	private AdInfoBean adInfoBean;
	
	private AdUtil adUtil;
	
	private MyTaskAdAdapter myTaskAdAdapter;
	
	/**
	 * Inflated with no parent and handed to the Mogo ad in onRequestFeedAdSuccess through
	 * attachAdView.
	 */
	private View mogoAttachView;
	
	/**
	 * Created by a field initializer with no Looper argument, so it binds to the looper of the
	 * thread that builds the activity and its messages touch views on that thread.
	 */
	private Handler refreshHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PULL_FRESH_SUCCEED:
				refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
				break;
			case PULL_FRESH_FAIL:
				refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
				break;
			case PULL_FRESH_DONE:
				refresh_view.refreshFinish(PullToRefreshLayout.DONE);
				break;
			case LOAD_FRESH_SUCCEED:
				refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				
				// Posting the scroll queues it behind the message now being handled, so it starts
				// after loadmoreFinish has been applied.
				refreshHandler.post(new Runnable() {
					
					@Override
					public void run() {
						task_view.smoothScrollBy((int)(DISTANCE * getResources().getDisplayMetrics().density + 0.5f), 500);
					}
				});
				break;
			case LOAD_FRESH_FAIL:
				refresh_view.loadmoreFinish(PullToRefreshLayout.FAIL);
				break;
			case LOAD_FRESH_DONE:
				refresh_view.loadmoreFinish(PullToRefreshLayout.DONE);
				break;

			default:
				break;
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task);
		init();
	}

	/**
	 * Runs once from onCreate after setContentView, so the findViewById calls find the inflated
	 * layout; the adapter is built here but is attached to the list only in onResume.
	 */
	private void init() {
		mQuery = new AQueryHandler(this);
		adUtil = new AdUtil(this, mQuery);
		// Must run before the adapter is built, because the adapter takes the cached user and
		// config beans.
		getData();
		myTaskAdAdapter = new MyTaskAdAdapter(this, userInfoBean, acConfigInfoBean);
		taskRuleDialog = new TaskRuleDialog(this);
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		task_view = (ListView) findViewById(R.id.task_view);
		bg_view = (FrameLayout) findViewById(R.id.bg_view);
		loadingView = (LoadingView) findViewById(R.id.loadingView);
		totalTime = (TextView) findViewById(R.id.totalTime);
		taskRule = (TextView) findViewById(R.id.taskRule);
		mogoAttachView = LayoutInflater.from(this).inflate(R.layout.tast_list_item_layout, null);
		refresh_view.setOnRefreshListener(this);
		taskRule.setOnClickListener(this);
		// Registers this activity with MoGoUtil, so Mogo feed results for requests made in
		// getMogoAd come back to onRequestFeedAdSuccess.
		MoGoUtil.setMogoFeedListener(this);
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		getData();
		if(NetManager.isNetConnected(this)){
			if(acConfigInfoBean == null){
				LogManager.log(LogType.E, TAG, "acConfigInfoBean==null，尝试拉取活动配置");
				getActivityConfigInfo();
			}else{
				getTotalTime();
				getAdConfigList();
				getTaskRule(false);
			}
			refreshHandler.sendEmptyMessageDelayed(PULL_FRESH_SUCCEED, DELAY_MILLIS);
		}else{
			// With no network the failure is sent at once rather than after the delay.
			refreshHandler.sendEmptyMessage(PULL_FRESH_FAIL);
			MobileUtil.showToast(this,getResources().getString(R.string.toast_net));
		}
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		if(NetManager.isNetConnected(this)){
			// This also holds with no ads at all, as 0 == 0, so nothing is requested.
			if(shownCount == totalAdCount){
				MobileUtil.showToast(this, "已无更多任务");
				refreshHandler.sendEmptyMessage(LOAD_FRESH_SUCCEED);
			}else{
				if(acConfigInfoBean == null){
					LogManager.log(LogType.E, TAG, "acConfigInfoBean==null，尝试拉取活动配置");
					// The window is reset because the config fetch chains getAdConfigList, which
					// reloads the list from the first page.
					preCount = 0;
					shownCount = 0;
					getActivityConfigInfo();
					refreshHandler.sendEmptyMessageDelayed(LOAD_FRESH_SUCCEED, DELAY_MILLIS);
				}else{
					// Example: with shownCount 3 and pageCount 3 the window becomes [3, 6), and
					// getFeedAd clamps the end to the list size.
					preCount = shownCount;
					shownCount += pageCount;
					getFeedAd();
					refreshHandler.sendEmptyMessageDelayed(LOAD_FRESH_SUCCEED, DELAY_MILLIS);
				}
			}
		}else{
			refreshHandler.sendEmptyMessage(LOAD_FRESH_FAIL);
			MobileUtil.showToast(this,getResources().getString(R.string.toast_net));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Removes the floating window if WindowUtil reports one showing.
		if(WindowUtil.isShow){
			WindowUtil.removeView();
		}
		getData();
		// The list is rebuilt only when the normalised VIP flag has changed since the last resume;
		// a null user or empty flag counts as "0".
		if(!vipFlag.equals(userInfoBean == null ? "0" : 
			(TextUtils.isEmpty(userInfoBean.getVipFlag()) ? "0" : userInfoBean.getVipFlag().trim()))){
			myTaskAdAdapter = new MyTaskAdAdapter(this, userInfoBean, acConfigInfoBean);
			task_view.setAdapter(myTaskAdAdapter);
			myTaskAdAdapter.setOnAddGiftListener(this);
			if(acConfigInfoBean == null){
				LogManager.log(LogType.E, TAG, "acConfigInfoBean==null，尝试拉取活动配置");
				getActivityConfigInfo();
			}else{
				getTotalTime();
				getTaskRule(false);
				getAdConfigList();
			}
		}
		// Stores the flag now in effect so the next resume compares against it.
		vipFlag = userInfoBean == null ? "0" : (TextUtils.isEmpty(userInfoBean.getVipFlag()) ? "0" : userInfoBean.getVipFlag().trim());
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Each bean is read back from its own file and key; the rest of the class treats a null bean
	 * as not yet available and skips the requests that need it.
	 */
	private void getData(){
		userInfoBean = (UserInfoBean) MobileUtil.readObject(this, "user_file", "user_key");
		moduleInfoBean = (ModuleInfoBean) MobileUtil.readObject(this, "moduleinfo_file", "moduleinfo_key");
		acConfigInfoBean = (AcConfigInfoBean) MobileUtil.readObject(this, "acconfig_file", "acconfig_key");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void getActivityConfigInfo() {
		// Needs the ACTIVITY_SYS module URL from the cached module info; without it the method
		// only logs.
		moduleInfoBean = (ModuleInfoBean) MobileUtil.readObject(this, "moduleinfo_file", "moduleinfo_key");
		if (Config.getModuleURL(moduleInfoBean, "ACTIVITY_SYS") == null) {
			LogManager.log(LogType.E, TAG, "ACTIVITY_SYS模块信息为null");
		}else{
			URLParam mParam = new URLParam(this, Config.getModuleURL(moduleInfoBean, "ACTIVITY_SYS"), 
					Config.getValue("activity.config.method"));
			loadingView.setVisible(true, bg_view);
			mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
				@Override
				public void callback(String url, XmlDom object, AjaxStatus status) {
					super.callback(url, object, status);
					loadingView.setVisible(false, bg_view);
					LogManager.log(LogType.D, TAG, "getActivityConfigInfo-->URL:"+url);
					if (object == null) {
						LogManager.log(LogType.E, TAG, "object == null   拉取活动配置信息失败");
					} else {
						// Only a successful value of 1 is accepted; any other value logs the
						// server's errorMsg and leaves the config null.
						if (NumberUtil.toInt(object.tag("successful").text()) == 1) {
							// Alias map for XStreamUtils that binds the returnMsg root element to
							// AcConfigInfoBean and each conf element to its Conf class.
							Map<String, Class<?>> aliMap = new HashMap<String, Class<?>>();
							aliMap.put("returnMsg", AcConfigInfoBean.class);
							aliMap.put("conf", AcConfigInfoBean.Conf.class);
							acConfigInfoBean = (AcConfigInfoBean) XStreamUtils.getInstance().xml2Obj(object.toString(), aliMap, "char", AcConfigInfoBean.Conf.class, "charFlag");
							// Saved before the chained calls, so later getData calls reload this
							// config instead of null.
							MobileUtil.saveObject(TaskActivity.this, acConfigInfoBean, "acconfig_file", "acconfig_key");
							getTotalTime();
							getAdConfigList();
							getTaskRule(false);
						} else {
							LogManager.log(LogType.E, TAG, "successful =0  errorMsg="+object.tag("errorMsg").text());
						}
					}
				}

				@Override
				public void failure(int code, String message) {
					super.failure(code, message);
					loadingView.setVisible(false, bg_view);
					LogManager.log(LogType.D, TAG, "getActivityConfigInfo-->拉取活动配置接口超时");
				}
			});
		}
	}
	
	private void getTotalTime(){
		// Needs both the user and the config, since the URL comes from the config and the request
		// carries the user's mobile and district.
		if(userInfoBean != null && acConfigInfoBean != null){		
			URLParam mParam = new URLParam(this, 
					Config.getConfigUrl(acConfigInfoBean, "APP_TASK_INTER_MAIN"), "getTotalTime");
			mParam.put("mobile", userInfoBean.getMobile());
			if(userInfoBean == null){
				mParam.put("district", "DEF");
			}else{
				// An empty district code is sent as DEF, the same default the other requests use.
				mParam.put("district", 
						TextUtils.isEmpty(userInfoBean.getDistrictCode()) ? "DEF" : userInfoBean.getDistrictCode().trim());
			}
			mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
				@Override
				public void callback(String url, XmlDom object, AjaxStatus status) {
					super.callback(url, object, status);
					LogManager.log(LogType.D, TAG, "getTotalTime-->URL:"+url);
					if (object == null) {
						LogManager.log(LogType.E, TAG, "getTotalTime-->object == null");
					} else {
						if (NumberUtil.toInt(object.tag("successful").text()) == 1) {
							// The label shows the server text as received, whether or not it
							// parses as a number.
							totalTime.setText(String.format("本月累计领取提速时长：%s分钟", object.tag("totalNum").text()));
							try {
								// If totalNum is not an integer, the label still shows the raw
								// text and totalMinutes keeps its previous value.
								totalMinutes = Integer.parseInt(object.tag("totalNum").text());
							} catch (Exception e) {
								LogManager.log(LogType.E, TAG, e.getMessage());
							}
						}else{
							LogManager.log(LogType.E, TAG, "getTotalTime-->"+object.tag("errorMsg").text());
						}
					}
				}
				@Override
				public void failure(int code, String message) {
					super.failure(code, message);
					LogManager.log(LogType.E, TAG, "getTotalTime-->请求超时");
				}
			});
		}else{
			LogManager.log(LogType.E, TAG, "userInfoBean==null || acConfigInfoBean==null，拉取活动配置");
		}
	}
	
	/**
	 * showDialog is true only when the rule link is tapped with no rules loaded; that path alone
	 * shows the spinner and opens the dialog.
	 */
	private void getTaskRule(final boolean showDialog){
		if(acConfigInfoBean == null){
			LogManager.log(LogType.E, TAG, "acConfigInfoBean==null");
		}else{
			if(showDialog){
				loadingView.setVisible(true, bg_view);
			}
			mQuery.ajax(Config.getConfigUrl(acConfigInfoBean, "APP_TASK_INTER_RULE"), 
					new AjaxCallback<XmlDom>(){
						@Override
						public void callback(String url, XmlDom object, AjaxStatus status) {
							super.callback(url, object, status);
							LogManager.log(LogType.D, TAG, "getTaskRule-->URL:"+url);
							if(showDialog){
								loadingView.setVisible(false, bg_view);
							}
							if(object == null){
								LogManager.log(LogType.E, TAG, "getTaskRule-->object == null");
							}else{
								if(NumberUtil.toInt(object.tag("successful").text()) == 1){
									List<XmlDom> list = object.tag("rules").tags("rule");
									// Cleared before rebuilding, so a refresh replaces the rules
									// instead of appending to them.
									ruleContent = "";
									if(list != null && !list.isEmpty()){
										// Example: rules A, B and C give "A\nB\n\nC\n".
										for (int i = 0; i < list.size(); i++) {
											// the next-to-last rule is followed by a blank line
											if(i == list.size() - 2){
												ruleContent += (list.get(i).text().toString() + "\n\n");
											}else{
												ruleContent += (list.get(i).text().toString() + "\n");
											}
										}
									}
									if(showDialog){
										// Skips the dialog when the activity is finishing, because
										// a dialog needs a live window to attach to.
										if(!isFinishing()){
											taskRuleDialog.show();
											taskRuleDialog.setRuleContent(ruleContent);
										}
									}
								}else{
									LogManager.log(LogType.E, TAG, "getTaskRule-->"+object.tag("errorMsg").text());
								}
							}
						}
						@Override
						public void failure(int code, String message) {
							super.failure(code, message);
							if(showDialog){
								loadingView.setVisible(false, bg_view);
							}
							LogManager.log(LogType.E, TAG, "getTotalTime-->请求超时");
						}
					});
		}
	}

	private void getAdConfigList() {
		// The window is reset before the request, so a failed or unusable response leaves no rows
		// to load.
		preCount = 0;
		shownCount = 0;
		if(userInfoBean != null && acConfigInfoBean != null){
			loadingView.setVisible(true);
			adUtil.getAdConfigList(Config.getConfigUrl(acConfigInfoBean, "APP_TASK_INTER_MAIN"), userInfoBean.getMobile(),
					TextUtils.isEmpty(userInfoBean.getDistrictCode()) ? "DEF" : userInfoBean.getDistrictCode().trim(),
					"AD_MGR,INMOBI,MANGO", new AjaxCallback<XmlDom>(){
						@Override
						public void callback(String url, XmlDom object, AjaxStatus status) {
							super.callback(url, object, status);
							LogManager.log(LogType.D, TAG, "getAdConfigList-->URL:"+url);
							loadingView.setVisible(false);
							if(object == null){
								LogManager.log(LogType.E, TAG, "getAdConfigList-->object == null");
							}else{
								if(NumberUtil.toInt(object.tag("successful").text()) == 1){
									Map<String, Class<?>> aliMap = new HashMap<String, Class<?>>(); 
									aliMap.put("returnMsg", AdInfoBean.class); 
									aliMap.put("info", AdInfoBean.AdInfo.class);
									adInfoBean = (AdInfoBean) XStreamUtils.getInstance().xml2Obj(object.toString(), aliMap);
									if(adInfoBean != null && adInfoBean.getInfos() != null && !adInfoBean.getInfos().isEmpty()){
										// Updated only for a non-empty list; an empty list keeps
										// the previous count.
										totalAdCount = adInfoBean.getInfos().size();
									}
									if(adInfoBean != null && !TextUtils.isEmpty(adInfoBean.getPageCount())){
										try {
											// The first page is [0, pageCount); if pageCount is
											// missing or not an integer, shownCount stays 0 and
											// getFeedAd loads no rows.
											pageCount = Integer.parseInt(adInfoBean.getPageCount());
											shownCount = pageCount;
										} catch (Exception e) {
											LogManager.log(LogType.E, TAG, e.getMessage());
										}
									}
									getFeedAd();
								}else{
									LogManager.log(LogType.E, TAG, "getAdConfigList-->"+object.tag("errorMsg").text());
								}
							}
						}
						@Override
						public void failure(int code, String message) {
							super.failure(code, message);
							loadingView.setVisible(false);
							LogManager.log(LogType.E, TAG, "getAdConfigList-->请求超时");
						}
			});
		}else{
			LogManager.log(LogType.E, TAG, "userInfoBean==null || acConfigInfoBean==null，拉取活动配置");
		}	
	}

	private void getFeedAd() {
		// Nothing to fill until getAdConfigList has stored a non-empty list.
		if(adInfoBean == null || adInfoBean.getInfos() == null || adInfoBean.getInfos().isEmpty()){
			return;
		}
		// Example: a list of 7 with shownCount 9 is clamped to 7, so the loop and the adapter
		// never go past the list.
		if(shownCount > adInfoBean.getInfos().size()){
			shownCount = adInfoBean.getInfos().size();
		}
		// The rows are handed over before any fetch, so they show their configured data at once;
		// each platform fill later pushes the list again.
		myTaskAdAdapter.setData(adInfoBean.getInfos(), shownCount);
		
		// Only rows new to this window are fetched, and rows whose platform is not one of the
		// three keep only their configured data.
		for (int i = preCount; i < shownCount; i++) {
			if("AD_MGR".equals(adInfoBean.getInfos().get(i).getPlatform())){
				getMGRAd(i);
			}else if ("MANGO".equals(adInfoBean.getInfos().get(i).getPlatform())) {
				getMogoAd(i);
			}else if("INMOBI".equals(adInfoBean.getInfos().get(i).getPlatform())){
				getInmobiAd(i);
			}
		}
	}

	private void getInmobiAd(int position) {
		placeNativeAds(position);
	}

	public void placeNativeAds(final int position) {
    	// The row's adName is parsed as a long and used as the InMobi placement ID.
    	LogManager.log(LogType.E, TAG, "placementID="+Long.parseLong(adInfoBean.getInfos().get(position).getAdName()));
		InMobiNative nativeAd = new InMobiNative(Long.parseLong(adInfoBean.getInfos().get(position).getAdName()), new InMobiNative.NativeAdListener() {
            // Copies the screenshot URL, landing URL and title from the ad's JSON content into the
            // row; on a JSONException the fields already set are kept, and the report and adapter
            // update still run.
            @Override public void onAdLoadSucceeded(InMobiNative inMobiNative) {
            	JSONObject adContent;
				try {
					adContent = new JSONObject((String)inMobiNative.getAdContent());
					adInfoBean.getInfos().get(position).setImgUrl(adContent.getJSONObject("screenshots").getString("url"));
					adInfoBean.getInfos().get(position).setJumpUrl(adContent.getString("landingURL"));
					adInfoBean.getInfos().get(position).setAdTitle(adContent.getString("title"));
					adInfoBean.getInfos().get(position).setInMobiNative(inMobiNative);
					// The shown and clicked flags start false for each newly loaded native object.
					adInfoBean.getInfos().get(position).setInMobiNativeShowed(false);
					adInfoBean.getInfos().get(position).setInMobiNativeClicked(false);
				} catch (JSONException e) {
					LogManager.log(LogType.E, TAG, "[placeNativeAds] JSONException->"+e.getMessage());
				}
				addAdsCounts(position);
				myTaskAdAdapter.setData(adInfoBean.getInfos(), shownCount);
            }

            // A failed load is only logged, and the row keeps its configured data.
            @Override public void onAdLoadFailed(
            		InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
            	LogManager.log(LogType.E, TAG, "onAdLoadFailed-->"+inMobiAdRequestStatus.getMessage());
            }

            @Override public void onAdDismissed(InMobiNative inMobiNative) {
            	LogManager.log(LogType.E, TAG, "onAdDismissed");
			}
            
            @Override
            public void onAdDisplayed(InMobiNative inMobiNative) {
            	LogManager.log(LogType.E, TAG, "onAdDisplayed");
            }
            
            @Override
            public void onUserLeftApplication(InMobiNative inMobiNative) {
            	LogManager.log(LogType.E, TAG, "onUserLeftApplication");
            }
        });
        nativeAd.load();
    }

	private void getMGRAd(final int position){
		// The spinner is shown before the module check and is hidden only by the ad callback.
		loadingView.setVisible(true);
		if(moduleInfoBean != null){
			// The request URL is the AD module URL with an XML response type and the row's adName
			// as the position code.
			adUtil.getMGRAd(Config.getModuleURL(moduleInfoBean, "AD") + "?dataResType=xml&positionCode=" + 
					adInfoBean.getInfos().get(position).getAdName(), new AjaxCallback<XmlDom>(){
						@Override
						public void callback(String url, XmlDom object, AjaxStatus status) {
							super.callback(url, object, status);
							LogManager.log(LogType.D, TAG, "getMGRAd-->URL:"+url);
							loadingView.setVisible(false);
							if(object == null){
								LogManager.log(LogType.E, TAG, "getMGRAd-->object == null");
							}else{
								if("SUCCESS".equals(object.tag("msg").text())){
									List<XmlDom> list = object.tag("materials").tags("AdMaterialPhone");
									// Each material overwrites the same row, so with several
									// materials the last one wins.
									for(XmlDom xmlDom :list){
										adInfoBean.getInfos().get(position).setImgUrl(xmlDom.tag("imgUrl").text());
										adInfoBean.getInfos().get(position).setJumpUrl(xmlDom.tag("jumpUrl").text());
										adInfoBean.getInfos().get(position).setAdTitle(xmlDom.tag("name").text());
									}
									myTaskAdAdapter.setData(adInfoBean.getInfos(), shownCount);
									addAdsCounts(position);
								}else{
									LogManager.log(LogType.E, TAG, "getMGRAd error");
								}
							}
						}
						@Override
						public void failure(int code, String message) {
							super.failure(code, message);
							loadingView.setVisible(false);
						}
			});
		}
	}
	
	private void getMogoAd(int position){
		// The request is asynchronous; its result comes back to onRequestFeedAdSuccess keyed by a
		// slot id matched against adName.
		MoGoUtil.setFeedAd(this, adInfoBean.getInfos().get(position).getAdName());
	}
	
	private void getAdConfigById(String adName){
		// Asks the main task URL for the config of one ad; the reply is only checked and logged
		// and changes no field.
		if(userInfoBean != null && acConfigInfoBean != null){
			adUtil.getAdConfigById(Config.getConfigUrl(acConfigInfoBean, "APP_TASK_INTER_MAIN"), userInfoBean.getMobile(),
					adName, 
					TextUtils.isEmpty(userInfoBean.getDistrictCode()) ? "DEF" : userInfoBean.getDistrictCode().trim(),
							new AjaxCallback<XmlDom>(){
								@Override
								public void callback(String url, XmlDom object, AjaxStatus status) {
									super.callback(url, object, status);
									LogManager.log(LogType.D, TAG, "getAdConfigById-->URL:"+url);
									if(object == null){
										LogManager.log(LogType.E, TAG, "getAdConfigById-->object == null");
									}else if(NumberUtil.toInt(object.tag("successful").text()) != 1){
										LogManager.log(LogType.E, TAG, "getAdConfigById-->"+object.tag("errorMsg").text());
									}
								}
								@Override
								public void failure(int code, String message) {
									super.failure(code, message);
									LogManager.log(LogType.E, TAG, "getAdConfigById-->请求超时");
								}
				
			});
		}else{
			LogManager.log(LogType.E, TAG, "userInfoBean==null || acConfigInfoBean==null，尝试拉取活动配置");
		}	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogManager.log(LogType.E, TAG, "onActivityResult");
		// Only request code 5 with RESULT_OK and a loaded ad list is handled, and only a result of
		// "succ" grants the gift.
		if(requestCode == 5 && resultCode == Activity.RESULT_OK && adInfoBean != null && !adInfoBean.getInfos().isEmpty()){
			String adName = data.getExtras().getString("adName");
			String adResult = data.getExtras().getString("result", "failed");
			if(!TextUtils.isEmpty(adName) && "succ".equals(adResult)){
				// The first row whose adName matches gets the gift.
				for (int i = 0; i < adInfoBean.getInfos().size(); i++) {
					if(adName.equals(adInfoBean.getInfos().get(i).getAdName())){
						changeState(adName, i, adResult);
						break;
					}
				}
			}
		}
	}
	
	private void changeState(String adName,final int position,String adResult){
		// The model is marked first, so the adapter draws the row as received even when it has no
		// view now.
		adInfoBean.getInfos().get(position).setHasGet("1");
		try {
			// a row scrolled off screen has no view; the adapter draws it from the model
			if(task_view.getChildAt(position - task_view.getFirstVisiblePosition()) != null){
				((TextView)task_view.getChildAt(position - task_view.getFirstVisiblePosition()).findViewById(R.id.adInfo))
				.setText(adInfoBean.getInfos().get(position).getGiftDescAfter());
				((TextView)task_view.getChildAt(position - task_view.getFirstVisiblePosition()).findViewById(R.id.adInfo))
				.setBackgroundResource(R.drawable.adinfo_hasget_bg);
			}
			// A gift number that is not an integer throws, and the catch leaves the total and
			// label unchanged, although the row is already marked.
			totalMinutes = totalMinutes + Integer.parseInt(adInfoBean.getInfos().get(position).getGiftNum());
			// The label then shows the server total plus every gift granted since it was loaded.
			totalTime.setText(String.format("本月累计领取提速时长：%d分钟", totalMinutes));
		} catch (Exception e) {
			LogManager.log(LogType.E, TAG, e.getMessage());
		}
	}

	@Override
	public void onClick(android.view.View v) {
		switch (v.getId()) {
		case R.id.taskRule:
			// Rules are cached after the first successful fetch; before that, the tap fetches them
			// and opens the dialog when they arrive.
			if(TextUtils.isEmpty(ruleContent)){
				getTaskRule(true);
			}else{
				if(!isFinishing()){
					taskRuleDialog.show();
					taskRuleDialog.setRuleContent(ruleContent);
				}
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onClick(String slotId) {}

	@Override
	public void onRequestFeedAdFail(String slotId, int errorCode) {
	}

	@Override
	public void onRequestFeedAdSuccess(String slotId, List<AdsMogoFeedAdInfo> adsmogoNativeInfos) {
		// Only the first ad info is used, and it must have a non-empty content map.
		if(adsmogoNativeInfos == null || adsmogoNativeInfos.isEmpty() || adsmogoNativeInfos.get(0) == null ||
				adsmogoNativeInfos.get(0).getContent() == null || adsmogoNativeInfos.get(0).getContent().isEmpty()){
			return;
		}
		if(adInfoBean == null || adInfoBean.getInfos() == null || adInfoBean.getInfos().isEmpty()){
			return;
		}
		for (int i = 0; i < adInfoBean.getInfos().size(); i++) {
			// Fills the first MANGO row whose adName equals the slot id, then stops, so a later
			// row with the same slot id is not filled by this result.
			if("MANGO".equals(adInfoBean.getInfos().get(i).getPlatform()) && slotId.equals(adInfoBean.getInfos().get(i).getAdName())){
				adInfoBean.getInfos().get(i).setImgUrl(adsmogoNativeInfos.get(0).getContent().get("image_url").toString());
				adInfoBean.getInfos().get(i).setJumpUrl(adsmogoNativeInfos.get(0).getContent().get("link").toString());
				adInfoBean.getInfos().get(i).setAdTitle(adsmogoNativeInfos.get(0).getContent().get("title").toString());
				adInfoBean.getInfos().get(i).setAdInfo(adsmogoNativeInfos.get(0));
				addAdsCounts(i);
				break;
			}
		}
		// The adapter is refreshed even when no row matched.
		myTaskAdAdapter.setData(adInfoBean.getInfos(), shownCount);
		adsmogoNativeInfos.get(0).attachAdView((ViewGroup) mogoAttachView);
	}

	@Override
	public void addGift(String adName,int position,String adResult) {
		if(!TextUtils.isEmpty(adName)){
			changeState(adName, position, adResult);
		}
	}
	
	public void addAdsCounts(int position){
		// Called after each successful fill from any of the three platforms; it reports the row's
		// ad name with the main task URL and district, and does nothing without both the config
		// and the user.
		if(acConfigInfoBean != null && userInfoBean != null){
			adUtil.displayOrClickAd(1, Config.getConfigUrl(acConfigInfoBean, "APP_TASK_INTER_MAIN"), adInfoBean.getInfos().get(position).getAdName(), 
					TextUtils.isEmpty(userInfoBean.getDistrictCode()) ? "DEF" : userInfoBean.getDistrictCode().trim());
		}
	}
	
}
