/*
 * A vertical, centered LinearLayout built in code: an image above a line of white text on a
 * background drawable. setVisible shows it and starts the image's animation or stops the animation
 * and hides it, optionally toggling a backdrop view too, and setMessage replaces the text.
 */
package com.tank.loadingview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltara.bbus.R;

/**
 * 加载提示：旋转的图标加一行文字
 */
public class LoadingView extends LinearLayout {

	private static final String DEFAULT_MESSAGE = "努力加载中...";

	private ImageView loadingImg;
	private TextView messageView;

	public LoadingView(Context context) {
		super(context);
		init(context);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundResource(R.drawable.loadingview_bg_shape);
		// 15 dp converted to pixels by display density, e.g. 30 px at density 2; half of it also
		// spaces the text below the image.
		int padding = (int) (15 * context.getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);

		loadingImg = new ImageView(context);
		loadingImg.setImageResource(R.drawable.loading_img);
		addView(loadingImg, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		messageView = new TextView(context);
		messageView.setTextColor(Color.WHITE);
		// getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from being scaled
		// a second time.
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.loading_text_size));
		messageView.setText(DEFAULT_MESSAGE);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = padding / 2;
		addView(messageView, lp);
	}

	/**
	 * 显示(图标开始旋转)或隐藏
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			setVisibility(View.VISIBLE);
			// The animation is loaded afresh on each show, so the spin restarts from the
			// beginning.
			loadingImg.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.loading_anim));
		} else {
			// Clearing before hiding stops the animation rather than leaving it attached to a gone
			// view.
			loadingImg.clearAnimation();
			setVisibility(View.GONE);
		}
	}

	/**
	 * 同时显示或隐藏背景遮罩
	 */
	public void setVisible(boolean visible, View bgView) {
		if (bgView != null) {
			// The optional backdrop is switched first, to the same visible or gone value; null
			// leaves it untouched.
			bgView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
		setVisible(visible);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}
}
