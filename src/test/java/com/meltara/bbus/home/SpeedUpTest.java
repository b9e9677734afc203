package com.meltara.bbus.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.meltara.bbus.R;
import com.meltara.bbus.TestSupport;
import com.meltara.bbus.activity.HomeActivity;
import com.meltara.bbus.activity.SelectTimeActivity;
import com.meltara.bbus.activity.tab.Tab1Activity;
import com.meltara.bbus.view.Picker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import backend.BackendStub;

/** Speed-up jobs on Tab1 through the gauge, the duration picker and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SpeedUpTest {
	BackendStub backend;
	HomeActivity home;
	Tab1Activity tab1;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.freshBackend();
		TestSupport.setOnline(true);
		String uid = TestSupport.register(backend, "13800000002", "abc123");
		TestSupport.bind(uid, "CQ", "cq10001", "张三");
		TestSupport.signIn("13800000002", "abc123");
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		tab1 = (Tab1Activity) home.getLocalActivityManager().getActivity("a1");
		assertTrue(TestSupport.waitFor(() -> "签约带宽 4 M".equals(tab1.ts_view.getMsg()) && HomeActivity.enable(), 20000));
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Taps the gauge in its centre as a finger would. */
	void tapGauge() {
		View v = tab1.ts_view;
		float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The picker Tab1 asked for, as Android starts it. */
	SelectTimeActivity picker() {
		Intent next = ((ShadowActivity) Shadow.extract(home)).getNextStartedActivity();
		assertEquals(SelectTimeActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(SelectTimeActivity.class, next).setup().get();
	}

	/** Chooses d/h/m on the picker and confirms; answers what it hands back to Tab1 when it closes. */
	void choose(SelectTimeActivity p, int d, int h, int m) {
		((Picker) p.findViewById(R.id.day_picker)).setSelected(d);
		((Picker) p.findViewById(R.id.hour_picker)).setSelected(h);
		((Picker) p.findViewById(R.id.minute_picker)).setSelected(m);
		p.findViewById(R.id.btn_sure).performClick();
	}

	/** Hands the closed picker's result to Tab1 the way HomeActivity (an ActivityGroup) routes it. */
	void deliver(SelectTimeActivity p) {
		assertTrue(p.isFinishing());
		ReflectionHelpers.callInstanceMethod(Activity.class, home, "dispatchActivityResult",
				ClassParameter.from(String.class, "a1"), ClassParameter.from(int.class, 200),
				ClassParameter.from(int.class, shadowOf(p).getResultCode()),
				ClassParameter.from(Intent.class, shadowOf(p).getResultIntent()), ClassParameter.from(String.class, "test"));
	}

	@Test
	public void startASpeedUp() {
		tapGauge();
		SelectTimeActivity p = picker();
		choose(p, 0, 1, 0);
		deliver(p);
		assertTrue(TestSupport.waitFor(() -> "取消提速".equals(tab1.ts_view.getContent()), 60000));
		assertEquals("带宽最多提升至20M", tab1.ts_view.getMsg());
		assertEquals("0小时59分钟", ((android.widget.TextView) tab1.findViewById(R.id.timeLeft_tv)).getText().toString());
	}
}
