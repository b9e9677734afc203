// Stand-in for the AdsMogo/alimama ad SDK: it has no ads, so a splash ad ends at once with onWelcomeError
// and a feed request fails with onRequestFeedAdFail, both on the main looper. Only a test's own
// setShowWelcome(true) makes the next splash ad show (onWelcomeSucceed); clickWelcome/closeWelcome then
// act as the user tapping and closing it.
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

	private static boolean showWelcome;
	private static WelcomeProperties shown;

	/** 测试用：下一次开屏广告展示出来 */
	public static void setShowWelcome(boolean show) {
		showWelcome = show;
	}

	/** 测试用：点击正在展示的开屏广告 */
	public static void clickWelcome() {
		shown.getWelcomeListener().onWelcomeClickAd();
		shown.getWelcomeListener().onWelcomeRealClickAd();
	}

	/** 测试用：关闭正在展示的开屏广告 */
	public static void closeWelcome() {
		WelcomeProperties pros = shown;
		shown = null;
		pros.getWelcomeListener().onWelcomeClose();
	}

	public void attach(final WelcomeProperties pros) {
		final boolean show = showWelcome;
		showWelcome = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (show) {
					shown = pros;
					pros.getWelcomeListener().onWelcomeSucceed();
				} else {
					pros.getWelcomeListener().onWelcomeError("no ad");
				}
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
