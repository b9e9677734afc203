// Stand-in for the AdsMogo/alimama feed-ad request settings: slot id and listener.
package com.alimama.mobile.sdk.config;

import android.app.Activity;

import com.adsmogo.listener.AdsMogoFeedListener;

public class AdsMogoFeedProperties {

	private final String slotId;
	private AdsMogoFeedListener listener;

	public AdsMogoFeedProperties(Activity activity, String slotId) {
		this.slotId = slotId;
	}

	public void setAdsMogoFeedListener(AdsMogoFeedListener listener) {
		this.listener = listener;
	}

	public AdsMogoFeedListener getAdsMogoFeedListener() {
		return listener;
	}

	public String getSlotId() {
		return slotId;
	}
}
