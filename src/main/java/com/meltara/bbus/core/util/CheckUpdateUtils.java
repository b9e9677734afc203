/*
 * Drives an app self-update through two dialogs: a prompt that offers the download, then, once
 * accepted, a progress dialog fed by DownLoadFile through the static mHandler, ending with the
 * system installer. State is held in static fields shared by both steps, so checkUpdateMethod must
 * run first to set context and updateHandler, which mHandler reads later. The caller's handler
 * receives UPDATE_CANCEL on cancel or on download failure, and UPDATE_DOWNLOAD_COMPELETED once the
 * installer is launched.
 */
package com.meltara.bbus.core.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltara.bbus.R;

import java.io.File;

public class CheckUpdateUtils {
	static ProgressBar down_progressbar;
	static TextView down_progress_text;
	static Context context;
	
	private static Handler updateHandler;
	
	static Dialog downIngDialog;
	static Dialog mDialog;
	
	public static final int UPDATE_CANCEL=-1;
	public static final int UPDATE_DOWNLOAD_COMPELETED=-2;
	
	

	/**
	 * 发现新版本提示
	 */
	public static void checkUpdateMethod(final Context con, final Handler mupdateHandler,final String url,final boolean isMustUpdate) {
		context = con;
		updateHandler=mupdateHandler;
		
		View update_view =LayoutInflater.from(con).inflate(R.layout.check_update, null);
		
		View check_version_update_btn =update_view.findViewById(R.id.check_version_update_btn);
		View check_version_cancel_btn =update_view.findViewById(R.id.check_version_cancel_btn);
		// When the update is mandatory the cancel button is hidden, leaving download as the only
		// choice the layout offers.
		if(isMustUpdate) {
			check_version_cancel_btn.setVisibility(View.GONE);
		}
		
		// A prompt still showing from an earlier call is dismissed before its reference is
		// replaced, so only one prompt is visible.
		if(mDialog!=null&&mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = DialogUtil.createDialog(con,update_view,isMustUpdate);
		mDialog.show();
		
		check_version_cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				if(mupdateHandler!=null) {
					mupdateHandler.sendEmptyMessage(UPDATE_CANCEL);
				}
			}
		});

		check_version_update_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downIngMethod(context,url,isMustUpdate);
				mDialog.dismiss();
			}
		});
	}

	/**
	 * 下载新版本并显示下载进度
	 */
	public static void downIngMethod(final Context con,String url,boolean isMustUpdate) {
		View downIngView=LayoutInflater.from(con).inflate(R.layout.down_new_version, null);
		down_progressbar = (ProgressBar) downIngView.findViewById(R.id.down_progressbar);
		down_progress_text= (TextView) downIngView.findViewById(R.id.down_progress_text);
		
		// The download starts before the progress dialog is created; progress and failure arrive
		// on mHandler as messages.
		DownLoadFile mDownLoadFile=new DownLoadFile(con, mHandler);
		mDownLoadFile.downFile(url, DownLoadFile.APP_NAME);
		
		if(downIngDialog!=null&&downIngDialog.isShowing()) {
			downIngDialog.dismiss();
		}
		
		downIngDialog = DialogUtil.createDialog(con, downIngView,isMustUpdate);
		downIngDialog.show();
	}

	/**
	 * Reacts to what -1 as a failed download and to what 1 as progress, with msg.obj holding the
	 * percentage as text. Example: obj "100" sets the bar to 100, shows "100%", dismisses the
	 * dialog and opens SD_FOLDER_APP + APP_NAME as an APK.
	 */
	static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				downIngDialog.dismiss();
				if(updateHandler!=null) {
					updateHandler.sendEmptyMessage(UPDATE_CANCEL);
				}
				MobileUtil.showToast(context, "网络连接失败，请稍后再试");
				break;
			case 1:
				int progress=Integer.parseInt(msg.obj.toString());
				down_progressbar.setProgress(progress);
				down_progress_text.setText(progress+"%");
				if (progress == 100) {
					downIngDialog.dismiss();
					// 安装
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					Uri apkUri = Uri.fromFile(new File(DownLoadFile.SD_FOLDER_APP
							+ DownLoadFile.APP_NAME));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(apkUri,
							"application/vnd.android.package-archive");
					context.startActivity(intent);
					if(updateHandler!=null) {
						updateHandler.sendEmptyMessage(UPDATE_DOWNLOAD_COMPELETED);
					}
				}
				break;
			}
		}
	};
}
