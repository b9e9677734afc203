/*
 * Exercises WelcomeActivity's start against the AccountFlow backend. A user stored by signedIn is
 * logged in automatically, a backend update offer can hold the start, and a backend-configured
 * splash ad is counted and must close before HomeActivity starts. Each test first sets backend or
 * stored state, then launches, then waits on asynchronous results such as a dialog, an ad count or
 * the started activity.
 */
package com.meltara.bbus.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

import com.meltara.bbus.R;
import com.meltara.bbus.TestSupport;
import com.meltara.bbus.activity.HomeActivity;
import com.meltara.bbus.activity.WelcomeActivity;
import com.meltara.bbus.bean.UserInfoBean;
import com.meltara.bbus.core.util.MobileUtil;
import com.alimama.mobile.sdk.AdsMogoSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The update check, the auto-login and the splash ad at start. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends AccountFlow {

	/** A user who signed in before: stored user (with password), modules and activity config. */
	UserInfoBean signedIn() throws Exception {
		// The true flag stores a bound user, which is why later checks expect vip flag "1" and the
		// line's account.
		return TestSupport.newUser(backend, "13900000001", true);
	}

	@Test
	public void updateOfferShowsTheDialogForcedWithoutCancel() throws Exception {
		signedIn();
		// Level 2 is the forced update: only the update button shows and the dialog cannot be
		// cancelled.
		backend.setUpdateNeed(2);
		WelcomeActivity f = launch();
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		Dialog forced = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, forced.findViewById(R.id.check_version_update_btn).getVisibility());
		assertEquals(View.GONE, forced.findViewById(R.id.check_version_cancel_btn).getVisibility());
		assertFalse(shadowOf(forced).isCancelable());
		// it holds the start
		TestSupport.waitFor(() -> false, 1000);
		assertNull(shadowOf(f).peekNextStartedActivity());
		// Dismissed so the next launch's dialog is a different object, which the wait below tells
		// apart by identity.
		forced.dismiss();

		// an optional update can be put off: start goes on to Home
		backend.setUpdateNeed(1);
		WelcomeActivity w = launch();
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != forced && ShadowDialog.getLatestDialog().isShowing()));
		Dialog optional = ShadowDialog.getLatestDialog();
		optional.findViewById(R.id.check_version_cancel_btn).performClick();
		assertFalse(optional.isShowing());
		started(w, HomeActivity.class);
	}

	@Test
	public void savedUserLogsInAndReachesHome() throws Exception {
		signedIn();
		WelcomeActivity w = launch();
		assertEquals(View.VISIBLE, w.findViewById(R.id.mogoLayout).getVisibility());
		assertNotNull(started(w, HomeActivity.class).getSerializableExtra("moduleInfoBean"));
		assertTrue(w.isFinishing());
		UserInfoBean u = storedUser();
		assertEquals("1", u.getVipFlag());
		assertEquals("cq10001", u.getLanId());
		// The auto-login also stores the server version the backend reported.
		assertEquals("20160101001", TestSupport.app().getSharedPreferences("server_version_file", 0).getString("server_version", null));
	}

	@Test
	public void storedSplashAdThatIsNotShownDoesNotHoldHome() throws Exception {
		signedIn();
		// the ad an earlier start stored; a logout since then put off the update check (and the ad)
		TestSupport.app().getSharedPreferences("loginInfo", 0).edit().putString("welcome_ad_platform", "MANGO")
				.putString("welcome_ad_id", "slot1").putBoolean("showUpdate", false).commit();
		// The stored ad platform and slot must not hold the start, since the ad is never shown.
		WelcomeActivity w = launch();
		assertNotNull(started(w, HomeActivity.class).getSerializableExtra("moduleInfoBean"));
	}

	@Test
	public void wrongStoredPasswordShowsTheErrorAndTheLoginChoice() throws Exception {
		UserInfoBean u = signedIn();
		u.setPassword("changed");
		// Overwrites the stored user with a password the backend will refuse.
		MobileUtil.saveObject(TestSupport.app(), u, "user_file", "user_key");
		WelcomeActivity w = launch();
		assertToast("用户名或密码错误，请重新输入");
		assertTrue(w.findViewById(R.id.loginLayout).isShown());
		// A failed login hides the ad area and starts no activity.
		assertEquals(View.GONE, w.findViewById(R.id.mogoLayout).getVisibility());
		assertNull(shadowOf(w).peekNextStartedActivity());
	}

	@Test
	public void splashAdIsCountedAndItsCloseLeadsHome() throws Exception {
		// Set before signedIn so the config stored with the user already names this ad platform
		// and slot.
		backend.setStartupAd("MANGO,slot1");
		signedIn();
		// Makes the ad SDK report the splash as shown, which the app counts as a display at the
		// backend.
		AdsMogoSDK.setShowWelcome(true);
		WelcomeActivity w = launch();
		assertTrue(waitFor(() -> backend.adCount("displayCount", "slot1") == 1));
		SharedPreferences info = TestSupport.app().getSharedPreferences("loginInfo", 0);
		assertEquals("MANGO", info.getString("welcome_ad_platform", null));
		assertEquals("slot1", info.getString("welcome_ad_id", null));
		AdsMogoSDK.clickWelcome();
		assertTrue(waitFor(() -> backend.adCount("clickCount", "slot1") == 1));

		// the login is done long before, but Home waits for the ad
		TestSupport.waitFor(() -> false, 2000);
		assertNull(shadowOf(w).peekNextStartedActivity());
		// Closing the ad is what releases the start to Home.
		AdsMogoSDK.closeWelcome();
		assertNotNull(started(w, HomeActivity.class).getSerializableExtra("moduleInfoBean"));
	}
}
