/*
 * Offers the same hour-and-minute duration picker as a full-screen dialog on two wheel views, with
 * an optional callback and a static show that dismisses the previous instance before showing a new
 * one. The three-argument constructor inflates the layout and sizes the window to the display. It
 * then runs init, which fills the wheels, wires the buttons and back key and starts at one hour.
 * Wheel changes update h or m and refresh the end-time preview through change2. OK rereads both
 * wheels' labels to build the millisecond total, and no minimum is enforced.
 */
package com.velrenex.demo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velrenex.demo.myview.MyWheelView;
import com.meltara.bbus.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SupEditDialog4 extends Dialog {
	Dialog dialog;
	/**
	 * Most recent dialog created by show, kept so the next call can dismiss it.
	 */
	private static Dialog _dialog = null;
	String msg = "";
	Click click;
	int 
		h = 0,
		m = 0,
		type = 0;
	TextView msg_tv;

	int seltime_haomiao = 0;
	public interface Click{
		void ok(long time);
		void cancel();
	}
	
	Context context;
	/**
	 * Sets only the theme: no layout, callback or wheels, so none of init's wiring applies.
	 */
	public SupEditDialog4(Context context) {
		super(context,R.style.DialogWindowTheme);
	}
	
	public SupEditDialog4(Context context, String msg, Click listener) {
		super(context,R.style.DialogWindowTheme);
		dialog = this;
		this.click = listener;
		this.msg = msg; 
		try {
			setContentView(R.layout.time_layout4);
		} catch (Exception e) {
			dismiss();
		} 
		this.context = context;
		this.type = type;
		
		// 重设对话框宽度
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		WindowManager wm =  (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int default_width = wm.getDefaultDisplay().getWidth();
		int default_height = wm.getDefaultDisplay().getHeight();
		float density = getDensity(context);
		float density1 = Float.valueOf("1");
		// The factor is 1, so the window takes the full display size, for example 1080 by 1920
		// pixels.
		params.width = (int) (default_width*density1);
		params.height = (int) (default_height*density1);
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
		
		init();
	}
	
	View cancel_view,ok_view;
	MyWheelView hour_view,min_view;
	void init() {
		initDisplayMetrics();
		cancel_view= findViewById(R.id.btn_datetime_cancel);
		ok_view= findViewById(R.id.btn_datetime_sure);
		

		hour_view = (MyWheelView) findViewById(R.id.num_view);
		List<String> list = new ArrayList<String>();
		int i=0;
		for (i=0; i<=23; i++) {
			list.add(i+"");
		}
		hour_view.initData(list);
		// Starts the hour wheel at 1; h is set to 1 at the end of init to match, so the first
		// preview is one hour ahead.
		hour_view.setSelectVal(1);
		hour_view.setCallBack(new MyWheelView.Callback(){

			@Override
			public void change(int num) {
				// num is stored as the hour unchanged; the list runs 0 to 23 in order, so position
				// and label agree.
				h=num;
				change2();
			}
			
		});
		
		
		min_view= (MyWheelView) findViewById(R.id.num2_view);
		List<String> list2 = new ArrayList<String>();
		for (i=0; i<=59; i++) {
			list2.add(i+"");
		}
		min_view.initData(list2);
		min_view.setSelectVal(0);
		min_view.setCallBack(new MyWheelView.Callback(){

			@Override
			public void change(int num) {
				m=num;
				change2();
			}
			
		});

		ok_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				// Reads the labels rather than h and m; 2 and 15 give (2 * 60 + 15) * 60 * 1000 =
				// 8,100,000.
				String val = hour_view.getSelectVal();
				String val2 = min_view.getSelectVal();

				h = Integer.parseInt(val);
				m = Integer.parseInt(val2);
				seltime_haomiao = (h*60+m)*60*1000;
				// click may be null, for example when show is passed null, so each use checks it.
				if( click != null)
					click.ok(seltime_haomiao);
			}
		});
		
		cancel_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismisses before the callback runs, whereas OK leaves the dialog open.
				dismiss();
				if( click != null)
					click.cancel();
				
			}
		});
		

		DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first press of the back key cancels, and only with a callback.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0 && click != null) {
                    click.cancel();
                }
                // Returning false lets the dialog's default back handling still run after the
                // callback.
                return false;
            }
        };
        setOnKeyListener(keylistener);
        
        h = 1;
        change2();
	}

	void change2(){ 
		change();
	}
	
	long ct = 0,endTime = 0;
	void change(){
		// The end time is now plus the chosen span, so 20:00 with 1 h 0 min previews 21:00.
		seltime_haomiao = (h*60+m)*60*1000;
		endTime = System.currentTimeMillis()+seltime_haomiao;
		Date tDate = new Date( endTime );
		SimpleDateFormat format = new SimpleDateFormat("将于MM月dd日HH:mm 停止提速");
		String t = format.format(tDate);
		TextView yj_tv = (TextView) findViewById(R.id.yj_tv);
		yj_tv.setText(t); 
	}
	
	// 初始化分辨率类
    void initDisplayMetrics() {
    	DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float density = dm.density;
    }
    
    private float getDensity(Context context) {
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		return dm.density;
	}
    
    /**
     * Dismisses an earlier instance that is still showing so repeated calls do not stack dialogs,
     * then returns the new one.
     */
    public static Dialog show(Context con, String msg, Click click) { 
    	if (_dialog != null && _dialog.isShowing()) 
    		_dialog.dismiss(); 
    	_dialog = new SupEditDialog4(con,msg,click);
    	_dialog.show();
    	return _dialog;
    }
	
}
