/*
 * Shows an integer, capped at 9999, as a row of ImageViews, one per digit. Each image uses the
 * drawable named time_ plus that digit, found by reflection.
 */
package com.meltara.bbus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meltara.bbus.R;
import com.meltara.bbus.core.util.NumberUtil;

import java.lang.reflect.Field;

public class TimeCounter extends LinearLayout {
	
	Context mContext;

	public TimeCounter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TimeCounter(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		setOrientation(HORIZONTAL);
		
		// Runs after the field initializer, so a new counter shows a single time_0 image.
		setValue(mTimeValue);
	}

	int mTimeValue = 0;

	public void setValue(int value) {
		mTimeValue = value;
		// Caps display at four digits, so 12345 is shown as 9999.
		if (mTimeValue > 9999) {
			mTimeValue = 9999;
		}
		drawImage(mTimeValue);
	}

	private void drawImage(int value) {
		// Each character becomes one element, with no leading empty one, so the loop reads from 0.
		String[] mVals = (value + "").split("|");
		// Clears earlier digits so each call replaces the row; 305 yields time_3, time_0, time_5.
		removeAllViews();
		try {
			Class<R.drawable> mDrawableClass = R.drawable.class;
			for (int i = 0; i < mVals.length; i++) {
				ImageView mImageView = new ImageView(mContext);
				mImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
				Field mField = mDrawableClass.getDeclaredField("time_" + NumberUtil.toInt(mVals[i]));
				// The ids are static fields, so getInt ignores its argument; a failed lookup stops
				// the loop, keeping digits already added.
				mImageView.setImageResource(mField.getInt(mDrawableClass));
				addView(mImageView);
			}
		} catch (Exception e) {
		}
	}
}
