/*
 * Shows the confirmation screen after binding and sends the user back to HomeActivity, passing
 * along the ModuleInfoBean it received. The complete button and the system back key both go
 * through skip, which finishes this screen and then starts the home screen. On creation the
 * activity registers itself with the application object and starts the push agent. It also reports
 * resume and pause to the analytics agent.
 */
package com.meltara.bbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.meltara.bbus.R;
import com.meltara.bbus.base.BaseActivity;
import com.meltara.bbus.base.BaseApp;
import com.meltara.bbus.bean.ModuleInfoBean;
import com.meltara.bbus.core.annotation.ContentById;
import com.meltara.bbus.core.annotation.ViewById;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.view.ActionBar;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 绑定成功提示界面/完成绑定界面
 */
@ContentById(R.layout.activity_bindphone_message)
public class BindPhoneMessageActivity extends BaseActivity{
	
	@ViewById(R.id.actionBar)
	ActionBar actionBar;
	@ViewById(R.id.btn_complete)
	Button btn_complete;
	
	private ModuleInfoBean moduleInfoBean;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		((BaseApp) getApplication()).put(BindPhoneMessageActivity.this);
		umengPush();
		
		Intent intent = getIntent();
		if (intent != null) {
			//首页
			moduleInfoBean = (ModuleInfoBean) intent.getSerializableExtra("moduleInfoBean");
			// The back arrow is hidden, so the user leaves this screen only through the complete
			// button or the system back key, and both lead to the home screen.
			actionBar.setBackInvisible();
			//完成
			btn_complete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobileUtil.setEnable(v);
					skip();
				}
			});
		}
	}
	/**
	 * 初始化友盟推送
	 */
	private void umengPush() {
		PushAgent mPushAgent = PushAgent.getInstance(BindPhoneMessageActivity.this);
		mPushAgent.onAppStart();
	}

	@Override
	public void onBackPressed() {
		// The default back handling runs first. skip then opens the home screen anyway, so back
		// does not just return to the previous screen.
		super.onBackPressed();
		skip();
	}
	/**
	 * 主页
	 */
	private void skip() {
		Intent intent = new Intent(BindPhoneMessageActivity.this,HomeActivity.class);
		// moduleInfoBean is passed on unchanged, so it is null when the incoming intent did not
		// carry it.
		intent.putExtra("moduleInfoBean", moduleInfoBean);//把主页的实体类传递回主页
		BindPhoneMessageActivity.this.finish();
		startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
