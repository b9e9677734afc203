/*
 * Base for fragment activities. onCreate runs the annotation injection and asks for a translucent
 * status bar. finish, startActivity and startActivityForResult each play a fixed slide animation
 * pair, and the two start calls also hand this activity to BaseApp.put.
 */
package com.meltara.bbus.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.meltara.bbus.R;
import com.meltara.bbus.core.annotation.AnnotationFactory;
import com.meltara.bbus.core.util.MobileUtil;

/**
 * 作用：FragmentActivity基类，实现统一跳转动画效果（同BaseActivity）
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnnotationFactory.initActivity(this);
		MobileUtil.setToolbarsColor(this, 0);
	}

	@Override
	public void finish() {
		super.finish();
		// The transition must be set right after finish so that it replaces the default exit
		// animation.
		this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		((BaseApp) getApplication()).put(this);
		this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		((BaseApp) getApplication()).put(this);
		this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}
}
