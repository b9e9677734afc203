/*
 * Opens the hour-and-minute picker screen and waits for its result, then shows the returned end
 * time, a raw millisecond count, in a short toast.
 */
package com.velrenex.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.velrenex.demo.wheelview.WheelView;

public class MainActivity extends Activity implements View.OnClickListener{
	
	WheelView wv_year;
	WheelView wv_month;
	
	int am = 0;
	
	long ct =0;
	
	Activity activity;
	
	private Button btn;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            activity = this;
    }
    
    
	@Override
	public void onClick(View v) {
    	Intent intent = new Intent(this, SupEditActivity.class);
    	this.startActivityForResult(intent, 1);
	}
	
	/**
	 * Any non-null result Intent is shown, whatever the resultCode; the picker's cancel path sends
	 * no Intent, so it shows nothing, and a missing "time" extra shows 0.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
		
		if(data != null){
			long time = data.getLongExtra("time",0);
    	
			Toast.makeText(activity, time+"",Toast.LENGTH_SHORT).show();
		}
	}
  }
