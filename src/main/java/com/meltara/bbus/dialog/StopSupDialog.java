/*
 * Full-screen confirm dialog based on queren_cancel_dialog, with ok closing it and calling
 * Click.ok() and cancel closing it silently. The static show() replaces any instance still showing
 * in dialogInstance, does nothing for a finishing Activity, and otherwise shows a new dialog whose
 * Click wrapper dismisses dialogInstance before handing control to the caller's Click.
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

public class StopSupDialog extends Dialog {

	Click click;
	Dialog dialog;
	Context context;
	int type = 0;
	/**
	 * Holds the dialog from the latest show(); a second call dismisses the first if it is still on
	 * screen.
	 */
	private static Dialog dialogInstance = null;
	public interface Click {
		public void ok();

		public void cancel();
	}

	/**
	 * Theme only: without the other constructor no layout, sizing or listeners are set up.
	 */
	public StopSupDialog(Context context) {
		super(context, R.style.DialogWindowTheme);
	}

	public StopSupDialog(Context context, Click click) {
		super(context, R.style.DialogWindowTheme);
		this.dialog = this;
		this.click = click;

		try {
			setContentView(R.layout.queren_cancel_dialog);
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
		View cancel_view = findViewById(R.id.cancel_btn);
		// Dismisses without notifying click, so Click.cancel() is never triggered from this
		// dialog's buttons.
		cancel_view.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				
			}
		});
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
		// The Activity cast throws for other Context types; the empty branch skips showing when
		// the Activity is finishing.
		if (((Activity) con).isFinishing()) {
		} else {
			// click is called without a null check, so show() requires a non-null Click.
			dialogInstance = new StopSupDialog(con,new Click() {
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
