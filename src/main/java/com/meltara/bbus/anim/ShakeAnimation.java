package com.meltara.bbus.anim;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ShakeAnimation extends Animation {

	private static final int DISTANCE = 18;
	private static final float DENSITY = 3f;
	private int distance;
	private View view;
	private int start_top;
	public static final long DURATIONMILLIS = 600;

	public ShakeAnimation(Context context, View view) {
		this.view = view;
		this.start_top = view.getTop();
		float density = context.getResources().getDisplayMetrics().density;
		// Scales the 18px amplitude by screen density: density 3 gives 18, density 2 gives 12, and
		// density 1.5 gives 9, since the cast truncates.
		distance = (int) ((density / DENSITY) * DISTANCE);

	}

	/**
	 * These settings are applied when the animation starts, so any values set on this object
	 * before then are overwritten.
	 */
	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		this.setFillAfter(true);
		this.setRepeatCount(Animation.INFINITE);
		this.setRepeatMode(Animation.RESTART);
		this.setDuration(DURATIONMILLIS);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		// Each repeat is one full sine cycle. The offset is 0 at the start and end, +distance
		// (down) at a quarter and -distance at three quarters. start_top is read only once, in the
		// constructor.
		view.layout(view.getLeft(), start_top + (int) (distance * Math.sin(interpolatedTime * 2 * Math.PI)),
				view.getLeft() + view.getMeasuredWidth(), 
				start_top + (int) (distance * Math.sin(interpolatedTime * 2 * Math.PI)) + view.getMeasuredHeight());
	}


}
