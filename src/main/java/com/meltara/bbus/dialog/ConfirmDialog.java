/*
 * Confirmation dialog showing a caller-supplied message with ok and cancel buttons, each of which
 * dismisses the dialog and then forwards to the matching Click method when a Click was given. The
 * static show() helper keeps at most one instance on screen through the shared _dialog field: it
 * dismisses any showing dialog before building and showing a new one. The constructor inflates
 * confirm_dialog, sizes the window to the full display and then runs init(), which binds msg into
 * msg_tv.
 */
package com.meltara.bbus.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.meltara.bbus.R;

public class ConfirmDialog extends Dialog {

	Click click;
	Dialog dialog;
	Context context;
	int type = 0;
	/**
	 * Last dialog created by show(); shared across all callers, so a new call replaces the visible
	 * one.
	 */
	private static Dialog _dialog = null;
	View cancel_view;
	View ok_view;

	public interface Click {
		public void ok();

		public void cancel();
	}

	public ConfirmDialog(Context context) {
		super(context, R.style.DialogWindowTheme);
	}

	/**
	 * Defaults to empty; the three-argument constructor overwrites it before init() copies it into
	 * msg_tv.
	 */
	String msg = "";
	TextView msg_tv;

	public ConfirmDialog(Context context, String msg, Click click) {
		super(context, R.style.DialogWindowTheme);
		this.dialog = this;
		this.click = click;
		this.msg = msg;
		try {
			setContentView(R.layout.confirm_dialog);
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

		lp.width = (int) (default_width * rate);
		lp.height = (int) (default_height * rate);
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);
		init();
	}

	void init() {
		initDisplayMetrics();
		msg_tv = (TextView) findViewById(R.id.msg_tv);
		cancel_view = findViewById(R.id.cancel_btn);
		ok_view = findViewById(R.id.ok_btn);
		msg_tv.setText(msg);
		cancel_view.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				if (click != null) {
					click.cancel();
				}

			}
		});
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

	public static Dialog show(Context con, String msg, Click click) {
		if (_dialog != null && _dialog.isShowing()) {
			_dialog.dismiss();
		}
		// con must be an Activity, since the cast throws otherwise; a finishing Activity gets no
		// dialog and null is returned, leaving _dialog pointing at the previous instance.
		if (((Activity) con).isFinishing()) {
			return null;
		} else {
			_dialog = new ConfirmDialog(con, msg, click);
			_dialog.show();
		}
		return _dialog;

	}
}
