/*
 * Sends the speed-up, change-speed-up-time and stop-speed-up requests for Tab1Activity through
 * activity.mQuery and reads the XML reply. Which speed-up request is built depends on
 * activity.optcmd, read once before sending. A reply counts as success only when its successful
 * tag parses to 1, after which the activity is told to wait for the outcome; a null reply, any
 * other value or a transport failure shows a toast and calls the matching fail method on the
 * activity.
 */
package com.meltara.bbus.ts;

import android.text.TextUtils;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.meltara.bbus.R;
import com.meltara.bbus.activity.tab.Tab1Activity;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.core.util.NumberUtil;
import com.meltara.bbus.net.URLParam;

/**
 * 提速、修改提速时间、停止提速的请求。调用时界面已锁定，每条路径最后都会解锁
 */
public class Ts {

	/**
	 * optcmd==1 提速(AddSpeedupRvdResetRequest)，optcmd==2 修改提速时间(AddReservedResetRequest)；
	 * 成功后等待提速结果，失败时提示并恢复界面
	 */
	public static void sUpRequest(final Tab1Activity activity) {
		URLParam mParam;
		// Fixed alongside the request so the callbacks, which run after this method returns, toast
		// the message that matches the operation.
		final int errorId;
		if (activity.optcmd == 1) {
			mParam = ParamUtil.getSupRequest(activity);
			errorId = R.string.speedup_error;
		} else if (activity.optcmd == 2) {
			mParam = ParamUtil.getUpdateSupRequest(activity);
			errorId = R.string.set_speedup_error;
		} else {
			// Any optcmd other than 1 or 2 sends nothing and reports failure at once, so the
			// caller still receives its fail callback.
			Fn.log("提速请求 sUpRequest() optcmd=" + activity.optcmd + " 不是提速操作");
			activity.tsOptFail();
			return;
		}
		activity.mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				if (object == null) {
					Fn.log("提速请求 sUpRequest() object=null");
					MobileUtil.showToast(activity, activity.getResources().getString(errorId));
					activity.tsOptFail();
					return;
				}
				Fn.log("提速请求 sUpRequest() result=" + object.toString());
				// The tag text goes through NumberUtil.toInt, so an empty or non-numeric value
				// becomes 0 and is handled as a failure.
				if (NumberUtil.toInt(object.tag("successful").text()) != 1) {
					String errorMsg = object.tag("errorMsg") == null ? null : object.tag("errorMsg").text();
					// A non-empty errorMsg from the server is shown in preference to the local
					// string.
					MobileUtil.showToast(activity, TextUtils.isEmpty(errorMsg) ? activity.getResources().getString(errorId) : errorMsg);
					activity.tsOptFail();
					return;
				}
				activity.waitTiSuResult();
			}

			// A network or HTTP failure takes the same toast-and-fail path as a bad reply.
			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				Fn.log("提速请求 sUpRequest() failure " + code + " " + message);
				MobileUtil.showToast(activity, activity.getResources().getString(errorId));
				activity.tsOptFail();
			}
		});
	}

	/**
	 * 停止提速(AddResetRequest)；成功后等待停止结果，失败时提示并恢复界面
	 */
	public static void stopSupRequest(final Tab1Activity activity) {
		URLParam mParam = ParamUtil.getStopSupRequest(activity);
		activity.mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				// A null reply and an unsuccessful one share this branch; unlike sUpRequest, the
				// server's errorMsg is never shown here.
				if (object == null || NumberUtil.toInt(object.tag("successful").text()) != 1) {
					// Concatenation rather than toString, since object may still be null on this
					// branch.
					Fn.log("停止提速请求 stopSupRequest() 失败 result=" + object);
					MobileUtil.showToast(activity, activity.getResources().getString(R.string.stop_speedup_error));
					activity.canceltsOptFail();
					return;
				}
				Fn.log("停止提速请求 stopSupRequest() result=" + object.toString());
				activity.waitStopTiSuResult();
			}

			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				Fn.log("停止提速请求 stopSupRequest() failure " + code + " " + message);
				MobileUtil.showToast(activity, activity.getResources().getString(R.string.stop_speedup_error));
				activity.canceltsOptFail();
			}
		});
	}
}
