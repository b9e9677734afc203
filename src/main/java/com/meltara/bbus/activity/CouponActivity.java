/*
 * Lets a user redeem a coupon by entering its number and password, sends them to the server and,
 * on success, opens CouponSuccessActivity with the granted time. The complete button first checks
 * the network, then checkValidation. That check needs both fields filled and a VIP-bound user read
 * from local storage, and otherwise opens the bind-VIP prompt. Only after both checks pass does
 * the button show the loading view and call sendCoupon. The response callback hides the loading
 * view and turns the server's error code into text through errorMsg. The stored user is read again
 * on every resume, so changes saved while this screen was in the background are picked up.
 */
package com.meltara.bbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import com.meltara.bbus.bean.AcConfigInfoBean;
import com.meltara.bbus.bean.UserInfoBean;
import com.meltara.bbus.core.config.Config;
import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.core.util.NumberUtil;
import com.meltara.bbus.net.AQueryHandler;
import com.meltara.bbus.net.URLParam;
import com.meltara.bbus.ts.Bangding;
import com.tank.loadingview.LoadingView;
import com.tank.net.NetManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.HashMap;

/**
 * 申请优惠券
 */
public class CouponActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG = "Tank_" + CouponActivity.class.getSimpleName();
	private View bg_view;// 半透明背景
	private EditText couponNum;// 优惠券用号卡号
	private EditText password;// 密码
	private CheckBox showPassword;// 显示/隐藏密码
	private Button btn_compelete;// 完成
	private LoadingView loadingView;// 加载动画
	
	private UserInfoBean userInfoBean;// 用户信息
	private AQueryHandler mQuery;// 网络访问Query
	/**
	 * Read once in init. sendCoupon uses it to look up the "ActCoupon" request URL.
	 */
	private AcConfigInfoBean acConfigInfoBean;// 配置文件
	private HashMap<String, String> errorMsg;// 错误信息的map
	/**
	 * Filled from the response's num tag on success and forwarded to the success screen.
	 */
	private String timeNum;// 获取的免费时间
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		init();
	}

	private void init() {
		mQuery = new AQueryHandler(this);
		acConfigInfoBean = (AcConfigInfoBean) MobileUtil.readObject(this, "acconfig_file", "acconfig_key");// 读取配置文件
		initErrorMsg();// 初始化错误信息的map
		getInfo();// 获取用户信息
		couponNum = (EditText) findViewById(R.id.couponNum);
		password = (EditText) findViewById(R.id.password);
		showPassword = (CheckBox) findViewById(R.id.showPassword);
		btn_compelete = (Button) findViewById(R.id.btn_compelete);
		bg_view = findViewById(R.id.bg_view);
		loadingView = (LoadingView) findViewById(R.id.loadingView);
		
		showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				//显示或隐藏密码
				password.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
				// Switching the transformation method puts the cursor back at the start, so it is
				// moved to the end of the text again.
				password.setSelection(password.getText().toString().length());
			}
		});
		btn_compelete.setOnClickListener(this);
		umengPush();
	}

	/**
	 * Maps server error codes to the text shown to the user. COUPON_NOT_EXISTS and COUPON_DISABLED
	 * deliberately share one message.
	 */
	private void initErrorMsg() {
		errorMsg = new HashMap<String, String>();
		errorMsg.put("ERROR_USER_NOT_EXIST", "用户不存在");
		errorMsg.put("COUPON_NOT_EXISTS", "请输入正确的优惠券号或密码");
		errorMsg.put("COUPON_SEND_ERROR", "优惠券发送失败");
		errorMsg.put("COUPON_PARAMS_NULL", "卡密或卡号不能为空");
		errorMsg.put("USER_NOT_LOGIN", "用户未登录");
		errorMsg.put("COUPON_DISABLED", "请输入正确的优惠券号或密码");
		errorMsg.put("COUPON_EXPRIES", "当前优惠券已过期");
		errorMsg.put("COUPON_USED", "当前优惠券已被使用");
		errorMsg.put("COUPON_VALIDATE", "签名错误");
		errorMsg.put("COUPON_GETUSER_ERROR", "获取用户信息失败");
		errorMsg.put("COUPON_USER_BANDVIP", "用户未绑定vip");
		errorMsg.put("PROVINCE_NOT_EXISTS", "区域不存在");
	}
	/**
	 * 根据错误码获取错误信息
	 * @param error 错误码
	 * @return 对应的错误信息，未知时返回服务器错误提示
	 */
	private String getErrorMsg(String error) {
		// For example, "COUPON_USED" gives the already-used message, while an unlisted code, or a
		// null or empty map, gives the generic toast_server string.
		return (errorMsg != null && !errorMsg.isEmpty()) ? (errorMsg.containsKey(error) ? errorMsg.get(error) : getResources().getString(R.string.toast_server)) : getResources().getString(R.string.toast_server);
	}
	/**
	 * 获取用户信息
	 */
	private void getInfo() {
		// Can yield null when nothing is stored. checkValidation treats a null user as not bound.
		userInfoBean = (UserInfoBean) MobileUtil.readObject(this, "user_file", "user_key");
	}
	/**
	 * 初始化友盟push
	 */
	private void umengPush() {
		PushAgent mPushAgent = PushAgent.getInstance(CouponActivity.this);
		mPushAgent.onAppStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getInfo();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * 检查格式
	 * @return 是否通过校验
	 */
	private boolean checkValidation() {
		boolean ret = false;
		String couponNumString = couponNum.getText().toString();
		String passwordString = password.getText().toString();
		if (TextUtils.isEmpty(couponNumString)) {
			MobileUtil.showToast(this, getResources().getString(R.string.toast_couponNum));
		}else if (TextUtils.isEmpty(passwordString)) {
			MobileUtil.showToast(this, getResources().getString(R.string.toast_couponCode));
		}else {
			// Only a vipFlag of exactly "1" passes. A null user or any other flag opens the
			// binding prompt and returns false, so sendCoupon never runs with a null userInfoBean.
			if (userInfoBean == null || !"1".equals(userInfoBean.getVipFlag())) {
				Bangding.goBindVip(this, "优惠券", "");
			}else {
				ret = true;
			}
		}
		return ret;
	}
	/**
	 * 发送优惠券请求
	 */
	private void sendCoupon() {
		// The card number and password are trimmed before being sent, while the emptiness checks
		// use the raw text.
		URLParam param = new URLParam(this, Config.getConfigUrl(acConfigInfoBean, "ActCoupon"), null);
		param.put("uid", userInfoBean.getUid());
		param.put("lanId", userInfoBean.getLanId());
		param.put("plat", "wdkj_android");
		param.put("province", userInfoBean.getDistrictCode());
		param.put("couponNum", couponNum.getText().toString().trim());
		param.put("couponPwd", password.getText().toString().trim());
		
		mQuery.ajax(param, new AjaxCallback<XmlDom>() {

			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				LogManager.log(LogType.D, TAG, "sendCoupon-->URL:" + url);
				// Hidden before the result is examined, so the loading view is dismissed on every
				// callback path, the same as in failure.
				loadingView.setVisible(false, bg_view);
				if (object == null) {// 失败
					MobileUtil.showToast(CouponActivity.this, getResources().getString(R.string.toast_server));
				}else {
					LogManager.log(LogType.D, TAG, "sendCoupon-->RESULT:" + object);
					// Any value other than 1 counts as failure, and the text of the errorMsg tag
					// is looked up through getErrorMsg.
					if (NumberUtil.toInt(object.tag("successful").text()) != 1) {// 失败
						MobileUtil.showToast(CouponActivity.this, getErrorMsg(object.tag("errorMsg").text()));
					}else{// 成功
						// Forwarded as an unparsed string; CouponSuccessActivity parses it as
						// minutes. This screen is not finished, so it stays underneath the success
						// screen.
						timeNum = object.tag("num").text();
						// 跳转到 优惠券注册成功界面
						Intent intent = new Intent(CouponActivity.this,CouponSuccessActivity.class);
						intent.putExtra("timeNum", timeNum);
						startActivity(intent);
					}
				}
			}

			@Override
			public void failure(int code, String message) {
				// The request did not complete: the loading view is hidden and the timeout message
				// is shown.
				loadingView.setVisible(false, bg_view);
				MobileUtil.showToast(CouponActivity.this, getResources().getString(R.string.toast_net_timeout));
			}
		});
	}

	@Override
	public void onClick(View v) {
		MobileUtil.setEnable(v);
		switch (v.getId()) {
		case R.id.btn_compelete:// 完成
			// The network is checked before the fields, so with no connection neither field
			// messages nor the binding prompt appear.
			if (NetManager.isNetConnected(this)) {
				if (checkValidation()) {
					loadingView.setVisible(true, bg_view);// 显示loading Dialog
					sendCoupon();// 发送网络请求
				}
			}else {
				MobileUtil.showToast(this, getResources().getString(R.string.toast_net));
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Asks Bangding to dismiss its dialog, which goBindVip may have opened from
		// checkValidation.
		Bangding.dismissDialog();
	}
}
