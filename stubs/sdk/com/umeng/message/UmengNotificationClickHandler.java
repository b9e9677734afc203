// Stand-in for the Umeng push SDK's notification click handler: the default actions open the app, the
// message's url, or the message's activity (its extra map goes into the intent's extras).
package com.umeng.message;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

	public void launchApp(Context context, UMessage msg) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent != null) {
			context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	public void openUrl(Context context, UMessage msg) {
		if (!TextUtils.isEmpty(msg.url)) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(msg.url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	public void openActivity(Context context, UMessage msg) {
		if (!TextUtils.isEmpty(msg.activity)) {
			Intent intent = new Intent().setClassName(context, msg.activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (msg.extra != null) {
				for (java.util.Map.Entry<String, String> e : msg.extra.entrySet()) {
					intent.putExtra(e.getKey(), e.getValue());
				}
			}
			context.startActivity(intent);
		}
	}

	public void dealWithCustomAction(Context context, UMessage msg) {
	}
}
