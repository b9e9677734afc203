/*
 * Draws a looping vertical list of strings with the selected entry on the center line and its
 * neighbours shrinking and fading with distance. mCurrentSelected stays within 0..size-1 whenever
 * the list is non-empty, and mMoveLen holds the sub-row offset while an animation runs. onFling
 * turns a velocity into a whole number of rows and scrollItems animates that distance with a
 * ValueAnimator whose updates rewrite both fields; only the final snap, or setSelected, reports
 * the new text to the listener. setData, setSelected and each new scroll cancel any running
 * animation first.
 */
package com.meltara.bbus.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮：循环显示一组字符串，中间一项为选中项。自身不处理触摸，由Picker把fling转交过来；
 * 滚动停下或setSelected时通过onNumChangedListener回调选中的文字
 */
public class PickerView extends View {

	/**
	 * 同时显示的行数
	 */
	private static final int SHOW_COUNT = 5;
	/**
	 * 每滚过一行所需的fling速度(像素/秒)
	 */
	private static final float VELOCITY_PER_ITEM = 600f;
	/**
	 * Cap on rows moved by a single fling, applied in both directions.
	 */
	private static final int MAX_FLING_ITEMS = 30;
	/**
	 * Animation length is 60 ms per row but never under 300 ms: 3 rows take 300 ms, 10 rows take
	 * 600 ms.
	 */
	private static final int DURATION_PER_ITEM = 60;
	private static final int MIN_DURATION = 300;
	/**
	 * RGB only; onDraw takes its red, green and blue parts and supplies the alpha itself.
	 */
	private static final int TEXT_COLOR = 0x333333;

	private List<String> mDataList = new ArrayList<String>();
	private int mCurrentSelected = 0;
	/**
	 * 滚动过程中选中项相对中线的偏移，向下为正
	 */
	private float mMoveLen = 0;
	private Paint mPaint;
	private ValueAnimator mAnimator;
	private onNumChangedListener mListener;

	public interface onNumChangedListener {
		void onNumChanged(String text);
	}

	public PickerView(Context context) {
		super(context);
		init();
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// 由Picker.doAnimation展开
		setVisibility(INVISIBLE);
	}

	public void setOnNumChangedListener(onNumChangedListener listener) {
		mListener = listener;
	}

	public void setData(List<String> datas) {
		stopAnimator();
		// A null list becomes empty; a non-null one is kept by reference, and the selection
		// returns to the first item without notifying the listener.
		mDataList = datas == null ? new ArrayList<String>() : datas;
		mCurrentSelected = 0;
		mMoveLen = 0;
		invalidate();
	}

	public void setSelected(int selected) {
		if (mDataList.isEmpty()) {
			return;
		}
		stopAnimator();
		// mod wraps out-of-range indexes, so -1 on a 5-item list selects index 4; the listener
		// fires even when the index is unchanged.
		mCurrentSelected = mod(selected);
		mMoveLen = 0;
		invalidate();
		performSelect();
	}

	public void setSelected(String mSelectItem) {
		// Unknown text is ignored; with duplicates the first match wins.
		int index = mDataList.indexOf(mSelectItem);
		if (index >= 0) {
			setSelected(index);
		}
	}

	/**
	 * 按竖直速度滚动若干行后停在某一项上
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (mDataList.isEmpty() || velocityY == 0) {
			return false;
		}
		// Velocity over 600 rounded: 1500 px/s gives 2.5, rounded to 3 rows; 200 px/s gives 0,
		// which is then forced to one row in the fling direction.
		int steps = Math.round(velocityY / VELOCITY_PER_ITEM);
		if (steps == 0) {
			steps = velocityY > 0 ? 1 : -1;
		}
		steps = Math.max(-MAX_FLING_ITEMS, Math.min(MAX_FLING_ITEMS, steps));
		scrollItems(steps);
		return true;
	}

	/**
	 * 滚动steps行，正数时内容向下移动(选中前面的项)
	 */
	private void scrollItems(final int steps) {
		stopAnimator();
		final int startSelected = mCurrentSelected;
		final float itemHeight = getItemHeight();
		// Height is 0 before layout, leaving the animation no distance to cover.
		if (itemHeight <= 0) {
			// 尚未显示，没有可动画的高度，直接跳到结果
			mCurrentSelected = mod(startSelected - steps);
			mMoveLen = 0;
			invalidate();
			performSelect();
			return;
		}
		mAnimator = ValueAnimator.ofFloat(0, steps * itemHeight);
		mAnimator.setDuration(Math.max(MIN_DURATION, Math.abs(steps) * DURATION_PER_ITEM));
		mAnimator.setInterpolator(new DecelerateInterpolator());
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float offset = (Float) animation.getAnimatedValue();
				// passed is the count of whole rows crossed, rounded to the nearest: with
				// itemHeight 40 and offset 50 it is 1, the selection moves back one and mMoveLen
				// is 10, so mMoveLen stays within half a row either side.
				int passed = Math.round(offset / itemHeight);
				mCurrentSelected = mod(startSelected - passed);
				mMoveLen = offset - passed * itemHeight;
				invalidate();
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			// Set when stopAnimator cancels this run; cancel also fires onAnimationEnd, and the
			// flag stops that end from overwriting state the canceller has just set.
			private boolean canceled = false;

			@Override
			public void onAnimationCancel(Animator animation) {
				canceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (canceled) {
					return;
				}
				// The final index comes from steps rather than the last animated frame, so
				// rounding in the updates cannot leave it a row off.
				mCurrentSelected = mod(startSelected - steps);
				mMoveLen = 0;
				invalidate();
				performSelect();
			}
		});
		mAnimator.start();
	}

	private void stopAnimator() {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
	}

	private void performSelect() {
		if (mListener != null && !mDataList.isEmpty()) {
			mListener.onNumChanged(mDataList.get(mCurrentSelected));
		}
	}

	private int mod(int index) {
		int size = mDataList.size();
		// Wraps negatives too: size 5 and index -2 gives ((-2 % 5) + 5) % 5 = 3. Requires a
		// non-empty list, which every caller checks first.
		return ((index % size) + size) % size;
	}

	private float getItemHeight() {
		return getHeight() / (float) SHOW_COUNT;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDataList.isEmpty() || getHeight() <= 0) {
			return;
		}
		float itemHeight = getItemHeight();
		float maxTextSize = itemHeight * 0.7f;
		float minTextSize = maxTextSize * 0.5f;
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// half is 3 for five visible rows, so seven rows are drawn, one beyond each edge, letting
		// rows slide in while scrolling instead of popping up.
		int half = SHOW_COUNT / 2 + 1;
		for (int i = -half; i <= half; i++) {
			float y = centerY + i * itemHeight + mMoveLen;
			// 离中线越远字越小越淡
			float scale = 1f - Math.min(1f, Math.abs(y - centerY) / (itemHeight * (SHOW_COUNT / 2f)));
			mPaint.setTextSize(minTextSize + (maxTextSize - minTextSize) * scale);
			// Alpha runs from 255 at the center down to 80 at the edges, so the outer rows stay
			// faintly visible.
			mPaint.setColor(Color.argb((int) (80 + 175 * scale), Color.red(TEXT_COLOR), Color.green(TEXT_COLOR), Color.blue(TEXT_COLOR)));
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			// Subtracting the mean of the font's top and bottom centers the glyphs vertically on
			// y.
			float baseline = y - (fm.top + fm.bottom) / 2f;
			canvas.drawText(mDataList.get(mod(mCurrentSelected + i)), centerX, baseline, mPaint);
		}
	}
}
