/*
 * Shows a dialog version of the hour-and-minute picker. It reports the chosen end time through a
 * Click callback instead of an Activity result. The constructor sets the layout, stretches the
 * window to the display's pixel size and then calls init. Any exception along the way is printed
 * and the dialog is dismissed. init wires the wheels, buttons and a key listener. change() keeps
 * endTime and the label in step with the wheels, measuring from startTime, which is taken once in
 * init. Confirm requires more than 10 minutes, dismisses the dialog and passes endTime to ok.
 * Cancel calls cancel and then dismisses.
 */
package com.velrenex.demo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrenex.demo.wheelview.NumericWheelAdapter;
import com.velrenex.demo.wheelview.OnWheelChangedListener;
import com.velrenex.demo.wheelview.WheelView;
import com.app.activity.tab.ts.Fn;
import com.meltara.bbus.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SupEditDialog extends Dialog {
	private static int default_width = 160;
	private static int default_height = 120;

	private static int START_YEAR = 1990, END_YEAR = 2100;

	private Button btn;

	WheelView wv_hour;
	WheelView wv_min;
	int totalMin = 0;

	long startTime = 0;
	long endTime = 0;

	Context context;

	

	/**
	 * The caller supplies this. ok receives the end time in epoch milliseconds, and cancel runs
	 * only from the cancel button, not from other ways the dialog may close.
	 */
	public interface Click {
		void ok(long time) ;
		void cancel();
		
	}
	
	Click click;

	public SupEditDialog(Context context, int layout, int style, Click click) {
		super(context, style);
		try {
			setContentView(layout);

			this.context = context;
			this.click = click;

			Window window = getWindow();
			WindowManager.LayoutParams wl = window.getAttributes();
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			int width = windowManager.getDefaultDisplay().getWidth();
			int height = windowManager.getDefaultDisplay().getHeight();
			float density = getDensity(context);
			// Sets the dialog window to the full display width and height in pixels and centres
			// it.
			wl.width = (int) (width * 1);
			wl.height = (int) (height * 1);
			wl.gravity = Gravity.CENTER;
			window.setAttributes(wl);

			init();

		} catch (Exception e) {
			e.printStackTrace();
			this.dismiss();
		}
	}

	void init() {

		Button btn_sure;

		Button btn_cancel;

		// Must come before the wheel setup, which reads _topMargin. It uses the context field, so
		// the constructor has to set that field before calling init.
		initDisplayMetrics();

		startTime = System.currentTimeMillis();

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		String list_big[] = { "1", "3", "5", "7", "8", "10", "12" };
		String list_little[] = { "4", "6", "9", "11" };

		final List<String> list_big1 = Arrays.asList(list_big);
		List<String> list_little1 = Arrays.asList(list_little);

		wv_hour = (WheelView) findViewById(R.id.year);
		// If the layout has no view with this id, the dialog is dismissed before any listener or
		// button is wired.
		if(wv_hour==null){
			this.dismiss();
			return ;
		}
		LinearLayout.LayoutParams hourParams = (LinearLayout.LayoutParams) wv_hour.getLayoutParams();
		hourParams.topMargin = _topMargin;
		wv_hour.setLayoutParams(hourParams);
		NumericWheelAdapter numericWheelAdapter_hour = new NumericWheelAdapter(0, 23);
		wv_hour.setAdapter(numericWheelAdapter_hour);
		wv_hour.setCyclic(true);
		wv_hour.setLabel("小时");// 添加文字
		// Item indexes are read as values, so the dialog opens on a duration of 1:00.
		wv_hour.setCurrentItem(1);
		wv_hour.setVisibleItems(5);
		// 分
		wv_min = (WheelView) findViewById(R.id.month);
		LinearLayout.LayoutParams minParams = (LinearLayout.LayoutParams) wv_min.getLayoutParams();
		minParams.topMargin = _topMargin;
		wv_min.setLayoutParams(minParams);
		NumericWheelAdapter numericWheelAdapter_min = new NumericWheelAdapter(0, 59);
		wv_min.setAdapter(numericWheelAdapter_min);
		wv_min.setCyclic(true);
		wv_min.setLabel("分钟");// 添加文字
		wv_min.setVisibleItems(5);
		wv_min.setCurrentItem(0);

		OnWheelChangedListener wheelListener_hour = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int n_hour = wv_hour.getCurrentItem();// 时
				int n_min = wv_min.getCurrentItem();// 分

				totalMin = n_hour * 60 + n_min;
				change();

			}
		};
		OnWheelChangedListener wheelListener_min = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int n_hour = wv_hour.getCurrentItem();// 时
				int n_min = wv_min.getCurrentItem();// 分

				totalMin = n_hour * 60 + n_min;
				change();
			}
		};
		wv_hour.addChangingListener(wheelListener_hour);
		wv_min.addChangingListener(wheelListener_min);
		int textSize = 12;

		wv_min.TEXT_SIZE = textSize;
		wv_hour.TEXT_SIZE = textSize;

		btn_sure = (Button) findViewById(R.id.btn_datetime_sure);
		btn_cancel = (Button) findViewById(R.id.btn_datetime_cancel);

		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DecimalFormat decimal = new DecimalFormat("00");
				int n_hour = wv_hour.getCurrentItem();// 时
				int n_min = wv_min.getCurrentItem();// 分
				totalMin = n_hour * 60 + n_min;

				// This rejects 0:00 through 0:10, so 0:11 is the shortest duration accepted, and
				// any choice of 1 hour or more passes.
				if (n_hour == 0 && n_min <= 10) {
					Toast.makeText(context, "提速时间必须大于10分钟，请重新选择！", Toast.LENGTH_SHORT).show();
				} else {
					// endTime is the value from the last change() call, which runs on every wheel move.
					SupEditDialog.this.dismiss();
					click.ok(endTime);
				}

			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calls the callback before dismissing, the reverse of the order on the confirm
				// path.
				click.cancel();
				SupEditDialog.this.dismiss();

			}
		});
		// Computes the label first, then makes both wheels visible and redraws them with the final
		// settings.
		change();
		wv_hour.setVisibility(View.VISIBLE);
		wv_min.setVisibility(View.VISIBLE);
		wv_hour.invalidate2();
		wv_min.invalidate2();

		
		 // Both branches call Fn.unLockUI, so every key event the dialog receives, both down and
		 // up, triggers it. Returning false lets the default key handling go on.
		 DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {  
			 @Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){  
			    	   
			    	 Fn.unLockUI();
			     
			   }else{
				   Fn.unLockUI();
			   }
				return false;
			}
		 
		 };
		 
		 this.setOnKeyListener(keylistener);
	}

	/**
	 * Computes the same derivation as the activity version. It runs from init and from every wheel
	 * change, and its result is what Confirm sends through ok.
	 */
	void change() {
		int n_hour = wv_hour.getCurrentItem();// 时
		int n_min = wv_min.getCurrentItem();// 分

		totalMin = n_hour * 60 + n_min;

		// totalMin is at most 1439, so totalMin*60*1000 peaks at 86,340,000 and fits in int; 2:05 gives
		// 125*60000 = 7,500,000 ms after startTime.
		endTime = startTime + (totalMin * 60 * 1000);

		Date tDate = new Date(endTime);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("将于MM月dd日HH:mm 停止提速");

		String t = simpleDateFormat.format(tDate);

		TextView yj_tv = (TextView) findViewById(R.id.yj_tv);

		yj_tv.setText(t);
	}

	/**
	 * Default top margin in pixels for the wheels, used when no density rule in initDisplayMetrics
	 * matches.
	 */
	int _topMargin = 200;

	/**
	 * The checks run in order, and a later match overwrites an earlier one. Density 4.0 passes the
	 * >= 3 test and then the >= 4 test, ending at 379. Density 3.5 ends at 302, and 2.625 keeps
	 * 200.
	 */
	void initDisplayMetrics() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		float n = dm.density;
		if (n <= 1.5) {
			_topMargin = 113;
		}
		if (n == 2) {
			_topMargin = 177;

		}
		if (n >= 3) {
			_topMargin = 302;

		}
		if (n >= 4) {
			_topMargin = 425;
			_topMargin = 379;

		}
		System.out.println(_topMargin);
		Log.e("tag", _topMargin + "");

	}

	/**
	 * Returns the display density of the given context's resources.
	 */
	private float getDensity(Context context) {
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		return dm.density;
	}
}
