/*
 * Treats a rightward swipe across this layout as a back press on the hosting Activity.
 * onInterceptTouchEvent takes the gesture from children once the finger has moved far enough right
 * while staying close to its starting height. onTouchEvent checks the same limits when the finger
 * lifts and then calls onBackPressed.
 */
package com.meltara.bbus.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlideLayout extends FrameLayout
{
	private static final float DENSITY = 3.0f;
	private static final float SLIDE_RATE = 4f;
	private static final float SLIDE_Y = 20f;
	private float init_x = 0;
	private float cur_x = 0;
	private float init_y = 0;
	private float cur_y = 0;
	private boolean slide = false;
	private Context context;
	private float density = 1;

	public SlideLayout(Context context)
	{
		super(context);
		init(context);
	}

	public SlideLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public SlideLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{
		this.context = context;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
		{
			init_x = ev.getRawX();
			init_y = ev.getRawY();
			slide = false;// 初始化，防止误触发
			break;
		}
		case MotionEvent.ACTION_MOVE:
			cur_x = ev.getRawX();
			cur_y = ev.getRawY();
			// Vertical tolerance is density / 3 × 4 × 20 px, which is 80 px at density 3.0. The
			// rightward distance must exceed density / 3 × 4 touch slops, so at density 3.0 with a
			// 24 px slop the finger must travel more than 96 px. Leftward moves never qualify.
			if (Math.abs(cur_y - init_y) < density / DENSITY * SLIDE_RATE * SLIDE_Y)
			{
				if (cur_x - init_x > density / DENSITY * SLIDE_RATE * ViewConfiguration.get(context).getScaledTouchSlop())
				{
					slide = true;
				}
				else
					slide = false;
			}
			else
				slide = false;
			break;
		case MotionEvent.ACTION_UP:
			slide = false;
			break;
		}
		return slide;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			init_x = event.getRawX();
			init_y = event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			cur_x = event.getRawX();
			cur_y = event.getRawY();
			// Only the lift position counts; the moves in between are ignored. The context must be
			// an Activity for the cast below.
			if (Math.abs(cur_y - init_y) < density / DENSITY * SLIDE_RATE * SLIDE_Y)
			{
				if (cur_x - init_x > density / DENSITY * SLIDE_RATE * ViewConfiguration.get(context).getScaledTouchSlop())
				{
					((Activity) context).onBackPressed();// 返回上一页面
				}
			}
			break;
		default:
			break;
		}
		return true;// 消费该view的touch事件
	}
}
