/*
 * Slides a view vertically by calling layout on it every frame, moving its top from pre_top toward
 * pre_top + distance over 500 ms while keeping its left edge and measured size.
 */
package com.meltara.bbus.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class SlideAnimation extends Animation {

	private int distance;
	private View view;
	private int pre_top;
	public static final long DURATIONMILLIS = 500;
	private boolean compeleted = false;

	public SlideAnimation(View view, int pre_top, int distance) {
		this.view = view;
		this.pre_top = pre_top;
		this.distance = distance;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		this.setFillAfter(true);
		this.setDuration(DURATIONMILLIS);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (!compeleted) {
			moveView(interpolatedTime);
		}
		// After the first frame whose interpolatedTime is exactly 1, the flag stops further layout
		// calls, so the view stays at pre_top + distance.
		if (!compeleted && interpolatedTime == 1) {
			compeleted = true;
		}
	}

	/**
	 * The offset is cut to an int, so with distance 100 at time 0.505 the top is pre_top + 50.
	 */
	private void moveView(float interpolatedTime) {

		// 移动view
		view.layout(view.getLeft(), pre_top + (int) (distance * interpolatedTime),
				view.getLeft() + view.getMeasuredWidth(),
				pre_top + (int) (distance * interpolatedTime) + view.getMeasuredHeight());

	}

}
