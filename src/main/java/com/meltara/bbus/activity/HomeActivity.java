/*
 * Hosts four tab activities in a TabHost, switched by a bottom RadioGroup, and exposes static
 * helpers so other screens can change tabs, close the host, toggle a blocking overlay and show or
 * hide a share panel. onCreate stores this activity and its views in static fields, then addTab
 * builds every tab from the launch intent; onNewIntent rebuilds them from the new intent. The
 * static helpers depend on those fields, so they assume onCreate has already run. Each radio check
 * and tab switch is also reported as an analytics event.
 */
package com.meltara.bbus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.meltara.bbus.R;
import com.meltara.bbus.activity.tab.Tab1Activity;
import com.meltara.bbus.activity.tab.Tab2Activity;
import com.meltara.bbus.activity.tab.Tab3Activity;
import com.meltara.bbus.activity.tab.Tab4Activity;
import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.ts.UMShareCallback;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

@SuppressLint("NewApi")
public class HomeActivity extends TabActivity {
	private final static String TAG = "Tank_" + HomeActivity.class.getSimpleName();
	public static final String CUR_TAG = "cur_tag";
	/**
	 * Set in onCreate and read by every static helper; it must be assigned before addTab, which
	 * uses it as the context for the tab intents.
	 */
	static Activity activity;
	private static TabHost m_tabHost;
	private static RadioGroup group;
	private static FrameLayout bg_view;
	
	public static final int ENABLE = 1;
	public static final int DISENABLE = 2;
	
	/**
	 * Overlay visibility changes are queued here, not applied at once: ENABLE hides bg_view and
	 * DISENABLE shows it.
	 */
	private static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == ENABLE) {
				bg_view.setVisibility(View.GONE);
			}
			else if (msg.what == DISENABLE) {
				bg_view.setVisibility(View.VISIBLE);
			}
		};
	};
	
	public static void setEnable(boolean isEnable) {
		if (isEnable) {
			handler.sendEmptyMessage(ENABLE);
		}
		else {
			handler.sendEmptyMessage(DISENABLE);
		}
	}
	
	/**
	 * True while the overlay is hidden, so reading it just after setEnable may still return the
	 * old state until the queued message is handled.
	 */
	public static boolean enable() {
		return bg_view.getVisibility() == View.GONE;
	}
	
	/**
	 * idx is zero-based, so idx 2 checks the third radio button and selects tag "a3". Out-of-range
	 * values do nothing, and so does a call made after the activity starts finishing.
	 */
	public static void setCurrentTabByPosition(final int idx) {
		if (activity != null && !activity.isFinishing()) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (idx >= 0 && idx < group.getChildCount()) {
						RadioButton rbt = (RadioButton) group.getChildAt(idx);
						// Checking the button also fires the group listener, which selects the
						// same tab and logs its event.
						rbt.setChecked(true);
						m_tabHost.setCurrentTabByTag("a" + (idx + 1));
					}
				}
			});
		}
	}
	
	public static void close() {
		if (activity != null && !activity.isFinishing()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.finish();
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LogManager.log(LogType.D, TAG, "HomeActivity onCreate");
		setContentView(R.layout.acitivity_home);
		MobileUtil.setToolbarsColor(this, 0);
		activity = this;
		bg_view = (FrameLayout) findViewById(R.id.bg_view);
		
		m_tabHost = getTabHost();
		umengPush();
		
		group  = (RadioGroup) findViewById(R.id.rgp_tab_bar);
		// Each radio id maps to one tab tag and one analytics event name; ids other than the four
		// tab buttons are ignored.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				if (checkedId == R.id.radio_tab_1) {
					MobclickAgent.onEvent(HomeActivity.this, "SpeedUpSelected");
					m_tabHost.setCurrentTabByTag("a1");
				}
				if (checkedId == R.id.radio_tab_2) {
					MobclickAgent.onEvent(HomeActivity.this, "SpeedTestSelected");
					m_tabHost.setCurrentTabByTag("a2");
				}
				if (checkedId == R.id.radio_tab_3) {
					MobclickAgent.onEvent(HomeActivity.this, "BServiceSelected");
					m_tabHost.setCurrentTabByTag("a3");
				}
				if (checkedId == R.id.radio_tab_4) {
					MobclickAgent.onEvent(HomeActivity.this, "MySelected");
					m_tabHost.setCurrentTabByTag("a4");
				}
			}
		});
		// Must run after group and m_tabHost are set, because addTab reads both.
		addTab(getIntent(), false);
	}

	/**
	 * Rebuilds all four tabs. Only the tab at index cur_tag gets the activity_flag extra, and with
	 * isOnNewIntent it also gets FLAG_ACTIVITY_CLEAR_TOP. Example: cur_tag 1 and flag "x" pass "x"
	 * only to the Tab2Activity intent.
	 */
	private void addTab(Intent intent, boolean isOnNewIntent) {
		if (m_tabHost != null) {
			// Clearing first lets onNewIntent call this again without adding duplicate tabs.
			m_tabHost.clearAllTabs();
		}

		int cur_tag = 0;
		String activity_flag = "";
		if (intent != null) {
			// Without the extra, cur_tag defaults to 0, the first tab.
			cur_tag = intent.getIntExtra("cur_tag", 0);
			activity_flag = intent.getStringExtra("activity_flag");
			LogManager.log(LogType.D, TAG, "cur_tag=" + cur_tag + "   ,   activity_flag=" + activity_flag);
		}

		/***********************************************************************************************************/
		// Tab1Activity
		Intent intent1 = new Intent();
		intent1.setClassName(activity, Tab1Activity.class.getName());
		// TextUtils.isEmpty treats a null from getStringExtra as empty, so a missing flag adds no
		// extra.
		if (cur_tag == 0 && !TextUtils.isEmpty(activity_flag)) {
			intent1.putExtra("activity_flag", activity_flag);
			if(isOnNewIntent) {
				intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
		}

		TabHost.TabSpec tSpecFirst = m_tabHost.newTabSpec("a1");
		tSpecFirst.setIndicator("a1", null);
		tSpecFirst.setContent(intent1);
		m_tabHost.addTab(tSpecFirst);

		/***********************************************************************************************************/
		// Tab2Activity
		Intent intent2 = new Intent();
		intent2.setClassName(activity, Tab2Activity.class.getName());
		if (cur_tag == 1 && !TextUtils.isEmpty(activity_flag)) {
			intent2.putExtra("activity_flag", activity_flag);
			if(isOnNewIntent) {
				intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
		}

		TabHost.TabSpec tSpecSecond = m_tabHost.newTabSpec("a2");
		tSpecSecond.setIndicator("a2", null);
		tSpecSecond.setContent(intent2);
		m_tabHost.addTab(tSpecSecond);

		/***********************************************************************************************************/
		// Tab3Activity
		Intent intent3 = new Intent();
		intent3.setClassName(activity, Tab3Activity.class.getName());
		if (cur_tag == 2 && !TextUtils.isEmpty(activity_flag)) {
			intent3.putExtra("activity_flag", activity_flag);
			if(isOnNewIntent) {
				intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
		}

		TabHost.TabSpec tSpecthird = m_tabHost.newTabSpec("a3");
		tSpecthird.setIndicator("a3", null);
		tSpecthird.setContent(intent3);
		m_tabHost.addTab(tSpecthird);
		
		Intent intent4 = new Intent();
		intent4.setClassName(activity, Tab4Activity.class.getName());
		if (cur_tag == 3 && !TextUtils.isEmpty(activity_flag)) {
			intent4.putExtra("activity_flag", activity_flag);
			if(isOnNewIntent) {
				intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
		}
		TabHost.TabSpec tSpecFour = m_tabHost.newTabSpec("a4");
		// The indicator text differs from the tag, but tab selection everywhere uses the tag "a4".
		tSpecFour.setIndicator("a5", null);
		tSpecFour.setContent(intent4);
		m_tabHost.addTab(tSpecFour);
		/***********************************************************************************************************/

		// 所有tab都重新创建了，只要关心当前tab就行了
		if (getIntent() != null) {
			// The radio button index and the tab tag both come from cur_tag, so "a" + (cur_tag +
			// 1) gives tags a1 to a4 for indexes 0 to 3.
			RadioButton rbt = (RadioButton) group.getChildAt(cur_tag);
			rbt.setChecked(true);
			m_tabHost.setCurrentTabByTag("a" + (cur_tag + 1));
		}
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        LogManager.log(LogType.D, TAG, "HomeActivity onNewIntent");
        // Rebuilding with isOnNewIntent true makes the target tab's activity start with CLEAR_TOP.
        addTab(intent, true);
    }
	
	/**
	 * Created lazily by showShareLayout and attached to the window once; onDestroy resets the
	 * outer view so the next activity inflates a fresh one.
	 */
	public static View share_bottom_layout = null;
	public static View custom_umshare_layout = null;
	/**
	 * Both views are made visible first. Showing slides the bottom part up from 250 px below and
	 * fades the whole panel in. Hiding slides it 550 px down and fades it out, then the panel is
	 * set to GONE when the slide ends. Both run for 200 ms. The callback always receives the outer
	 * panel view.
	 */
	public static void showShareLayout(boolean isShow, UMShareCallback cb) {
		final long _duration = 200;
		
		if (custom_umshare_layout == null) {
			// Inflated without a parent, then added on top of the window content and pinned to the
			// bottom centre.
			custom_umshare_layout = LinearLayout.inflate(activity, R.layout.custom_umshare_layout, null);
			share_bottom_layout = custom_umshare_layout.findViewById(R.id.share_bottom_layout);
			
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.topMargin = 0;
			lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			activity.getWindow().addContentView(custom_umshare_layout, lp);
		}
		
		custom_umshare_layout.setVisibility(View.VISIBLE);
		share_bottom_layout.setVisibility(View.VISIBLE);
		if (isShow) {
			if (custom_umshare_layout != null) {
				custom_umshare_layout.clearAnimation();
				custom_umshare_layout.setVisibility(View.VISIBLE);
			}
			if (share_bottom_layout != null) {
				share_bottom_layout.clearAnimation();
			}
			
			// TranslateAnimation arguments are fromX, toX, fromY and toY in pixels, so only the
			// vertical position moves.
			TranslateAnimation translateAnimation = new TranslateAnimation(0,0,250,0.1f);
			AnimationSet animationSet = new AnimationSet(true);
			animationSet.addAnimation(translateAnimation);
			animationSet.setDuration(_duration);
			share_bottom_layout.startAnimation(animationSet);
			
			AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
			AnimationSet animationSet1 = new AnimationSet(true);
			animationSet1.addAnimation(alphaAnimation);
			animationSet1.setDuration(_duration);
			custom_umshare_layout.startAnimation(animationSet1);
		}
		else {
			TranslateAnimation translateAnimation = new TranslateAnimation(0,0,0,550);
			translateAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					custom_umshare_layout.setVisibility(View.GONE);
				}
			});
			AnimationSet animationSet = new AnimationSet(true);
			animationSet.addAnimation(translateAnimation);
			animationSet.setDuration(_duration);
			share_bottom_layout.startAnimation(animationSet);
			
			AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
			AnimationSet animationSet1 = new AnimationSet(true);
			animationSet1.addAnimation(alphaAnimation);
			animationSet1.setDuration(_duration);
			custom_umshare_layout.startAnimation(animationSet1);
		}
		
		if(cb != null) {
			cb.callback(custom_umshare_layout);
		}
	}
	
	private void umengPush() {
		PushAgent mPushAgent = PushAgent.getInstance(this);
		// Records an app start with the push agent each time this activity is created.
		mPushAgent.onAppStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent can track each visible session of this
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		LogManager.log(LogType.D, TAG, "onDestroy");
		// Dropping the panel reference ensures a later showShareLayout does not add a view
		// belonging to this destroyed window.
		custom_umshare_layout = null;
		super.onDestroy();
	}
}
