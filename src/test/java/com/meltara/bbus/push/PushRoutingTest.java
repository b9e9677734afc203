/*
 * Checks where a tapped notification leads by handing a UMessage straight to PushAgent's
 * registered click handler, then reading the next activity the application started.
 * UmengUtil.handleMsgClicked registers that handler, and tests call it only after the stores or
 * sign-in they need are in place. Some tests then build the started activity from that intent to
 * check the page it loads: the check-in page with a token, or the shop page whose payment bridge
 * reports back into the page.
 */
package com.meltara.bbus.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.meltara.bbus.R;
import com.meltara.bbus.TestSupport;
import com.meltara.bbus.activity.HomeActivity;
import com.meltara.bbus.activity.QianDaoActivity;
import com.meltara.bbus.activity.ScannDevicesActivity;
import com.meltara.bbus.activity.SpeedShopActivity;
import com.meltara.bbus.activity.WelcomeActivity;
import com.meltara.bbus.activity.tab.Tab1Activity;
import com.meltara.bbus.activity.tab.Tab2Activity;
import com.meltara.bbus.activity.tab.Tab4Activity;
import com.meltara.bbus.bean.AcConfigInfoBean;
import com.meltara.bbus.bean.ModuleInfoBean;
import com.meltara.bbus.bean.UserInfoBean;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.core.util.UmengUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.unionpay.UPPayAssistEx;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.HashMap;

import backend.BackendStub;

/** Notification clicks through the handler the app gives the push SDK at start, and the pages they open. */
@RunWith(RobolectricTestRunner.class)
public class PushRoutingTest {

	/** Clicks a notification naming target, with activity_flag when flag is not null; answers what the app started. */
	static Intent click(Class<?> target, String flag) {
		// A null flag sends a message with no extras at all.
		return click(target, UmengUtil.ACTIVITY_FLAG, flag);
	}

	/**
	 * At most one extra pair is sent. getNextStartedActivity answers null when the handler started
	 * nothing, which routingRules relies on for the unknown flag.
	 */
	static Intent click(Class<?> target, String key, String value) {
		UMessage m = new UMessage();
		m.activity = target.getName();
		m.extra = new HashMap<String, String>();
		if (value != null) {
			m.extra.put(key, value);
		}
		PushAgent.getNotificationClickHandler().openActivity(TestSupport.app(), m);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void scanDevicesClickOpensHomeOnSpeedTestTab() throws Exception {
		BackendStub backend = TestSupport.freshBackend();
		try {
			TestSupport.register(backend, "13800000046", "abc123");
			TestSupport.signIn("13800000046", "abc123");
			UmengUtil.handleMsgClicked(); // 应用带着已登录的数据启动
			// The scan-devices flag on the second tab's activity becomes a Home start with cur_tag
			// 1 and the flag passed along.
			Intent home = click(Tab2Activity.class, UmengUtil.FLAG_SCAN_DEVICES);
			assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
			assertEquals(1, home.getIntExtra("cur_tag", -1));
			assertEquals(UmengUtil.FLAG_SCAN_DEVICES, home.getStringExtra(UmengUtil.ACTIVITY_FLAG));
			// Home opens on the speed-test tab, which opens the device scan on Wi-Fi
			TestSupport.setOnline(true);
			HomeActivity h = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
			// a2 is the tab tag Home selects for cur_tag 1. Its child activity is fetched through
			// Home's LocalActivityManager to read what it started.
			assertEquals("a2", h.getTabHost().getCurrentTabTag());
			Activity tab2 = h.getLocalActivityManager().getActivity("a2");
			assertEquals(ScannDevicesActivity.class.getName(), shadowOf(tab2).getNextStartedActivity().getComponent().getClassName());
		} finally {
			backend.stop();
		}
	}

	@Test
	public void routingRules() {
		// 启动时未登录：点击打开欢迎页
		assertEquals(WelcomeActivity.class.getName(), click(Tab1Activity.class, UmengUtil.FLAG_TASK).getComponent().getClassName());
		startSignedIn();
		// 无标志：只切到该标签页，不带activity_flag
		Intent home = click(Tab4Activity.class, null);
		// Tab4Activity maps to cur_tag 3.
		assertEquals(3, home.getIntExtra("cur_tag", -1));
		assertFalse(home.hasExtra(UmengUtil.ACTIVITY_FLAG));
		// 未知标志：什么也不打开
		assertNull(click(Tab1Activity.class, "flag_unknown"));
	}

	/** The stores a finished login leaves, then the app's start registering the click handler. */
	static void startSignedIn() {
		// The three objects are freshly constructed with default fields. The tests below only need
		// them to be present under these keys.
		MobileUtil.saveObject(TestSupport.app(), new UserInfoBean(), "user_file", "user_key");
		MobileUtil.saveObject(TestSupport.app(), new ModuleInfoBean(), "moduleinfo_file", "moduleinfo_key");
		MobileUtil.saveObject(TestSupport.app(), new AcConfigInfoBean(), "acconfig_file", "acconfig_key");
		// Registering after the saves means the handler is set up from a signed-in store.
		UmengUtil.handleMsgClicked();
	}

	static ShadowWebView page(Activity a) {
		// The shop and check-in screens both hold their page in the shop_webview view.
		return shadowOf((WebView) a.findViewById(R.id.shop_webview));
	}

	@Test
	public void signInPushOpensCheckInPageWithToken() throws Exception {
		BackendStub backend = TestSupport.freshBackend();
		try {
			TestSupport.register(backend, "13800000047", "abc123");
			TestSupport.signIn("13800000047", "abc123");
			UmengUtil.handleMsgClicked();
			// The click intent is used unchanged to build the screen, so its extras arrive as they
			// would from the notification.
			QianDaoActivity qd = Robolectric.buildActivity(QianDaoActivity.class, click(QianDaoActivity.class, null)).setup().get();
			assertEquals("签到", ((TextView) qd.findViewById(R.id.action_bar_title)).getText().toString());
			String url = page(qd).getLastLoadedUrl();
			// The address must carry appId and an encrypted para, and fetching it must name this
			// account's mobile.
			assertTrue(url, url.startsWith("http://127.0.0.1:" + TestSupport.PORT + "/page/checkin?appId=YOUR_APP_ID&para="));
			assertTrue(TestSupport.get(url).contains("用户：13800000047"));
		} finally {
			backend.stop();
		}
	}

	/** Calls the page's uppay.startPay bridge as the shop page's script would. */
	static void pay(SpeedShopActivity shop) throws Exception {
		// Invokes startPay with a JSON order holding trade number TN46, type 01 and a back URL.
		// Idling the looper then runs what the bridge posted.
		Object uppay = page(shop).getJavascriptInterface("uppay");
		Method m = uppay.getClass().getMethod("startPay", String.class);
		m.setAccessible(true);
		m.invoke(uppay, "{\"tn\":\"TN46\",\"type\":\"01\",\"sysBackUrl\":\"http://127.0.0.1/back\"}");
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void shopPaymentGoesToUnionPay() throws Exception {
		startSignedIn();
		String shopUrl = "http://127.0.0.1:" + TestSupport.PORT + "/page/mall";
		// The shop address travels in a shop_url extra, and the started screen loads it unchanged.
		Intent push = click(SpeedShopActivity.class, "shop_url", shopUrl);
		SpeedShopActivity shop = Robolectric.buildActivity(SpeedShopActivity.class, push).setup().get();
		assertEquals(shopUrl, page(shop).getLastLoadedUrl());
		pay(shop); // 未装银联插件：页面收不到结果
		// The last loaded URL is still the shop address, so no result script reached the page.
		assertEquals(shopUrl, page(shop).getLastLoadedUrl());

		// A new shop screen from the same intent, this time with the payment result set to cancel.
		shop = Robolectric.buildActivity(SpeedShopActivity.class, push).setup().get();
		UPPayAssistEx.setPayResult("cancel");
		pay(shop);
		String js = page(shop).getLastLoadedUrl();
		// The result reaches the page as a javascript:pay_result(...) URL. The JSON between the
		// first ( and the last ) carries the order id, state 2 for the cancel, and the back URL.
		assertTrue(js, js.startsWith("javascript:pay_result("));
		JSONObject r = new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
		assertEquals("TN46", r.getString("id"));
		assertEquals("2", r.getString("state"));
		assertEquals("http://127.0.0.1/back", r.getString("sysBackUrl"));
		// 银联同步回调地址作为链接打开：新页面随即关闭
		page(shop).getWebViewClient().shouldOverrideUrlLoading(null, "http://127.0.0.1/UPMPSynCallBackServlet?tn=TN46");
		assertTrue(TestSupport.follow(shop).isFinishing());
	}
}
