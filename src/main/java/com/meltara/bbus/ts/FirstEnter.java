/*
 * Refreshes the home tab's broadband speed-up state. freshen checks the network and the binding,
 * optionally fetches the speed-up package info into activity.mealInfoBean, then runs the heartbeat
 * query. The heartbeat fills activity.mSpeedInfo and sets the button, the message and the info
 * panels. Results reach the activity through loadingData, with REFRESH for failure and FINISH for
 * success, and only first-entry calls report failures. The static toast switch and retry counter
 * are shared by every call, so each freshen call also changes toasting for callbacks still pending
 * from earlier calls.
 */
package com.meltara.bbus.ts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.meltara.bbus.R;
import com.meltara.bbus.activity.tab.Tab1Activity;
import com.meltara.bbus.bean.MealInfoBean;
import com.meltara.bbus.core.config.Config;
import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.core.util.NumberUtil;
import com.meltara.bbus.core.util.XStreamUtils;
import com.meltara.bbus.net.URLParam;
import com.meltara.bbus.other.Helper;

import java.util.HashMap;
import java.util.Map;

/**
 * 第一次进入 
 */
public class FirstEnter {
	
	/**
	 * Counts consecutive heartbeats that report zero rate and zero time left. With TRY_TIME at 1,
	 * the user is re-queried on the first two such heartbeats (count 0 to 1, then 1 to 2), and the
	 * third resets the count to 0 with only a log.
	 */
	static int tempTryNum=0;
	private static final int TRY_TIME=1;
	
	/**
	 * 
	 * @param activity
	 * @param isQueryKuandai 是否查询可提速带宽信息
	 * @param isFirst 是否是第一次从 首页进入
	 */
	public static void freshen(final Tab1Activity activity,Boolean isQueryKuandai
			,Boolean _isCanToast,boolean isFirst,final String desc) {
		// Stored statically before any request, so toast() and the callbacks below follow this
		// call's setting.
		isCanToast=_isCanToast;
		Log.e(tag, "_isCanToast="+_isCanToast+"  "+ desc);
		activity.loadCacheinfo();
		
		Log.e(tag, "刷新宽带信息 "+desc);
		if (!activity.isConNet()) {
			toast(activity,"网络连接失败，请连接网络");
			if(isFirst){
				activity.loadingData(Tab1Activity.LOADING_DATA_REFRESH);//失败
			}
		} else {
			// When unbound, the UI is reset here, yet the flow continues: configuration may still
			// be fetched, and firstCheckSupState is reached through the condition below.
			if(!Helper.isAlreadyBandingBan(activity)){
				Fn.log("未 绑定宽带!,禁止查询心和宽带信息");
				
				Fn.setInitBg(activity);
				activity.ts_view.setMsg(" ");
				activity.ts_view.setContent("点击提速",false);
				activity.supok_info_div.setVisibility(View.GONE);
				activity.edit_info_div.setVisibility(View.GONE);
				if(isFirst){
					activity.loadingData(Tab1Activity.LOADING_DATA_FINISH);//成功
				}
			}
			if(!activity.isHasCofigData){//重新获取服务器地址配置
				PeiZhi.getPeizhiUrl(activity);
			}
			// The package query is skipped when the caller asks not to and info is already cached,
			// or when no band is bound. Otherwise the heartbeat runs only after the query ends,
			// whether it succeeded or failed, provided the network is still connected.
			if((isQueryKuandai==false && activity.mealInfoBean != null) 
					|| !Helper.isAlreadyBandingBan(activity)){
				firstCheckSupState(activity,desc,isFirst);
			}else{
				queryKuanDaiInfo(activity, desc, isFirst,new CallBack() {
					
					@Override
					public void fail() {
						if(activity.isConNet()){
							firstCheckSupState(activity,desc,isFirst);
						}else{
							if(isFirst){
								activity.loadingData(Tab1Activity.LOADING_DATA_REFRESH);//失败
							}
						}
					}
					
					@Override
					public void complete() {
						if(activity.isConNet()){
							firstCheckSupState(activity,desc,isFirst);
						}else{
							if(isFirst){
								activity.loadingData(Tab1Activity.LOADING_DATA_REFRESH);//失败
							}
						}
					}
				});
			}
		}
	}
	/**
	 * Read by toast(), which every message in this class goes through; freshen overwrites it on
	 * every call.
	 */
	private static boolean isCanToast=true;

	private static void toast(Activity activity,String msg){
		if(isCanToast){
			MobileUtil.showToast(activity, msg);
		}
	}

	static String tag = "xiaqy";
	/**
	 * 查询可提速带宽
	 * @param activity
	 * @param desc
	 * @param isFirst
	 */
	private static void queryKuanDaiInfo(final Tab1Activity activity,
			final String desc, final boolean isFirst,final CallBack callback) {
		Log.e(tag, "query kuandai "+desc);
		//开始加载查询可提速带宽的url
		String _url = Config.getModuleURL(activity.mModuleInfoBean, "FAST");
		Log.e(tag, "查询提速地址="+_url);
		// With no FAST module URL the callback is never called, so the heartbeat step does not run
		// for this refresh.
		if (TextUtils.isEmpty(_url)) {
			Log.e(tag, "查询提速地址==null");
			if(isFirst){
				activity.loadingData(Tab1Activity.LOADING_DATA_REFRESH);//失败
			}
		}else{
			URLParam mParam = ParamUtil.getInitializeSpeedup(activity);
			activity.mQuery.ajax(mParam, new AjaxCallback<XmlDom>(){
				@Override
				public void callback(String url, XmlDom object, AjaxStatus status) {
					super.callback(url, object, status);
					if (object == null) {
						LogManager.log(LogType.E, tag, "可提速宽带接口：查询失败 result="+ object);
						LogManager.log(LogType.E, tag, activity.getResources().getString(R.string.request_error) + " 10101 "+desc);
						if(isCanToast){
							toast(activity,activity.getResources().getString(R.string.request_error));
						}
						callback.fail();
					} else {
						// Only a successful tag equal to 1 counts as success.
						int successful = NumberUtil.toInt(object.tag("successful").text());
						if (successful != 1) {//失败
							LogManager.log(LogType.E, tag, "可提速宽带接口：查询失败 successful=-1  10101 "+desc);
							if(isCanToast){
								toast(activity,activity.getResources().getString(R.string.request_error));
							}
							callback.fail();
						}else{
							Log.e(tag, "可提速宽带接口：result="+object.toString());
							// The aliases map the reply's returnMsg and tisuRate elements onto
							// MealInfoBean and its TisuRate class. The parsed bean replaces any
							// cached one, and only then is complete() called.
							Map<String,Class<?>> aliMap = new HashMap<String,Class<?>>();
							aliMap.put("returnMsg",MealInfoBean.class);
							aliMap.put("tisuRate",MealInfoBean.TisuRate.class);
							activity.mealInfoBean = (MealInfoBean) XStreamUtils.getInstance().xml2Obj(object.toString(), aliMap); 
							if(callback!=null){
								callback.complete();
							}
						}
					}
				}
				@Override
				public void failure(int error_code, String error_desc) {
					super.failure(error_code, error_desc);
					LogManager.log(LogType.E, tag, "failure " + "可提速宽带接口：请求失败"+error_desc);
					toast(activity,activity.getResources().getString(R.string.toast_net_timeout));
					callback.fail();
				}
			});
		}
	}
	
	/**
	 * 加载用户信息
	 * 第一次进入 首页
	 * @param activity
	 */
	private static void firstCheckSupState(final Tab1Activity activity, final String desc, final boolean isFirst) {
		// Unbound users get the initial state: zero mark, no cursor, the click-to-speed-up label
		// and both panels hidden. No request is sent and loadingData is not called.
		if(!Helper.isAlreadyBandingBan(activity)){
			Fn.setInitBg(activity);
			activity.ts_view.setMsg(" ");
			activity.ts_view.setMark(0);
			activity.ts_view.setCursor(false);
			activity.ts_view.setContent("点击提速",false);
			activity.supok_info_div.setVisibility(View.GONE);
			activity.edit_info_div.setVisibility(View.GONE);
			Fn.log("未绑定宽带!");
		}else{
			URLParam mParam = ParamUtil.getHeartBeat(activity);
			activity.mQuery.ajax(mParam, new AjaxCallback<XmlDom>(){
				@SuppressLint("NewApi")
				@Override
				public void callback(String url, XmlDom object, AjaxStatus status) {
					super.callback(url, object, status);
					if (object == null) {
						Log.d(tag, "null");
						LogManager.log(LogType.E, tag, "刷新细心跳  result= " + object);
						if(isFirst){
							activity.loadingData(Tab1Activity.LOADING_DATA_REFRESH);//失败
						}
					} else {
						LogManager.log(LogType.E, tag, desc+"查询:querySpeedHeart() result=" + object.toString());
						int successful = NumberUtil.toInt(object.tag("successful").text());
						if (successful != 1) {
							LogManager.log(LogType.E, tag, desc+"心跳查询:服务器处理失败!001" + desc);
							if(isFirst){
								activity.loadingData(Tab1Activity.LOADING_DATA_REFRESH);//失败
							}
						}else{
							// setSpeedInfo must run first because everything below reads
							// activity.mSpeedInfo. FINISH is sent here even when isFirst is false.
							activity.setSpeedInfo(object);
							activity.loadingData(Tab1Activity.LOADING_DATA_FINISH);//成功
							
							// Zero rate with zero time left is taken as a sign that the band was
							// unbound, so the user is re-queried. If the user is still bound,
							// freshen runs again with no package query, no toasts and isFirst set
							// to false.
							if(activity.mSpeedInfo.timeLeft==0 && activity.mSpeedInfo.rate ==0){
								if(tempTryNum>TRY_TIME){
									tempTryNum=0;
									LogManager.log(LogType.E, tag, "再次拉取"+TRY_TIME+"次心跳后，依旧 rate==0 && timeLeft==0");
								}else{
									tempTryNum++;
									Log.e(tag, "已经被解绑定");
									QueryUser.queryUser(activity, activity.mUserInfoBean.getUid(),new CallBack() {
										@Override
										public void complete() {
											activity.setUIInfo();//修改界面显示
											if(Helper.isAlreadyBandingBan(activity)){//在走一遍查询 
												FirstEnter.freshen(activity,
														false,false,false, "解决绑定后刷新界面");
											}else{
												if (!Helper.isAlreadyBandingBan(activity)) {
													LogManager.log(LogType.E, tag, "未 绑定宽带!");
													// 未绑定不能点击详细
													activity.ts_view.setMsg(" ");
													activity.ts_view.setMark(0);
													activity.ts_view.setCursor(false);
													activity.ts_view.setContent("点击提速",false);
													activity.supok_info_div.setVisibility(View.GONE);
													activity.edit_info_div.setVisibility(View.GONE);
													Fn.setInitBg(activity);
												}
											}
										}
										@Override
										public void fail() {
										}
									});
								}
							}else{//依旧查询到了宽带信息，设置flag 为默认的 0;
								tempTryNum=0;
							}
							
							// APPLY_OK shows the cancel label, the boosted rate converted by
							// NumberUtil.b2mNum, the edit panel and the completed background. Any
							// other status shows the signed rate and the initial state.
							String speedupStatus = object.tag("speedupStatus").text();//用户当前提速状态 
							if ("APPLY_OK".equals(speedupStatus)) {//提速成功
								activity.ts_view.setContent("取消提速",false);
								// 已经提升到多少M
								activity.ts_view.setMsg("带宽最多提升至"
										+ NumberUtil.b2mNum(activity.mSpeedInfo.rate)
										+ "M");
								Fn.showEdit_info_div(activity, true);
								Fn.setCompleteBg(activity);
							} else {
								activity.ts_view.setMark(0);
								activity.ts_view.setCursor(false);
								activity.ts_view.setContent("点击提速",false);
								Fn.setQianyuedaikuan(activity);
								Fn.showEdit_info_div(activity, false);
								Fn.setInitBg(activity);
							}
							activity.setUIInfo();//修改界面显示
							Log.e(tag, "activity.mSpeedInfo.timeLeft="+activity.mSpeedInfo.timeLeft);
							Log.e(tag, "mSpeedInfo.reservedResetTime="+activity.mSpeedInfo.reservedResetTime);
							// Applied after the branch above, so these panels stay hidden whatever
							// that branch set.
							if ("APPLY_OK".equals(speedupStatus) && activity.mSpeedInfo.reservedResetTime ==0) {//是老用户
								activity.supok_info_div.setVisibility(View.GONE);
								activity.edit_info_div.setVisibility(View.GONE);
								Log.e(tag, "mSpeedInfo.reservedResetTime=0  是老用户 预计停止提速时间为0");
							}
							
							// Binding is checked again at the end, so an unbound user ends in the
							// initial state whatever the heartbeat reported.
							if (!Helper.isAlreadyBandingBan(activity)) {
								Log.e(tag, "未 绑定宽带!");
								// 未绑定不能点击详细
								Fn.setInitBg(activity);
								activity.ts_view.setMsg(" ");
								activity.ts_view.setMark(0);
								activity.ts_view.setCursor(false);
								activity.ts_view.setContent("点击提速",false);
								activity.supok_info_div.setVisibility(View.GONE);
								activity.edit_info_div.setVisibility(View.GONE);
							}
						}
					}
				}
				@Override
				public void failure(int error_code, String error_desc) {
					super.failure(error_code, error_desc);
					LogManager.log(LogType.E, tag, "心跳接口：服务器failure"+ error_desc);
				}
			});
		}
	}
}
