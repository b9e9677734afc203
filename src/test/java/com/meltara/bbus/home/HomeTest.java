package com.meltara.bbus.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TabHost;

import com.meltara.bbus.R;
import com.meltara.bbus.TestSupport;
import com.meltara.bbus.activity.HomeActivity;
import com.meltara.bbus.activity.tab.Tab1Activity;
import com.meltara.bbus.bean.UserInfoBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendStub;

/** HomeActivity hosts the four tabs as its children. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	BackendStub backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.freshBackend();
		TestSupport.setOnline(true);
		String uid = TestSupport.register(backend, "13800000001", "abc123");
		TestSupport.bind(uid, "CQ", "cq10001", "张三");
		TestSupport.signIn("13800000001", "abc123");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void homeStartsTabOneAsChild() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TabHost host = home.getTabHost();
		assertEquals("a1", host.getCurrentTabTag());
		Activity tab = home.getLocalActivityManager().getActivity("a1");
		assertTrue(tab instanceof Tab1Activity);
		assertSame(home, tab.getParent());
		final Tab1Activity t1 = (Tab1Activity) tab;
		assertTrue(TestSupport.waitFor(() -> "点击提速".equals(t1.ts_view.getContent()), 20000));
	}
}
