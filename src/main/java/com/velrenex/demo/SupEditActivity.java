/*
 * Lets the user pick a duration of up to 23 hours 59 minutes on two cyclic wheels and returns the
 * moment it ends. The end is the screen's opening time plus that duration, in epoch milliseconds.
 * Each wheel move calls change(), which recomputes endTime and writes it as a date and time into a
 * text view. Confirm sends that endTime back as the "time" extra unless 0:00 is chosen. Cancel
 * finishes with a custom result code and no data. initDisplayMetrics must run before the wheels
 * are laid out, because it sets the top margin they use.
 */
package com.velrenex.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrenex.demo.wheelview.NumericWheelAdapter;
import com.velrenex.demo.wheelview.OnWheelChangedListener;
import com.velrenex.demo.wheelview.WheelView;
import com.meltara.bbus.R;
import com.meltara.bbus.core.util.MobileUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SupEditActivity extends Activity {
    private static int START_YEAR = 1990, END_YEAR = 2100;
    
    WheelView wv_hour;
    WheelView wv_min;
    
    /**
     * Duration in minutes, computed as hour * 60 + minute from the two wheels' current items.
     */
    int totalMin = 0;
    
    /**
     * Set once in onCreate, so every endTime is counted from when the screen opened, not from when
     * Confirm is pressed.
     */
    long startTime =0;
    long endTime =0;
    
    Activity activity;
    
    private Button btn;
    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.time_layout);
        activity = this;
        
        // Has to come before the wheel setup below, which copies _topMargin into both wheels'
        // layout params.
        initDisplayMetrics();
		startTime = System.currentTimeMillis();
    	
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
		String list_big[] = {"1", "3", "5", "7", "8", "10", "12" };
		String list_little[] = {"4", "6", "9", "11" };

		final List<String> list_big1 = Arrays.asList(list_big);
		List<String> list_little1 = Arrays.asList(list_little);
		
		
		wv_hour = (WheelView) findViewById(R.id.year);
		wv_hour.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams hourParams = (LinearLayout.LayoutParams) wv_hour.getLayoutParams();
		hourParams.topMargin = _topMargin;
		wv_hour.setLayoutParams(hourParams);
		NumericWheelAdapter numericWheelAdapter_hour = new NumericWheelAdapter( 0, 23);
		wv_hour.setAdapter(numericWheelAdapter_hour);
		wv_hour.setCyclic(true);
		wv_hour.setLabel("小时");// 添加文字
		// The code reads item indexes as the hour and minute values, so this selects 1 hour and
		// the default duration is 1:00.
		wv_hour.setCurrentItem(1);
		wv_hour.setVisibleItems(5);
		// 分
		wv_min = (WheelView) findViewById(R.id.month);
		wv_min.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams minParams = (LinearLayout.LayoutParams) wv_min.getLayoutParams();
		minParams.topMargin = _topMargin;
		wv_min.setLayoutParams(minParams);
		NumericWheelAdapter numericWheelAdapter_min = new NumericWheelAdapter( 0, 59);
		wv_min.setAdapter(numericWheelAdapter_min);
		wv_min.setCyclic(true);
		wv_min.setLabel("分钟");// 添加文字
		wv_min.setVisibleItems(5);
		wv_min.setCurrentItem(0);
		 
		// Both listeners do the same thing. They read both wheels, not just the one that moved, so
		// totalMin always reflects the full current choice.
		OnWheelChangedListener wheelListener_hour = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int n_hour = wv_hour.getCurrentItem() ;// 时
				int n_min = wv_min.getCurrentItem() ;// 分
				
				totalMin = n_hour*60 + n_min;
				change();
				
			}
		};
		OnWheelChangedListener wheelListener_min = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int n_hour = wv_hour.getCurrentItem() ;// 时
				int n_min = wv_min.getCurrentItem() ;// 分
				
				totalMin = n_hour*60 + n_min;
				change();
			}
		};
		wv_hour.addChangingListener(wheelListener_hour);
		wv_min.addChangingListener(wheelListener_min);
		int textSize = 12;

		wv_min.TEXT_SIZE = textSize;
		wv_hour.TEXT_SIZE = textSize;

		Button btn_sure = (Button) findViewById(R.id.btn_datetime_sure);
		Button btn_cancel = (Button) findViewById(R.id.btn_datetime_cancel);
		
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DecimalFormat decimal = new DecimalFormat("00");
				int n_hour = wv_hour.getCurrentItem() ;// 时
				int n_min = wv_min.getCurrentItem() ;// 分
				totalMin = n_hour*60 + n_min;
				
				// A zero duration is refused with a toast and the screen stays open; any other
				// choice, even 0:01, is accepted.
				if(n_hour == 0 && n_min==0){
					MobileUtil.showToast(activity, "提速时间必须大于0分钟，请重新选择！");
				}else{
					String time = decimal.format(n_hour) + ":" + decimal.format(n_min) ;
					// Puts the extra on the Intent that started this screen and hands that same
					// Intent back as the result data.
					Intent intent = getIntent();
					// Sends endTime as last computed by change(), in milliseconds, not the formatted
					// text.
					intent.putExtra("time", endTime);
					setResult(RESULT_OK, intent);
					finish();
				}
				
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses a result code other than RESULT_OK and sends no data, so the caller's null
				// check skips its toast.
				setResult(-2);
				finish();
				
			}
		});
		// Fills the end-time label once at startup, before any wheel has moved, using the default
		// 1:00.
		change();
    }
    
    /**
     * Turns the current wheel choice into endTime and shows it in yj_tv. It is called at startup
     * and on every wheel change.
     */
    void change(){
    	int n_hour = wv_hour.getCurrentItem() ;// 时
		int n_min = wv_min.getCurrentItem() ;// 分
		
		totalMin = n_hour*60 + n_min;
		
		// totalMin is at most 23*60+59 = 1439, so totalMin*60*1000 peaks at 86,340,000 and stays within int;
		// 1:30 gives 90*60000 = 5,400,000 ms after startTime.
		endTime = startTime+(totalMin*60*1000);
		
		Date tDate = new Date(endTime);
		// The letters MM, dd, HH and mm are replaced by the month, day, 24-hour hour and minute in
		// the device's default time zone. The rest of the pattern is literal text.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("将于MM月dd日HH:mm 停止提速");
	    
		String t = simpleDateFormat.format(tDate);
		
		TextView yj_tv =  (TextView) findViewById(R.id.yj_tv);
		
		yj_tv.setText(t);
    }
    
    
    
    /**
     * Top margin in pixels for the wheels. It stays at 200 for any density that initDisplayMetrics
     * does not match.
     */
    int _topMargin = 200;
    
    /**
     * Density 1.5 or lower gives 135, exactly 2.0 gives 197, and any other value, such as 2.625 or
     * 3.0, keeps 200.
     */
    void initDisplayMetrics(){
    	DisplayMetrics dm = getResources().getDisplayMetrics();
    	float n = dm.density;
    	if(n<=1.5){
    		_topMargin = 135;
    	}
    	if(n==2){
    		_topMargin = 197;
    	}
    }
}
