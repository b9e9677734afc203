/*
 * Shows a small overlay window centered on screen with a time text, animates it on each update and
 * removes it 2.8 s after the last update. All state is static and shared across calls. ShowView
 * creates the window and views, setInfo updates the text and schedules removal, and removeView
 * tears the window down and clears the views so ShowView can show it again. isShow prevents adding
 * the window twice.
 */
package com.meltara.bbus.core.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.meltara.bbus.R;
import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;

public class WindowUtil {
	
	public static final String TAG = "Tank_" + WindowUtil.class.getSimpleName();
	
	public static WindowManager mWindowManager; // 窗口管理器
	public static WindowManager.LayoutParams param;
	public static boolean isShow = false;
	public static View view,addTimeLayout;
	public static TextView timeNum;//时间数字
	public static Context context;
	/**
	 * Uptime in milliseconds at which the most recently scheduled removal is due.
	 */
	private static long hideAt;
	
	public static void ShowView(Context con){
		// The context is stored even when the window is already shown; setInfo later uses it to
		// load the animation.
		context=con;
		if(isShow){
			LogManager.log(LogType.E, TAG, "悬浮控件已经显示了");
		}else{
			mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			param = new WindowManager.LayoutParams();
			view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.git_view_layout, null);
			addTimeLayout=view.findViewById(R.id.addTimeLayout);
			timeNum=(TextView) view.findViewById(R.id.timeNum);
			param.type = LayoutParams.TYPE_TOAST;
			param.flags = LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH // 接收窗口外的触摸事件
	                        | LayoutParams.FLAG_NOT_FOCUSABLE // 不获取焦点
	                        | LayoutParams.FLAG_LAYOUT_NO_LIMITS; // 不限定窗口范围
			param.format = PixelFormat.TRANSLUCENT; // 支持半透明
			param.gravity = Gravity.CENTER;
			param.width = LayoutParams.WRAP_CONTENT;
			param.height = LayoutParams.WRAP_CONTENT;
			try {
				mWindowManager.addView(view, param);
				// isShow is set only after a successful add, so a failed add leaves ShowView free
				// to try again.
				isShow=true;
			} catch (WindowManager.BadTokenException e) {
				// Android 8 and later refuse toast-type windows to apps that target them: then
				// nothing is shown, and removeView has nothing to remove.
				view = null;
			}
			LogManager.log(LogType.E, TAG, "ShowView");
		}
    }
	
	public static void setInfo(String info){
		// Before ShowView succeeds, or after removeView, both views are null and only the removal
		// timer is set.
		if(timeNum!=null){
			timeNum.setText(info);
		}
		if(addTimeLayout!=null){
			Animation addTimeAnim = AnimationUtils.loadAnimation(context, R.anim.add_time_anim);
			addTimeLayout.startAnimation(addTimeAnim);
		}
		// Each call moves the removal to 2.8 s from now, so an earlier call's timer, finding a later
		// time set, leaves the info shown later in place.
		hideAt = SystemClock.uptimeMillis() + 2800;
		// new Handler() binds to the calling thread's Looper, so setInfo must run on a thread that
		// has one, such as the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: calls at t=0 and t=1000 set hideAt to 2800 and then 3800; the first
				// timer fires at 2800, sees 2800 < 3800 and does nothing, and the second removes
				// the window at 3800.
				if (SystemClock.uptimeMillis() >= hideAt)
					removeView();
			}
		}, 2800);
	}

    public static void removeView() {
        // mWindowManager is never cleared, so the view null check is what makes repeated or
        // premature calls do nothing.
        if (mWindowManager != null) {
            if (view != null) {
            	isShow=false;
                mWindowManager.removeView(view);
                timeNum = null;
                addTimeLayout=null;
                view = null;
                // 强制手动的系统垃圾回收
                System.gc();
                LogManager.log(LogType.E, TAG, "removeView");
            }
        }
    }
}
