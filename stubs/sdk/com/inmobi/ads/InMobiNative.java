// Stand-in for the InMobi native ad: it has no ads, so load() reports onAdLoadFailed on the main looper;
// impressions and clicks report nothing.
package com.inmobi.ads;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Map;

public class InMobiNative {

	public interface NativeAdListener {
		void onAdLoadSucceeded(InMobiNative ad);

		void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status);

		void onAdDismissed(InMobiNative ad);

		void onAdDisplayed(InMobiNative ad);

		void onUserLeftApplication(InMobiNative ad);
	}

	private final NativeAdListener listener;

	public InMobiNative(long placementId, NativeAdListener listener) {
		this.listener = listener;
	}

	public void load() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Every load fails with "no fill" here, whereas the InMobi SDK requests an ad from
				// its network and can call onAdLoadSucceeded.
				listener.onAdLoadFailed(InMobiNative.this, new InMobiAdRequestStatus("no fill"));
			}
		});
	}

	/** 广告内容的JSON串；从未加载成功，所以为null */
	public Object getAdContent() {
		return null;
	}

	public static void bind(View view, InMobiNative ad) {
	}

	public void reportAdClick(Map<String, String> params) {
	}
}
