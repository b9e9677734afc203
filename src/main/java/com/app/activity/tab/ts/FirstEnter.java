/*
 * Refreshes the broadband speed-up state shown on Tab1Activity. freshen loads cached info, stops
 * with a toast when offline, resets the UI if no broadband is bound, fetches the server config if
 * it is not loaded yet, and may query the package info before running the heartbeat check.
 * firstCheckSupState asks the heartbeat endpoint for speed, status and timing, then updates the
 * speed view and the info panels. Static fields are shared across calls: one decides whether
 * toasts appear, the other counts heartbeats where both timeLeft and rate are zero. Those zero
 * heartbeats can trigger a user re-query and a recursive freshen.
 */
package com.app.activity.tab.ts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.app.activity.tab.Tab1Activity;
import com.meltara.bbus.R;
import com.meltara.bbus.bean.MealInfoBean;
import com.meltara.bbus.core.config.Config;
import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;
import com.meltara.bbus.core.util.NumberUtil;
import com.meltara.bbus.core.util.XStreamUtils;
import com.meltara.bbus.net.URLParam;
import com.meltara.bbus.other.Helper;

import java.util.HashMap;
import java.util.Map;

public class FirstEnter {


	static String tag = "sampledev";
	/**
	 * The counter is compared with `>`, so TRY_TIME = 1 allows two user re-queries before the
	 * counter resets.
	 */
	private static final int TRY_TIME = 1;
	
	/**
	 * Every freshen call overwrites this value, and every later toast reads it, including toasts
	 * from requests still in flight. A freshen with false therefore also silences replies to
	 * earlier requests.
	 */
	private static boolean isCanToast = true;
	// 错误的情况下 尝试 获取 TRY_TIME 次
	static int tempTryNum = 0;

	private static void toast(Activity activity,String text){
		if(isCanToast){
			Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void freshen(final Tab1Activity activity,Boolean isQueryKuandai,Boolean _isCanToast,final String desc) {

		// Both Boolean parameters are unboxed, so passing null throws NullPointerException, here
		// or at the query check below.
		isCanToast = _isCanToast;
		Log.e(tag, "_isCanToast=" + _isCanToast +"  "+ desc);
		activity.loadCacheinfo();
		Log.e(tag, "刷新宽带信息 " + desc);
		// When offline, nothing is requested, and the cached UI loaded above stays as it is.
		if (!activity.isConNet()) {
			toast(activity,"网络连接失败，请连接网络");
			return;
		}

		
		/**
		 * 第一步：是否绑定了宽带
		 */
		if (!Helper.isAlreadyBandingBan(activity)) {
			// There is no return after the reset, so the config fetch still runs and
			// firstCheckSupState repeats the same reset.
			Fn.log("未 绑定宽带!,禁止查询心和宽带信息");
			Fn.setInitBg(activity);
			activity.ts_view.setMsg(" ");
			activity.ts_view.setContent("点击提速", false);
			activity.supok_info_div.setVisibility(View.GONE);
			activity.edit_info_div.setVisibility(View.GONE);
		}

		
		/**
		 *第二部 是否 也已经 拉去过服务器配置了 
		 */
		if(!activity.isHasCofigData){
			// Skipped once isHasCofigData is set.
			PeiZhi.getPeizhiUrl(activity);
		}
		
		/**
		 *第三部查询宽带状态
		 */
		if ((isQueryKuandai || activity.mealInfoBean == null)
				&& Helper.isAlreadyBandingBan(activity)) {
			// The package info is re-queried when asked for or when none is cached, and only for a
			// bound account. The heartbeat check follows on both success and failure, but only
			// while still connected.
			queryKuanDaiInfo(activity, desc, new CallBack() {

				@Override
				public void complete() {
					if(activity.isConNet()){
						firstCheckSupState(activity, desc);
					}
				}
				
				@Override
				public void fail() {
					if(activity.isConNet()){
						firstCheckSupState(activity, desc);
					}
				}
			});
		} else {
			// This path is taken when no query is needed or the account is unbound; in the unbound
			// case firstCheckSupState only resets the UI.
			firstCheckSupState(activity, desc);
		}

	}
	
	
	/**
	 * 第三步 查询宽带
	 */
	private static void queryKuanDaiInfo(final Tab1Activity activity,
			final String desc,final CallBack callback) {
		Log.e(tag, "query kuandai " + desc);
		// The URL comes from the module config under the key "FAST".
		String _url = Config.getModuleURL(activity.mModuleInfoBean, "FAST");
		Log.e(tag, "查询提速地址=" + _url);
		// With an empty FAST URL neither callback runs: the heartbeat uses the same URL, so it is
		// skipped on this path, and the failure is shown.
		if (TextUtils.isEmpty(_url)) {
			Log.e(tag, "查询提速地址2=" + _url);
			toast(activity,activity.getResources().getString(R.string.request_error));

		} else {
			URLParam mParam = ParamUtil.getInitializeSpeedup(activity);
			activity.mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
				@Override
				public void callback(String url, XmlDom object,
						AjaxStatus status) {
					super.callback(url, object, status);
					if (object == null) {
						LogManager.log(LogType.E, tag, "可提速宽带接口：查询失败 result="
								+ object);
						LogManager.log(LogType.E, tag, activity.getResources()
								.getString(R.string.request_error)
								+ " 10101 " + desc);
						toast(activity,activity.getResources().getString(R.string.request_error));
						callback.fail();
					} else {
						// Any value of the successful tag other than 1 counts as a server failure
						// and is reported through fail.
						int successful = NumberUtil.toInt(object
								.tag("successful").text());
						if (successful != 1) {
							LogManager.log(LogType.E, tag,
									"可提速宽带接口：查询失败 successful=-1  10101 " + desc);
							toast(activity,activity.getResources().getString(R.string.request_error));
							callback.fail();
						} else {
							Log.e(tag, "可提速宽带接口：" + "result=" + object.toString());
							// The alias map tells XStreamUtils which classes to use for the
							// returnMsg and tisuRate elements. The parsed bean replaces the cached
							// mealInfoBean, so later freshen calls skip this query unless asked.
							Map<String, Class<?>> aliMap = new HashMap<String, Class<?>>();
							aliMap.put("returnMsg", MealInfoBean.class);
							aliMap.put("tisuRate", MealInfoBean.TisuRate.class);
							activity.mealInfoBean = (MealInfoBean) XStreamUtils
									.getInstance().xml2Obj(object.toString(),
											aliMap);
							if(callback!=null){
								callback.complete();
							}
						}
					}

				}

				@Override
				public void failure(int code, String message) {
					super.failure(code, message);
					LogManager.log(LogType.E, tag, "failure " + "可提速宽带接口：请求失败"
							+ message);
					toast(activity,activity.getResources().getString(R.string.toast_net_timeout));
					// A network failure also reports fail, so the heartbeat check still runs while
					// connected.
					callback.fail();
				}
			});
		}
	}

	private static void firstCheckSupState(final Tab1Activity activity,
			final String desc) {
		/**
		 * 第四步：是否绑定套餐宽带
		 */
		if (!Helper.isAlreadyBandingBan(activity)) {
			Fn.setInitBg(activity);
			activity.ts_view.setMsg(" ");
			activity.ts_view.setMark(0);
			activity.ts_view.setCursor(false);
			activity.ts_view.setContent("点击提速",false);
			activity.supok_info_div.setVisibility(View.GONE);
			activity.edit_info_div.setVisibility(View.GONE);
			Fn.log("未绑定宽带!");
		} else {
			URLParam mParam = ParamUtil.getHeartBeat(activity);
			activity.mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
				@SuppressLint("NewApi")
				@Override
				public void callback(String url, XmlDom object,
						AjaxStatus status) {
					super.callback(url, object, status);
					// A null or unsuccessful heartbeat is only logged; the UI and the retry
					// counter are left unchanged.
					if (object == null) {
						Log.d(tag, "null");
						LogManager.log(LogType.E, tag, "刷新细心跳  result= " + object);
					} else {
						LogManager.log(LogType.E, tag, desc + "查询:"
								+ "querySpeedHeart() result=" + object.toString());
						int successful = NumberUtil.toInt(object
								.tag("successful").text());
						if (successful != 1) {
							LogManager.log(LogType.E, tag, desc + "心跳查询:"
									+ "服务器处理失败!001" + desc);
						} else {
							// All checks below read activity.mSpeedInfo after it has been filled
							// from this response.
							activity.setSpeedInfo(object);

							// Zero remaining time together with zero rate is logged as a possible
							// unbinding, which triggers a user re-query.
							if (activity.mSpeedInfo.timeLeft == 0
									&& activity.mSpeedInfo.rate == 0) {
								// Trace: the first all-zero heartbeat takes the counter from 0 to
								// 1 and re-queries. The second takes it from 1 to 2 and
								// re-queries. The third finds 2 > 1, resets the counter to 0 and
								// only logs, so the cycle starts again.
								if (tempTryNum > TRY_TIME) {
									tempTryNum = 0;
									LogManager.log(LogType.E, tag,
											"再次拉取" + TRY_TIME + "次心跳后，依旧 rate==0 && timeLeft==0");
								} else {
									tempTryNum++;

									Log.e(tag, "已经被解绑定");
									 // On complete, the UI is rebuilt. If the account is still
									 // bound, freshen runs again without the package query and
									 // with toasts off. That also leaves isCanToast false for
									 // every later toast until the next freshen call. The retry
									 // counter limits how many times this recursion can happen.
									 QueryUser.queryUser(activity,activity.mUserInfoBean.getUid(),  new CallBack() {
										
										@Override
										public void complete() {
											activity.setUIInfo();
											if (Helper.isAlreadyBandingBan(activity)) {
												/**
												 * 解绑定后，重新刷新宽带信息
												 */
												freshen(activity, false,false,
														"解决绑定后刷新界面");
											} else {
												if (!Helper
														.isAlreadyBandingBan(activity)) {
													LogManager.log(LogType.E,
															tag, "未 绑定宽带!");
													activity.ts_view.setMsg(" ");
													activity.ts_view.setMark(0);
													activity.ts_view
															.setCursor(false);
													activity.ts_view.setContent(
															"点击提速",false);
													activity.supok_info_div
															.setVisibility(View.GONE);
													activity.edit_info_div
															.setVisibility(View.GONE);
													Fn.setInitBg(activity);
												}

											}
										}
										
										@Override
										public void fail() {
											
										}
									});
								}
							} else {
								// Any non-zero heartbeat resets the counter, so the next all-zero
								// one starts a fresh cycle.
								tempTryNum = 0;
							}

							// The status is applied even when a re-query has just started, so this
							// response updates the UI first and can be overwritten when the
							// re-query completes.
							String speedupStatus = object.tag("speedupStatus")
									.text();
							if ("APPLY_OK".equals(speedupStatus)) {
								activity.ts_view.setMsg("取消提速");
								// APPLY_OK shows the cancel option and the current rate after
								// conversion by b2mNum.
								activity.ts_view.setContent(NumberUtil.b2mNum(activity.mSpeedInfo.rate)
										+ "",true);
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
							
							activity.setUIInfo();
							
							Log.e(tag, "activity.mSpeedInfo.timeLeft="+activity.mSpeedInfo.timeLeft);
							Log.e(tag, "mSpeedInfo.reservedResetTime="+activity.mSpeedInfo.reservedResetTime);
							// For APPLY_OK with a reservedResetTime of 0, both panels are hidden
							// after setUIInfo. This overrides the panel shown above, a case the
							// log describes as an old user.
							if ("APPLY_OK".equals(speedupStatus) && (activity.mSpeedInfo.reservedResetTime == 0 )) {
								activity.supok_info_div
										.setVisibility(View.GONE);
								activity.edit_info_div.setVisibility(View.GONE);
								Log.e(tag,
										"mSpeedInfo.reservedResetTime=0  是老用户 预计停止提速时间为0");
							}

							// Binding is checked again last, so an unbound account always ends in
							// the reset state, whatever status the server returned.
							if (!Helper.isAlreadyBandingBan(activity)) {
								Log.e(tag, "未 绑定宽带!");
								Fn.setInitBg(activity);
								activity.ts_view.setMsg(" ");
								activity.ts_view.setMark(0);
								activity.ts_view.setCursor(false);
								activity.ts_view.setContent("点击提速",false);
								activity.supok_info_div
										.setVisibility(View.GONE);
								activity.edit_info_div.setVisibility(View.GONE);
							}
						}
					}
				}

				// A request failure is only logged: no toast, no UI change and no retry.
				@Override
				public void failure(int code, String message) {
					super.failure(code, message);
					LogManager.log(LogType.E, tag, "心跳接口：服务器failure" + message);

				}
			});
		}
	}
}
