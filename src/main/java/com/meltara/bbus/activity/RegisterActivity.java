/*
 * Drives phone-number sign-up. The user first requests an SMS verification code, then submits the
 * number, password, code and device metadata to the server at the configured
 * unite.customersys.url. The shared canGetCode flag blocks repeat code requests: getVeryfyCode
 * clears it, and only a -1 message to handler sets it again, sent either on a failed request or
 * when the countdown thread reaches zero. A successful registration saves the user details and
 * opens BindAccountActivity, passing an optional referrer phone that can be typed or picked from
 * contacts through onActivityResult.
 */
package com.meltara.bbus.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.meltara.bbus.R;
import com.meltara.bbus.base.BaseActivity;
import com.meltara.bbus.base.BaseApp;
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
import com.tank.loadingview.LoadingView;
import com.tank.net.NetManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.HashMap;

@ContentById(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {

	private static final String TAG = "Tank_" + RegisterActivity.class.getSimpleName();

	@ViewById(R.id.loadingView)
	LoadingView loadingView;

	@ViewById(R.id.bg_view)
	View bg_view;

	@ViewById(R.id.phoneNumber)
	EditText phoneNumber;

	@ViewById(R.id.password)
	EditText password;

	@ViewById(R.id.showPassword)
	CheckBox showPassword;

	@ViewById(R.id.code)
	EditText code;

	@ViewById(value = R.id.getCode, click = "onGetCodeClick")
	TextView getCode;

	@ViewById(R.id.protocolContent)
	TextView protocolContent;

	@ViewById(click = "onRegisterClick", value = R.id.btn_register)
	Button btn_register;

	@ViewById(value = R.id.getContacts, click = "onGetContactsClick")
	ImageView getContacts;

	@ViewById(R.id.introPhone)
	EditText introPhone;

	@ViewById(R.id.agreeProtocal)
	CheckBox agreeProtocal;

	/**
	 * True while a new code request is allowed; it is cleared before each request and restored
	 * only by handler on a -1 message.
	 */
	private boolean canGetCode = true;

	private UserInfoBean userInfoBean;

	/**
	 * Seconds left in the countdown; only the background thread started in countDown decrements
	 * it.
	 */
	private int default_time = 0;

	AQueryHandler mQuery;

	/**
	 * Runs on the thread that created the activity, so the countdown thread posts here instead of
	 * touching getCode itself. A what of -1 re-enables requests and resets the label; any other
	 * value is shown as the remaining seconds.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if(msg.what==-1){
				getCode.setText("重新获取");
				canGetCode = true;
			}
			else{
				getCode.setText(String.valueOf(msg.what));
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		init();
	}

	private void init()
	{
		((BaseApp)getApplication()).put(this);
		mQuery = new AQueryHandler(this);
		userInfoBean = new UserInfoBean();
		// 启用消息推送
		umengPush();
		showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				password.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod
						.getInstance());
				password.setSelection(password.getText().toString().length());
			}
		});

		agreeProtocal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked){
					btn_register.setBackgroundResource(R.drawable.register_button_bg);
				}else{
					btn_register.setBackgroundResource(R.drawable.gray_button_pressed_bg);
				}
			}
		});

		protocolContent.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(RegisterActivity.this,ProtocolActivity.class));
			}
		});
	}

	/**
	 * 启用消息推送
	 */
	private void umengPush()
	{
		PushAgent pushAgent = PushAgent.getInstance(this);
		pushAgent.onAppStart();
	}

	/**
	 * 获取验证码
	 */
	public void onGetCodeClick(View view)
	{
		// 防止多次重复触发点击事件
		MobileUtil.setEnable(view);
		// 检查手机号是否可用
		if (canGetCode())
		{
			// canGetCode() checks network and number format, while the field blocks a second
			// request during an in-flight request or a running countdown.
			if (canGetCode)
			{
				code.requestFocus();
				getVeryfyCode();
			}
		}
	}

	/**
	 * 获取推荐人的手机号
	 * @param view 
	 */
	public void onGetContactsClick(View view) {
		// 防止多次重复触发点击事件
		MobileUtil.setEnable(view);
		// The picked contact comes back in onActivityResult with request code 0, which that method
		// does not inspect.
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, 0);
	}

	/**
	 * 获取验证码成功后的60s倒计时
	 */
	private void countDown()
	{
		// Length comes from config key getcode.time, defaulting to "60"; parseInt throws on a
		// non-numeric value.
		default_time = Integer.parseInt(Config.getValue("getcode.time","60"));
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				while(default_time>0){
					// Post-decrement sends the current value before lowering it, so with 60 the
					// messages run 60, 59 … 1, one per second, followed by -1.
					handler.sendEmptyMessage(default_time--);
					SystemClock.sleep(1000);
				}
				handler.sendEmptyMessage(-1);
			}
		}).start();
	}

	private void getVeryfyCode() {

		canGetCode = false;
		URLParam mParam = new URLParam(this, Config.getValue("unite.customersys.url"), Config.getValue("phone.veryfy.code"));
		mParam.put("mobile", phoneNumber.getText().toString().trim());
		// A blank message is shown while waiting; both callback paths restore the default loading
		// text.
		loadingView.setMessage(" ");
		loadingView.setVisible(true, bg_view);
		mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {

			@Override
			public void callback(String url, XmlDom object, AjaxStatus status)
			{
				super.callback(url, object, status);
				LogManager.log(LogType.D, TAG, "getVeryfyCode-->URL:" + url);
				loadingView.setVisible(false, bg_view);
				loadingView.setMessage("努力加载中...");
				// A null object means no parsable XML came back; this is treated as a failure and
				// re-enables requests so the user can retry.
				if (object == null)
				{
					MobileUtil.showToast(RegisterActivity.this, "获取验证码失败，请重新获取");
					handler.sendEmptyMessage(-1);
				} else
				{
					LogManager.log(LogType.D, TAG, "getVeryfyCode-->RESULT:" + object);
					// Success is signalled by a successful tag equal to 1; otherwise errorMsg is
					// mapped through ErrorMsg.VeryfyCode to the toast text and requests are
					// re-enabled.
					if (NumberUtil.toInt(object.tag("successful").text()) != 1)
					{
						MobileUtil.showToast(RegisterActivity.this, AnnotationFactory.getErrorMsg(
								object.tag("errorMsg").text(), ErrorMsg.VeryfyCode.class));
						handler.sendEmptyMessage(-1);
					} else
					{
						//获取验证码成功，开始倒计时
						countDown();
					}
				}
			}

			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				loadingView.setVisible(false, bg_view);
				loadingView.setMessage("努力加载中...");
				// A network failure also re-enables requests, since no countdown was started.
				handler.sendEmptyMessage(-1);
				MobileUtil.showToast(RegisterActivity.this, getResources().getString(R.string.toast_net_timeout));
			}
		});

	}

	/**
	 * 注册按钮点击事件
	 * 
	 * @param v
	 */
	public void onRegisterClick(View v)
	{
		// 防止多次重复触发点击事件
		MobileUtil.setEnable(v);
		// Checks run in order: agreement, then network, then field validation; register runs only
		// when all three pass.
		if(agreeProtocal.isChecked()){
			// 检查是否有网络连接
			if (NetManager.isNetConnected(this))
			{
				if (checkValidation())
				{
					register();
				}
			} else
			{
				MobileUtil.showToast(this, getResources().getString(R.string.toast_net));
			}
		}else{
			MobileUtil.showToast(this, getResources().getString(R.string.toast_protocal));
		}
	}


	private void register()
	{
		// Besides the trimmed form fields, sends the client id, the app version code and the
		// UMENG_CHANNEL meta-data as chnlid.
		URLParam mParam = new URLParam(this, Config.getValue("unite.customersys.url"), Config.getValue("register.method"));
		mParam.put("mobile", phoneNumber.getText().toString().trim());
		mParam.put("passwd", password.getText().toString().trim());
		mParam.put("code", code.getText().toString().trim());
		mParam.put("cid", MobileUtil.getClientId()); 
		mParam.put("vid", MobileUtil.getAppVersionCode(this));
		mParam.put("chnlid", MobileUtil.getMetaDataId(this, "UMENG_CHANNEL"));
		loadingView.setVisible(true, bg_view);
		mQuery.ajax(mParam, new AjaxCallback<XmlDom>()
		{

			@Override
			public void callback(String url, XmlDom object, AjaxStatus status)
			{
				super.callback(url, object, status);
				LogManager.log(LogType.D, TAG, "register-->URL:" + url);
				loadingView.setVisible(false, bg_view);
				// Unlike the code request, failure here needs no flag reset; the user can simply
				// press the button again.
				if (object == null)
				{
					MobileUtil.showToast(RegisterActivity.this, getResources().getString(R.string.toast_server));
				} else
				{
					LogManager.log(LogType.D, TAG, "register-->RESULT:" + object);
					if (NumberUtil.toInt(object.tag("successful").text()) != 1)
					{
						MobileUtil.showToast(RegisterActivity.this, AnnotationFactory.getErrorMsg(
								object.tag("errorMsg").text(), ErrorMsg.Register.class));

					} else
					{
						// 注册成功后，把用户信息存储在文件中，为了登陆成功后获取用户信息
						MobclickAgent.onEvent(RegisterActivity.this,"RegisterSuccess");
						// Records isFirsLogin as false in the loginInfo shared preferences before
						// the user object is saved.
						HashMap<String, Object> values = new HashMap<String, Object>();
						values.put("isFirsLogin", false);
						MobileUtil.writeToSharedPreferences(RegisterActivity.this, "loginInfo", values);
						userInfoBean.setMobile(phoneNumber.getText().toString().trim());
						userInfoBean.setPassword(password.getText().toString().trim());
						// The uid is taken from the server's uid tag and trimmed.
						userInfoBean.setUid(object.tag("uid").text().trim());
						MobileUtil.saveObject(RegisterActivity.this, userInfoBean, "user_file",
								"user_key");
						
						Intent intent = new Intent(RegisterActivity.this,BindAccountActivity.class);
						// The referrer text was already checked by checkValidation to be empty or
						// a mobile number.
						intent.putExtra("introPhone", introPhone.getText()!=null?introPhone.getText().toString():null);
						intent.putExtra("userInfoBean", userInfoBean);
						startActivity(intent);
					}
				}
			}

			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				loadingView.setVisible(false, bg_view);
				MobileUtil.showToast(RegisterActivity.this, getResources().getString(R.string.toast_net_timeout));
			}
		});
	}

	/**
	 * 验证码是否可用
	 * 
	 * @return true：可用 false :不可用
	 */
	private boolean canGetCode()
	{
		// 检查是否有网络连接
		if (NetManager.isNetConnected(this))
		{
			String mobile = phoneNumber.getText().toString();
			// The number must be non-empty and pass NumberUtil.isMobileNO after trimming; each
			// failure shows one toast and falls through to false.
			if (!TextUtils.isEmpty(mobile) && NumberUtil.isMobileNO(mobile.trim()))
			{
				return true;
			} else
			{
				MobileUtil.showToast(RegisterActivity.this, getResources().getString(R.string.toast_phone));
			}
		} else
		{
			MobileUtil.showToast(RegisterActivity.this, getResources().getString(R.string.toast_net));
		}
		return false;
	}

	/**
	 * 验证手机号,密码,验证码是否可用
	 * 
	 * @return true：可用 false :不可用
	 */
	private boolean checkValidation()
	{
		// Stops at the first failing check with a single toast: phone present, phone format, no
		// Chinese in password, password present, length 6 to 16, code present, referrer empty or
		// valid. For example, "abc12" passes the Chinese check but has length 5, so it gets the
		// format toast.
		boolean state = false;
		String mobile = phoneNumber.getText().toString();

		if (TextUtils.isEmpty(mobile))
		{
			MobileUtil.showToast(RegisterActivity.this, getResources().getString(R.string.toast_phone));
		} else if (!NumberUtil.isMobileNO(mobile.trim()))
		{
			MobileUtil.showToast(RegisterActivity.this, getResources().getString(R.string.toast_phone));
		} else
		{
			// 密码格式不能包含中文，长度6-16
			// 输入错误是给出友好提示
			String mPassword = password.getText().toString();
			if (MobileUtil.isChinese(mPassword))
			{
				MobileUtil.showToast(RegisterActivity.this, getResources().getString(R.string.toast_password_format));
			} else
			{
				if (TextUtils.isEmpty(mPassword))
				{
					MobileUtil.showToast(RegisterActivity.this, getResources().getString(R.string.toast_password_length));
				} else if (mPassword.length() < 6 || mPassword.length() > 16)
				{
					MobileUtil.showToast(RegisterActivity.this, getResources().getString(R.string.toast_password_format));
				} else
				{
					if (TextUtils.isEmpty(code.getText().toString()))
					{
						MobileUtil.showToast(RegisterActivity.this, getResources().getString(R.string.toast_verycode));
					} else
					{
						// The referrer is optional and is checked without trimming, unlike the
						// main number.
						if(!TextUtils.isEmpty(introPhone.getText()) && !NumberUtil.isMobileNO(introPhone.getText().toString())){
							MobileUtil.showToast(RegisterActivity.this, getResources().getString(R.string.toast_intro_phone));
						}else{
							state = true;
						}
					}
				}
			}
		}
		return state;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Paired with onPause so analytics sees the session for this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 判断是否成功
		if (resultCode == Activity.RESULT_OK)
		{
			// A cancelled pick returns a result code other than RESULT_OK and leaves introPhone
			// unchanged.
			ContentResolver contentResolver = getContentResolver();
			//使用ContentProvider通过URI获取原始联系人信息
			Uri uri = data.getData();
			//取得电话本中开始一项的光标
			Cursor cursor_people = managedQuery(uri,null, null, null, null);
			if(cursor_people!=null){
				cursor_people.moveToFirst();
				//取得联系人ID 
				String peopleId = cursor_people.getString(cursor_people.getColumnIndex(ContactsContract.Contacts._ID));
				//取得电话号码(可能存在多个号码)  
				Cursor phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
								null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
								new String[] { peopleId }, null); 
				if(phones!=null){
					// Each number overwrites the field, so a contact with several numbers ends up
					// showing the last row returned.
					while(phones.moveToNext()){
						//取得电话号码
						int numberFieldColumnIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
						String phoneNumber = phones.getString(numberFieldColumnIndex);
						introPhone.setText(phoneNumber);
					}
					phones.close();
				}
			}
		}
	}

}
