/*
 * Animates a view's height between 0 and a given height over 400 ms, growing when scale is true
 * and shrinking when it is false, by rewriting the view's layout params on each frame.
 */
package com.meltara.bbus.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class SlideAnimation extends Animation
{
	private View view;
	private int view_height;
	private boolean scale = true;// 放大是true
	private boolean compeleted = false;
	public static final long DURATIONMILLIS = 400L;

	public SlideAnimation()
	{
		super();
	}

	public SlideAnimation(View view, int view_height, boolean scale)
	{
		this.view = view;
		this.view_height = view_height;
		this.scale = scale;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight)
	{
		super.initialize(width, height, parentWidth, parentHeight);
		setFillAfter(true);// 保持结束后的状态
		// Both are set here, so any duration or fill set before the animation starts is replaced.
		setDuration(DURATIONMILLIS);// 动画时长ms

	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		super.applyTransformation(interpolatedTime, t);
		// After the frame at time 1, compeleted is set and later calls leave the height alone.
		// Shrinking a 300 px view at time 0.25 sets (int)(300 × 0.75) = 225.
		if (!compeleted)
			if (scale)
				setSize(interpolatedTime);
			else
				setSize(1 - interpolatedTime);
		if (!compeleted && interpolatedTime == 1)
			compeleted = true;
	}

	private void setSize(float interpolatedTime)
	{
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = (int) (view_height * interpolatedTime);
		view.setLayoutParams(params);
	}
}
