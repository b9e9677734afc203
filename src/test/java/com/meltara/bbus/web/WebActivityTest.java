/*
 * Opens WebActivity under Robolectric with a registered, signed-in user on a fresh BackendStub,
 * passing it the extras actionbar_title, web_url, newOpen and flag. Robolectric's WebView loads
 * nothing, so the tests play the browser by calling the shadow's WebViewClient and WebChromeClient
 * callbacks directly. js() reaches the objects the screen registered as JavaScript interfaces
 * through reflection, so bridge methods can be called as page script would call them. Tests cover
 * link handling by load progress and newOpen, back through followed links, load errors, reload
 * after binding, the "Android" bridge and the "uppay" payment bridge, including that pages of
 * another host get no token and start no payment.
 */
package com.meltara.bbus.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.meltara.bbus.R;
import com.meltara.bbus.TestSupport;
import com.meltara.bbus.activity.WebActivity;
import com.meltara.bbus.bean.AcConfigInfoBean;
import com.meltara.bbus.bean.UserInfoBean;
import com.meltara.bbus.core.config.Config;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.dialog.BangdingDialog;
import com.meltara.bbus.net.URLParam;
import com.unionpay.UPPayAssistEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import backend.BackendStub;

/** The web page screen: its page, links, load error and the page's JS bridges "Android" and "uppay". */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
	BackendStub backend;
	/**
	 * Kept from signIn to build token URLs and to compare against getToken.
	 */
	UserInfoBean user;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.freshBackend();
		TestSupport.setOnline(true);
		TestSupport.register(backend, "13800000008", "abc123");
		user = TestSupport.signIn("13800000008", "abc123");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	static WebActivity open(String title, String url, boolean newOpen, String flag) {
		Intent i = new Intent(TestSupport.app(), WebActivity.class).putExtra("actionbar_title", title).putExtra("web_url", url)
				.putExtra("newOpen", newOpen).putExtra("flag", flag);
		// setup() takes the activity through create, start and resume, so the first page load has
		// already been asked for on return.
		return Robolectric.buildActivity(WebActivity.class, i).setup().get();
	}

	static ShadowWebView web(WebActivity a) {
		return shadowOf((WebView) a.findViewById(R.id.webView));
	}

	static String title(WebActivity a) {
		return ((TextView) a.findViewById(R.id.action_bar_title)).getText().toString();
	}

	/** Calls a bridge method as the page's script would. */
	static Object js(WebActivity a, String bridge, String name, Object... args) throws Exception {
		Object o = web(a).getJavascriptInterface(bridge);
		// Picks the first public method with the right name and argument count; arguments are
		// passed boxed, so showLoading's Integer 1 reaches an int parameter by unboxing.
		for (Method m : o.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				// Needed because a public method of a non-public bridge class cannot be invoked by
				// reflection from this package otherwise.
				m.setAccessible(true);
				return m.invoke(o, args);
			}
		}
		// A bridge without such a method fails the test with bridge.name as the message.
		throw new AssertionError(bridge + "." + name);
	}

	String page(String name) {
		return "http://127.0.0.1:" + TestSupport.PORT + "/page/" + name;
	}

	@Test
	public void loadsPageWithTitleAndOpensLinksInNewPage() throws Exception {
		// The token is added here because the page is opened with it already in place, and the
		// last loaded URL must equal it exactly.
		String url = URLParam.addToken(page("renew"), user);
		WebActivity a = open("宽带续费", url, true, "");
		assertEquals("宽带续费", title(a));
		assertEquals(url, web(a).getLastLoadedUrl());

		// Before 70% a link stays in this page; once loaded, each link opens another WebActivity.
		WebView v = (WebView) a.findViewById(R.id.webView);
		// Progress is still under 100, so the link loads in this same view and no activity starts.
		web(a).getWebViewClient().shouldOverrideUrlLoading(v, page("query"));
		assertEquals(page("query"), web(a).getLastLoadedUrl());
		assertNull(shadowOf(a).getNextStartedActivity());
		web(a).getWebChromeClient().onProgressChanged(v, 100);
		// After progress 100 with newOpen true, a link starts a new WebActivity, and needToken=y
		// makes it get the user's token the way URLParam.addToken adds it.
		web(a).getWebViewClient().shouldOverrideUrlLoading(v, page("breakdown?needToken=y"));
		WebActivity next = TestSupport.follow(a);
		assertEquals("宽带续费", title(next));
		assertEquals(URLParam.addToken(page("breakdown?needToken=y"), user), web(next).getLastLoadedUrl());

		// A "callback=1" link takes the way back away.
		web(next).getWebViewClient().shouldOverrideUrlLoading(v, page("query?callback=1"));
		assertEquals(View.GONE, next.findViewById(R.id.action_bar_back).getVisibility());

		// A page of another host gets no token, neither in its address nor from the bridge.
		web(next).getWebViewClient().shouldOverrideUrlLoading(v, "http://example.com/q?needToken=y");
		assertEquals("http://example.com/q?needToken=y", web(next).getLastLoadedUrl());
		// Marks the other host's page as current so the bridge's getToken sees it; it then gives
		// "".
		web(next).getWebViewClient().onPageStarted(v, "http://example.com/q?needToken=y", null);
		assertEquals("", js(next, "Android", "getToken"));
	}

	@Test
	public void backReturnsThroughFollowedLinks() {
		// newOpen is false here, so even after progress 100 both links load in this same view and
		// build a history for back.
		WebActivity a = open("宽带查询", page("query"), false, "");
		WebView v = (WebView) a.findViewById(R.id.webView);
		web(a).getWebChromeClient().onProgressChanged(v, 100);
		web(a).getWebViewClient().shouldOverrideUrlLoading(v, page("renew"));
		web(a).getWebViewClient().shouldOverrideUrlLoading(v, page("breakdown"));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Each back key steps one page back: breakdown to renew, then renew to query.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(page("renew"), web(a).getLastLoadedUrl());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(page("query"), web(a).getLastLoadedUrl());
	}

	@Test
	public void loadErrorShowsMessage() {
		WebActivity a = open("提速详单", page("speeduphis"), false, "");
		WebView v = (WebView) a.findViewById(R.id.webView);
		web(a).getWebViewClient().onReceivedError(v, -2, "net::ERR_NAME_NOT_RESOLVED", page("speeduphis"));
		// Waits 100 ms for the error handling to take effect before checking the views.
		TestSupport.waitFor(() -> false, 100);
		assertEquals(View.GONE, v.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.errorMsg).getVisibility());
	}

	@Test
	public void taskPageShowsAgainWhenReloadedAfterBinding() throws Exception {
		// flag "Task" marks this as the task page, whose reload on resume this test depends on.
		ActivityController<WebActivity> c = Robolectric.buildActivity(WebActivity.class, new Intent(TestSupport.app(), WebActivity.class)
				.putExtra("actionbar_title", "任务").putExtra("web_url", page("task")).putExtra("flag", "Task")).setup();
		WebView v = (WebView) c.get().findViewById(R.id.webView);
		web(c.get()).getWebViewClient().onReceivedError(v, -2, "net::ERR_NAME_NOT_RESOLVED", page("task"));
		TestSupport.waitFor(() -> false, 100);
		// the user binds the line meanwhile: back on this page, the task page loads again and shows
		TestSupport.bind(user.getUid(), "CQ", "cq10001", "张三");
		TestSupport.signIn("13800000008", "abc123");
		c.pause().resume();
		// The reloaded address now carries the appId and para parameters, showing the page was
		// rebuilt for the bound user.
		assertTrue(web(c.get()).getLastLoadedUrl().contains("appId=YOUR_APP_ID&para="));
		assertEquals(View.VISIBLE, v.getVisibility());
		assertEquals(View.GONE, c.get().findViewById(R.id.errorMsg).getVisibility());
	}

	@Test
	public void pageBridgeAndroid() throws Exception {
		WebActivity a = open("任务", URLParam.addToken(Config.getConfigUrl(
				(AcConfigInfoBean) MobileUtil.readObject(TestSupport.app(), "acconfig_file", "acconfig_key"), "APP_TASK_PAGE"), user),
				false, "Task");
		js(a, "Android", "setTitle", "新标题");
		assertEquals("新标题", title(a));
		js(a, "Android", "showToast", "你好");
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
		// The message arrives percent-encoded and the toast shows it decoded.
		js(a, "Android", "showMsg", "%E5%B7%B2%E9%A2%86%E5%8F%96");
		assertEquals("已领取", ShadowToast.getTextOfLatestToast());
		js(a, "Android", "showLoading", 1);
		assertEquals(View.VISIBLE, a.findViewById(R.id.loadingView).getVisibility());
		js(a, "Android", "showLoading", 0);
		assertEquals(View.GONE, a.findViewById(R.id.loadingView).getVisibility());
		assertEquals(true, js(a, "Android", "isNetConnected"));
		// Both network answers follow TestSupport.setOnline; they turn false together once it goes
		// offline.
		assertEquals(true, js(a, "Android", "isWifi"));
		assertEquals(MobileUtil.getToken(user), js(a, "Android", "getToken"));
		TestSupport.setOnline(false);
		assertEquals(false, js(a, "Android", "isNetConnected"));
		assertEquals(false, js(a, "Android", "isWifi"));

		js(a, "Android", "chatQQ", "10000");
		assertEquals("您还没有安装手机QQ", ShadowToast.getTextOfLatestToast());
		js(a, "Android", "gotoBindLanid");
		assertTrue(ShadowDialog.getLatestDialog() instanceof BangdingDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Each dialog is dismissed so the next getLatestDialog check is about the dialog the next
		// call opens.
		ShadowDialog.getLatestDialog().dismiss();
		js(a, "Android", "share");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.share_bottom_layout) != null);
		ShadowDialog.getLatestDialog().dismiss();

		// clickLeftTopBack leaves this page; gotoHomePage closes every open web page.
		WebActivity b = open("宽带查询", page("query"), false, "");
		WebActivity c = open("故障报修", page("breakdown"), false, "");
		js(b, "Android", "clickLeftTopBack");
		assertTrue(b.isFinishing());
		assertFalse(c.isFinishing());
		js(c, "Android", "gotoHomePage");
		// a was opened in this test and is still open, so gotoHomePage from c also finishes it.
		assertTrue(a.isFinishing());
		assertTrue(c.isFinishing());
	}

	@Test
	public void unionPayAnswersThePage() throws Exception {
		// tn becomes the id in the pay_result answer and sysBackUrl is echoed back as given.
		String order = "{\"tn\":\"201601010001\",\"type\":\"1\",\"sysBackUrl\":\"" + page("paid") + "\"}";
		// The stand-in's plugin is missing (startPay -1): nothing is paid and the page hears nothing.
		WebActivity a = open("宽带续费", page("renew"), true, "");
		js(a, "uppay", "startPay", order);
		TestSupport.waitFor(() -> false, 200);
		// The last loaded URL is still the renew page, proving no javascript:pay_result was sent.
		assertEquals(page("renew"), web(a).getLastLoadedUrl());

		// A payment that comes back failed: the page gets pay_result with state 1.
		UPPayAssistEx.setPayResult("fail");
		WebActivity b = open("宽带续费", page("renew"), true, "");
		js(b, "uppay", "startPay", order);
		// The answer arrives by loading a javascript: URL into the web view, so the last loaded
		// URL is where it shows.
		assertTrue(TestSupport.waitFor(() -> web(b).getLastLoadedUrl().startsWith("javascript:pay_result("), 2000));
		// The failed result comes back as state "1", with the slashes of sysBackUrl escaped as
		// "\/" in the JSON.
		assertEquals("javascript:pay_result({\"id\":\"201601010001\",\"state\":\"1\",\"sysBackUrl\":\"" + page("paid").replace("/", "\\/")
				+ "\"})", web(b).getLastLoadedUrl());

		// A page of another host starts no payment; the own page then pays.
		WebView v = (WebView) b.findViewById(R.id.webView);
		// The current page now belongs to another host, so the next startPay must not run even
		// though the result is set to success.
		web(b).getWebViewClient().onPageStarted(v, "http://example.com/pay", null);
		UPPayAssistEx.setPayResult("success");
		js(b, "uppay", "startPay", order);
		TestSupport.waitFor(() -> false, 200);
		// The last URL still holds the earlier state "1" answer, so no success answer came.
		assertTrue(web(b).getLastLoadedUrl().contains("\"state\":\"1\""));
		// Back on the own host's page, the same order pays and answers with state "0".
		web(b).getWebViewClient().onPageStarted(v, page("renew"), null);
		js(b, "uppay", "startPay", order);
		assertTrue(TestSupport.waitFor(() -> web(b).getLastLoadedUrl().contains("\"state\":\"0\""), 2000));
	}
}
