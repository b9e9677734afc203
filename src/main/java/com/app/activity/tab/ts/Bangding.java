/*
 * Prompts the user to bind a broadband account and, on confirmation, opens BindingBandInfoActivity
 * with the given "from" value as an extra. goBindVip uses BangdingDialog and keeps it in the
 * shared static field, dismissing any prompt from an earlier call that is still showing.
 * goBindVip2 builds a dialog from a layout through DialogUtil and keeps it only in a local
 * variable, so dismissDialog cannot close it.
 */
package com.app.activity.tab.ts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.app.activity.tab.dialog.BangdingDialog;
import com.meltara.bbus.R;
import com.meltara.bbus.activity.BindingBandInfoActivity;
import com.meltara.bbus.core.util.DialogUtil;

public class Bangding {

	/**
	 * Only goBindVip assigns this field; goBindVip2 declares a local variable with the same name
	 * that hides it.
	 */
	public static Dialog mBindVipDialog = null;

	/**
	 * 未绑定宽带 跳到绑定页面
	 */

	public static void goBindVip(final Activity activity, final String from,
			String bindedBand) {
		if (mBindVipDialog != null) {
			if (mBindVipDialog.isShowing()) {
				mBindVipDialog.dismiss();
			}
		}
		mBindVipDialog = new BangdingDialog(activity, new BangdingDialog.Click() {
			@Override
			public void ok() {
				// Reads the static field at tap time; an older dialog was already dismissed when a
				// newer one replaced it.
				mBindVipDialog.dismiss();
				Intent intent = new Intent(activity,
						BindingBandInfoActivity.class);
				intent.putExtra("from", from);
				activity.startActivity(intent);
			}
			@Override
			public void cancel() {
				
			}
		});
		mBindVipDialog.show();
	}
	
	public static void goBindVip2(final Activity activity, final String from,
			String bindedBand) {
		View v = LayoutInflater.from(activity).inflate(
				R.layout.go_bangding_dialog, null);
		final Dialog mBindVipDialog = DialogUtil.createDialog(activity, v, null);
		View check_version_update_btn = v.findViewById(R.id.check_version_update_btn);
		View check_version_cancel_btn = v.findViewById(R.id.check_version_cancel_btn);
		// The dialog is shown before the button listeners are attached. Both buttons dismiss it.
		mBindVipDialog.show();
		
		check_version_cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mBindVipDialog.dismiss();
			}
		});
		check_version_update_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBindVipDialog.dismiss();
				Intent intent = new Intent(activity,
						BindingBandInfoActivity.class);
				intent.putExtra("from", from);
				activity.startActivity(intent);
				mBindVipDialog.dismiss();

			}
		});
	}
	

	/**
	 * Closes only the dialog last created by goBindVip.
	 */
	public static void dismissDialog() {
		if (mBindVipDialog != null) {
			mBindVipDialog.dismiss();
		}
	}

}
