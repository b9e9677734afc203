/*
 * Shadows every Activity so that getParent falls back to the activity's own mParent field whenever
 * Robolectric's shadow reports no parent.
 */
package com.meltara.bbus.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Robolectric host: a tab started by HomeActivity's LocalActivityManager sees HomeActivity as its parent. */
@Implements(Activity.class)
public class ShadowHostActivity extends ShadowActivity {

	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
	}
}
