/*
 * Static helpers for the home tab: locking the home screen, rejecting fast repeat clicks through
 * one shared timestamp, choosing which info panel shows, setting the button state with its
 * background colour, and error logging under one tag. showEdit_info_div applies its rules in
 * order, so later rules override showEdit.
 */
package com.meltara.bbus.ts;

import android.util.Log;
import android.view.View;

import com.meltara.bbus.R;
import com.meltara.bbus.activity.HomeActivity;
import com.meltara.bbus.activity.tab.Tab1Activity;
import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;
import com.meltara.bbus.core.util.NumberUtil;
import com.meltara.bbus.view.MButton;

public class Fn {
	/**
	 * Shared by every caller of isFastClick. A value of 0 means no click yet, so the first click
	 * is never fast.
	 */
	static long lastClickTime = 0L;
	
	/**
	 * Pairs with lockUI; both only toggle HomeActivity's enabled state.
	 */
	public static void unLockUI(){
		HomeActivity.setEnable(true);
	}
	
	public static void lockUI(){
		HomeActivity.setEnable(false);
	}
	
	/**
	 * 两次点击间隔小于1秒时返回true
	 */
	public static Boolean isFastClick(){
		// Clicks at 1000 ms and 1600 ms give interval = 600, so this returns true. The timestamp moves on
		// rejected clicks too, so clicks every 800 ms keep returning true.
		long interval = System.currentTimeMillis() - lastClickTime;
		Boolean isFast;
		if(lastClickTime != 0L && interval < 1000L){
			Log.e("xiaqy", " 点击过快 " + interval);
			lastClickTime = System.currentTimeMillis();
			isFast = true;
		}else{
			lastClickTime = System.currentTimeMillis();
			isFast = false;
		}
		return isFast;
	}
	
	public static void showEdit_info_div(Tab1Activity activity, boolean showEdit){
		if(showEdit){
			activity.edit_info_div.setVisibility(View.VISIBLE);
			activity.supok_info_div.setVisibility(View.GONE);
		}else{
			activity.edit_info_div.setVisibility(View.GONE);
			activity.supok_info_div.setVisibility(View.VISIBLE);
		}
		// With no time left the edit div is hidden, whatever showEdit says.
		if(activity.mSpeedInfo.timeLeft == 0L){
			activity.edit_info_div.setVisibility(View.GONE);
		}
		// Applied last, so an active speed-up with a reservedResetTime of 0 hides both panels even
		// when showEdit is true.
		if ("APPLY_OK".equals(activity.mSpeedInfo.speedupStatus) && activity.mSpeedInfo.reservedResetTime == 0L) {//是老用户
			activity.supok_info_div.setVisibility(View.GONE);
			activity.edit_info_div.setVisibility(View.GONE);
			Log.e("xiaqy", "mSpeedInfo.reservedResetTime=0  是老用户 预计停止提速时间为0");
		}
	}
	
	public static void setInitBg(Tab1Activity activity){
		// setCompleteBg pairs S_CANCEL with its color. Keep the state keys and colors matched.
		activity.ts_view.setStateOnKey(MButton.S_INIT);
		activity.ts_view_bg.setBackgroundResource(R.color.init_tisu_color);
	}
	
	public static void setCompleteBg(Tab1Activity activity){
		activity.ts_view.setStateOnKey(MButton.S_CANCEL);
		activity.ts_view_bg.setBackgroundResource(R.color.completed_color);
	}
	
	public static void setQianyuedaikuan(Tab1Activity activity){
		// Shows the user's signed rate converted to M by NumberUtil.b2mNum, so
		// activity.mUserInfoBean must be loaded first.
		activity.ts_view.setMsg("签约带宽 " + NumberUtil.b2mNum(activity.mUserInfoBean.getRealRate()) + " M");
	}
	
	public static void log(String msg){
		LogManager.log(LogType.E, "xiaqy", msg);
	}
	
	public static void log(Exception e, String msg){
		// The line comes from the top stack frame, where the exception was built, or is -1 when
		// the trace is empty.
		LogManager.log(LogType.E, "xiaqy", "代码行号:" + getLineNumber(e) + " " + msg);
	}
	
	/**
	 * 异常发生处的行号，取不到时返回-1
	 */
	public static int getLineNumber(Exception e){
		StackTraceElement[] trace = e.getStackTrace();
		return trace != null && trace.length != 0 ? trace[0].getLineNumber() : -1;
	}
}
