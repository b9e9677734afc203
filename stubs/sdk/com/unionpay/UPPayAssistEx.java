// Stand-in for the UnionPay payment plugin: by default the plugin is missing (startPay answers -1) and
// nothing is paid. Only a test's own setPayResult call makes the next startPay deliver that
// "pay_result" (success/fail/cancel) to the activity's onActivityResult with requestCode 10.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class UPPayAssistEx {

	public static final int REQUEST_CODE = 10;

	private static String payResult;

	/** 测试用：下一次startPay返回的支付结果 */
	public static void setPayResult(String result) {
		payResult = result;
	}

	public static int startPay(final Activity activity, String spId, String sysProvider, String tn, String mode) {
		if (payResult == null) {
			return -1; // 未安装银联支付插件
		}
		final Intent data = new Intent().putExtra("pay_result", payResult);
		payResult = null;
		// The UnionPay plugin runs its own activity; instead, this posts a direct reflective call
		// to the activity's onActivityResult on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		return 0;
	}

	public static void installUPPayPlugin(Context context) {
	}
}
