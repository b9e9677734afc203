// Stand-in for the AdsMogo/alimama ad SDK's factory: hands out one shared stand-in SDK.
package com.alimama.mobile.sdk.config;

import com.alimama.mobile.sdk.AdsMogoSDK;

public class AdsMogoSDKFactory {

	private static final AdsMogoSDK SDK = new AdsMogoSDK();

	public static AdsMogoSDK getAdsMogoSDK() {
		return SDK;
	}

	public static void registerAcvitity(Class<?> activityClass) {
	}
}
