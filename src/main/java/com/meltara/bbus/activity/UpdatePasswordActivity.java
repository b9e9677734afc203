/*
 * Lets a signed-in user change their password. updateSubmit checks both password fields, sends
 * them to the customer-system "EditPwd" call, and on success saves the new password into the
 * stored user record and closes the screen. init runs from onCreate after super.onCreate, because
 * it attaches listeners to the annotated check boxes. The typed passwords are kept in fields
 * because the asynchronous success callback reuses newPassword. The loading overlay is shown only
 * once every check passes, and both the result and failure callbacks hide it again.
 */
package com.meltara.bbus.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.meltara.bbus.R;
import com.meltara.bbus.base.BaseActivity;
import com.meltara.bbus.bean.ModuleInfoBean;
import com.meltara.bbus.bean.UserInfoBean;
import com.meltara.bbus.core.annotation.AnnotationFactory;
import com.meltara.bbus.core.annotation.ContentById;
import com.meltara.bbus.core.annotation.ViewById;
import com.meltara.bbus.core.config.Config;
import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.core.util.NumberUtil;
import com.meltara.bbus.net.AQueryHandler;
import com.meltara.bbus.net.ErrorMsg;
import com.meltara.bbus.net.URLParam;
import com.meltara.bbus.other.Helper;
import com.tank.loadingview.LoadingView;
import com.tank.net.NetManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

@ContentById(R.layout.activity_update_password)
public class UpdatePasswordActivity extends BaseActivity{
	
	Activity activity;

	AQueryHandler mQuery;
	UserInfoBean mUserInfoBean;
	ModuleInfoBean mModuleInfoBean;
	
	
	@ViewById(R.id.text_yuan_password)
	EditText text_yuan_password;
	@ViewById(R.id.text_new_password)
	EditText text_new_password;
	
	@ViewById(click="updateSubmit",value=R.id.btn_update_password)
	Button btn_update_password;
	
	/**
	 * Read once in init so the failure callback can show it without looking the resource up again.
	 */
	String toast_net_timeout = "";
	
	@ViewById(R.id.loadingView)
	LoadingView loadingView;
	@ViewById(R.id.bg_view)
	View bg_view;
	
	@ViewById(R.id.showPassword)
	CheckBox showPassword;
	@ViewById(R.id.showNewPassword)
	CheckBox showNewPassword;
	
	/**
	 * Last submitted values; the success callback writes newPassword into mUserInfoBean, so they
	 * must still hold what was sent.
	 */
	String yuanPassword;
	String newPassword;
	final String TAG="xiaqy";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	/**
	 * 初始化参数
	 */
	public void init(){
		activity = this;
		toast_net_timeout = activity.getResources().getString(R.string.toast_net_timeout);
		mQuery = new AQueryHandler(this);
		mUserInfoBean = Helper.getUserInfoBean(activity);
		mModuleInfoBean = Helper.getModuleInfoBean(activity);
		umengPush();
		//是否显示密码
		showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Checked shows the text plainly, unchecked masks it; the next line puts the
				// cursor back at the end of the text after the switch.
				text_yuan_password.setTransformationMethod(isChecked?HideReturnsTransformationMethod.getInstance():PasswordTransformationMethod.getInstance());
				text_yuan_password.setSelection(text_yuan_password.getText().toString().length());
				
			}
		});
		// Same toggle as above, applied to the new-password field.
		showNewPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				text_new_password.setTransformationMethod(isChecked?HideReturnsTransformationMethod.getInstance():PasswordTransformationMethod.getInstance());
				text_new_password.setSelection(text_new_password.getText().toString().length());
				
			}
		});
		
	}
	
	private void umengPush() {		// 推送统计
		PushAgent mPushAgent = PushAgent.getInstance(UpdatePasswordActivity.this);
		//开启推送
		mPushAgent.onAppStart();
	}
	/**
	 * 修改密码提交
	 * @param view
	 */
	public void updateSubmit(final View view) {
		MobileUtil.setEnable(view);
		// Without a connection nothing is read or validated; the method returns after a toast.
		if (!NetManager.isNetConnected(UpdatePasswordActivity.this)) {//检查是否有网络
			MobileUtil.showToast(UpdatePasswordActivity.this,getResources().getString(R.string.pleass_use_net));
			return;
		}
		yuanPassword = text_yuan_password.getEditableText().toString();
		newPassword = text_new_password.getEditableText().toString();
		// The old password is checked in order: Chinese characters, then empty, then length 6 to
		// 16 inclusive; e.g. a 5-character "abc12" gets the format toast, 16 characters pass and
		// 17 fail.
		if (MobileUtil.isChinese(yuanPassword)) {
			MobileUtil.showToast(UpdatePasswordActivity.this,getResources().getString(R.string.toast_password_format));// 密码格式不正确！
			return;
		} else {
			if (TextUtils.isEmpty(yuanPassword)) {
				MobileUtil.showToast(UpdatePasswordActivity.this,getResources().getString(R.string.toast_password_length));// 密码不能为空!
				return;
			} else if (yuanPassword.length() < 6|| yuanPassword.length() > 16) {
				MobileUtil.showToast(UpdatePasswordActivity.this,getResources().getString(R.string.toast_password_format));// 密码格式不正确
				return;
			}
		}
		// 验证新密码
		if(MobileUtil.isChinese(newPassword)){
			MobileUtil.showToast(UpdatePasswordActivity.this,getResources().getString(R.string.toast_newPassword_format));
			return;
		}else{
			if (TextUtils.isEmpty(newPassword)) {
				MobileUtil.showToast(UpdatePasswordActivity.this,getResources().getString(R.string.toast_newPassword_length));// 新密码不能为空!
				return;
			} else if (newPassword.length() < 6|| newPassword.length() > 16) {
				MobileUtil.showToast(UpdatePasswordActivity.this,getResources().getString(R.string.toast_newPassword_format));// 新密码格式不正确!
				return;
			}
		}
		// Runs only after both passwords are valid, so two identical valid passwords never reach
		// the server.
		if (yuanPassword.equals(newPassword)) {
			MobileUtil.showToast(UpdatePasswordActivity.this, "原密码不能与新密码一样");
			return;
		}
		loadingView.setVisible(true, bg_view);
		URLParam mParam = new URLParam(this, Config.getValue("unite.customersys.url"), "EditPwd");
		mParam.put("uid", mUserInfoBean.getUid());
		// Both passwords are URL-encoded before going into the request; uid is added as stored.
		mParam.put("passwd", MobileUtil.URLEncode(yuanPassword));// 原密码
		mParam.put("newPasswd", MobileUtil.URLEncode(newPassword));// 新密码
		// 请求地址含密码，不写入日志
		LogManager.log(LogType.D, TAG, "修改密码 request");
		mQuery.ajax(mParam,new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url,XmlDom object,AjaxStatus status) {
				super.callback(url, object, status);
				loadingView.setVisible(false, bg_view);
				// A null object means no XML came back; the overlay is already hidden, so only a
				// generic error toast is left to show.
				if (object == null) {
					Log.e(TAG, "修改密码  result=null");
					MobileUtil.showToast(activity, activity.getResources().getString(R.string.request_error));
					return;
				}
				LogManager.log(LogType.D, TAG, "修改密码 result=" + object.toString());
				// Only a "successful" value of 1 counts as success; any other value shows the
				// server's errorMsg text, mapped through ErrorMsg.ModifyPsd.
				if (NumberUtil.toInt(object.tag("successful").text()) != 1) {
					MobileUtil.showToast(activity,AnnotationFactory.getErrorMsg(object.tag("errorMsg").text(),ErrorMsg.ModifyPsd.class));
					return;
				}else{
					MobileUtil.showToast(activity,"密码修改成功!");
					// The saved user object is updated and persisted under "user_file"/"user_key"
					// before finish, so the stored copy matches the new password.
					mUserInfoBean.setPassword(newPassword);
					MobileUtil.saveObject(activity, mUserInfoBean,"user_file", "user_key");
					activity.finish();
				}
			}

			@Override
			public void failure(int code,String message) {
				// Transport failure: hide the overlay and show the cached timeout message.
				super.failure(code, message);
				loadingView.setVisible(false, bg_view);
				MobileUtil.showToast(activity, toast_net_timeout);
				Log.e(TAG, "修改密码 request failure");
			}
		});
	}
	/**
	 * 方法必须重写 u统计代码
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent sees when this screen is in front.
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
