/*
 * Tests WelcomeActivity: the first-run guide pager, the login choice shown at once on a later
 * start, and the three buttons that the choice offers. Each test starts offline, with no active
 * network. launch builds the activity and advances the paused main looper by 500 ms so that posted
 * work runs. dotX reads where the page indicator dot's last animation leaves it, to check the dot
 * moves one step per page. After each test the handlers that BaseApp installs are cleared.
 */
package com.meltara.bbus.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.meltara.bbus.R;
import com.meltara.bbus.activity.LoginActivity;
import com.meltara.bbus.activity.OldUserLoginActivity;
import com.meltara.bbus.activity.RegisterActivity;
import com.meltara.bbus.activity.WelcomeActivity;
import com.meltara.bbus.base.BaseApp;
import com.meltara.bbus.core.config.Config;
import com.meltara.bbus.core.util.ExceptionHandler;
import com.umeng.message.PushAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The launch, the first-run guide, the login choice of a later start and its three buttons. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	Context app;

	@Before
	public void offline() {
		app = RuntimeEnvironment.getApplication();
		// A null active network makes the app see no connection for the whole test.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@After
	public void keepTheTestJvm() {
		// BaseApp's ExceptionHandler would end the test JVM on any uncaught exception
		Thread.setDefaultUncaughtExceptionHandler(null);
		// Clears the push click handler that the first test shows BaseApp setting.
		PushAgent.getInstance(app).setNotificationClickHandler(null);
	}

	static void idle(long ms) {
		// Advances the paused looper's clock and runs every task due within ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	WelcomeActivity launch() {
		WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		idle(500);
		return a;
	}

	/** Where move_point ends up: the x translation its last animation keeps. */
	static float dotX(WelcomeActivity a) {
		// The dot is moved by an animation, not by layout, so its position is read from that
		// animation.
		Animation anim = a.findViewById(R.id.move_point).getAnimation();
		Transformation t = new Transformation();
		// Samples 1 s past the animation's end, so the transformation is the one kept after it
		// ends.
		anim.getTransformation(anim.getStartTime() + anim.getDuration() + 1000, t);
		float[] v = new float[9];
		t.getMatrix().getValues(v);
		// Takes the x translation out of the 3x3 matrix values.
		return v[Matrix.MTRANS_X];
	}

	static void assertChoiceShown(WelcomeActivity a) {
		assertEquals("注册", ((TextView) a.findViewById(R.id.register)).getText().toString());
		assertEquals("登录", ((TextView) a.findViewById(R.id.login)).getText().toString());
		assertEquals("宽带老用户登录", ((TextView) a.findViewById(R.id.other)).getText().toString());
		assertTrue(a.findViewById(R.id.register).isShown());
		assertTrue(a.findViewById(R.id.login).isShown());
		assertTrue(a.findViewById(R.id.other).isShown());
	}

	@Test
	public void firstStartShowsTheGuideAndItsLastPageTheChoice() {
		// BaseApp.onCreate (the manifest's application) has run
		assertSame(app, BaseApp.getInstance());
		assertEquals("http://127.0.0.1:18090/manager", Config.getValue("unite.managersys.url"));
		assertSame(ExceptionHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		assertNotNull(PushAgent.getNotificationClickHandler());

		WelcomeActivity a = launch();
		// The launch itself writes isActived and lastVersion into loginInfo.
		assertTrue(app.getSharedPreferences("loginInfo", 0).getBoolean("isActived", false));
		assertEquals("2.0.1", app.getSharedPreferences("loginInfo", 0).getString("lastVersion", null));
		assertEquals(View.VISIBLE, a.findViewById(R.id.viewpager_Layout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.mogoLayout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.loginLayout).getVisibility());
		ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager_welcome);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());

		// The gap between two neighbouring dots; page n should move the dot by n times this. For
		// example, a 40 px gap puts page 3 at 120.
		float step = a.findViewById(R.id.point2).getLeft() - a.findViewById(R.id.point1).getLeft();
		assertTrue(step > 0);
		for (int page = 1; page <= 3; page++) {
			// false skips the smooth scroll, so the page change and its dot animation happen at
			// once.
			pager.setCurrentItem(page, false);
			idle(500);
			assertEquals(page * step, dotX(a), 0.01f);
			// Only the last of the four pages, index 3, shows the login choice.
			assertEquals(page == 3 ? View.VISIBLE : View.GONE, a.findViewById(R.id.loginLayout).getVisibility());
		}
		assertChoiceShown(a);

		// back from the last page hides the choice again
		pager.setCurrentItem(2, false);
		idle(500);
		assertEquals(2 * step, dotX(a), 0.01f);
		assertEquals(View.GONE, a.findViewById(R.id.loginLayout).getVisibility());
	}

	@Test
	public void laterStartOfflineShowsTheChoiceAtOnce() {
		// Setting isFirsLogin to false skips the guide and goes straight to the login choice.
		app.getSharedPreferences("loginInfo", 0).edit().putBoolean("isFirsLogin", false).commit();
		WelcomeActivity a = launch();
		assertEquals(View.GONE, a.findViewById(R.id.viewpager_Layout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.mogoLayout).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.loginImg).getVisibility());
		assertChoiceShown(a);
	}

	@Test
	public void theThreeButtonsStartRegisterLoginAndOldUserLogin() {
		app.getSharedPreferences("loginInfo", 0).edit().putBoolean("isFirsLogin", false).commit();
		WelcomeActivity a = launch();
		// The two arrays are parallel: each button's id sits at the same index as the screen it
		// starts.
		int[] ids = { R.id.register, R.id.login, R.id.other };
		Class<?>[] screens = { RegisterActivity.class, LoginActivity.class, OldUserLoginActivity.class };
		for (int i = 0; i < ids.length; i++) {
			a.findViewById(ids[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each loop pass sees only
			// its own button's start.
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
			// Welcome stays
			assertTrue(!a.isFinishing());
		}
	}
}
