// Stand-in for the AdsMogo/alimama splash-ad settings: only the listener is kept, as the stand-in shows no ad.
package com.alimama.mobile.sdk.config;

import android.app.Activity;
import android.view.ViewGroup;

import com.adsmogo.listener.AdsMogoWelcomeListener;

public class WelcomeProperties {

	private final AdsMogoWelcomeListener listener;

	public WelcomeProperties(Activity activity, String slotId, long minDelay, long maxDelay,
			AdsMogoWelcomeListener listener) {
		this.listener = listener;
	}

	public void setWelcomeContainer(ViewGroup container) {
	}

	public AdsMogoWelcomeListener getWelcomeListener() {
		return listener;
	}
}
