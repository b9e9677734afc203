/*
 * Lets the user drag this layout up and down by changing its top margin inside a FrameLayout
 * parent, between 56 dp and 200 dp, starting from the larger value. onInterceptTouchEvent takes
 * the gesture from children once a vertical move passes the touch slop. onTouchEvent then moves
 * the margin and reports it to the Scroll listener, together with its position in that range as a
 * rate from 0 to 1.
 */
package com.meltara.bbus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ScrollLayout extends LinearLayout
{
	private static final String TAG = "Tank_" + ScrollLayout.class.getSimpleName();
	/** 界面移动事件 */
	private Scroll scroll;
	private static final int MIN_MARGIN = 56;
	private static final int MAX_MARGIN = 200;
	private float init_y = 0;
	private float cur_y = 0;
	private int currentMargin = 0;
	private int minMargin = 0;
	private int maxMargin = 0;
	private float density;
	private Context context;
	private boolean mScrolling;// 拖拽操作

	public void setScroll(Scroll scroll)
	{
		this.scroll = scroll;
	}

	public ScrollLayout(Context context)
	{
		super(context);
		init(context);
	}

	public ScrollLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public ScrollLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{
		this.context = context;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;
		// dp are converted to px with rounding: at density 3.0 the max is 600 px and the min is
		// 168 px.
		maxMargin = (int) (MAX_MARGIN * density + 0.5f);
		minMargin = (int) (MIN_MARGIN * density + 0.5f);
		currentMargin = maxMargin;// 初始化
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	private void setMargin(int margin)
	{
		// The cast requires the parent to be a FrameLayout.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
		layoutParams.setMargins(0, margin, 0, 0);
		setLayoutParams(layoutParams);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
		{
			// This is also the start point for onTouchEvent, which never sees the down when a drag
			// is taken over from a child, so its first move applies the whole distance, slop
			// included.
			init_y = ev.getRawY();
			mScrolling = false;// 重置拖拽状态
			break;
		}
		case MotionEvent.ACTION_MOVE:
			cur_y = ev.getRawY();
			if (Math.abs(cur_y - init_y) >= ViewConfiguration.get(context).getScaledTouchSlop())
			{
				mScrolling = true;
			}
			else
				mScrolling = false;
			break;
		case MotionEvent.ACTION_UP:
			mScrolling = false;
			break;
		}
		return mScrolling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			init_y = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			cur_y = event.getRawY();
			// Adds the whole pixels moved since the last move; init_y is advanced below by the same
			// amount, so a fraction carries over to the next move. The result is clamped to min..max.
			currentMargin += (int) (cur_y - init_y);
			if (currentMargin > maxMargin)
				currentMargin = maxMargin;
			else if (currentMargin < minMargin)
				currentMargin = minMargin;
			init_y += (int) (cur_y - init_y);
			setMargin(currentMargin);
			if (scroll != null)
				scroll.scroll(currentMargin, (float) (currentMargin - minMargin) / (maxMargin - minMargin));
			break;
		default:
			break;
		}
		// Returning true for every event, the down included, keeps later moves coming to this
		// view.
		return true;
	}

	public interface Scroll
	{
		public void scroll(int margin, float rate);
	}

}
