/*
 * Shows a number picker that reveals itself on touch and reports the chosen number. init inflates
 * a layout holding a PickerView and a CircleTextView. Each number change from the PickerView is
 * echoed into the CircleTextView and, when it parses as an int, passed to OnGetNumListener.
 * Touches run through a GestureDetector: a down notifies OnCVClickedListener and then grows a
 * hidden PickerView from 0 to this view's measured height, and a fling is handed to the PickerView
 * after a delay.
 */
package com.meltara.bbus.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.meltara.bbus.R;
import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;

import java.util.List;

public class Picker extends FrameLayout implements PickerView.onNumChangedListener, GestureDetector.OnGestureListener
{
	public static final String TAG = "Tank_" + Picker.class.getSimpleName();
	
	public static final int DURATION = 400;
	private PickerView pickerView;
	private CircleTextView circleTextView;
	/**
	 * Kept so that a reveal still running is cancelled before another one starts.
	 */
	private ValueAnimator valueAnimator = null;
	/**
	 * This view's height from the last measure pass and the target height of a reveal; it is 0
	 * until the first pass has run.
	 */
	private int view_height = 0;
	private Context context;
	private OnGetNumListener onGetNumListener;

	public Picker(Context context)
	{
		super(context);
		init(context, null);
	}

	public Picker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	public Picker(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	public void setOnGetNumListener(OnGetNumListener onGetNumListener){
		this.onGetNumListener = onGetNumListener;
	}

	public void setOnCVClickedListener(OnCVClickedListener listener)
	{
		onCvClickedListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		view_height = getMeasuredHeight();
	}

	public void doAnimation()
	{
		// Only a hidden PickerView is revealed; downs while it is shown leave it as it is.
		if (pickerView.getVisibility() == INVISIBLE)
		{
			pickerView.setVisibility(VISIBLE);
			if(valueAnimator!=null){
				valueAnimator.cancel();
			}
			valueAnimator = ValueAnimator.ofInt(0, view_height).setDuration(DURATION);
			valueAnimator.start();
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
			{

				@Override
				public void onAnimationUpdate(ValueAnimator animation)
				{
					setPickerViewHeight((Integer) animation.getAnimatedValue());
				}
			});
		}
	}

	private void setPickerViewHeight(int height)
	{
		LayoutParams layoutParams = (LayoutParams) pickerView.getLayoutParams();
		layoutParams.height = height;
		pickerView.setLayoutParams(layoutParams);
	}

	public void setInvisible()
	{
		// Tests this Picker's own visibility, not the PickerView's.
		if (getVisibility() == VISIBLE)
		{
			pickerView.setVisibility(INVISIBLE);
			setPickerViewHeight(view_height);
		}
	}

	@Override
	public void onNumChanged(String text)
	{
		circleTextView.setNumChanged(text);
		if(onGetNumListener!=null){
			try{
				// Non-numeric text makes parseInt throw; the error is logged and the listener is
				// skipped, though the circle text above has already been updated.
				onGetNumListener.onGetNum(Integer.parseInt(text));
			}catch(Exception e){
				LogManager.log(LogType.E, TAG, "onNumChanged-->"+e.getMessage());
			}
		}
	}

	private OnCVClickedListener onCvClickedListener;

	public interface OnCVClickedListener
	{
		public void onCVClicked(Picker view);
	}
	
	public interface OnGetNumListener
	{
		public void onGetNum(int num);
	}

	private GestureDetector gDetector;

	private void init(Context context, AttributeSet attrs)
	{
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.picker_layout, this);
		pickerView = (PickerView) findViewById(R.id.pickerView);
		circleTextView = (CircleTextView) findViewById(R.id.circleTextView);

		if (attrs != null)
		{
			// Reads the bg_color attribute as the background colour. It falls back to 0 when
			// unset.
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleTextView);
			circleTextView.setBgColor(typedArray.getColor(R.styleable.CircleTextView_bg_color, 0));
			typedArray.recycle();
		}

		pickerView.setOnNumChangedListener(this);

		setFocusable(true);
		setFocusableInTouchMode(true);
		// Being long-clickable lets View.onTouchEvent consume the down that the gesture listener
		// returns false for, so later moves and flings still reach this view.
		setLongClickable(true);
		
		this.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// gDetector is read only when a touch arrives, by which time the line below has
				// set it.
				return gDetector.onTouchEvent(event);
			}
		});
		gDetector = new GestureDetector(context, this);
	}

	public void setData(List<String> dataList)
	{
		// pickerView is null only if the inflated layout has no view with that id.
		if (pickerView != null)
		{
			pickerView.setData(dataList);
		}
	}

	public void setSelected(int selected)
	{
		if (pickerView != null)
		{
			pickerView.setSelected(selected);
		}
	}

	public void setSelected(String mSelectItem)
	{
		if (pickerView != null)
		{
			pickerView.setSelected(mSelectItem);
		}
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		// The listener is told first, then the reveal runs.
		if (onCvClickedListener != null)
			onCvClickedListener.onCVClicked(this);
		doAnimation();
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
	}

	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY)
	{
		// Passes the fling to the PickerView 200 ms later, through a Handler on the calling
		// thread's looper.
		new Handler().postDelayed(new Runnable()
		{
			public void run()
			{
				pickerView.onFling(e1, e2, velocityX, velocityY);
			}
		}, 200);
		return false;
	}
}
