/*
 * Builds HomeActivity over a stored user and checks how it hosts its tabs as child activities
 * tagged "a1", "a2" and "a3". Each test starts a fresh backend with the device online, stores a
 * bound or unbound user, builds Home, and waits for Tab1's asynchronous load before tapping. Tab
 * switching is read from the tab host tag and the radio buttons. CUR_TAG and activity_flag are
 * checked through a new intent, and pages opened from Tab1 by fetching the WebActivity URL from
 * the backend.
 */
package com.meltara.bbus.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.meltara.bbus.R;
import com.meltara.bbus.TestSupport;
import com.meltara.bbus.activity.BindingBandInfoActivity;
import com.meltara.bbus.activity.HomeActivity;
import com.meltara.bbus.activity.WebActivity;
import com.meltara.bbus.activity.tab.Tab1Activity;
import com.meltara.bbus.activity.tab.Tab2Activity;
import com.meltara.bbus.activity.tab.Tab3Activity;
import com.meltara.bbus.dialog.LibaoDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendStub;

/** HomeActivity with its four tabs as children; Tab1's pages and its gift check. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	static final String MOBILE = "13800000001";
	BackendStub backend;

	@Before
	public void setUp() {
		// A fresh backend per test keeps users of earlier tests out; tearDown stops it.
		backend = TestSupport.freshBackend();
		TestSupport.setOnline(true);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	void signIn(boolean bound) throws Exception {
		TestSupport.newUser(backend, MOBILE, bound);
	}

	static Tab1Activity loadedTab1(HomeActivity home) {
		Tab1Activity tab1 = (Tab1Activity) home.getLocalActivityManager().getActivity("a1");
		// Tab1 counts as loaded once the gauge shows the 4 M contracted bandwidth and
		// HomeActivity.enable() is true; the long limit covers backend round trips.
		assertTrue(TestSupport.waitFor(() -> "签约带宽 4 M".equals(tab1.ts_view.getMsg()) && HomeActivity.enable(), 20000));
		return tab1;
	}

	/** The WebActivity that from asked for: its title, and the page it points at as the backend serves it. */
	static String webPage(Activity from, String title) throws Exception {
		// Pops the started intent, so each started page is read once.
		Intent web = shadowOf(from).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(title, web.getStringExtra(WebActivity.ACTIONBAR_TITLE));
		// Fetches the page so assertions run on what the backend serves, not just on the link.
		return TestSupport.get(web.getStringExtra(WebActivity.WEB_URL));
	}

	@Test
	public void tabsAreChildrenAndTheRadioButtonsSwitchThem() throws Exception {
		signIn(true);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// With no CUR_TAG extra Home opens on "a1".
		assertEquals("a1", home.getTabHost().getCurrentTabTag());
		Tab1Activity tab1 = loadedTab1(home);
		assertSame(home, tab1.getParent());

		home.findViewById(R.id.radio_tab_3).performClick();
		assertEquals("a3", home.getTabHost().getCurrentTabTag());
		Activity tab3 = home.getLocalActivityManager().getActivity("a3");
		assertTrue(tab3 instanceof Tab3Activity);
		assertSame(home, tab3.getParent());

		home.findViewById(R.id.radio_tab_1).performClick();
		assertEquals("a1", home.getTabHost().getCurrentTabTag());
		// Tab1's show_rate view switches the parent to "a2" and checks its radio button as well.
		tab1.findViewById(R.id.show_rate).performClick();
		assertEquals("a2", home.getTabHost().getCurrentTabTag());
		assertTrue(((RadioButton) home.findViewById(R.id.radio_tab_2)).isChecked());
		assertTrue(home.getLocalActivityManager().getActivity("a2") instanceof Tab2Activity);
	}

	@Test
	public void curTagOpensThatTabAndActivityFlagOpensTheRecordPage() throws Exception {
		signIn(true);
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class,
				new Intent(TestSupport.app(), HomeActivity.class).putExtra(HomeActivity.CUR_TAG, 1)).setup();
		HomeActivity home = c.get();
		assertEquals("a2", home.getTabHost().getCurrentTabTag());
		assertTrue(((RadioButton) home.findViewById(R.id.radio_tab_2)).isChecked());
		Tab1Activity old = loadedTab1(home);

		// a notification while Home runs: tabs made anew, Tab1 shown and its record page opened
		c.newIntent(new Intent(TestSupport.app(), HomeActivity.class).putExtra(HomeActivity.CUR_TAG, 0)
				.putExtra("activity_flag", "flag_speedup_record"));
		assertEquals("a1", home.getTabHost().getCurrentTabTag());
		Tab1Activity tab1 = (Tab1Activity) home.getLocalActivityManager().getActivity("a1");
		// The new intent rebuilds the tabs: Tab1 is a new instance and the old one is destroyed.
		assertTrue(tab1 != old && old.isDestroyed());
		// The record page is served for the stored user, so it names the mobile.
		assertTrue(webPage(tab1, "提速详单").contains("用户：" + MOBILE));
	}

	@Test
	public void helpOpensTheFaqPage() throws Exception {
		signIn(true);
		Tab1Activity tab1 = loadedTab1(Robolectric.buildActivity(HomeActivity.class).setup().get());
		tab1.findViewById(R.id.speedup_help).performClick();
		Intent web = shadowOf(tab1).peekNextStartedActivity();
		// Peeked so webPage can still pop the same intent.
		assertTrue(web.getBooleanExtra(WebActivity.NEWOPEN, false));
		assertTrue(webPage(tab1, "提速遇到问题").contains("<title>"));
	}

	@Test
	public void giftCheckShowsTheGiftOrAsksToBindFirst() throws Exception {
		// An unbound user's gift dialog shows the bind-first button.
		signIn(false);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Tab1Activity tab1 = (Tab1Activity) home.getLocalActivityManager().getActivity("a1");
		assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LibaoDialog, 10000));
		Dialog gift = ShadowDialog.getLatestDialog();
		View bindFirst = gift.findViewById(R.id.libao_qbd_btn);
		assertEquals(View.VISIBLE, bindFirst.getVisibility());
		bindFirst.performClick();
		assertTrue(!gift.isShowing());
		assertEquals(BindingBandInfoActivity.class.getName(), shadowOf(tab1).getNextStartedActivity().getComponent().getClassName());

		// bound now (the backend leaves a gift at the first binding): the gift itself, closed by a tap around it
		TestSupport.bind(tab1.mUserInfoBean.getUid(), "CQ", "cq10001", "张三");
		TestSupport.signIn(MOBILE, "abc123");
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The new Home must raise its own dialog; the identity check keeps the first one from
		// satisfying the wait.
		assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != gift && ShadowDialog.getLatestDialog() instanceof LibaoDialog, 10000));
		Dialog got = ShadowDialog.getLatestDialog();
		// Once bound, the bind-first button is gone.
		assertEquals(View.GONE, got.findViewById(R.id.libao_qbd_btn).getVisibility());
		got.findViewById(R.id.libao_bg).performClick();
		assertTrue(!got.isShowing());
	}
}
