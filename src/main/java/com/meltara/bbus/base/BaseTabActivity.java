/*
 * Works like BaseActivity for setup and activity tracking, but sets each transition on getParent()
 * rather than on itself. The default start methods skip the override when there is no parent.
 * finish, onBackPressed(int,int) and the overloads with explicit animations call getParent()
 * without a check, so they need a parent activity to be present.
 */
package com.meltara.bbus.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.meltara.bbus.R;
import com.meltara.bbus.core.annotation.AnnotationFactory;
import com.meltara.bbus.core.util.MobileUtil;

@SuppressWarnings("deprecation")
public class BaseTabActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnnotationFactory.initActivity(this);
		MobileUtil.setToolbarsColor(this, 0);
	}

	@Override
	public void finish() {
		super.finish();
		getParent().overridePendingTransition(R.anim.left_in, R.anim.right_out);

	}

	/**
	 * An overload, not an override; the back key still goes to the no-argument version.
	 */
	public void onBackPressed(int enter, int exit) {
		super.onBackPressed();
		getParent().overridePendingTransition(enter, exit);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		((BaseApp) getApplication()).put(this);
		// With no parent, the activity still starts and is recorded, but no custom animation is
		// set.
		if (getParent() != null)
			getParent().overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	public void startActivity(Intent intent, int enter, int exit) {
		super.startActivity(intent);
		((BaseApp) getApplication()).put(this);
		getParent().overridePendingTransition(enter, exit);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		((BaseApp) getApplication()).put(this);
		if (getParent() != null)
			getParent().overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	public void startActivityForResult(Intent intent, int requestCode, int enter, int exit) {
		super.startActivityForResult(intent, requestCode);
		((BaseApp) getApplication()).put(this);
		getParent().overridePendingTransition(enter, exit);
	}

}
