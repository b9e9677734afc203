// Stand-in for the AdsMogo/alimama ad SDK: it has no ads, so a splash ad ends at once with onWelcomeError
// and a feed request fails with onRequestFeedAdFail, both on the main looper.
package com.alimama.mobile.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.alimama.mobile.sdk.config.AdsMogoFeedProperties;
import com.alimama.mobile.sdk.config.WelcomeProperties;

public class AdsMogoSDK {

	public static final int ERROR_NO_AD = -1;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public void init(Application app) {
	}

	public void attach(final WelcomeProperties pros) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				pros.getWelcomeListener().onWelcomeError("no ad");
			}
		});
	}

	public void attach(final AdsMogoFeedProperties pros) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				pros.getAdsMogoFeedListener().onRequestFeedAdFail(pros.getSlotId(), ERROR_NO_AD);
			}
		});
	}
}
