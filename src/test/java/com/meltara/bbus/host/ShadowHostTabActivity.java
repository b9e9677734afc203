package com.meltara.bbus.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/** Robolectric host: lets the framework's TabActivity code run, so the tabs really start. */
@SuppressWarnings("deprecation")
@Implements(TabActivity.class)
public class ShadowHostTabActivity extends ShadowHostActivity {
}
