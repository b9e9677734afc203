/*
 * Sends TabHost construction into the real four-argument TabHost constructor, so the widget's own
 * fields and setup exist and its tab code runs as on a device.
 */
package com.meltara.bbus.host;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Robolectric host: runs TabHost's own constructor and code, so its tabs start their activities. */
@Implements(TabHost.class)
public class ShadowHostTabHost extends ShadowViewGroup {

	/**
	 * Robolectric injects the TabHost this shadow belongs to. invokeConstructor below needs it as
	 * the object to initialise.
	 */
	@RealObject
	TabHost realTabHost;

	@Implementation
	protected void __constructor__(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		Shadow.invokeConstructor(TabHost.class, realTabHost,
				ClassParameter.from(Context.class, context),
				ClassParameter.from(AttributeSet.class, attrs),
				ClassParameter.from(int.class, defStyleAttr),
				ClassParameter.from(int.class, defStyleRes));
	}
}
