/*
 * Collects free-text feedback and submits it to the manager-system "SaveOpinion" call.
 * submitFeedback validates on the UI thread and builds the URL there. It then runs
 * MobileUtil.httpGet on a new thread, and the callback switches back with runOnUiThread to call
 * result. result hides the overlay, reads the XML reply and, on success, shows a dialog whose OK
 * closes the screen. The user and module records are loaded once in onCreate and read on every
 * submit.
 */
package com.meltara.bbus.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.androidquery.util.XmlDom;
import com.meltara.bbus.R;
import com.meltara.bbus.base.BaseActivity;
import com.meltara.bbus.bean.ModuleInfoBean;
import com.meltara.bbus.bean.UserInfoBean;
import com.meltara.bbus.core.annotation.ContentById;
import com.meltara.bbus.core.annotation.ViewById;
import com.meltara.bbus.core.config.Config;
import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.core.util.NumberUtil;
import com.meltara.bbus.dialog.FeedbackDialog;
import com.meltara.bbus.net.AQueryHandler;
import com.meltara.bbus.net.URLParam;
import com.meltara.bbus.other.Helper;
import com.tank.loadingview.LoadingView;
import com.tank.net.NetManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

@ContentById(R.layout.activity_user_back)
public class UserBackActivity extends BaseActivity {
	AQueryHandler mQuery;
	@ViewById(R.id.feed_back_etext)
	EditText feed_back_etext;
	@ViewById(click="submitFeedback",value=R.id.submit_feedback_btn)
	Button submit_feedback_btn;
	@ViewById(R.id.loadingView)
	LoadingView loadingView;
	@ViewById(R.id.bg_view)
	View bg_view;
	Activity activity;
	
	UserInfoBean mUserInfo;
	ModuleInfoBean mModuleInfoBean;
	
	String feed_back_str;
	/**
	 * Declared but not assigned; the success dialog is shown through FeedbackDialog.show.
	 */
	Dialog resultDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mQuery =new AQueryHandler(this);
		activity = this;
		mUserInfo = Helper.getUserInfoBean(activity);
		mModuleInfoBean = Helper.getModuleInfoBean(activity);
		umengPush();
	}
	
	private void umengPush() {		// 推送统计
		PushAgent mPushAgent = PushAgent.getInstance(UserBackActivity.this);
		mPushAgent.onAppStart();//开启推送
	}
	
	/**
	 * 意见反馈提交
	 * @param view
	 */
	public void submitFeedback(View view) {
		MobileUtil.setEnable(view);
		// Without user or module info the screen closes before the input is read, since the
		// request needs the uid.
		if(mUserInfo==null||mModuleInfoBean==null){
			MobileUtil.showToast(activity,"用户或模块信息为空！");
			this.finish();
			return;
		}
		feed_back_str = feed_back_etext.getEditableText().toString();
		if (!NetManager.isNetConnected(UserBackActivity.this)) {// 检查是否有网络
			MobileUtil.showToast(UserBackActivity.this,getResources().getString(R.string.pleass_use_net));
			return;
		}
		// The trim only affects the emptiness check, so whitespace-only input is rejected. The
		// length limit and the sent content use the untrimmed text: 500 characters pass, 501 fail.
		if("".equals(feed_back_str.trim())){
			MobileUtil.showToast(UserBackActivity.this,"反馈内容不能为空！");
			return;
		}
		if(feed_back_str.length()>500){
			MobileUtil.showToast(UserBackActivity.this,"反馈内容字数不能超过500字！");
			return;
		}
		loadingView.setVisible(true, bg_view);//加载框显示
		URLParam mParam = new URLParam(activity,Config.getValue("unite.managersys.url"),"SaveOpinion");
		mParam.put("content", feed_back_str);
		mParam.put("uid", mUserInfo.getUid());
		// Built on the UI thread and captured as final so the background thread only reads a
		// finished string.
		final String url = mParam.getURL();
		new Thread(){
			@Override
			public void run() {
				LogManager.log(LogType.D,"xiaqy","意见反馈请求URL:"+url);
				MobileUtil.httpGet(url, new MobileUtil.httGetCallBack(){

					@Override
					public void callBack(final String result) {
						// result touches views, so the HTTP callback must hand it to the UI
						// thread.
						activity.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								UserBackActivity.this.result(result);
							}
						});
					}
				});
			}
		}.start();
	}
	public void result(String resultStr){
		loadingView.setVisible(false, bg_view);	// 进度框隐藏
		// An empty reply is reported as a network timeout, not as a server error.
		if (TextUtils.isEmpty(resultStr)) {
			MobileUtil.showToast(activity,activity.getResources().getString(R.string.toast_net_timeout));
			return;
		} else {
			// Starts at 0 so a parse failure or missing tag falls into the server-error toast;
			// only "1" shows the dialog.
			int successful = 0;
			try {
				successful = NumberUtil.toInt(new XmlDom(resultStr).tag("successful").text());
			} catch (Exception e) {
				// an answer that is not the server's XML counts as a failure
			}
			if (successful != 1) {
				MobileUtil.showToast(activity,activity.getResources().getString(R.string.toast_server));
				return;
			}
			FeedbackDialog.show(activity, new FeedbackDialog.Click() {
				@Override
				public void ok() {
					activity.finish();
				}
				// Cancel leaves the screen open with the text still in place, so the user can
				// submit again.
				@Override
				public void cancel() {
				}
			});
		}
	}
	
	/**
	 * 方法必须重写 u统计代码
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	/**
	 * 方法必须重写 u统计代码
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
