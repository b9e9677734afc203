/*
 * Shows a full-screen gift dialog: a spinning background image plus a panel that slides in and
 * then shakes. The constructor stores the callback and type, sizes the window to the display, and
 * then calls init, which finds the views, starts both animations and attaches the click handlers.
 * The type picks the panel image and decides whether the button and the panel itself accept taps.
 * A tap on the button, or on the panel for type 2, dismisses the dialog and reports ok(null). A
 * tap on the background only dismisses, and this class never calls cancel.
 */
package com.app.activity.tab.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.meltara.bbus.R;

public class LibaoDialog extends Dialog {
	public static interface Click {
		public void ok(Object data);

		public void cancel();
	}

	int type = 0;
	Context context;
	LibaoDialog dialog;
	Click click;
	ImageView libao_bg_iv;
	ImageView libao_iv;
	View libao_view;
	View libao_bg;
	View libao_qbd_btn;
	public LibaoDialog(Context context, Click click, int type) {
		super(context, R.style.DialogWindowTheme);
		try {
			this.setContentView(R.layout.liao_layout);
		} catch (Exception e) {
			dismiss();
		}

		this.context = context;
		this.click = click;
		this.type = type;
		Window window = this.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// The window width and height are set to the raw display size, so the dialog covers the
		// whole screen. The density returned by getDensity is discarded.
		int default_width = wm.getDefaultDisplay().getWidth();
		int default_height = wm.getDefaultDisplay().getHeight();
		this.getDensity(context);
		params.width = default_width;
		params.height = default_height;
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
		// The click listeners set up in init dismiss through this field, so it must be assigned
		// before init runs.
		dialog = this;
		this.init();
	}

	
	void init() {
		this.initDisplayMetrics();
		this.libao_view = findViewById(R.id.libao_view);
		libao_bg_iv = (ImageView) findViewById(R.id.libao_bg_iv);
		libao_iv = (ImageView) findViewById(R.id.libao_iv);
		this.libao_bg = findViewById(R.id.libao_bg);
		this.libao_qbd_btn = findViewById(R.id.libao_qbd_btn);

		// The background animation starts while the dialog is still being built, before show is
		// called.
		Animation operatingAnim = AnimationUtils
				.loadAnimation(context, R.anim.tip);
		operatingAnim.setInterpolator(new LinearInterpolator());
		libao_bg_iv.startAnimation(operatingAnim);

		
		
		Animation moveAnim = AnimationUtils.loadAnimation(context, R.anim.libao_yidong);
		moveAnim.setInterpolator(new LinearInterpolator());
		// When the slide-in ends, the shake animation starts on the same panel and replaces the
		// finished move.
		moveAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Animation shake = AnimationUtils.loadAnimation(context, R.anim.libao_shake);
				libao_view.startAnimation(shake);  
			}
		});
		this.libao_view.startAnimation(moveAnim);

		this.libao_qbd_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				if (click != null) {
					click.ok(null);
				}
			}
		});

		// For any type other than 1 or 2, the layout's default image and button visibility stay,
		// and the panel gets no click listener.
		if (type == 1) {
			libao_iv.setImageResource(R.drawable.libao_1);
			this.libao_qbd_btn.setVisibility(View.GONE);
		}
		if (type == 2) {
			libao_iv.setImageResource(R.drawable.libao_2);
			this.libao_qbd_btn.setVisibility(View.VISIBLE);
			this.libao_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (click != null) {
						click.ok(null);
					}

				}
			});

		}
		// A background tap closes the dialog without notifying the callback.
		this.libao_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * 获取当前的显示信息
	 */
	void initDisplayMetrics() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float density = dm.density;
	}

	/**
	 * 获取屏幕密度
	 */
	private float getDensity(Context context) {
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		return dm.density;
	}
}
