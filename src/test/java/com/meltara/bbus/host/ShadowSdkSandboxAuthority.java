/*
 * Shadows a hidden framework class, matched by class name because it is not in the public SDK, and
 * reports every intent as a non-sandbox one.
 */
package com.meltara.bbus.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Robolectric host: the SDK 35 launch path asks this; no intent of the app is a sandbox activity. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
