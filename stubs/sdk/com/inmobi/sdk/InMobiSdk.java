// Stand-in for the InMobi SDK entry point: nothing to set up; both calls are no-ops.
package com.inmobi.sdk;

import android.content.Context;

/**
 * Only DEBUG exists here; the InMobi SDK's LogLevel also offers NONE and ERROR.
 */
public class InMobiSdk {

	public enum LogLevel {
		DEBUG
	}

	public static void setLogLevel(LogLevel level) {
	}

	public static void init(Context context, String accountId) {
	}
}
