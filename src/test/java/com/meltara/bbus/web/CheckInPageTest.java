/*
 * Opens QianDaoActivity under Robolectric with a registered, signed-in user on a fresh
 * BackendStub, checking that a link followed in its web view opens in a new QianDaoActivity and
 * that, after a load error, pausing and resuming the screen shows the page again.
 */
package com.meltara.bbus.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.meltara.bbus.R;
import com.meltara.bbus.TestSupport;
import com.meltara.bbus.activity.QianDaoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.BackendStub;

/** The check-in page (QianDaoActivity): its links and a load error, on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CheckInPageTest {
	BackendStub backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.freshBackend();
		TestSupport.setOnline(true);
		TestSupport.register(backend, "13800000019", "abc123");
		TestSupport.signIn("13800000019", "abc123");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	static WebView web(QianDaoActivity a) {
		return (WebView) a.findViewById(R.id.shop_webview);
	}

	@Test
	public void linkOpensInNewPage() {
		QianDaoActivity a = Robolectric.buildActivity(QianDaoActivity.class).setup().get();
		// The first load goes to the local backend's checkin page with a query string appended.
		assertTrue(shadowOf(web(a)).getLastLoadedUrl().startsWith("http://127.0.0.1:" + TestSupport.PORT + "/page/checkin?"));
		String link = "http://127.0.0.1:" + TestSupport.PORT + "/page/query";
		// The return value is ignored; what matters is the QianDaoActivity that the call starts
		// and follow() picks up.
		shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), link);
		QianDaoActivity next = TestSupport.follow(a);
		assertEquals(link, shadowOf(web(next)).getLastLoadedUrl());
	}

	@Test
	public void pageShowsAgainWhenReloadedAfterError() {
		ActivityController<QianDaoActivity> c = Robolectric.buildActivity(QianDaoActivity.class).setup();
		WebView v = web(c.get());
		// -2 is WebViewClient.ERROR_HOST_LOOKUP, reported for the URL the view last loaded.
		shadowOf(v).getWebViewClient().onReceivedError(v, -2, "net::ERR_NAME_NOT_RESOLVED", shadowOf(v).getLastLoadedUrl());
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.errorMsg).getVisibility());
		// Only pause then resume happens between the two checks, so it is the resume that hides
		// errorMsg and shows the web view again.
		c.pause().resume();
		assertEquals(View.VISIBLE, v.getVisibility());
		assertEquals(View.GONE, c.get().findViewById(R.id.errorMsg).getVisibility());
	}
}
