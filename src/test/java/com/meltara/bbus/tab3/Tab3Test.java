/*
 * Tests the broadband-service tab, reached by starting HomeActivity on the tab tagged "a3" against
 * a fresh BackendStub that is online by default. user creates the account bound or unbound. tab3
 * builds Home with the tab index and an optional activity_flag and returns the embedded tab. The
 * tests wait for the service grid and the banner pager to fill from the backend, then follow the
 * pages that banners and cells open, and check the bind dialog, the refresh path and a deep-link
 * flag. The last test checks MyPagerAdapter alone on a bare host activity.
 */
package com.meltara.bbus.tab3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.meltara.bbus.R;
import com.meltara.bbus.TestSupport;
import com.meltara.bbus.activity.HomeActivity;
import com.meltara.bbus.activity.WebActivity;
import com.meltara.bbus.activity.tab.Tab3Activity;
import com.meltara.bbus.adapter.MyPagerAdapter;
import com.meltara.bbus.bean.UserInfoBean;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.dialog.BangdingDialog;
import com.meltara.bbus.net.URLParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import backend.BackendStub;
import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

/** The broadband-service tab, opened from Home: banners, service menu, binding check and refresh. */
@RunWith(RobolectricTestRunner.class)
public class Tab3Test {
	/**
	 * Base URL of the stub's pages; expected titles and URLs are built from it.
	 */
	static final String PAGE = "http://127.0.0.1:" + TestSupport.PORT + "/page/";
	BackendStub backend;

	@Before
	public void setUp() {
		backend = TestSupport.freshBackend();
		// Each test starts online; a test that needs offline switches it off itself.
		TestSupport.setOnline(true);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	UserInfoBean user(boolean bound) throws Exception {
		// Every test uses the same account number, and bound chooses whether the account is bound.
		return TestSupport.newUser(backend, "13800000003", bound);
	}

	static Tab3Activity tab3(String flag) {
		// cur_tag 2 selects the tab tagged "a3"; activity_flag is passed through, and null means
		// no jump.
		Intent i = new Intent(TestSupport.app(), HomeActivity.class).putExtra("cur_tag", 2).putExtra("activity_flag", flag);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, i).setup().get();
		assertEquals("a3", home.getTabHost().getCurrentTabTag());
		Tab3Activity tab = (Tab3Activity) home.getLocalActivityManager().getActivity("a3");
		// The tab must be embedded in this Home instance, not started on its own.
		assertSame(home, tab.getParent());
		return tab;
	}

	static ListAdapter menu(Tab3Activity t) {
		return ((GridView) t.findViewById(R.id.menu_grid)).getAdapter();
	}

	static View cell(Tab3Activity t, int position) {
		GridView grid = (GridView) t.findViewById(R.id.menu_grid);
		// A null convertView makes the adapter build a fresh cell on each call.
		return grid.getAdapter().getView(position, null, grid);
	}

	static String title(WebActivity w) {
		return ((TextView) w.findViewById(R.id.action_bar_title)).getText().toString();
	}

	static String url(WebActivity w) {
		return shadowOf((WebView) w.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	@Test
	public void boundUserSeesBannersAndOpensMenuPageWithToken() throws Exception {
		UserInfoBean user = user(true);
		final Tab3Activity t = tab3(null);
		final AutoScrollViewPager pager = (AutoScrollViewPager) t.findViewById(R.id.ad_pager);
		// Six cells and two banners mean both backend answers have arrived; the test allows up to
		// 20 s.
		assertTrue(TestSupport.waitFor(() -> menu(t).getCount() == 6 && pager.getAdapter().getCount() == 2, 20000));
		// Two banners: point1 plus one added dot, the moving dot shown; three services padded to a row.
		assertEquals(1, ((ViewGroup) t.findViewById(R.id.point_layout)).getChildCount());
		assertEquals(View.VISIBLE, t.findViewById(R.id.move_point).getVisibility());
		assertEquals(View.GONE, t.findViewById(R.id.refreshLayout).getVisibility());
		assertEquals("宽带续费", ((TextView) cell(t, 0).findViewById(R.id.menu_name)).getText().toString());
		assertEquals("查询宽带账单与套餐", ((TextView) cell(t, 2).findViewById(R.id.menu_detail)).getText().toString());
		// Cell 3 only pads the row and is kept invisible.
		assertEquals(View.INVISIBLE, cell(t, 3).findViewById(R.id.menu_item_layout).getVisibility());

		// Each banner page opens its own page, titled with the banner's name.
		Set<String> opened = new HashSet<String>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
			WebActivity w = TestSupport.follow(t);
			opened.add(title(w) + " " + url(w));
		}
		assertEquals(new HashSet<String>(Arrays.asList("活动1 " + PAGE + "banner1", "活动2 " + PAGE + "banner2")), opened);

		// A service opens in a new-window page with the token.
		cell(t, 0).performClick();
		WebActivity w = TestSupport.follow(t);
		assertEquals("宽带续费", title(w));
		// The expected URL is built by the same token helper from the same user.
		assertEquals(URLParam.addToken(PAGE + "renew", user), url(w));
	}

	@Test
	public void unboundUserGetsBindDialog() throws Exception {
		user(false);
		final Tab3Activity t = tab3(null);
		assertTrue(TestSupport.waitFor(() -> menu(t).getCount() == 6, 20000));
		cell(t, 1).performClick();
		// An unbound user gets no page; the cell opens the bind dialog instead.
		assertNull(shadowOf(t).getNextStartedActivity());
		assertTrue(ShadowDialog.getLatestDialog() instanceof BangdingDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void refreshLoadsAgainForAUserWithoutDistrictCode() throws Exception {
		// saved as registration leaves it: no district code
		UserInfoBean user = user(false);
		// Clearing the district code and saving it under user_file makes the tab load for a user
		// with no district code.
		user.setDistrictCode(null);
		MobileUtil.saveObject(TestSupport.app(), user, "user_file", "user_key");
		final Tab3Activity t = tab3(null);
		assertTrue(TestSupport.waitFor(() -> menu(t).getCount() == 6, 20000));
		ListAdapter loaded = menu(t);
		t.findViewById(R.id.refresh).performClick();
		// Refresh swaps in a new adapter at once, before the reload fills it.
		assertNotSame(loaded, menu(t));
		assertTrue(TestSupport.waitFor(() -> menu(t).getCount() == 6, 20000));
	}

	@Test
	public void offlineShowsRefreshWhichLoadsOnceOnline() throws Exception {
		user(true);
		// Going offline before the tab opens makes it show refresh with an empty grid.
		TestSupport.setOnline(false);
		final Tab3Activity t = tab3(null);
		View refreshLayout = t.findViewById(R.id.refreshLayout);
		assertEquals(View.VISIBLE, refreshLayout.getVisibility());
		assertEquals(0, menu(t).getCount());
		t.findViewById(R.id.refresh).performClick();
		assertEquals(t.getString(R.string.toast_net), ShadowToast.getTextOfLatestToast());

		TestSupport.setOnline(true);
		TestSupport.waitFor(() -> false, 1500); // the refresh button's double-tap guard
		t.findViewById(R.id.refresh).performClick();
		assertTrue(TestSupport.waitFor(() -> menu(t).getCount() == 6, 20000));
		assertEquals(View.GONE, refreshLayout.getVisibility());
	}

	@Test
	public void deepLinkOpensMatchingService() throws Exception {
		user(true);
		// The jump runs 1.5 s (looper time) after the tab resumed and needs the menu by then, as on a
		// device whose network answers in time. Each frame of Tab1's endless tip animation moves the
		// looper's clock while it idles, 15 ms by default, so the set-up could pass 1.5 s before the
		// loopback reply is in; at 1 ms a frame that takes 1,500 frames. Apart from frames, the clock
		// stands still until the menu is in.
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
		final Tab3Activity t = tab3("flag_query");
		// Idles the main looper between real 10 ms sleeps, for at most 20 s, until the six cells
		// are in.
		for (long end = System.currentTimeMillis() + 20000; menu(t).getCount() != 6 && System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(6, menu(t).getCount());
		// Then the delayed jump's start is awaited for up to 5 s.
		assertTrue(TestSupport.waitFor(() -> shadowOf(t).peekNextStartedActivity() != null, 5000));
		WebActivity w = TestSupport.follow(t);
		assertEquals("宽带查询", title(w));
		// Only the prefix is fixed, because the query string that follows carries the app id.
		assertTrue(url(w).startsWith(PAGE + "query?appId="));
	}

	@Test
	public void bannerPagerDropsPagesWhenTheListShrinks() {
		// The pager populates only while attached to a window.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		AutoScrollViewPager pager = new AutoScrollViewPager(host, null);
		host.setContentView(pager);
		MyPagerAdapter adapter = new MyPagerAdapter(pages(3));
		pager.setAdapter(adapter);
		// With three pages and item 2 current, the pager keeps item 2 and its only neighbour, item
		// 1, so two children exist.
		pager.setCurrentItem(2, false);
		// Lets 100 ms pass so the pager can lay out those pages.
		TestSupport.waitFor(() -> false, 100);
		assertEquals(2, pager.getChildCount());
		List<View> one = pages(1);
		// Shrinking the data removes the dropped page at once, leaving the same View instance as
		// the only child.
		adapter.setData(one);
		assertEquals(1, pager.getChildCount());
		assertSame(one.get(0), pager.getChildAt(0));
	}

	static List<View> pages(int n) {
		// Plain, distinct views; the tests need only their identity and count.
		List<View> l = new ArrayList<View>();
		for (int i = 0; i < n; i++) {
			l.add(new View(TestSupport.app()));
		}
		return l;
	}
}
