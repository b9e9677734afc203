/*
 * Reads the locally saved user and module beans, and fetches the module configuration from the
 * management server. getModuleInfo sends the district code, the platform and a debug flag. It
 * parses a successful XML reply into a ModuleInfoBean and saves it under the same file and key
 * that getModuleInfoBean reads back, then signals the caller. isAlreadyBandingBan depends on the
 * stored user bean, so a user must have been saved before it is called.
 */
package com.meltara.bbus.other;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.meltara.bbus.R;
import com.meltara.bbus.bean.ModuleInfoBean;
import com.meltara.bbus.bean.UserInfoBean;
import com.meltara.bbus.core.config.Config;
import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.core.util.NumberUtil;
import com.meltara.bbus.core.util.XStreamUtils;
import com.meltara.bbus.net.AQueryHandler;
import com.meltara.bbus.net.URLParam;

import java.util.HashMap;
import java.util.Map;

public class Helper {
	public static UserInfoBean getUserInfoBean(Activity activity){
		return (UserInfoBean) MobileUtil.readObject(activity, "user_file", "user_key");
	}
	
	/**
	 * 获得module xml bean
	 * @param activity
	 */
	public static ModuleInfoBean getModuleInfoBean(Activity activity){
		return (ModuleInfoBean) MobileUtil.readObject(activity, "moduleinfo_file", "moduleinfo_key");
	}
	
	public static boolean isAlreadyBandingBan(Activity activity){
		// Counts as bound only when the trimmed vip flag is exactly "1", so " 1 " is bound and "0"
		// or "" are not. getVipFlag() is called on the stored bean directly, so a bean with a
		// non-null flag must already be saved.
		return "1".equals(Helper.getUserInfoBean(activity).getVipFlag().trim());
	}
	
	public static void getModuleInfo(final AQueryHandler mQuery,
			final Activity activity ,String distCode,final Callback callback) {
		
		URLParam mParam = new URLParam(activity,Config.getValue("unite.managersys.url"), Config.getValue("module.method"));
		
		// An empty or null district code is sent as DEF.
		mParam.put("distCode",TextUtils.isEmpty(distCode) ? "DEF" : distCode);
		mParam.put("os","android");
		mParam.put("forTest", LogManager.DEBUG_FLAG ? 1 : 0);
		Log.d("xiaqy", "获取模块信息 url=" +mParam.getURL());
		mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				// A null reply only logs, and a successful tag other than 1 logs and shows a
				// toast. Neither calls the callback, so the caller hears back only on success or
				// on transport failure.
				if (object == null) {
					LogManager.log(LogType.E, "xiaqy", "获取模块信息  result="+ object);
				} else {
					int successful = NumberUtil.toInt(object.tag("successful").text());
					if (successful != 1) {
						LogManager.log(LogType.E, "xiaqy", "获取模块信息  result="+ object);
						MobileUtil.showToast(activity,activity.getResources().getString(R.string.toast_server));
					} else {
						// 把xml信息保存到本地
						Map<String,Class<?>> aliMap = new HashMap<String,Class<?>>();
						aliMap.put("returnMsg",ModuleInfoBean.class);
						aliMap.put("module",ModuleInfoBean.Module.class);
						aliMap.put("char",ModuleInfoBean.Module.Char.class);
						
						ModuleInfoBean mModuleInfoBean = (ModuleInfoBean)XStreamUtils.getInstance().xml2Obj(object.toString(), aliMap,"char",ModuleInfoBean.Module.class,"charInfo");
						MobileUtil.saveObject(activity, mModuleInfoBean,"moduleinfo_file", "moduleinfo_key");
						callback.success();
					}
				}
			}
			@Override
			public void failure(int error_code, String error_desc) {
				super.failure(error_code, error_desc);
				callback.failure();
				LogManager.log(LogType.E, "xiaqy", "获取模块信息  failure=网络连接超时");
			}
		});
	}
	
	public interface Callback {
		public void success();
		public void failure();
	}
}
