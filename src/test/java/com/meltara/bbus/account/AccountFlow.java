package com.meltara.bbus.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.meltara.bbus.R;
import com.meltara.bbus.TestSupport;
import com.meltara.bbus.activity.WelcomeActivity;
import com.meltara.bbus.bean.UserInfoBean;
import com.meltara.bbus.core.util.MobileUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendStub;

/** The account screens' tests: the backend stand-in, the welcome screen's login choice, and what a user does and sees. */
abstract class AccountFlow {

	/**
	 * Replaced in each start, so no backend state carries from one test to the next.
	 */
	BackendStub backend;

	@Before
	public void start() {
		backend = TestSupport.freshBackend();
		TestSupport.setOnline(true);
		// BaseApp's ExceptionHandler would end the test JVM on any uncaught exception
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	@After
	public void stop() {
		backend.stop();
	}

	static boolean waitFor(java.util.function.BooleanSupplier cond) {
		return TestSupport.waitFor(cond, 15000);
	}

	static WelcomeActivity launch() {
		return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
	}

	/** A later start with nobody signed in: the update check passes and the login choice shows. */
	static WelcomeActivity welcome() {
		// commit writes at once, so the flag is stored before the activity is built.
		TestSupport.app().getSharedPreferences("loginInfo", 0).edit().putBoolean("isFirsLogin", false).commit();
		WelcomeActivity w = launch();
		assertTrue(waitFor(() -> w.findViewById(R.id.loginLayout).isShown()));
		return w;
	}

	/** Taps the view; answers the screen it started, started as Android would. */
	static <T extends Activity> T open(Activity a, int id) {
		a.findViewById(id).performClick();
		return TestSupport.follow(a);
	}

	/**
	 * setText fires the TextWatchers the screen added, as typing would.
	 */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// Waits for a button the screen keeps disabled, e.g. during a countdown. If 15 s pass, the
		// click is made anyway.
		waitFor(v::isEnabled);
		v.performClick();
	}

	static void assertToast(String text) {
		assertTrue("toast " + text + ", saw " + ShadowToast.getTextOfLatestToast(),
				waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())));
	}

	/** Waits until a asked for the screen cls; answers that request without starting it. */
	static Intent started(Activity a, Class<?> cls) {
		// peek leaves the request in place, so the next line still finds it.
		assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Waits until a asks for the screen cls; starts it as Android would. */
	static <T extends Activity> T next(Activity a, Class<T> cls) {
		assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
		assertEquals(cls.getName(), shadowOf(a).peekNextStartedActivity().getComponent().getClassName());
		// follow consumes the request and starts the screen it names.
		return TestSupport.follow(a);
	}

	/** Every text the view shows from now on. */
	static List<String> watch(TextView v) {
		List<String> seen = new ArrayList<String>();
		v.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// Records the full text after every change, in order.
				seen.add(s.toString());
			}
		});
		return seen;
	}

	/** Taps "get code": the countdown runs on the button and ends in "重新获取"; answers the code the backend sent. */
	String getCode(Activity a, String mobile) {
		// Watched before the click so the first countdown text is recorded.
		List<String> seen = watch((TextView) a.findViewById(R.id.getCode));
		type(a, R.id.phoneNumber, mobile);
		click(a, R.id.getCode);
		assertTrue(waitFor(() -> seen.contains("重新获取")));
		// seen runs 60, 59, …, 1, 重新获取. At the moment 重新获取 appears it is the last entry, so index
		// size-2 holds the final count, 1.
		assertEquals("60", seen.get(0));
		assertEquals("1", seen.get(seen.size() - 2));
		return backend.smsCode(mobile);
	}

	static UserInfoBean storedUser() {
		// null when nothing has been saved, as the reset test expects.
		return (UserInfoBean) MobileUtil.readObject(TestSupport.app(), "user_file", "user_key");
	}
}
