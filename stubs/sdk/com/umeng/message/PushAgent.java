// Stand-in for the Umeng push SDK's agent: no push service is contacted; it keeps the enabled flag and the
// notification click handler, which tests reach through getNotificationClickHandler().
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static final PushAgent INSTANCE = new PushAgent();
	private static UmengNotificationClickHandler clickHandler;
	private boolean enabled;

	public static PushAgent getInstance(Context context) {
		return INSTANCE;
	}

	/** 测试用：取得应用设置的通知点击处理器（未设置时为null） */
	public static UmengNotificationClickHandler getNotificationClickHandler() {
		return clickHandler;
	}

	public void onAppStart() {
	}

	public void enable() {
		enabled = true;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void addAlias(String alias, String type) throws Exception {
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		// The Umeng SDK calls this handler when a notification is tapped; here only tests reach
		// it, through the static getter.
		clickHandler = handler;
	}
}
