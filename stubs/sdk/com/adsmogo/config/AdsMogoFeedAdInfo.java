// Stand-in for the AdsMogo feed ad: a holder of the ad's content map (image_url, link, title); showing and
// clicking report nothing. The stand-in SDK never delivers one; tests may build one.
package com.adsmogo.config;

import android.view.ViewGroup;

import java.util.Map;

public class AdsMogoFeedAdInfo {

	private final Map<String, ?> content;

	public AdsMogoFeedAdInfo(Map<String, ?> content) {
		this.content = content;
	}

	public Map<String, ?> getContent() {
		return content;
	}

	public void attachAdView(ViewGroup view) {
	}

	public void clickAd() {
	}
}
