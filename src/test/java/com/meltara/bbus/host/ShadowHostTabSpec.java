package com.meltara.bbus.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Robolectric host: the framework's TabSpec code runs. */
@Implements(TabHost.TabSpec.class)
public class ShadowHostTabSpec {
}
