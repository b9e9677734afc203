/*
 * Resets a forgotten password in two server round trips: the user first requests a verification
 * code for a mobile number, then submits the number, the code and a new password. The code request
 * and the countdown share the canGetCode flag and the handler. A request clears the flag, and a
 * successful reply starts a background thread that posts the remaining seconds to the handler. A
 * -1 message, sent when the countdown ends or when a request fails, restores the button text and
 * sets the flag again. Both requests go through mQuery to a URL and method read from Config, and
 * each callback hides loadingView before reading the XML reply.
 */
package com.meltara.bbus.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.meltara.bbus.R;
import com.meltara.bbus.base.BaseActivity;
import com.meltara.bbus.base.BaseApp;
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
import com.tank.loadingview.LoadingView;
import com.tank.net.NetManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 找回密码
 */
@ContentById(R.layout.activity_password_retrieval)
public class PasswordRetrievalActivity extends BaseActivity {

	/**
	 * Prefix for the LogManager lines written by both request callbacks.
	 */
	private static final String TAG = "Tank_"
			+ PasswordRetrievalActivity.class.getSimpleName();

	@ViewById(R.id.bg_view)
	View bg_view;
	@ViewById(R.id.loadingView)
	LoadingView loadingView;

	@ViewById(R.id.phoneNumber)
	EditText phoneNumber;// 手机号码
	@ViewById(R.id.code)
	EditText code; // 验证码
	@ViewById(R.id.password)
	EditText password; // 密码
	@ViewById(R.id.showPassword)
	CheckBox showPassword; // 是否显示密码
	@ViewById(R.id.getCode)
	TextView getCode; // 倒计时

	/**
	 * The click attribute names the public method onClickComplate below by its string.
	 */
	@ViewById(value = R.id.btn_complete, click = "onClickComplate")
	Button mBtnComplate;

	/**
	 * Created in init; both the code request and the reset request go through it.
	 */
	AQueryHandler mQuery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		((BaseApp) getApplication()).put(this);
		mQuery = new AQueryHandler(this);
		umengPush();

		// 获取验证码
		getCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both checks must pass. The method checks the network and the number format and
				// shows a toast on failure. The field blocks a second request while one is pending
				// or the countdown is running. Because the method runs first, its toast can still
				// appear during the countdown.
				if (canGetCode() && canGetCode) {
					// Moves focus to the code field so the user can type the code once it arrives.
					code.requestFocus();
					getVeryfyCode();
				}
			}
		});

		showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checked shows the password as plain text; unchecked masks it again.
				password.setTransformationMethod(isChecked ? HideReturnsTransformationMethod
						.getInstance() : PasswordTransformationMethod
						.getInstance());
				// 把光标移到EditText的文本末尾
				password.setSelection(password.getText().toString().length());
			}
		});
	}

	private void umengPush() {
		PushAgent.getInstance(this).onAppStart();

	}

	/**
	 * 获取验证码
	 */
	private void getVeryfyCode() {
		// Cleared before sending so repeated taps can't send duplicate requests; only the
		// handler's -1 message sets it back.
		canGetCode = false;
		URLParam mParam = new URLParam(this,
				Config.getValue("unite.customersys.url"),
				Config.getValue("phone.veryfy.code"));
		mParam.put("mobile", phoneNumber.getText().toString().trim());
		// Blanks the loading message while waiting; the callbacks restore the default text when
		// they hide the view.
		loadingView.setMessage(" ");
		loadingView.setVisible(true, bg_view);
		mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				LogManager.log(LogType.D, TAG, "getVeryfyCode-->URL:" + url);
				loadingView.setVisible(false, bg_view);
				loadingView.setMessage("努力加载中...");

				// A null object means no parsable reply; the -1 message makes the get-code button
				// usable again.
				if (object == null) {
					MobileUtil.showToast(PasswordRetrievalActivity.this,
							"获取验证码失败，请重新获取");
					handler.sendEmptyMessage(-1);
					return;
				}

				LogManager.log(LogType.D, TAG, "getVeryfyCode-->RESULT:"
						+ object);
				// Only a successful tag of 1 counts as success; any other value goes to the error
				// branch.
				int successful = NumberUtil.toInt(object.tag("successful")
						.text());
				if (successful != 1) {
					MobileUtil.showToast(
							PasswordRetrievalActivity.this,
							AnnotationFactory.getErrorMsg(object
									.tag("errorMsg").text(),
									ErrorMsg.VeryfyCode.class));
					handler.sendEmptyMessage(-1);
				} else {
					// Only a successful reply starts the countdown, so the flag stays false until
					// the countdown finishes.
					countDown();
				}
			}

			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				loadingView.setVisible(false, bg_view);
				loadingView.setMessage("努力加载中...");
				handler.sendEmptyMessage(-1);
				MobileUtil.showToast(PasswordRetrievalActivity.this, getResources()
						.getString(R.string.toast_net_timeout));
			}

		});

	}

	/**
	 * 检查能否获取验证码
	 * 
	 * @return
	 */
	private boolean canGetCode() {
		boolean canGet = false;
		// The network is checked first; with no connection the number is not examined at all.
		if(!NetManager.isNetConnected(this)){
			MobileUtil.showToast(this, getResources().getString(R.string.toast_net));
		}else{
			String phoneString = phoneNumber.getText().toString();
			// An empty field is rejected before isMobileNO runs, which checks the trimmed number.
			if (!TextUtils.isEmpty(phoneString) && NumberUtil.isMobileNO(phoneString.trim())) {
				canGet = true;
			} else {
				MobileUtil.showToast(this, getResources().getString(R.string.toast_phone));
			}
		}
		return canGet;
	}

	/**
	 * 完成
	 * 
	 * @param v
	 */
	public void onClickComplate(View v) {
		MobileUtil.setEnable(v);
		// Network first, then field validation; the loading view is shown only when both pass, and
		// resetPwd's callbacks hide it again.
		if(NetManager.isNetConnected(this)){
			if (checkValidation()) {
				loadingView.setVisible(true, bg_view);
				resetPwd();
			}
		}else{
			MobileUtil.showToast(this, getResources().getString(R.string.toast_net));
		}
	}

	/**
	 * 重置密码
	 */
	private void resetPwd() {
		URLParam mParam = new URLParam(this,
				Config.getValue("unite.customersys.url"),
				Config.getValue("reset.password.method"));
		// All three values are trimmed before sending.
		mParam.put("mobile", phoneNumber.getText().toString().trim());
		mParam.put("code", code.getText().toString().trim());
		mParam.put("newPwd", password.getText().toString().trim());
		mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				LogManager.log(LogType.D, TAG, "resetPwd-->URL:" + url);
				loadingView.setVisible(false, bg_view);
				// No parsable reply: shows the server toast and leaves the screen open so the user
				// can try again.
				if (object == null) {
					MobileUtil.showToast(PasswordRetrievalActivity.this, getResources().getString(R.string.toast_server));
					return;
				}
				LogManager.log(LogType.D, TAG, "resetPwd-->RESULT:" + object);
				int successful = NumberUtil.toInt(object.tag("successful")
						.text());
				if (successful != 1) {
					MobileUtil
							.showToast(
									PasswordRetrievalActivity.this,
									AnnotationFactory.getErrorMsg(object
											.tag("errorMsg").text(),
											ErrorMsg.FindPsd.class));
				} else {
					MobileUtil.showToast(PasswordRetrievalActivity.this, "密码重置成功");
					// Closes the screen only after a confirmed reset.
					finish();
				}
			}

			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				loadingView.setVisible(false, bg_view);
				MobileUtil.showToast(PasswordRetrievalActivity.this, getResources()
						.getString(R.string.toast_net_timeout));
			}

		});
	}

	/**
	 * 检查数据有效性
	 * 
	 * @return
	 */
	private boolean checkValidation() {
		// Checks run in order: phone empty, phone format, code empty, then password. The first
		// failure shows its toast and false is returned.
		boolean valid = false;
		String phoneString = phoneNumber.getText().toString();
		if (TextUtils.isEmpty(phoneString)) {
			MobileUtil.showToast(this, getResources().getString(R.string.toast_phone));
		} else if (!NumberUtil.isMobileNO(phoneString.trim())) {
			MobileUtil.showToast(this, getResources().getString(R.string.toast_phone));
		} else if (TextUtils.isEmpty(code.getText().toString())) {
			MobileUtil.showToast(this, getResources().getString(R.string.toast_verycode));
		} else {
			String mPassword = password.getText().toString();
			// The Chinese-character check runs before the empty and length checks and returns at
			// once.
			if(MobileUtil.isChinese(mPassword)){
				MobileUtil.showToast(this, getResources().getString(R.string.toast_password_format));
				return valid;				
			}
			if (TextUtils.isEmpty(mPassword)) {
				MobileUtil.showToast(this, getResources().getString(R.string.toast_password_length));
			} else if (mPassword.length() < 6 || mPassword.length() > 16) {
				MobileUtil.showToast(this, getResources().getString(R.string.toast_password_format));
			} else {
				valid = true;
			}
		}
		return valid;
	}

	// 倒计时显示，-1 表示倒计时结束
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -1) {
				getCode.setText("重新获取");
				canGetCode = true;
			} else {
				// For example, what = 60 shows "60".
				getCode.setText(msg.what + "");
			}
		};
	};
	/**
	 * Written by the countdown thread as it counts down.
	 */
	private int default_time = 0;
	// 是否可以获取验证码
	private boolean canGetCode = true;

	@Override
	public void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		// 友盟统计
		MobclickAgent.onPause(this);
	}

	/**
	 * 倒计时
	 */
	private void countDown() {
		// Seconds are read from getcode.time, with "60" as the default; parseInt throws
		// NumberFormatException if the value is not numeric.
		default_time = Integer.parseInt(Config.getValue("getcode.time", "60"));
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Trace with 3: posts 3, 2 and 1 one second apart, then -1 after the last sleep,
				// so the text reads 3, 2, 1 and then the retry text.
				while (default_time > 0) {
					handler.sendEmptyMessage(default_time--);
					SystemClock.sleep(1000);
				}
				handler.sendEmptyMessage(-1);
			}
		}).start();
	}
}
