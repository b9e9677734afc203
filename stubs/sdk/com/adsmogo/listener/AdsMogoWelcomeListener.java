// Stand-in for the AdsMogo splash-ad listener interface.
package com.adsmogo.listener;

public interface AdsMogoWelcomeListener {

	void onWelcomeClickAd();

	void onWelcomeRealClickAd();

	void onWelcomeError(String error);

	void onWelcomeSucceed();

	void onWelcomeClose();
}
