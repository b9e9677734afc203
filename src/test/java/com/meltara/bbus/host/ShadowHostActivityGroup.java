package com.meltara.bbus.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/** Robolectric host: lets the framework's ActivityGroup code (its LocalActivityManager) run. */
@SuppressWarnings("deprecation")
@Implements(ActivityGroup.class)
public class ShadowHostActivityGroup extends ShadowHostActivity {
}
