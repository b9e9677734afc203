/*
 * Animates a view's four FrameLayout margins from one set of dp values to another over 600 ms,
 * re-applying the layout params on every frame. Both arrays are read in setMargins order (left,
 * top, right, bottom), and each value is converted to pixels with DataUtil.dp2Px before
 * interpolating. A one-shot flag stops margin updates after the final frame has been applied and
 * fires the optional completion listener at most once.
 */
package com.meltara.bbus.anim;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.meltara.bbus.core.util.DataUtil;

public class MarginAnimation extends Animation {

	private View view;

	private int[] initData;

	private int[] destData;

	private Context context;

	public static final long DURATIONMILLIS = 600;

	private AnimationCompeleted animationCompeleted;

	public void setAnimationCompeleted(
			AnimationCompeleted animation) {
		this.animationCompeleted = animation;
	}

	public MarginAnimation(Context context, View view, int[] initData,
			int[] destData) {
		this.context = context;
		this.view = view;
		this.initData = initData;
		this.destData = destData;
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// Set at start, so any duration or fill-after that a caller set earlier is overridden by
		// these values.
		setFillAfter(true);
		setDuration(DURATIONMILLIS);
	}

	/**
	 * Set once a frame at interpolatedTime 1 has been applied. After that, applyTransformation
	 * leaves the margins alone, so repeated frames kept by fill-after do not touch the layout
	 * params again.
	 */
	private boolean compeleted = false;

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);

		if (!compeleted) {
			setMargin(interpolatedTime);
		}

		if (!compeleted && interpolatedTime == 1) {
			compeleted = true;
			if (animationCompeleted!=null) {
				animationCompeleted.compeleted();
			}
		}
	}

	private void setMargin(float interpolatedTime) {

		// The view must already carry FrameLayout.LayoutParams, or this cast throws
		// ClassCastException.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();

		// Each margin is start + (int)((end - start) * t) in pixels. For example, start 0 px, end
		// 101 px and t 0.5 give 0 + (int)50.5 = 50. The cast truncates toward zero, and both
		// arrays need at least four entries.
		layoutParams
				.setMargins(
						DataUtil.dp2Px(context, initData[0])
								+ (int) ((DataUtil.dp2Px(context, destData[0]) - DataUtil
										.dp2Px(context, initData[0]))
										* interpolatedTime),
						DataUtil.dp2Px(context, initData[1])
								+ (int) ((DataUtil.dp2Px(context, destData[1]) - DataUtil
										.dp2Px(context, initData[1]))
										* interpolatedTime),
						DataUtil.dp2Px(context, initData[2])
								+ (int) ((DataUtil.dp2Px(context, destData[2]) - DataUtil
										.dp2Px(context, initData[2]))
										* interpolatedTime),
						DataUtil.dp2Px(context, initData[3])
								+ (int) ((DataUtil.dp2Px(context, destData[3]) - DataUtil
										.dp2Px(context, initData[3]))
										* interpolatedTime));

		view.setLayoutParams(layoutParams);
	}

	public interface AnimationCompeleted {
		public void compeleted();
	}

}
