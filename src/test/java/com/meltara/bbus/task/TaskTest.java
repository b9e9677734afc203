/*
 * Drives the task screen under Robolectric against a fresh BackendStub per test, with a user made
 * by TestSupport.newUser and the network marked online. Each test reaches the screen either
 * through Home's gift icon or by building TaskActivity directly, then waits for the list to fill
 * before acting. text() reads views in list rows by adapter position, and drag() feeds a synthetic
 * finger drag to the pull-to-refresh layout for refresh and paging. Claims go through a
 * WebActivity built from the intent the screen starts, whose result is fed back by hand. tearDown
 * clears WindowUtil's overlay and stops the backend, so no state carries into the next test.
 */
package com.meltara.bbus.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.adsmogo.config.AdsMogoFeedAdInfo;
import com.meltara.bbus.R;
import com.meltara.bbus.TestSupport;
import com.meltara.bbus.activity.HomeActivity;
import com.meltara.bbus.activity.TaskActivity;
import com.meltara.bbus.activity.WebActivity;
import com.meltara.bbus.bean.AcConfigInfoBean;
import com.meltara.bbus.bean.UserInfoBean;
import com.meltara.bbus.core.config.Config;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.core.util.WindowUtil;
import com.meltara.bbus.dialog.BangdingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import backend.BackendStub;

/** The task list: rows of the backend's ads, claiming minutes through an ad page, refresh, paging and rules. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {
	/**
	 * Used both to create the user and as the mobile parameter of backend calls such as
	 * addGiftInTask and getTotalTime, so those calls hit this user's records.
	 */
	static final String MOBILE = "13800000010";
	BackendStub backend;
	String uid;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.freshBackend();
		TestSupport.setOnline(true);
		// uid is needed by addGiftInTask as its userId parameter.
		uid = TestSupport.newUser(backend, MOBILE, true).getUid();
	}

	@After
	public void tearDown() {
		// WindowUtil is used through static members (isShow, timeNum), so an overlay left shown by
		// the MoGo test would otherwise still be there in the next test.
		WindowUtil.removeView();
		backend.stop();
	}

	static String mainUrl() {
		// Reads the config object the app saved under this file and key; the result is only as
		// current as what the app last stored there.
		AcConfigInfoBean c = (AcConfigInfoBean) MobileUtil.readObject(TestSupport.app(), "acconfig_file", "acconfig_key");
		return Config.getConfigUrl(c, "APP_TASK_INTER_MAIN");
	}

	/** The task list as a user opens it: Home's Tab1, its gift icon; answers it once its first row is filled. */
	static TaskActivity fromGiftIcon() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// "a1" names the embedded Tab1 activity in Home's LocalActivityManager; clicking its
		// libao_view is what starts the task screen that follow() then picks up.
		home.getLocalActivityManager().getActivity("a1").findViewById(R.id.libao_view).performClick();
		return shown(TestSupport.follow(home));
	}

	static TaskActivity open() {
		return shown(Robolectric.buildActivity(TaskActivity.class).setup().get());
	}

	static TaskActivity shown(TaskActivity t) {
		// Row 0 only exists once the list has loaded, and text() gives "" until then, so this
		// polls for up to 20000 ms; assertTrue fails the test if the title never shows.
		assertTrue(TestSupport.waitFor(() -> text(t, 0, R.id.adTitle).startsWith("任务 "), 20000));
		return t;
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.task_view);
	}

	/** Text of a view in the list row at position, "" while the row is not laid out. */
	static String text(Activity a, int position, int id) {
		// getChildAt counts laid-out children, not adapter positions, so the first visible
		// position is subtracted: after setSelection(1) with first visible 1, position 1 is child
		// 0; an index out of range gives null and so "".
		View row = list(a).getChildAt(position - list(a).getFirstVisiblePosition());
		return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A finger drag of dy pixels on the pull-to-refresh layout (down when positive). */
	static void drag(Activity a, float dy) {
		View v = a.findViewById(R.id.refresh_view);
		long t = SystemClock.uptimeMillis();
		// Downward drags start near the top and upward ones lower down, so for dy = 400 the finger
		// moves 10, 50, 90 ... 410 and for dy = -400 it moves 300, 260 ... -100.
		float y = dy > 0 ? 10 : 300;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten MOVE events, 10 ms apart, each a tenth of dy further, all sharing downTime t;
			// the UP at t + 120 ends the gesture after the last move.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + dy * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y + dy, 0));
	}

	@Test
	public void listShowsGiftsAndMonthTotalAndReportsDisplays() throws Exception {
		// The gift is recorded before the screen opens, so the first load already shows task_ad_1
		// as claimed for 30 minutes.
		TestSupport.call(mainUrl(), "addGiftInTask", "userId", uid, "lanId", "cq10001", "mobile", MOBILE, "adName", "task_ad_1",
				"district", "CQ");
		TaskActivity t = fromGiftIcon();
		assertEquals("任务 task_ad_1", text(t, 0, R.id.adTitle));
		// shown() only waits for the title, so the row's info text is polled separately in case it
		// fills later.
		assertTrue(TestSupport.waitFor(() -> "已领取30分钟".equals(text(t, 0, R.id.adInfo)), 5000));
		assertEquals("本月累计领取提速时长：30分钟", text(t, R.id.totalTime));
		assertEquals(1, list(t).getCount());
		// Polled rather than read at once, since the display report may reach the backend after
		// the row appears; 1 means one report for one shown row.
		assertTrue(TestSupport.waitFor(() -> backend.adCount("displayCount", "task_ad_1") == 1, 5000));
	}

	/** Opens the row's ad page, lets it load, and goes back; answers the screen's "+N" text. */
	static String claimInPage(TaskActivity t, int position) {
		// Uses position as the child index, which holds only while the first visible position is
		// 0; both callers pass 0 on an unscrolled list.
		list(t).getChildAt(position).performClick();
		// The screen must start the ad page for a result, tagged "Task", or the receiveResult
		// below would have no request to answer.
		Intent page = shadowOf(t).getNextStartedActivityForResult().intent;
		assertEquals("Task", page.getStringExtra("flag"));
		WebActivity w = Robolectric.buildActivity(WebActivity.class, page).setup().get();
		WebView v = (WebView) w.findViewById(R.id.webView);
		ShadowWebView web = shadowOf(v);
		// Progress 100 and onPageFinished are called by hand because Robolectric's WebView loads
		// nothing; together they act as the page finishing its load.
		web.getWebChromeClient().onProgressChanged(v, 100);
		web.getWebViewClient().onPageFinished(v, web.getLastLoadedUrl());
		// The condition is never true, so this only lets 3000 ms pass for the page to claim and
		// show its "+N" text.
		TestSupport.waitFor(() -> false, 3000);
		String shown = text(w, R.id.timeNum);
		w.onBackPressed();
		// The same request intent is passed back with the web page's own result intent, as Android
		// would deliver it on return to the task screen.
		shadowOf(t).receiveResult(page, Activity.RESULT_OK, shadowOf(w).getResultIntent());
		return shown;
	}

	@Test
	public void claimInAdPageAddsMinutesOnce() throws Exception {
		TaskActivity t = fromGiftIcon();
		// No gift was added in this test, so the month total starts at 0 and the row offers
		// "+30分钟" as still unclaimed.
		assertTrue(TestSupport.waitFor(() -> "本月累计领取提速时长：0分钟".equals(text(t, R.id.totalTime)), 5000));
		assertEquals("+30分钟", text(t, 0, R.id.adInfo));

		assertEquals("+30", claimInPage(t, 0));
		assertEquals("已领取30分钟", text(t, 0, R.id.adInfo));
		assertEquals("本月累计领取提速时长：30分钟", text(t, R.id.totalTime));
		// One claim means exactly one click report for task_ad_1 on this test's backend.
		assertEquals(1, backend.adCount("clickCount", "task_ad_1"));

		// Toasts from the first claim are cleared so assertNull sees only what the second claim
		// shows.
		ShadowToast.reset();
		// A second claim on the same row shows no "+N" text, no toast, and changes neither the
		// screen's total nor the backend's totalNum.
		assertEquals("", claimInPage(t, 0));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("本月累计领取提速时长：30分钟", text(t, R.id.totalTime));
		assertEquals("30", TestSupport.call(mainUrl(), "getTotalTime", "mobile", MOBILE, "district", "CQ").tag("totalNum").text());
	}

	@Test
	public void pullDownEndsAndPullUpPagesAndRulesShow() {
		TaskActivity t = fromGiftIcon();
		// A 400 px downward drag triggers refresh; the state text is checked at once, before the
		// reload finishes.
		drag(t, 400);
		assertEquals("正在刷新...", text(t, R.id.state_tv));
		assertTrue(TestSupport.waitFor(() -> "刷新成功".equals(text(t, R.id.state_tv)), 5000));
		// Ends only when the header text has reset and the list is back at top 0, so the refresh
		// header has closed.
		assertTrue(TestSupport.waitFor(() -> "下拉刷新".equals(text(t, R.id.state_tv)) && list(t).getTop() == 0, 5000));

		// An upward drag loads the next page, taking the list from one row to two.
		drag(t, -400);
		assertTrue(TestSupport.waitFor(() -> list(t).getCount() == 2 && "加载成功".equals(text(t, R.id.loadstate_tv)), 5000));
		// Scrolls so row 1 gets laid out; until then text() gives "" for it and no display is
		// reported for task_ad_2.
		list(t).setSelection(1);
		assertTrue(TestSupport.waitFor(() -> "任务 task_ad_2".equals(text(t, 1, R.id.adTitle)), 5000));
		assertTrue(TestSupport.waitFor(() -> backend.adCount("displayCount", "task_ad_2") == 1, 5000));
		// A third page has nothing, so the screen toasts "已无更多任务" and the count stays 2.
		drag(t, -400);
		assertTrue(TestSupport.waitFor(() -> "已无更多任务".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(2, list(t).getCount());

		t.findViewById(R.id.taskRule).performClick();
		TextView rules = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ruleContent);
		assertEquals("每个任务每位用户只能领取一次\n浏览广告页面即可获得提速时长\n\n领取的时长可在提速页使用\n", rules.getText().toString());
	}

	@Test
	public void mangoFeedRowClaimsWithOverlay() {
		// Adds a 10-minute task whose row expects an ad from the MANGO feed SDK.
		backend.addTask("slot_m", "MANGO", 10);
		// Not opened through shown(), so this test waits on the row's "+10分钟" info instead of a
		// "任务 " title.
		TaskActivity t = Robolectric.buildActivity(TaskActivity.class).setup().get();
		assertTrue(TestSupport.waitFor(() -> "+10分钟".equals(text(t, 0, R.id.adInfo)), 20000));
		// the MoGo SDK delivers the slot's feed ad
		Map<String, String> ad = new HashMap<String, String>();
		// Both URLs point at the local backend on TestSupport.PORT so the image and link resolve
		// in the test.
		ad.put("image_url", "http://127.0.0.1:" + TestSupport.PORT + "/img/slot_m.png");
		ad.put("link", "http://127.0.0.1:" + TestSupport.PORT + "/page/taskad?ad=slot_m");
		ad.put("title", "芒果任务");
		t.onRequestFeedAdSuccess("slot_m", Collections.singletonList(new AdsMogoFeedAdInfo(ad)));
		// The ad's title replaces the row title and its display is reported once for slot_m.
		assertTrue(TestSupport.waitFor(() -> "芒果任务".equals(text(t, 0, R.id.adTitle)) && backend.adCount("displayCount", "slot_m") == 1, 5000));

		list(t).getChildAt(0).performClick();
		// An SDK row claims in place: no activity starts, and instead the WindowUtil overlay shows
		// the "+10" minutes.
		assertNull(shadowOf(t).getNextStartedActivity());
		assertTrue(TestSupport.waitFor(() -> WindowUtil.isShow, 5000));
		assertEquals("+10", WindowUtil.timeNum.getText().toString());
		assertEquals("已领取10分钟", text(t, 0, R.id.adInfo));
		assertEquals("本月累计领取提速时长：10分钟", text(t, R.id.totalTime));
		assertEquals(1, backend.adCount("clickCount", "slot_m"));
		// The overlay hides again by itself within 5000 ms without any further input.
		assertTrue(TestSupport.waitFor(() -> !WindowUtil.isShow, 5000));
	}

	@Test
	public void sdkRowsWhoseAdNeverCameOpenNothingWhenTapped() {
		backend.addTask("slot_m", "MANGO", 10);
		backend.addTask("20170001", "INMOBI", 15);
		TaskActivity t = open();
		// the stand-in SDKs deliver no ad for either row
		list(t).getChildAt(0).performClick();
		// The second row only arrives with the next page, so the list is paged up before it can be
		// tapped.
		drag(t, -400);
		assertTrue(TestSupport.waitFor(() -> list(t).getCount() == 2, 5000));
		list(t).setSelection(1);
		assertTrue(TestSupport.waitFor(() -> "任务 slot_m".equals(text(t, 1, R.id.adTitle)), 5000));
		// Converts position 1 to a child index, as text() does, since the list may have scrolled
		// after setSelection.
		list(t).getChildAt(1 - list(t).getFirstVisiblePosition()).performClick();
		assertNull(shadowOf(t).getNextStartedActivity());
		// Tapping the MANGO row with no ad still reports one click for slot_m, while 20170001 gets
		// none; the row stays "+10分钟", unclaimed.
		assertTrue(TestSupport.waitFor(() -> backend.adCount("clickCount", "slot_m") == 1, 5000));
		assertEquals(0, backend.adCount("clickCount", "20170001"));
		assertEquals("+10分钟", text(t, 1, R.id.adInfo));
	}

	@Test
	public void offlineOrUnboundOpensNoPage() {
		TaskActivity t = open();
		// Going offline after the list loaded lets both the refresh and the row tap meet the
		// network check.
		TestSupport.setOnline(false);
		drag(t, 400);
		assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertTrue(TestSupport.waitFor(() -> "刷新失败".equals(text(t, R.id.state_tv)), 5000));
		// Cleared so the next assertion proves the tap itself raised the network toast.
		ShadowToast.reset();
		list(t).getChildAt(0).performClick();
		assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());

		TestSupport.setOnline(true);
		UserInfoBean u = (UserInfoBean) MobileUtil.readObject(t, "user_file", "user_key");
		// The stored user is changed in place so the next tap sees vipFlag "0" and asks the user
		// to bind (BangdingDialog) instead of opening the ad page.
		u.setVipFlag("0");
		MobileUtil.saveObject(t, u, "user_file", "user_key");
		list(t).getChildAt(0).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof BangdingDialog && ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(t).getNextStartedActivity());
	}
}
