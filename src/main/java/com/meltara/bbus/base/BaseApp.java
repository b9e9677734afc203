/*
 * Application that keeps a static reference to itself and sets up config, a global exception
 * handler, the ad SDK and push-message click handling when it starts. It also keeps lists of
 * activities so that a group can be finished together. put adds an activity to a list. clear
 * finishes each listed activity that is not already finishing and then empties the list.
 * getBindMac and getBindSecret read saved strings through getInstance, so they need onCreate to
 * have run first.
 */
package com.meltara.bbus.base;

import android.app.Activity;
import android.app.Application;

import com.alimama.mobile.sdk.config.AdsMogoSDKFactory;
import com.meltara.bbus.activity.TaskActivity;
import com.meltara.bbus.activity.WelcomeActivity;
import com.meltara.bbus.core.config.Config;
import com.meltara.bbus.core.util.ExceptionHandler;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.core.util.UmengUtil;

import java.util.LinkedList;

public class BaseApp extends Application {

	private static BaseApp mApplicationInstance;
	// 记录启动的活动，根据提供的方法销毁所有运行中的活动
	LinkedList<Activity> mLinkedActivity = new LinkedList<Activity>();
	// 记录Shop流程中的所有活动
	public LinkedList<Activity> mLinkedShopActivity = new LinkedList<Activity>();
	// 记录网页中的所有活动
	public LinkedList<Activity> webActivityList = new LinkedList<Activity>();

	/**
	 * Returns null until onCreate has stored the instance.
	 */
	public static BaseApp getInstance() {
		return mApplicationInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mApplicationInstance = this;
		// 配置初始化
		Config.initConfig(this);
		// 初始化全局异常处理
		ExceptionHandler.getInstance().init(getApplicationContext());
		// AdsMogo初始化
		AdsMogoSDKFactory.getAdsMogoSDK().init(this);
		// 注册Activity类
		AdsMogoSDKFactory.registerAcvitity(WelcomeActivity.class);
		AdsMogoSDKFactory.registerAcvitity(TaskActivity.class);
		// 处理Umeng消息的点击响应
		UmengUtil.handleMsgClicked();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	/**
	 * Adds without a duplicate check; clear copes with repeats because after the first finish
	 * isFinishing is true and the entry is skipped.
	 */
	public void put(Activity ac) {
		mLinkedActivity.add(ac);
	}

	public void clear() {
		if (mLinkedActivity != null && mLinkedActivity.size() > 0) {
			for (Activity activity : mLinkedActivity) {
				if (activity != null && !activity.isFinishing()) {
					activity.finish();
				}
			}
		}
		mLinkedActivity.clear();
	}

	public void put(LinkedList<Activity> activityList, Activity ac) {
		activityList.add(ac);
	}

	/**
	 * Works on any of the public lists, such as mLinkedShopActivity or webActivityList, as well as
	 * on lists held elsewhere.
	 */
	public void clear(LinkedList<Activity> activityList) {
		if (activityList != null && activityList.size() > 0) {
			for (Activity activity : activityList) {
				if (activity != null && !activity.isFinishing()) {
					activity.finish();
				}
			}
		}
		activityList.clear();
	}

	/**
	 * 获取绑定的路由器Mac
	 */
	public static String getBindMac() {
		// Both lookups read the same store, bbuswd; an empty string comes back when no value is
		// saved.
		return (String) MobileUtil.getShareValue(BaseApp.getInstance(), "bbuswd", "routerMac", "");
	}

	/**
	 * 获取绑定的路由器secret
	 */
	public static String getBindSecret() {
		return (String) MobileUtil.getShareValue(BaseApp.getInstance(), "bbuswd", "clientSecret",
				"");
	}

}
