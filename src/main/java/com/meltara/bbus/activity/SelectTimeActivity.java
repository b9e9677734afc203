/*
 * Lets the user pick a speed-up duration with day, hour and minute pickers and returns it to the
 * caller in milliseconds. init reads timeLeft and initTime from the launching intent, splits
 * initTime into day, hour and minute, and seeds the pickers. Each picker's listener updates one of
 * those fields and calls change, which shows the resulting stop time. The confirm button compares
 * timeLeft directly against the selected total in minutes and accepts only totals over 10.
 * currentPicker tracks the active picker so that onCVClicked can hide the previous one.
 */
package com.meltara.bbus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltara.bbus.R;
import com.meltara.bbus.activity.tab.Tab1Activity;
import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.ts.Fn;
import com.meltara.bbus.view.Picker;
import com.meltara.bbus.view.Picker.OnCVClickedListener;
import com.meltara.bbus.view.Picker.OnGetNumListener;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 选择提速时间
 */
public class SelectTimeActivity extends Activity implements OnClickListener,
		OnCVClickedListener {
	
	public static final String TAG = "Tank_"+SelectTimeActivity.class.getSimpleName();
	
	public static final String SELECTED_TIME = "selected_time";
	public static final String TIME_SHORT = "提速时间必须大于10分钟，请重新选择！";
	public static final String TIME_INSUFFICIENT = "提速时间不足";
	
	public static final int DELAY_TIME = 500;
	
	private Button btn_sure;
	
	private ImageView cancel;
	private TextView show_time;
	
	private Picker day_picker;
	private Picker hour_picker;
	private Picker minute_picker;
	
	//当前被点击的picker
	private Picker currentPicker;
	
	//剩余提速时间
	private long timeLeft = 0;
	//默认初始时间
	private long initTime = 0;
	
	/**
	 * The 3-hour default survives only when getIntent() is null; otherwise init overwrites all
	 * three fields from initTime.
	 */
	private int day = 0;
	private int hour = 3;
	private int minute = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_time);

		init();
	}

	/**
	 * 初始化组件
	 */
	private void init() {
		if (getIntent() != null) {
			//获取剩余提速时间
			timeLeft = getIntent().getLongExtra("timeLeft", 0);
			//获取默认提速时间
			initTime = getIntent().getLongExtra("initTime", 0);
			
			//将初始化时间转换成单位
			day = (int) (initTime / (3600000 * 24));
			// Worked example: initTime 97,500,000 ms gives day 1 (86,400,000 ms), leaving
			// 11,100,000 ms. That splits into hour 3 (10,800,000 ms) and a remainder of 300,000
			// ms, which is minute 5.
			hour = (int) ((initTime % (3600000 * 24)) / 3600000);
			minute = (int) (((initTime % (3600000 * 24)) % 3600000) / 60000);
			
			//关闭按钮
			cancel = (ImageView) findViewById(R.id.cancel);
	
			//天数picker
			day_picker = (Picker) findViewById(R.id.day_picker);
			//小时picker
			hour_picker = (Picker) findViewById(R.id.hour_picker);
			//分钟picker
			minute_picker = (Picker) findViewById(R.id.minute_picker);
			// The hour picker starts as current, which is what makes onWindowFocusChanged animate
			// it once the window gains focus.
			currentPicker = hour_picker;
			
			//时间显示Tv组件
			show_time = (TextView) findViewById(R.id.show_time);
		
			//确定button
			btn_sure = (Button) findViewById(R.id.btn_sure);
		
			//设置时间文字显示
			change(day, hour, minute);
			//初始化时间轴调节器
			initPickerData();

			cancel.setOnClickListener(this);
			btn_sure.setOnClickListener(this);
			day_picker.setOnCVClickedListener(this);
			hour_picker.setOnCVClickedListener(this);
			minute_picker.setOnCVClickedListener(this);
		}
	}

	/**
	 * 初始化天数，小时，分钟组件
	 */
	private void initPickerData() {
		//初始化day
		List<String> dlist = new ArrayList<String>();
		// Days run from 0 to 6, so the largest total the pickers can form is 6*1440 + 23*60 + 59 =
		// 10079 minutes.
		for (int i = 0; i < 7; i++) {
			dlist.add(i + "");
		}
		this.day_picker.setData(dlist);
		this.day_picker.setSelected(day);
		
		//对滚动监听进行处理
		this.day_picker.setOnGetNumListener(new OnGetNumListener() {

			@Override
			public void onGetNum(int num) {
				// Each listener changes one field and redraws from all three, so the label always
				// reflects the latest combination.
				day = num;
				change(day, hour, minute);
			}

		});
		
		// 初始化hour
		List<String> hlist = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			hlist.add(i + "");
		}
		this.hour_picker.setData(hlist);
		this.hour_picker.setSelected(hour);
		//对滚动监听进行处理
		this.hour_picker.setOnGetNumListener(new OnGetNumListener() {

			@Override
			public void onGetNum(int num) {
				hour = num;
				change(day, hour, minute);
			}

		});

		//初始化mintute
		List<String> mlist = new ArrayList<String>();
		for (int i = 0; i < 60; i++) {
			mlist.add(i + "");
		}
		this.minute_picker.setData(mlist);
		this.minute_picker.setSelected(minute);
		//对滚动监听进行处理
		this.minute_picker.setOnGetNumListener(new OnGetNumListener() {

			@Override
			public void onGetNum(int num) {
				minute = num;
				change(day, hour, minute);
			}

		});
	}

	/**
	 * 关闭与确定按钮的点击
	 */
	@Override
	public void onClick(View v) {
		MobileUtil.setEnable(v);
		switch (v.getId()) {
		//点击关闭 取消选择并关闭界面
		case R.id.cancel:
			setSelectTimeResult(RESULT_CANCELED);
			break;
		//点击按钮 将时间控制器计算的时间返回
		case R.id.btn_sure:
			// The total is in minutes; for example, 0 days, 3 h and 0 min gives 180. It must not
			// exceed timeLeft and must be strictly over 10, so exactly 10 minutes is rejected with
			// TIME_SHORT.
			if(timeLeft >= (day * 24 * 60 + hour * 60 + minute)) {
				//所选时间须大于10分钟
				if ((day * 24 * 60 + hour * 60 + minute) > 10) {
					setSelectTimeResult(RESULT_OK);
				} else {
					MobileUtil.showToast(this, TIME_SHORT);
				}
			} else {
				MobileUtil.showToast(this, TIME_INSUFFICIENT);
				LogManager.log(LogType.E, TAG, TIME_INSUFFICIENT);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 设置Intent对象向主界面返回选择的时间或者取消当前界面
	 * @param resultCode 	RESULT_OK 返回选择的时间 RESULT_CANCELED 取消当前
	 */
	private void setSelectTimeResult(int resultCode) {
		// Tab1Activity is named as the target, but the intent only carries the result data handed
		// to setResult.
		Intent result = new Intent(SelectTimeActivity.this, Tab1Activity.class);
		//确定
		if (resultCode == RESULT_OK) {
			//返回所选时间的毫秒数
			result.putExtra(SELECTED_TIME, 
					(day * 24 * 60 + hour * 60 + minute) * 60L * 1000L);
			// The extra is computed in long arithmetic through 60L, so 180 minutes becomes
			// 10,800,000 ms.
			setResult(RESULT_OK, result);
		} else {
			setResult(RESULT_CANCELED, result);
		}
		//finish SelectTimeActivity.this
		SelectTimeActivity.this.finish();
		// The close animation is set right after finish so that it applies to this activity's
		// exit.
		overridePendingTransition(R.anim.activity_empty, R.anim.activity_close);
	}

	/**
	 * 在焦点改变的过程中再次的将之前的数值作为基准数值使用
	 * 并将时间选择器调至到时
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The label is redrawn on every focus change because its stop time is measured from the
		// current clock.
		super.onWindowFocusChanged(hasFocus);
		//默认处理
		change(day, hour, minute);

		//自动将点击过程切换至小时
		if (hasFocus && currentPicker == hour_picker) {
			// The animation is delayed by DELAY_TIME (500 ms) so it runs after the window has
			// settled.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					hour_picker.doAnimation();

				}

			}, DELAY_TIME);
		}
	}

	/**
	 * picker被点击时切换当前picker
	 */
	@Override
	public void onCVClicked(Picker clickedPicker) {
		// Tapping the picker that is already current does nothing; otherwise the previous picker
		// is hidden with setInvisible before current switches.
		if (currentPicker != clickedPicker) {
			currentPicker.setInvisible();
			currentPicker = clickedPicker;
		}
	}

	/**
	 * 用于处理picker监听到的时间偏差变化
	 * @param day --天数
	 * @param hour --小时
	 * @param minute --分钟
	 */
	private void change(int day, int hour, int minute) {
		// The offset is added to the current time in int arithmetic; the largest selection, 10079
		// minutes * 60000, is 604,740,000 ms and stays within int range.
		Date tDate = new Date(System.currentTimeMillis()
				+ ((day * 24 * 60 + hour * 60 + minute) * 60 * 1000));
		// SimpleDateFormat treats only ASCII letters as pattern letters, so the Chinese text
		// around MM, dd, HH and mm is printed unchanged.
		SimpleDateFormat sdf = new SimpleDateFormat("将于MM月dd日  HH:mm 停止提速");
		show_time.setText(sdf.format(tDate));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back also reports RESULT_CANCELED and plays the close animation through
		// setSelectTimeResult, after the default handling.
		setSelectTimeResult(RESULT_CANCELED);
	}
	
	/**
     * 在resume的时候调用 umeng统计
     */
    public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/**
	 * 在pause的时候调用 umeng统计
	 */
	public void onPause() {
		super.onPause();
		// The UI lock is released through Fn.unLockUI on every pause, not only when a time is
		// confirmed.
		MobclickAgent.onPause(this);
		//设置UI状态为未锁定
		Fn.unLockUI();
	}
}
