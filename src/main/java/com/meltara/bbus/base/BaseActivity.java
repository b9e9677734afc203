/*
 * Base for activities: onCreate runs the annotation setup and toolbar coloring, and each
 * navigation call is paired with a transition animation. Every start method calls the platform
 * start, then records this activity in BaseApp so BaseApp.clear can finish it later, then sets the
 * pending transition. The transition override must come right after the start or finish call it
 * applies to.
 */
package com.meltara.bbus.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.meltara.bbus.R;
import com.meltara.bbus.core.annotation.AnnotationFactory;
import com.meltara.bbus.core.util.MobileUtil;

/**
 * 作用：Activity基类，实现统一跳转动画效果
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnnotationFactory.initActivity(this);
		MobileUtil.setToolbarsColor(this, 0);
	}

	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(R.anim.left_in, R.anim.right_out);

	}

	/**
	 * An overload, not an override: the system back key still calls the no-argument onBackPressed
	 * and gets no custom animation.
	 */
	public void onBackPressed(int enter, int exit) {
		super.onBackPressed();
		this.overridePendingTransition(enter, exit);
	}

	@Override
	public void startActivity(Intent intent) {
		// Each start adds this activity to the list again, so one activity may be listed several
		// times.
		super.startActivity(intent);
		((BaseApp) getApplication()).put(this);
		this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	public void startActivity(Intent intent, int enter, int exit) {
		super.startActivity(intent);
		((BaseApp) getApplication()).put(this);
		this.overridePendingTransition(enter, exit);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		((BaseApp) getApplication()).put(this);
		this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	public void startActivityForResult(Intent intent, int requestCode, int enter, int exit) {
		super.startActivityForResult(intent, requestCode);
		((BaseApp) getApplication()).put(this);
		this.overridePendingTransition(enter, exit);
	}

}
