/*
 * Shows a full-screen confirm/cancel dialog. The two-argument constructor loads the layout,
 * stretches the window to the display size and wires both buttons in init; the one-argument
 * constructor only applies the theme. The cancel button just dismisses, while OK dismisses and
 * then calls ok(). The static show method keeps one shared instance: it dismisses a previous
 * dialog that is still showing, then creates and shows a new one.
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

public class StopSupDialog extends Dialog {
	public static interface Click {
		public void ok();

		public void cancel();
	}

	int type = 0;

	Context context;
	Dialog dialog;
	Click click;
	public StopSupDialog(Context context) {
		super(context, R.style.DialogWindowTheme);
		
	}

	public StopSupDialog(Context context, Click clickListener) {
		super(context, R.style.DialogWindowTheme);
		// This is set before init, because both button listeners dismiss through this field.
		dialog = this;
		this.click = clickListener;
		try {
			this.setContentView(R.layout.queren_cancel_dialog);
		} catch (Exception e) {
			dismiss();
		}
		this.context = context;
		this.type = type;
		Window window = this.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// The display size becomes the window size, so the dialog fills the screen and is centred.
		int default_width = wm.getDefaultDisplay().getWidth();
		int default_height = wm.getDefaultDisplay().getHeight();
		this.getDensity(context);
		params.width = default_width;
		params.height = default_height;
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);

		this.init();
	}

	void init() {
		this.initDisplayMetrics();
		View cancel_view = this.findViewById(R.id.cancel_btn);
		cancel_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		// OK dismisses first and then notifies the callback, if there is one.
		View ok_btn = this.findViewById(R.id.ok_btn);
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

	/**
	 * Holds the dialog from the most recent show call; a later show dismisses only this one.
	 */
	private static Dialog dialogInstance = null;

	public static void show(final Context con, final Click click) {
		if (dialogInstance != null) {
			if (dialogInstance.isShowing()) {
				dialogInstance.dismiss();
			}
		}
		// The wrapper dismisses the shared instance and then forwards to the caller's click, which
		// is called without a null check, so it must not be null. Its cancel branch is never
		// reached from this class, because the cancel button only dismisses.
		dialogInstance = new StopSupDialog(con, new Click() {
			@Override
			public void ok() {
				StopSupDialog.dialogInstance.dismiss();
				click.ok();
			}
			@Override
			public void cancel() {
				StopSupDialog.dialogInstance.dismiss();
				click.cancel();
			}
		});
		dialogInstance.show();
	}
}
