/*
 * Runs Tab1's speed-up jobs with the ShadowRealSleep shadow in force. openTab1 stores a user,
 * builds Home and waits for the idle gauge; it sets the shared home and tab1 fields the helpers
 * read. speedUpFor taps the gauge and builds the SelectTimeActivity Tab1 asked for. It then picks
 * a duration, routes the result back through HomeActivity as an ActivityGroup delivers it, and
 * waits for the gauge's cancel state. The stop time is checked against the clock with a minute of
 * slack either way.
 */
package com.meltara.bbus.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ComponentCaller;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.meltara.bbus.R;
import com.meltara.bbus.TestSupport;
import com.meltara.bbus.activity.BindingBandInfoActivity;
import com.meltara.bbus.activity.HomeActivity;
import com.meltara.bbus.activity.SelectTimeActivity;
import com.meltara.bbus.activity.tab.Tab1Activity;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.dialog.BangdingDialog;
import com.meltara.bbus.speed.ShadowRealSleep;
import com.meltara.bbus.view.Picker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;

import backend.BackendStub;

/** Speed-up jobs on Tab1: the gauge, the duration picker, the stop dialog, on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealSleep.class)
public class SpeedUpTest {
	static final String MOBILE = "13800000002";
	BackendStub backend;
	HomeActivity home;
	Tab1Activity tab1;

	@Before
	public void setUp() {
		backend = TestSupport.freshBackend();
		TestSupport.setOnline(true);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** A signed-in user (bound to a 4 M line with a 20 M speed-up, 120 minutes) on Home's loaded Tab1. */
	void openTab1(boolean bound) throws Exception {
		TestSupport.newUser(backend, MOBILE, bound);
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		tab1 = (Tab1Activity) home.getLocalActivityManager().getActivity("a1");
		// Only a bound user's gauge shows the contracted bandwidth, so that part of the wait is
		// skipped when unbound.
		String msg = bound ? "签约带宽 4 M" : null;
		assertTrue(TestSupport.waitFor(() -> "点击提速".equals(tab1.ts_view.getContent())
				&& (msg == null || msg.equals(tab1.ts_view.getMsg())) && HomeActivity.enable(), 20000));
	}

	/** The picker Tab1 asked for, as Android starts it. */
	SelectTimeActivity picker() {
		// The picker request is recorded on home's shadow, so it is taken from there rather than
		// from tab1.
		Intent next = ((ShadowActivity) Shadow.extract(home)).getNextStartedActivity();
		assertEquals(SelectTimeActivity.class.getName(), next.getComponent().getClassName());
		// Builds the picker from that very intent so it sees the extras Tab1 sent.
		return Robolectric.buildActivity(SelectTimeActivity.class, next).setup().get();
	}

	/**
	 * Sets the day, hour and minute pickers and confirms; the picker either refuses with a toast
	 * or finishes with a result.
	 */
	static void choose(SelectTimeActivity p, int d, int h, int m) {
		((Picker) p.findViewById(R.id.day_picker)).setSelected(d);
		((Picker) p.findViewById(R.id.hour_picker)).setSelected(h);
		((Picker) p.findViewById(R.id.minute_picker)).setSelected(m);
		p.findViewById(R.id.btn_sure).performClick();
	}

	/** Hands the closed picker's result to Tab1 as HomeActivity (an ActivityGroup) routes it to its child. */
	void deliver(SelectTimeActivity p) {
		assertTrue(p.isFinishing());
		// Calls Activity.dispatchActivityResult by reflection with who "a1" and request code 200,
		// so HomeActivity passes the picker's result code and intent to Tab1.
		ReflectionHelpers.callInstanceMethod(Activity.class, home, "dispatchActivityResult",
				ClassParameter.from(String.class, "a1"), ClassParameter.from(int.class, 200),
				ClassParameter.from(int.class, shadowOf(p).getResultCode()),
				ClassParameter.from(Intent.class, shadowOf(p).getResultIntent()), ClassParameter.from(ComponentCaller.class, null),
				ClassParameter.from(String.class, "test"));
	}

	String text(int id) {
		return ((TextView) tab1.findViewById(id)).getText().toString();
	}

	/** Stop-time line for a stop about m minutes from now (the app asks for serverTime + choice + 1 min). */
	static boolean stopsIn(String shown, int m) {
		// Only ASCII letters are SimpleDateFormat pattern letters, so the Chinese text passes
		// through as written and MM, dd, HH, mm fill in the date.
		SimpleDateFormat f = new SimpleDateFormat("将于 MM月dd日HH时mm分 停止提速");
		long now = System.currentTimeMillis();
		// Accepts m-1, m or m+1 minutes ahead to absorb clock ticks during the test; for
		// stopsIn(shown, 61) a line for 60, 61 or 62 minutes from now passes.
		return shown.equals(f.format(now + (m - 1) * 60000L)) || shown.equals(f.format(now + m * 60000L))
				|| shown.equals(f.format(now + (m + 1) * 60000L));
	}

	void speedUpFor(int h, int m) {
		TestSupport.tap(tab1.ts_view);
		SelectTimeActivity p = picker();
		choose(p, 0, h, m);
		deliver(p);
		// Waits until the gauge reads cancel and Home is enabled again; the 60 s limit covers the
		// sleeps along the way.
		assertTrue(TestSupport.waitFor(() -> TestSupport.frame(home) && "取消提速".equals(tab1.ts_view.getContent())
				&& HomeActivity.enable(), 60000));
	}

	@Test
	public void startASpeedUp() throws Exception {
		openTab1(true);
		speedUpFor(1, 0);
		// While speeding up, the gauge shows the 20 M ceiling and the edit block appears.
		assertEquals("带宽最多提升至20M", tab1.ts_view.getMsg());
		assertEquals(View.VISIBLE, tab1.edit_info_div.getVisibility());
		assertEquals("1小时0分钟", text(R.id.timeLeft_tv));
		// The shown line is the failure message, so a mismatch prints it.
		assertTrue(text(R.id.tingzhitisu_tv), stopsIn(text(R.id.tingzhitisu_tv), 61));
	}

	@Test
	public void pickerRefusesTooShortOrMoreThanLeftAndCancelLeavesGaugeAsItWas() throws Exception {
		openTab1(true);
		TestSupport.tap(tab1.ts_view);
		SelectTimeActivity p = picker();
		assertEquals("3", ((TextView) p.findViewById(R.id.hour_picker).findViewById(R.id.circleTextView)).getText().toString());
		// Exactly ten minutes is refused: the duration must exceed 10 minutes.
		choose(p, 0, 0, 10);
		assertEquals("提速时间必须大于10分钟，请重新选择！", ShadowToast.getTextOfLatestToast());
		// Two hours and one minute exceeds the time left and is refused too; the picker stays open
		// until cancel.
		choose(p, 0, 2, 1);
		assertEquals("提速时间不足", ShadowToast.getTextOfLatestToast());
		p.findViewById(R.id.cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode());
		deliver(p);
		// A second passes to show that a cancelled picker changes nothing on the gauge.
		TestSupport.waitFor(() -> false, 1000);
		assertEquals("点击提速", tab1.ts_view.getContent());
		assertTrue(HomeActivity.enable());
	}

	@Test
	public void backendGoneAfterThePickerShowsTheStatusErrorAndFreesTheGauge() throws Exception {
		openTab1(true);
		TestSupport.tap(tab1.ts_view);
		SelectTimeActivity p = picker();
		choose(p, 0, 1, 0);
		// Stopped after the choice but before delivery, so the status request fails.
		backend.stop();
		deliver(p);
		assertTrue(TestSupport.waitFor(() -> "获取提速状态失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()), 10000));
		TestSupport.waitFor(() -> false, 500);
		assertTrue(HomeActivity.enable());
		assertEquals("点击提速", tab1.ts_view.getContent());
	}

	@Test
	public void unboundUserGetsTheBindDialog() throws Exception {
		openTab1(false);
		// a finger on the circle's lower part (its radius is 120 px here)
		TestSupport.press(tab1.ts_view, 100);
		Dialog bind = ShadowDialog.getLatestDialog();
		assertTrue(bind instanceof BangdingDialog && bind.isShowing());
		bind.findViewById(R.id.ok_btn).performClick();
		assertEquals(BindingBandInfoActivity.class.getName(), shadowOf(tab1).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutTheCachedUserTab1OffersRefresh() throws Exception {
		// signed out, the module list kept as the start screen leaves it; Home opened (as from a notification)
		TestSupport.newUser(backend, MOBILE, true);
		// With the stored user cleared, Tab1 reports a read error and shows the refresh layout.
		MobileUtil.saveObject(TestSupport.app(), null, "user_file", "user_key");
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		tab1 = (Tab1Activity) home.getLocalActivityManager().getActivity("a1");
		assertEquals("数据读取错误", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, tab1.findViewById(R.id.refresh_Layout).getVisibility());
		home.findViewById(R.id.radio_tab_3).performClick();
		// Switching away and back leaves the refresh layout showing.
		home.findViewById(R.id.radio_tab_1).performClick();
		assertEquals(View.VISIBLE, tab1.findViewById(R.id.refresh_Layout).getVisibility());
	}

	@Test
	public void changeTheEndTime() throws Exception {
		openTab1(true);
		speedUpFor(1, 0);
		tab1.sup_edit_btn.performClick();
		SelectTimeActivity p = picker();
		// A change request opens the picker on the running speed-up's hour.
		assertEquals("1", ((TextView) p.findViewById(R.id.hour_picker).findViewById(R.id.circleTextView)).getText().toString());
		choose(p, 0, 0, 30);
		deliver(p);
		// The stop line now follows the new 30-minute choice plus the app's extra minute.
		assertTrue(TestSupport.waitFor(() -> TestSupport.frame(home) && stopsIn(text(R.id.tingzhitisu_tv), 31) && HomeActivity.enable(), 60000));
		assertEquals("取消提速", tab1.ts_view.getContent());
		// The time left is allowed a minute either way of 1 h 30 min.
		assertTrue(text(R.id.timeLeft_tv), text(R.id.timeLeft_tv).matches("1小时(29|30|31)分钟"));
	}

	@Test
	public void stopTheSpeedUp() throws Exception {
		openTab1(true);
		speedUpFor(1, 0);
		TestSupport.tap(tab1.ts_view);
		// With a speed-up running, a tap on the gauge opens a confirm dialog instead of the
		// picker.
		Dialog stop = ShadowDialog.getLatestDialog();
		assertTrue(stop.isShowing());
		stop.findViewById(R.id.ok_btn).performClick();
		assertTrue(TestSupport.waitFor(() -> TestSupport.frame(home) && "点击提速".equals(tab1.ts_view.getContent())
				&& HomeActivity.enable(), 60000));
		// Stopping restores the contracted bandwidth text, hides the edit block and shows
		// supok_info_div.
		assertEquals("签约带宽 4 M", tab1.ts_view.getMsg());
		assertEquals(View.GONE, tab1.edit_info_div.getVisibility());
		assertEquals(View.VISIBLE, tab1.supok_info_div.getVisibility());
	}
}
