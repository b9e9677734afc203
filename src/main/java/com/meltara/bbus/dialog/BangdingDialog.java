/*
 * Full-screen themed dialog that inflates go_bangding_dialog and wires two buttons: cancel only
 * dismisses it, while ok dismisses it and then calls the supplied Click's ok(). All setup happens
 * in the two-argument constructor, which inflates the layout, stretches the window to the display
 * size and then calls init() to attach listeners, so the views must exist before init() runs.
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

import com.meltara.bbus.R;

public class BangdingDialog extends Dialog {

	Click click;
	/**
	 * Alias of this, read by the anonymous click listeners to dismiss the dialog.
	 */
	Dialog dialog;
	Context context;
	int type = 0;

	public interface Click {
		public void ok();

		public void cancel();
	}

	/**
	 * Applies only the theme; no layout is inflated and no listeners are attached.
	 */
	public BangdingDialog(Context context) {
		super(context, R.style.DialogWindowTheme);
	}

	public BangdingDialog(Context context, Click click) {
		super(context, R.style.DialogWindowTheme);
		this.dialog = this;
		this.click = click;

		try {
			setContentView(R.layout.go_bangding_dialog);
		} catch (Exception e) {
			this.dismiss();
		}
		this.context = context;
		this.type = type;

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		WindowManager m = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int default_width = m.getDefaultDisplay().getWidth();
		int default_height = m.getDefaultDisplay().getHeight();

		getDensity(context);
		float rate = 1.0F;

		// With rate 1.0 the window matches the display, e.g. a 1080 by 1920 screen gives a 1080 by
		// 1920 window.
		lp.width = (int) (default_width * rate);
		lp.height = (int) (default_height * rate);
		lp.gravity = Gravity.CENTER;

		dialogWindow.setAttributes(lp);

		init();

	}

	void init() {
		initDisplayMetrics();
		View cancel_view = findViewById(R.id.cancel_btn);
		cancel_view.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		View ok_view = findViewById(R.id.ok_btn);
		ok_view.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				if (click != null) {
					click.ok();
				}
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
