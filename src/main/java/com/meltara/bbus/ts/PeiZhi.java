/*
 * Fetches the client management configuration as XML and copies selected entries into the static
 * settings held by SpeedUpInfo. Both overloads stop with a toast when there is no network, then
 * stop with a log line when Helper reports the broadband account unbound, and only then build the
 * request through ParamUtil. The response is applied only when its successful tag reads 1. Each
 * conf node's code text picks the setting and its url text supplies the value. The Tab1Activity
 * overload reuses that activity's query handler and records on it whether config data arrived,
 * while the other builds its own handler and also reads the account-period URL.
 */
package com.meltara.bbus.ts;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.meltara.bbus.R;
import com.meltara.bbus.activity.tab.Tab1Activity;
import com.meltara.bbus.bean.ModuleInfoBean;
import com.meltara.bbus.bean.SpeedUpInfo;
import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.core.util.NumberUtil;
import com.meltara.bbus.net.AQueryHandler;
import com.meltara.bbus.net.URLParam;
import com.meltara.bbus.other.Helper;
import com.tank.net.NetManager;

import java.util.List;

public class PeiZhi {
	private static final String TAG = "Tank_" + PeiZhi.class.getSimpleName();

	/**
	 * Sends through activity.mQuery and writes the outcome to activity.isHasCofigData, which is
	 * left unchanged when a response arrives with successful other than 1.
	 */
	public static void getPeizhiUrl(final Tab1Activity activity) {
		if (!NetManager.isNetConnected(activity)) {
			MobileUtil.showToast(activity, activity.getResources().getString(R.string.pleass_use_net));
			return;
		}

		// 如果未绑宽，则禁止调用客户端管理配置接口
		if (Helper.isAlreadyBandingBan(activity) == false) {
			LogManager.log(LogType.D, activity.tag, "SpeedMidFragment.getPeizhiUrl()  宽带未绑定，禁止获取客户端管理配置接口");
			return;
		}
		// 获取用户配置
		URLParam mParam = ParamUtil.getConfigP(activity);
		activity.mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);

				// A null result or a successful value other than 1 skips all updates, so every
				// SpeedUpInfo setting keeps its previous value.
				if (object != null && NumberUtil.toInt(object.tag("successful").text()) == 1) {
					activity.isHasCofigData = true;

					// Each node is tested against every known code independently, unknown codes
					// are ignored, and if a code appears twice the later node's value overwrites
					// the earlier one.
					List<XmlDom> list = object.tag("configs").tags("conf");
					for (XmlDom node : list) {
						/** 获取远程提速节点 */
						if (node.tag("code").text().equals("RSpeedup")) {
							String _url = node.tag("url").text();
							// 判断是否支持远程提速
							Fn.log("是否支持远程提速节点:" + node.toString());
							Fn.log("是否支持远程提速节点:url=" + _url);
							// Only the exact text 0 disables remote speed-up and turns on the IP
							// ownership check; any other text, including an empty one, enables
							// remote speed-up and turns the check off.
							if (!_url.equals("0")) {
								Fn.log("支持远程提速:" + _url);
								SpeedUpInfo.setSupRemoteSpeed(true);// 支持远程提速
								SpeedUpInfo.setHasIPReverseCheck(false);// 不查询IP归属
							} else {
								Fn.log("不支持远程提速:" + _url);
								SpeedUpInfo.setSupRemoteSpeed(false);
								SpeedUpInfo.setHasIPReverseCheck(true);// 需判断IP归属
							}
						}

						/** 获取提速历史记录的URL */
						if (node.tag("code").text().equals("fastSpeedupHis")) {
							String speedUpHisUrl = node.tag("url").text();
							// An empty URL is only logged, so any previously stored history URL is
							// kept.
							if (!TextUtils.isEmpty(speedUpHisUrl)) {
								SpeedUpInfo.setSpeedUpHisUrl(speedUpHisUrl);
							} else {
								Log.e(activity.tag, "提速历史记录URL is null");
							}
						}

						/** 获取是否对比签约带宽 */
						if (node.tag("code").text().equals("showToast")) {
							String compareFlag = node.tag("url").text();
							// Only the exact text 1 enables bandwidth comparison; empty or any
							// other value, such as 0 or true, disables it, so this setting is
							// overwritten whenever the node is present.
							if (!TextUtils.isEmpty(compareFlag) && compareFlag.equals("1")) {
								SpeedUpInfo.setCompareSignBandwidth(true);
							} else {
								SpeedUpInfo.setCompareSignBandwidth(false);
							}
						}

						/** 获取FAQ列表 */
						if (node.tag("code").text().equals("FAQList")) {
							String faqListUrl = node.tag("url").text();
							if (!TextUtils.isEmpty(faqListUrl)) {
								SpeedUpInfo.setSpeedUpHelpUrl(faqListUrl);
							} else {
								Log.e(activity.tag, "获取提速帮助URL == null");
							}
						}
					}
				}
			}

			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				Log.e(activity.tag, "获取用户配置:failure=" + message);
				// A network failure marks the activity as lacking config data, the counterpart of
				// the flag set on a successful response.
				activity.isHasCofigData = false;
			}
		});
	}

	/**
	 * Works from any Activity: the request parameters also carry the given module info, and a
	 * fresh AQueryHandler is created on each call, so nothing on the activity records the outcome.
	 */
	public static void getPeizhiUrl(final Activity activity, final ModuleInfoBean moduleInfoBean) {
		if (!NetManager.isNetConnected(activity)) {
			MobileUtil.showToast(activity, activity.getResources().getString(R.string.pleass_use_net));
			return;
		}

		// 如果未绑宽，则禁止调用客户端管理配置接口
		if (Helper.isAlreadyBandingBan(activity) == false) {
			LogManager.log(LogType.D, TAG, "getPeizhiUrl()  宽带未绑定，禁止获取客户端管理配置接口");
			return;
		}
		// 获取用户配置
		URLParam mParam = ParamUtil.getConfigP(activity, moduleInfoBean);
		AQueryHandler mQuery = new AQueryHandler(activity);
		mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				if (object == null) {
					return;
				}
				// Unlike the other overload, a non-1 successful value is logged before returning;
				// the handling of each code below matches that overload apart from the extra
				// AccountPeriodList entry.
				if (NumberUtil.toInt(object.tag("successful").text()) != 1) {
					LogManager.log(LogType.E, TAG, "getPeizhiUrl-->successful==0");
					return;
				}
				LogManager.log(LogType.D, TAG, "getPeizhiUrl-->result=" + object.toString());
				List<XmlDom> list = object.tag("configs").tags("conf");
				for (XmlDom node : list) {
					/** 获取远程提速节点 */
					if (node.tag("code").text().equals("RSpeedup")) {
						String _url = node.tag("url").text();
						// 判断是否支持远程提速
						Fn.log("是否支持远程提速节点:" + node.toString());
						Fn.log("是否支持远程提速节点:url=" + _url);
						if (!_url.equals("0")) {
							Fn.log("支持远程提速:" + _url);
							SpeedUpInfo.setSupRemoteSpeed(true);// 支持远程提速
							SpeedUpInfo.setHasIPReverseCheck(false);// 不查询IP归属
						} else {
							Fn.log("不支持远程提速:" + _url);
							SpeedUpInfo.setSupRemoteSpeed(false);
							SpeedUpInfo.setHasIPReverseCheck(true);// 需判断IP归属
						}
					}
					/** 获取提速历史记录的URL */
					if (node.tag("code").text().equals("fastSpeedupHis")) {
						String speedUpHisUrl = node.tag("url").text();
						if (!TextUtils.isEmpty(speedUpHisUrl)) {
							SpeedUpInfo.setSpeedUpHisUrl(speedUpHisUrl);
						} else {
							LogManager.log(LogType.E, TAG, "提速历史记录URL is null");
						}
					}

					/** 获取是否对比签约带宽 */
					if (node.tag("code").text().equals("showToast")) {
						String compareFlag = node.tag("url").text();
						if (!TextUtils.isEmpty(compareFlag) && compareFlag.equals("1")) {
							SpeedUpInfo.setCompareSignBandwidth(true);
						} else {
							SpeedUpInfo.setCompareSignBandwidth(false);
						}
					}
					/** 获取查询提速时间的URL */
					if (node.tag("code").text().equals("AccountPeriodList")) {
						String accountPeriodListUrl = node.tag("url").text();
						// An empty value is logged and the stored account-period URL is left as it
						// was.
						if (!TextUtils.isEmpty(accountPeriodListUrl)) {
							SpeedUpInfo.setAccountPeriodListUrl(accountPeriodListUrl);
						} else {
							LogManager.log(LogType.E, TAG, "获取提速时间获取记录URL is null");
						}
					}

					/** 获取FAQ列表 */
					if (node.tag("code").text().equals("FAQList")) {
						String faqListUrl = node.tag("url").text();
						if (!TextUtils.isEmpty(faqListUrl)) {
							SpeedUpInfo.setSpeedUpHelpUrl(faqListUrl);
						} else {
							LogManager.log(LogType.E, TAG, "获取提速帮助URL == null");
						}
					}
				}
			}

			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				LogManager.log(LogType.E, TAG, "获取用户配置:failure=" + message);
			}
		});
	}
}
