/*
 * Looks up a gift-pack status from a URL-encoded address and, depending on the XML reply, shows a
 * LibaoDialog. check decodes the address and dismisses any dialog still open. It then returns
 * early on an empty address or no network, and otherwise fetches the reply over HTTP. The reply is
 * parsed and a dialog type is chosen: 1 when the pack was received, 2 when the user must bind
 * first. showlibao builds and shows the dialog on the UI thread. The single static dialog
 * reference is shared by check, showlibao and dismissDialog.
 */
package com.meltara.bbus.ts;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.androidquery.util.XmlDom;
import com.meltara.bbus.R;
import com.meltara.bbus.activity.BindingBandInfoActivity;
import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.dialog.LibaoDialog;
import com.tank.net.NetManager;

import java.net.URLDecoder;

import org.xml.sax.SAXException;

public class Libao {

	private static final String tag = "xiaqy";

	/**
	 * Holds only the most recently created dialog. showlibao overwrites it each time.
	 */
	static LibaoDialog libao_dialog = null;

	public static String urlDecode(String s) {
		// Returns "" when decoding throws, for example on null or a malformed escape. The empty
		// check in check then stops the flow. Example: "a%20b" decodes to "a b".
		String ret = "";
		try {
			ret = URLDecoder.decode(s, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	static boolean isDebug = false;

	public static void check(final Activity activity, String respUrl) {
		respUrl = urlDecode(respUrl);// 解码
		LogManager.log(LogType.E, tag, "礼包地址=" + respUrl);
		// Closes a dialog left over from an earlier check before a new lookup can open another.
		if (libao_dialog != null && libao_dialog.isShowing()) {
			libao_dialog.dismiss();
		}
		if (TextUtils.isEmpty(respUrl)) {
			LogManager.log(LogType.E, tag, "礼包查询地址 respUrl  is null");
			activity.runOnUiThread(new Runnable() {
				public void run() {
				}
			});
			return;
		}
		// 判断当前网络

		if (!NetManager.isNetConnected(activity)) {

			MobileUtil.showToast(activity, activity.getResources().getString(
					R.string.toast_net_home));
			LogManager.log(LogType.E, tag, "礼包检测时无网络");
			return;
		}

		LogManager.log(LogType.E, tag, "http-->请求礼包 " + respUrl);
		// getLiBaoUrl only logs the address, so the decoded address is fetched unchanged.
		MobileUtil.httpGet2(ParamUtil.getLiBaoUrl(respUrl), new MobileUtil.httGetCallBack() {

			public void callBack(String result) {

				LogManager.log(LogType.E, tag, "请求礼包 返回数据 result= " + result);

				// When set, the server reply is replaced with canned XML whose inner errorMsg is
				// NOT_BINDVIP. This drives the flow to showlibao with type 2.
				if (isDebug) {
					result = getTestData("未绑定");
				}

				try {
					// A reply that is not well-formed XML throws SAXException. That exception is
					// caught below and only logged.
					XmlDom document = new XmlDom(result);
					LogManager
							.log(LogType.E, tag, document != null ? document
									.toString() : "null");
					// The outer successful flag says the query worked. The nested contentMsg
					// carries its own successful flag and errorMsg, which decide which dialog to
					// show.
					if (document.tag("successful").text().equals("1")) {
						XmlDom contentMsg = document.tag("contentMsg");
						// 弹出已经领取礼包
						if (contentMsg.tag("successful").text().equals("1")) {
							LogManager.log(LogType.E, tag, " 弹出已经领取礼包 ");
							showlibao(activity, 1);
						} else {
							LogManager.log(LogType.E, tag, "contentMsg="
									+ contentMsg.text());
							// 需要绑定VIP
							if (contentMsg.tag("errorMsg").text()
									.equals("NOT_BINDVIP")) {
								// Type 2 makes the dialog's ok button open the binding screen.
								LogManager.log(LogType.E, tag,
										"NOT_BINDVIP  显示去绑定");
								showlibao(activity, 2);
							} else if (contentMsg.tag("errorMsg").text()
									.equals("ALREADY_GET")) {
								// ALREADY_GET, and any other errorMsg, is logged with no dialog
								// shown.
								LogManager.log(LogType.E, tag,
										"ALREADY_GET 已经绑定不管了");
							} else {
								LogManager.log(LogType.E, tag, "errorMsg= "
										+ contentMsg.tag("errorMsg").text());
							}
						}

					} else {
						LogManager.log(LogType.E, tag, "礼包数据-1 errorMsg="
								+ document.tag("errorMsg").text());
					}

				} catch (SAXException e) {
					LogManager.log(LogType.E, tag, "礼包数据解析失败 request fail");
				}
			}
		});
	}

	/**
	 * Wrapped in runOnUiThread because check calls this from the HTTP callback. Type 1 dialogs
	 * just close on ok. Type 2 dialogs start BindingBandInfoActivity and then close.
	 */
	static void showlibao(final Activity activity, final int type) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				libao_dialog = new LibaoDialog(activity, new LibaoDialog.Click() {
					public void ok(Object obj) {
						if (type == 2) {
							activity.startActivity(new Intent(activity,
									BindingBandInfoActivity.class));
						}
						libao_dialog.dismiss();
					}

					public void cancel() {
					}
				}, type);
				// Showing a dialog for an activity that is finishing is skipped. The dialog is
				// still stored in libao_dialog.
				if (!activity.isFinishing()) {
					libao_dialog.show();
				}
			}
		});
	}

	public static void dismissDialog() {
		if (libao_dialog != null) {
			libao_dialog.dismiss();
		}
	}

	/**
	 * Picks a canned reply by key. "未绑定" yields NOT_BINDVIP with inner successful 0, giving type
	 * 2. "未领取" has inner successful 1, giving type 1. Any other key yields ALREADY_GET, so nothing
	 * is shown.
	 */
	private static String getTestData(String type) {
		String result = "<?xml version='1.0' encoding='utf-8' ?>"
				+ "<returnMsg><successful>1</successful><errorMsg />"
				+ "<eid>e_LoginEvent</eid><subscriber>acceleration</subscriber>"
				+ "<contentMsg><successful>0</successful>"
				+ "<contentMsg /><errorMsg>ALREADY_GET</errorMsg></contentMsg>"
				+ "<msgRetTime>Wed May 13 2015 10:24:45 GMT+0800 (CST)</msgRetTime></returnMsg>";

		if (type.equals("未绑定")) {
			result = "<?xml version='1.0' encoding='utf-8' ?>"
					+ "<returnMsg><successful>1</successful><errorMsg />"
					+ "<eid>e_LoginEvent</eid><subscriber>acceleration</subscriber>"
					+ "<contentMsg><successful>0</successful>"
					+ "<contentMsg /><errorMsg>NOT_BINDVIP</errorMsg></contentMsg>"
					+ "<msgRetTime>Wed May 13 2015 10:24:45 GMT+0800 (CST)</msgRetTime></returnMsg>";
		}

		if (type.equals("未领取")) {
			result = "<?xml version='1.0' encoding='utf-8' ?>"
					+ "<returnMsg><successful>1</successful><errorMsg />"
					+ "<eid>e_LoginEvent</eid><subscriber>acceleration</subscriber>"
					+ "<contentMsg><successful>1</successful>"
					+ "<contentMsg /><errorMsg>NOT_BINDVIP</errorMsg></contentMsg>"
					+ "<msgRetTime>Wed May 13 2015 10:24:45 GMT+0800 (CST)</msgRetTime></returnMsg>";
		}
		return result;
	}

}
