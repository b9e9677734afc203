/*
 * Shows the dialogs that send the user to BindingBandInfoActivity, passing the caller's from value
 * as an extra. goBindVip keeps its dialog in a shared static field, so repeated calls reuse the
 * check and dismissDialog can close it. goBindVip2 builds an untracked dialog on every call.
 */
package com.meltara.bbus.ts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.meltara.bbus.R;
import com.meltara.bbus.activity.BindingBandInfoActivity;
import com.meltara.bbus.core.util.DialogUtil;
import com.meltara.bbus.dialog.BangdingDialog;

public class Bangding {
	
	public static Dialog mBindVipDialog = null;
	
	public static void goBindVip(final Activity activity,final String from,String message) {
		if(activity.isFinishing()){
			return;
		}
		// A new dialog is built only when none exists or the previous one is no longer showing, so
		// calls made while one is visible do nothing.
		if (mBindVipDialog == null || (mBindVipDialog != null && !mBindVipDialog.isShowing())) {
			mBindVipDialog = new BangdingDialog(activity, new BangdingDialog.Click(){
				@Override
				public void cancel() {

				}
				@Override
				public void ok() {
					// The shared field still holds this dialog here, because a new one is only
					// made once this one stops showing.
					mBindVipDialog.dismiss();
					Intent _intent = new Intent(activity,BindingBandInfoActivity.class);
					_intent.putExtra("from",from);
					activity.startActivity(_intent);
				}
			});
			mBindVipDialog.show();
		}
	}
	
	public static void goBindVip2(final Activity activity,final String from,String message) {
		View view =LayoutInflater.from(activity).inflate(R.layout.go_bangding_dialog, null);
		// Not stored in mBindVipDialog, so dismissDialog cannot close this one.
		final Dialog mBindVipDialog2 = DialogUtil.createDialog(activity, view,null);

		final View check_version_update_btn = view.findViewById(R.id.check_version_update_btn);
		final View check_version_cancel_btn = view.findViewById(R.id.check_version_cancel_btn);
		mBindVipDialog2.show();
		
		check_version_cancel_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mBindVipDialog2.dismiss();
			}
		});
		
		check_version_update_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mBindVipDialog2.dismiss();
				Intent _intent = new Intent(activity ,BindingBandInfoActivity.class);
				_intent.putExtra("from",from);
				activity.startActivity(_intent);
				mBindVipDialog2.dismiss();
			}
		});
		
	}
	
	public static void dismissDialog(){
		if(mBindVipDialog!=null){
			mBindVipDialog.dismiss();
		}
		
	}
}
