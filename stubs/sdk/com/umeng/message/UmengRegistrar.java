// Stand-in for the Umeng push SDK's registrar: the device never registers, so the registration id is "".
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	public static String getRegistrationId(Context context) {
		return "";
	}
}
