/*
 * Sends ad-related requests to a server through an AQueryHandler: counting ad displays and clicks,
 * fetching ad configuration lists or single ad configs, and two direct URL calls. Each request
 * method builds a URLParam from the context, the base URL and a method name, adds its parameters,
 * and passes it with an XmlDom callback to mQuery.ajax. Only displayOrClickAd handles the reply
 * itself; the others hand it to the caller's callback. mQuery is shared by all the methods and is
 * replaced by getMGRAd.
 */
package com.meltara.bbus.core.util;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;
import com.meltara.bbus.net.AQueryHandler;
import com.meltara.bbus.net.URLParam;

/**
 * @Description：广告管理库工具类
 */
public class AdUtil {
	public static final String TAG = "Tank_" + AdUtil.class.getSimpleName();
	public static final String SUCCESS = "SUCCESS";
	public static final String DATARESTYPE = "xml";
	/**
	 * Evaluates to "?dataResType=xml&positionCode=", ready for a position code to be appended.
	 */
	public static final String REQUEST_STR = "?dataResType=" + DATARESTYPE
			+ "&positionCode=";

	public static final String PLATFORM_MANGO = "MANGO";
	public static final String PLATFORM_INMOBI = "INMOBI";
	public static final String PLATFORM_AD_MGR = "AD_MGR";

	// displayOrClickAd
	public static final int flag_DISPLAY = 1;
	public static final int flag_CLICK = 2;

	/**
	 * 支持的广告平台
	 */
	public static final String SUPPORTPLAT = PLATFORM_AD_MGR + ","
			+ PLATFORM_INMOBI + "," + PLATFORM_MANGO;

	private AQueryHandler mQuery;
	private Context context;

	public AdUtil(Context con, AQueryHandler mQueryHandler) {
		mQuery = mQueryHandler;
		context = con;
	}

	/**
	 * 记录展示和点击次数
	 */
	public void displayOrClickAd(int flag, String url, final String adName,
			String district) {
		String method = "displayCount";
		// Any flag other than flag_CLICK, including unknown values, is counted as a display.
		if (flag == flag_DISPLAY) {
			method = "displayCount";
		} else if (flag == flag_CLICK) {
			method = "clickCount";
		}
		URLParam mParam = new URLParam(context, url, method);
		mParam.put("adName", adName);
		mParam.put("district", district);

		mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);

				if (object == null) {
					LogManager.log(LogType.E, TAG,
							"displayOrClickAd-->object == null");
				} else {
					String successful = object.tag("successful").text();
					// The reply's successful element must parse to 1 through NumberUtil.toInt;
					// otherwise the server's errorMsg text is logged. Both outcomes are logged at
					// error level.
					if (NumberUtil.toInt(successful) == 1) {
						LogManager.log(LogType.E, TAG,
								"displayOrClickAd successful-->adName="
										+ adName);
					} else {
						LogManager.log(LogType.E, TAG, "displayOrClickAd-->"
								+ object.tag("errorMsg").text());
					}
				}
			}

			@Override
			public void failure(int code, String message) {
				// Transport failures are logged with the ad name only; the failure code and
				// message are not recorded.
				super.failure(code, message);
				LogManager.log(LogType.E, TAG, "displayOrClickAd 请求超时-->adName="
						+ adName);
			}
		});
	}

	/**
	 * 外网--服务器端获取广告列表
	 * 
	 * @param supportPlat
	 *            AD_MGR,INMOBI,MANGO
	 */
	public void getAdConfigList(String url, String mobile, String district,
			String supportPlat, AjaxCallback<XmlDom> callback) {
		URLParam mParam = new URLParam(context, url, "getAdConfigList");
		mParam.put("district", district);
		mParam.put("mobile", mobile);
		mParam.put("supportPlat", supportPlat);
		mQuery.ajax(mParam, callback);
	}

	/**
	 * 外网--服务器端获取带宽包或飞去来器广告内容
	 * 
	 * @param adName
	 *            AdMgrFlyAd_hint, AdMgrFlyAd_QQApp, AdMgrBandPkg
	 */
	public void getAdConfigById(String url, String mobile, String adName,
			String district, AjaxCallback<XmlDom> callback) {
		URLParam mParam = new URLParam(context, url, "getAdConfigById");
		mParam.put("district", district);
		mParam.put("adName", adName);
		mParam.put("mobile", mobile);
		mQuery.ajax(mParam, callback);
	}

	/**
	 * 内网--获取MGR积分墙广告服务
	 */
	public void getMGRAd(String url, AjaxCallback<XmlDom> callback) {
		// A new AQueryHandler replaces the shared mQuery here, so every later call on this AdUtil,
		// including addGiftInTask and displayOrClickAd, goes through the new handler.
		mQuery = new AQueryHandler(context);
		mQuery.ajax(url, callback);

	}

	/**
	 * 内网--上传任务奖励记录
	 */
	public void addGiftInTask(String url, AjaxCallback<XmlDom> callback) {
		mQuery.ajax(url, callback);
	}

}
