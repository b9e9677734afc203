/*
 * Animated full-screen dialog whose look depends on type. The constructor inflates liao_layout,
 * stretches the window to the display, sets dialog to this and calls init(). init() runs the tip
 * animation on the background image, runs libao_yidong on libao_view and chains libao_shake when
 * that ends, then picks the image and which views call Click.ok(null) from type. Tapping libao_bg
 * only closes the dialog.
 */
package com.meltara.bbus.dialog;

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

	Click click;
	/**
	 * Self reference used by the listeners; assigned in the constructor before init(), so it is
	 * set before any listener can fire.
	 */
	LibaoDialog dialog;
	Context context;
	int type = 0;
	View libao_bg;
	View libao_qbd_btn;
	ImageView libao_bg_iv;
	ImageView libao_iv;
	View libao_view;

	public interface Click {
		/**
		 * ok receives an Object, but every call in this class passes null.
		 */
		public void ok(Object obj);

		public void cancel();
	}

	/**
	 * type selects the variant in init(): 1 and 2 are handled, and any other value keeps the
	 * layout's default image and button visibility.
	 */
	public LibaoDialog(Context context, Click click, int type) {
		super(context, R.style.DialogWindowTheme);

		try {
			setContentView(R.layout.liao_layout);
		} catch (Exception e) {
			this.dismiss();
		}
		this.context = context;
		this.click = click;
		this.type = type;

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		WindowManager m = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int default_width = m.getDefaultDisplay().getWidth();
		int default_height = m.getDefaultDisplay().getHeight();

		getDensity(context);
		float rate = 1.0F;

		lp.width = (int) (default_width * rate);
		lp.height = (int) (default_height * rate);
		lp.gravity = Gravity.CENTER;

		dialogWindow.setAttributes(lp);
		dialog = this;
		init();

	}

	void init() {
		initDisplayMetrics();
		libao_view = findViewById(R.id.libao_view);
		libao_bg_iv = (ImageView) findViewById(R.id.libao_bg_iv);
		libao_iv = (ImageView) findViewById(R.id.libao_iv);
		libao_bg = findViewById(R.id.libao_bg);
		libao_qbd_btn = findViewById(R.id.libao_qbd_btn);

		// 动画效果

		Animation operatingAnim = AnimationUtils.loadAnimation(context,
				R.anim.tip);
		operatingAnim.setInterpolator(new LinearInterpolator());
		libao_bg_iv.startAnimation(operatingAnim);

		Animation rotateAnim = AnimationUtils.loadAnimation(context,
				R.anim.libao_yidong);
		rotateAnim.setInterpolator(new LinearInterpolator());
		rotateAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			// Once the first animation ends, a freshly loaded libao_shake runs on the same view;
			// this local variable shadows the outer rotateAnim.
			@Override
			public void onAnimationEnd(Animation arg0) {
				Animation rotateAnim = AnimationUtils.loadAnimation(context,
						R.anim.libao_shake);
				libao_view.startAnimation(rotateAnim);
			}
		});
		libao_view.startAnimation(rotateAnim);

		libao_qbd_btn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				if (click != null) {
					click.ok(null);
				}

			}
		});
		// Type 1 hides the button and gives libao_view no listener, so Click.ok() is not reached;
		// tapping libao_bg still closes the dialog.
		if (type == 1) {
			libao_iv.setImageResource(R.drawable.libao_1);
			libao_qbd_btn.setVisibility(View.GONE);
		}
		// Type 2 shows the button and also makes the whole libao_view a tap target, both
		// dismissing and calling ok(null).
		if (type == 2) {
			libao_iv.setImageResource(R.drawable.libao_2);
			libao_qbd_btn.setVisibility(View.VISIBLE);
			libao_view.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					if (click != null) {
						click.ok(null);
					}

				}
			});
		}
		libao_bg.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();

			}
		});

	}

	void initDisplayMetrics() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float density = dm.density;

	}

	private float getDensity(Context context) {
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		return dm.density;
	}

}
