/*
 * Builds the URLParam requests for the speed-up service and related lookups. Most builders take
 * the "FAST" module URL from the activity's module info via Config. They then add the user's uid
 * and lanId, and log the final URL. The apply and extend requests also carry the chosen bandwidth
 * from getTisuRateDesc and the chosen time from effectiveTime_haomiao. The IP lookup instead uses
 * a configured URL and a district code.
 */
package com.meltara.bbus.ts;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.meltara.bbus.activity.tab.Tab1Activity;
import com.meltara.bbus.bean.ModuleInfoBean;
import com.meltara.bbus.core.config.Config;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.net.URLParam;

import java.text.SimpleDateFormat;

public class ParamUtil {
	
	static String tag = "http";
	
	/** 心跳数据包.接口名：HeartBeat */
	public static URLParam getHeartBeat(Tab1Activity activity) {
		// The user bean must be non-null here; unlike getIPBackFind, this method does not check
		// it.
		String apiname = "HeartBeat";
		URLParam mParam = new URLParam(activity,Config.getModuleURL(activity.mModuleInfoBean, "FAST"), apiname);
		// cid is the MD5 of the uid, and uid is also sent in plain form.
		mParam.put("cid",MobileUtil.md5(activity.mUserInfoBean.getUid()));
		mParam.put("uid",activity.mUserInfoBean.getUid());
		mParam.put("from", "client");
		mParam.put("ip", "0");
		mParam.put("port", "0");
		String lanid = activity.mUserInfoBean.getLanId();
		// A null or whitespace-only lanId is sent as "0" so the parameter is never empty.
		if(lanid==null||lanid.trim().length()==0){
			lanid="0";
		}
		mParam.put("lanId", lanid);
		Log.e(tag, "心跳查询接口 url="+mParam.getURL());
		return mParam;
	}
	
	/** 可提速宽带查询 .接口名：InitializeSpeedup */
	public static URLParam getInitializeSpeedup(Tab1Activity activity) {
		// Same lanId fallback as the heartbeat, but with no cid, from, ip or port fields.
		String _url = Config.getModuleURL(activity.mModuleInfoBean, "FAST");
		String apiname = "InitializeSpeedup";
		URLParam mParam = new URLParam(activity,_url, apiname);
		
		String lanid = activity.mUserInfoBean.getLanId();
		if(lanid==null||lanid.trim().length()==0){
			lanid="0";
		}
		mParam.put("lanId", lanid);
		mParam.put("uid", activity.mUserInfoBean.getUid());
		
		Log.e(tag, "可提速宽带查询接口 url="+mParam.getURL());
		return mParam;
	}
	
	/** 停止提速
	 * 接口名：AddResetRequest   */
	public static URLParam getStopSupRequest(Tab1Activity activity) {
		URLParam mParam = new URLParam(activity,Config.getModuleURL(activity.mModuleInfoBean, "FAST"), "AddResetRequest");
		String lanid = activity.mUserInfoBean.getLanId();
		if(lanid==null||lanid.trim().length()==0){
			lanid="0";
		}
		mParam.put("lanId", lanid);
		mParam.put("uid",activity.mUserInfoBean.getUid());
		
		Log.e(tag, "停止提速接口 url="+mParam.getURL());
		return mParam;
	}
	
	/** 申请提速
	 * 接口名：AddSpeedupRvdResetRequest   */
	public static URLParam getSupRequest(Tab1Activity activity) {
		// The time is formatted as "yyyy-MM-dd HH:mm:ss" in the device's default time zone.
		// SimpleDateFormat accepts effectiveTime_haomiao as a millisecond count or a Date.
		URLParam mParam = new URLParam(activity,Config.getModuleURL(activity.mModuleInfoBean, "FAST"), "AddSpeedupRvdResetRequest");
		mParam.put("lanId", activity.mUserInfoBean.getLanId());
		//已选提速带宽
		mParam.put("fastSpeed", ParamUtil.getTisuRateDesc(activity, false));
		//已选提速时长
		mParam.put("effectiveTime",  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(activity.effectiveTime_haomiao));
		mParam.put("from", "client");
		mParam.put("ip", "0");
		mParam.put("port", "0");
		mParam.put("uid",activity.mUserInfoBean.getUid());
		
		Log.e(tag, "提速请求接口 url="+mParam.getURL());
		return mParam;
	}
	/** 续时
	 * 接口名：AddReservedResetRequest   */
	public static URLParam getUpdateSupRequest(Tab1Activity activity) {
		// Carries the same parameter set as getSupRequest and differs only in the API name.
		URLParam mParam = new URLParam(activity,Config.getModuleURL(activity.mModuleInfoBean, "FAST"), "AddReservedResetRequest");
		mParam.put("lanId", activity.mUserInfoBean.getLanId());
		//已选提速带宽
		mParam.put("fastSpeed",getTisuRateDesc(activity,false));
		//已选提速时长
		mParam.put("effectiveTime",  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(activity.effectiveTime_haomiao));
		mParam.put("from", "client");
		mParam.put("ip", "0");
		mParam.put("port", "0");
		mParam.put("uid",activity.mUserInfoBean.getUid());
		Log.e(tag, "续时接口 url="+mParam.getURL());
		return mParam;
	}
	/** IP反查
	 * 接口名：GetAccountByIp  */
	public static URLParam getIPBackFind(Tab1Activity activity) {
		// This builder reads its base URL from the "unite.customersys.url" config value rather
		// than the module URL.
		String _url = Config.getValue("unite.customersys.url");
		String distCode = "DEF";
		// The district code falls back to "DEF" when user info is missing or its code is empty.
		if(activity.mUserInfoBean!=null && !TextUtils.isEmpty(activity.mUserInfoBean.getDistrictCode())){
			distCode = activity.mUserInfoBean.getDistrictCode();
		}
		URLParam mParam = new URLParam(activity,_url, "GetAccountByIp");
		mParam.put("from", "client");
		mParam.put("ip", "0");
		mParam.put("port", "0");
		mParam.put("distCode", distCode);
		Log.e(tag, "IP反查接口 url="+mParam.getURL());
		return mParam;
	}
	
	/** 用户配置接口 */
	public static URLParam getConfigP(Tab1Activity activity) {
		String apiname = "getConfig";
		// Sends the API name only, with no user parameters.
		URLParam mParam = new URLParam(activity,Config.getModuleURL(activity.mModuleInfoBean, "FAST"), apiname);
		Log.e(tag, "用户配置接口 url="+mParam.getURL());
		return mParam;
	}
	
	/** 用户配置接口 */
	public static URLParam getConfigP(Activity activity,ModuleInfoBean mModuleInfoBean) {
		String apiname = "getConfig";
		// Overload for callers that are not Tab1Activity, so the module info is passed in
		// explicitly.
		URLParam mParam = new URLParam(activity,Config.getModuleURL(mModuleInfoBean, "FAST"), apiname);
		Log.e(tag, "用户配置接口 url="+mParam.getURL());
		return mParam;
	}

	public static String getLiBaoUrl(String respUrl) {
		// Returns the address unchanged; its only effect is the log line.
		Log.e(tag, "礼包查询接口 url="+respUrl);
		return respUrl;
	}
	
	/** 返回当前提速宽带的XX M */
	public static String getTisuRateDesc(Tab1Activity activity,boolean up) {
		// Walks the rate list and returns the first entry whose effective time, trimmed and parsed
		// as a long, is above zero. up selects that entry's upload description, otherwise its
		// download description. Example: times "0" then " 30 " pick the second entry. If there is
		// no bean, the list is empty or no entry qualifies, "0" is returned. Text that is not a
		// number makes Long.parseLong throw NumberFormatException.
		if(activity.mealInfoBean !=null && activity.mealInfoBean.getListTisuRate()!=null&&activity.mealInfoBean.getListTisuRate().size()>0){
			for(int i = 0 ; i< activity.mealInfoBean.getListTisuRate().size();i++){
				if(activity.mealInfoBean.getListTisuRate().get(i).getEffectiveTimes()!= null &&Long.parseLong(activity.mealInfoBean
						.getListTisuRate().get(i).getEffectiveTimes().trim())>0){
					return up ? activity.mealInfoBean
							.getListTisuRate().get(i).getTisuUpRateDesc() : activity.mealInfoBean.getListTisuRate().get(i).getTisuRateDesc();
				}
			}
		}
		
		return "0";
	}
	
	
}
