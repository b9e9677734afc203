/*
 * Lets the user pick a duration in hours and minutes on two pickers, shows the clock time at which
 * it ends, and passes it in milliseconds to a Click callback. The constructor stores the callback
 * and initial duration, then init wires the pickers, buttons and back key and preselects the
 * pickers from initmiao. Each selection writes h or m and calls change, which rebuilds
 * seltime_haomiao and the end-time preview. Any exception during construction is printed and the
 * dialog is dismissed.
 */
package com.velrenex.demo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.app.activity.tab.ts.Fn;
import com.meltara.bbus.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SupEditDialog3 extends Dialog {
	/**
	 * Selected duration in milliseconds, rebuilt by change; 23 h 59 min gives 86,340,000, which
	 * fits an int.
	 */
	int seltime_haomiao = 0;
	public interface Click{
		void ok(long time);
		void cancel();
	}
	PickerView min_pv,hour_pv;
	PickerView wv_year;
	PickerView wv_month;
	
	Click click;
	Context context;
	/**
	 * A null initmiao fails when unboxed into the long field, and that exception is caught below
	 * like any other.
	 */
	public SupEditDialog3(Context context, int theme ,Long initmiao,Click click) {
		super(context,theme);
		try {
			setContentView(R.layout.time_layout3);
			this.context = context;
			this.click = click;
			this.initmiao = initmiao;
			init(); 
		} catch (Exception e) {
			e.printStackTrace();
			dismiss();
		}
	}

	long ct = 0,endTime = 0;
	int 
	h = 0,
	m = 0;
	int _topMargin = 200;
	long initmiao = 0;

	void init(){
		hour_pv = (PickerView) findViewById(R.id.minute_pv);
		// hour_pv holds hours 0 to 23, and min_pv holds minutes 0 to 59.
		hour_pv.unit="小时";
		min_pv = (PickerView) findViewById(R.id.second_pv);
		min_pv.unit="分钟";
		List<String> data = new ArrayList<String>();
		List<String> minutes = new ArrayList<String>();
		int i=0;
	 
		// Both lists count up from 0, so each entry's position equals its number.
		for (i = 0; i <=23; i++) {
			data.add(i+"");
		}
		 
		for (i = 0; i < 60; i++) {
			minutes.add( (i<10?i+"":i+""));
		}
		
		 
		hour_pv.setData(data);
		hour_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				h = Integer.parseInt(text);
				change();
			}
		});
		 
		min_pv.setData(minutes);
		min_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				m = Integer.parseInt(text);
				change();
			}
		});
		
		 
		// 设置控件
		Button btn_sure = (Button) findViewById(R.id.btn_datetime_sure);
		Button btn_cancel = (Button) findViewById(R.id.btn_datetime_cancel);
		
		btn_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rejects ten minutes or less when hours are zero, so 0:10 is refused while 0:11
				// and 1:00 pass.
				if( h == 0 ) { 
					if( m <= 10 ){
						String msgString = "提速时间必须大于10分钟，请重新选择！";
						Toast.makeText(context, msgString, Toast.LENGTH_SHORT).show();
						return ;
					}
				}
				// Refreshes seltime_haomiao and the preview from h and m before the callback;
				// neither button dismisses the dialog here.
				change();
				click.ok(seltime_haomiao);
			}
		});
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				click.cancel();
			}
		});
		
		DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first press of the back key cancels.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    click.cancel();
                }
                return false;
            }
        };
        setOnKeyListener(keylistener);
        
        
		// Splits initmiao into whole hours and leftover minutes; 5,400,000 gives 1 hour and 30
		// minutes, and seconds are dropped.
		long hours = initmiao/(1000*3600);
		long mins = (initmiao%(1000*3600))/(1000*60);
		h = (int)(hours);
		m = (int)(mins);
		hour_pv.setSelected(h);
		min_pv.setSelected(m);
		Fn.log("选择时间控件 设置初始化时间   "+hours+"小时 "+mins+"分");
		change();
	}
	
	void change(){
		// For example 1 h 30 min gives 90 * 60 * 1000 = 5,400,000, so a selection made at 14:00
		// previews 15:30.
		seltime_haomiao = (h*60+m)*60*1000;
		endTime = System.currentTimeMillis()+seltime_haomiao;
		Date tDate = new Date( endTime );
		// Only MM, dd, HH and mm are fields in this pattern; the Chinese text is copied into the
		// output unchanged.
		SimpleDateFormat format = new SimpleDateFormat("将于MM月dd日HH:mm 停止提速");
		String t = format.format(tDate);
		TextView yj_tv = (TextView) findViewById(R.id.yj_tv);
		yj_tv.setText(t); 
	}
}
