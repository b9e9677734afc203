/*
 * Shows a panel with four share targets and a cancel button, and hands plain text to the chosen
 * app through an ACTION_SEND intent. shareHome reuses a panel hosted by HomeActivity, while
 * share(title, content, url) inflates the same layout into a dialog from
 * DialogUtil.createFullDialog. Both pass the panel view to bindPanel together with a Runnable that
 * closes whichever host is in use. Each target button closes the panel first and then calls send,
 * which aims the intent at one package and shows a toast instead of launching when nothing can
 * handle it.
 */
package com.meltara.bbus.ts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.meltara.bbus.R;
import com.meltara.bbus.activity.HomeActivity;
import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;
import com.meltara.bbus.core.util.DialogUtil;
import com.meltara.bbus.core.util.MobileUtil;

/**
 * 分享面板(微信、朋友圈、QQ、QQ空间)。选中平台后用系统的ACTION_SEND把文字交给对应的应用
 */
public class Share {
	private static final String TAG = "Tank_" + Share.class.getSimpleName();

	private static final String PACKAGE_WX = "com.tencent.mm";
	private static final String PACKAGE_QQ = "com.tencent.mobileqq";
	private static final String PACKAGE_QZONE = "com.qzone";

	/**
	 * Host activity used for resources, inflating, the package manager and starting the target
	 * app.
	 */
	private Activity activity;

	public Share(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 邀请好友：在HomeActivity底部弹出分享面板
	 */
	public void shareHome() {
		final String title = activity.getResources().getString(R.string.invite);
		final String content = activity.getResources().getString(R.string.qq_str);
		// HomeActivity hands back the panel view once shown; the close action hides it again,
		// passing a null callback.
		HomeActivity.showShareLayout(true, new UMShareCallback() {
			@Override
			public void callback(View view) {
				bindPanel(view, title, content, null, new Runnable() {
					@Override
					public void run() {
						HomeActivity.showShareLayout(false, null);
					}
				});
			}
		});
	}

	/**
	 * 网页调用：分享邀请内容
	 */
	public void share() {
		share(activity.getResources().getString(R.string.invite), activity.getResources().getString(R.string.qq_str), null);
	}

	/**
	 * 网页调用：分享指定内容。面板挂在HomeActivity的窗口上，这里用自己的对话框显示
	 */
	public void share(String title, String content, String url) {
		View view = LayoutInflater.from(activity).inflate(R.layout.custom_umshare_layout, null);
		final Dialog dialog = DialogUtil.createFullDialog(activity, view);
		// Here the close action dismisses this dialog rather than the HomeActivity panel.
		bindPanel(view, title, content, url, new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 分享通过系统ACTION_SEND完成，没有第三方SDK的授权结果需要转发
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		LogManager.log(LogType.D, TAG, "authorizeCallBack-->requestCode=" + requestCode + " resultCode=" + resultCode);
	}

	/**
	 * close runs before send so the panel is gone before the other app opens, and cancel only
	 * closes. title, content and url are captured as given; url may be null.
	 */
	private void bindPanel(View panel, final String title, final String content, final String url, final Runnable close) {
		panel.findViewById(R.id.wx_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close.run();
				send(PACKAGE_WX, "微信", title, content, url);
			}
		});
		panel.findViewById(R.id.pyq_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close.run();
				send(PACKAGE_WX, "微信", title, content, url);
			}
		});
		panel.findViewById(R.id.qq_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close.run();
				send(PACKAGE_QQ, "QQ", title, content, url);
			}
		});
		panel.findViewById(R.id.qq_qzone_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close.run();
				send(PACKAGE_QZONE, "QQ空间", title, content, url);
			}
		});
		panel.findViewById(R.id.share_cancel_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close.run();
			}
		});
	}

	private void send(String packageName, String appName, String title, String content, String url) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// setPackage limits resolution to that one app, so no chooser is shown.
		intent.setPackage(packageName);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// The link is appended after a space only when present: content "hi" with url "u" gives
		// "hi u"; an empty or null url sends content alone.
		intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(url) ? content : content + " " + url);
		// A null result means no activity in that package accepts text/plain, so a toast names the
		// app and startActivity, which would throw, is skipped.
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			MobileUtil.showToast(activity, "未安装" + appName);
			return;
		}
		activity.startActivity(intent);
	}
}
