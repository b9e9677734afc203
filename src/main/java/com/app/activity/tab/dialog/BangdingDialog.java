/*
 * Full-screen confirmation dialog built from go_bangding_dialog. The two-argument constructor
 * inflates the layout, sizes the window to the display's full pixel width and height, centred, and
 * then wires the buttons in init. Cancel only dismisses, without notifying the callback, while OK
 * dismisses and then calls ok() when a callback was given. The one-argument constructor applies
 * the theme only, with no layout or listeners.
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

import com.meltara.bbus.R;

public class BangdingDialog extends Dialog {
	Context context = null;
	Dialog dialog = null;
	Click click;
	int type = 0;

	public BangdingDialog(Context context) {
		super(context, R.style.DialogWindowTheme);
	}

	public BangdingDialog(Context context, Click mClick) {
		super(context, R.style.DialogWindowTheme);
		// dialog aliases this so the anonymous listeners in init can dismiss it.
		dialog = this;
		this.click = mClick;

		try {
			setContentView(R.layout.go_bangding_dialog);
		} catch (Exception e) {
			this.dismiss();
		}

		this.context = context;
		this.type = type;
		// 设置window属性
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();

		android.view.WindowManager wm = (android.view.WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Sizes are raw display pixels, so the window covers the whole screen whatever the
		// density.
		int widths = wm.getDefaultDisplay().getWidth();
		int heights = wm.getDefaultDisplay().getHeight();
		float density = getDensity(context);
		if (type == 0) {
			params.width = (int) (widths * 1.0f);
			params.height = (int) (heights * 1.0f);
		} else {
			params.width = (int) (widths * 1.0f);
			params.height = (int) (heights * 1.0f);
		}
		params.gravity = Gravity.CENTER; // 此处可以设置dialog显示的位置
		window.setAttributes(params);

		// init must follow setContentView because it looks the buttons up in the inflated layout.
		init();
	}

	void init() {
		initDisplayMetrics();

		View cancel_view = findViewById(R.id.cancel_btn);
		cancel_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		View ok_btn = findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(new View.OnClickListener() {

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
		DisplayMetrics dm;
		dm = context.getResources().getDisplayMetrics();
		float density = dm.density; // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
	}

	private float getDensity(Context context) {
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		return dm.density;
	}

	/**
	 * Callback for the dialog's buttons; a null callback is allowed.
	 */
	public interface Click {
		public void ok();

		public void cancel();
	}
}
