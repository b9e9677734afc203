/*
 * Checks that the broadband account the network reports for the device's IP matches the account
 * stored for the signed-in user. ipBackFind builds its request through ParamUtil.getIPBackFind and
 * sends it asynchronously with the activity's query object. The response handler reports the
 * outcome through CallBack. On a mismatch, an empty result or a network failure it also shows a
 * toast.
 */
package com.meltara.bbus.ts;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.meltara.bbus.R;
import com.meltara.bbus.activity.tab.Tab1Activity;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.core.util.NumberUtil;
import com.meltara.bbus.net.URLParam;

public class IPBackFind {

	static String tag = "tag";

	/**
	 * Receives the outcome of ipBackFind. Each branch of the response handlers below ends in
	 * exactly one call to success or fail.
	 */
	public interface CallBack {
		public void success();

		public void fail();
	}

	/**
	 * IP进行反查 检查当前接入宽带是否正确
	 */
	public static void ipBackFind(final Tab1Activity activity,final CallBack callBack) {
		Fn.log("调用IP反查方法");
		URLParam mParam = ParamUtil.getIPBackFind(activity);
		// The request is asynchronous, so this method returns at once. The callback and failure
		// methods run later, when the request completes.
		activity.mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
			public void callback(String url, XmlDom result,
					com.androidquery.callback.AjaxStatus status) {
				super.callback(url, result, status);
				// A null XmlDom means the response could not be fetched or parsed. It is treated
				// as a service error: a toast is shown and the check fails.
				if (result == null) {
					Fn.log("IP 反查  result=null");
					Fn.log(activity.getResources().getString(
							R.string.request_error)
							+ "IP 反查出现 服务异常 1150");
					MobileUtil
							.showToast(activity, activity.getResources()
									.getString(R.string.ipback_error));
					callBack.fail();
					return;
				}
				Fn.log("IP反查返回数据:result="+result.toString());
				/*
				 * 1.发起IP反查请求 2.比较本地储存宽带与反查宽带是否一致
				 * 否：显示“您当前网络宽带与绑定宽带不一致”toast
				 */
				String localAccount = null;// 本地存储宽带帐号

				// Without stored user info there is no local account to compare against. The check
				// fails here without showing a toast.
				if(activity.mUserInfoBean == null){
					Fn.log("IP反查   activity.mUserInfoBean is null");
					callBack.fail();
					return;
				}
				localAccount = activity.mUserInfoBean.getBroadbandAccount();
				Fn.log("本地宽带="+localAccount+"  当前wifi宽带="+result.tag("broadbandAccount").text());

				// NumberUtil converts the text of the successful tag to an int. Any value other
				// than 1 fails the check.
				int successful = NumberUtil.toInt(result
						.tag("successful").text());

				if (successful != 1) {
					Fn.log("IP 反查  successful=-1");
					MobileUtil
							.showToast(activity, "您当前网络宽带与绑定宽带不一致");
					callBack.fail();
					return;
				}
				Fn.log("本地存储的宽带帐号="+localAccount);
				// Matching is exact string equality between the returned broadbandAccount text and
				// the stored account. If the stored account is null, equals returns false and the
				// check fails.
				Fn.log("当前wifi宽带帐号="+result.tag("broadbandAccount").text());

				/*
				 * 反查到的宽带帐号跟本地保存的帐号是否一致
				 * 否则认为异常
				 */
				if (result.tag("broadbandAccount").text().equals(localAccount)) {
					Fn.log("ip反查成功! ipBackFind method");
					callBack.success();
				} else {
					Fn.log("绑定宽带与wifi所在宽带不一致!");
					MobileUtil
							.showToast(activity, "您当前网络宽带与绑定宽带不一致");
					callBack.fail();
				}
			}

			@Override
			public void failure(int code, String message) {
				// Runs when the request itself fails. The timeout toast is shown and the check
				// fails.
				super.failure(code, message);
				Fn.log("IP 反查  request failure 网络链接超时 "+ message);
				MobileUtil
						.showToast(activity, activity.getResources()
								.getString(R.string.toast_net_timeout));
				callBack.fail();
			}

		});
	}

}
