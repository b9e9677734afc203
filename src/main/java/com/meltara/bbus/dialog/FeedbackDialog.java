/*
 * Full-screen result dialog inflated from request_result_dialog with a single ok button that
 * dismisses it and calls Click.ok(). Callers normally go through show(), which closes any instance
 * still showing in the static dialogInstance, skips finishing Activities, and wraps the caller's
 * Click so the dialog is dismissed before the callback runs.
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

import com.meltara.bbus.R;

public class FeedbackDialog extends Dialog {

	Click click;
	Dialog dialog;
	Context context;
	int type = 0;
	/**
	 * Single shared slot for the dialog last opened by show().
	 */
	private static Dialog dialogInstance = null;
	public interface Click {
		public void ok();

		public void cancel();
	}

	public FeedbackDialog(Context context) {
		super(context, R.style.DialogWindowTheme);
	}

	public FeedbackDialog(Context context, Click click) {
		super(context, R.style.DialogWindowTheme);
		this.dialog = this;
		this.click = click;

		try {
			setContentView(R.layout.request_result_dialog);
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

		// Width and height equal the display size because rate stays 1.0.
		lp.width = (int) (default_width * rate);
		lp.height = (int) (default_height * rate);
		lp.gravity = Gravity.CENTER;

		dialogWindow.setAttributes(lp);

		init();

	}

	/**
	 * Only ok_btn is wired, so no path here ever triggers Click.cancel().
	 */
	void init() {
		initDisplayMetrics();
		View ok_btn = findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(new android.view.View.OnClickListener() {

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
	
	public static void show(Context con,Click click){
		if(dialogInstance!=null&&dialogInstance.isShowing()){
			dialogInstance.dismiss();
		}
		// The cast requires an Activity; when it is finishing, the method returns without creating
		// a dialog.
		if (((Activity) con).isFinishing()) {
		} else {
			// Both wrapper methods dereference click, so show() needs a non-null Click.
			dialogInstance = new FeedbackDialog(con,new Click() {
							@Override
					public void ok() {
						dialogInstance.dismiss();
						click.ok();
					}
					
					@Override
					public void cancel() {
						dialogInstance.dismiss();
						click.cancel();
					}
				});
			dialogInstance.show();
		}
	}
}
