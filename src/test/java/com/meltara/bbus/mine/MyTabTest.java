/*
 * Drives the tab HomeActivity opens for cur_tag 3 and each screen reached from it, checking what
 * the screens show, what the app stores under user_file/user_key and what the backend receives.
 * setUp gives every test a new backend, a user from TestSupport.newUser and a resumed Home.
 * tearDown stops that backend and clears process-wide handlers. Tests go through the static
 * helpers: tap and toastAfterTap idle before clicking, TestSupport.waitFor and dialogWith poll for
 * answers that arrive asynchronously, and js calls a page's JavaScript bridge by reflection.
 */
package com.meltara.bbus.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meltara.bbus.R;
import com.meltara.bbus.TestSupport;
import com.meltara.bbus.activity.ActActivity;
import com.meltara.bbus.activity.BindingBandInfoActivity;
import com.meltara.bbus.activity.CouponActivity;
import com.meltara.bbus.activity.CouponSuccessActivity;
import com.meltara.bbus.activity.CreditActivity;
import com.meltara.bbus.activity.HomeActivity;
import com.meltara.bbus.activity.QrcodeActivity;
import com.meltara.bbus.activity.SelectFieldActivity;
import com.meltara.bbus.activity.UpdatePasswordActivity;
import com.meltara.bbus.activity.UserBackActivity;
import com.meltara.bbus.activity.UserCeneterActivity;
import com.meltara.bbus.activity.WebActivity;
import com.meltara.bbus.activity.WelcomeActivity;
import com.meltara.bbus.activity.tab.Tab4Activity;
import com.meltara.bbus.bean.UserInfoBean;
import com.meltara.bbus.core.config.Config;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.net.URLParam;
import com.umeng.message.PushAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;

import backend.BackendStub;

/** The "my" tab of Home and every screen it opens, on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {
	/**
	 * changePasswordChecksAndSavesNewPassword accepts PWD as the account's current password, and
	 * the coupon test reuses it to register a second account.
	 */
	static final String MOBILE = "13800000009", PWD = "abc123";
	BackendStub backend;
	UserInfoBean user;
	/**
	 * Home starts with cur_tag 3, and tab4 is whatever child activity is current right after
	 * setup. Tests tap tab4's views to reach the other screens.
	 */
	HomeActivity home;
	Tab4Activity tab4;

	@Before
	public void setUp() throws Exception {
		// A new backend per test. The feedback test calls freshBackend again partway through to
		// drop the account.
		backend = TestSupport.freshBackend();
		TestSupport.setOnline(true);
		user = TestSupport.newUser(backend, MOBILE, true);
		backend.setGift(MOBILE, false);
		// setup() runs the lifecycle through resume, so the tab's child activity exists before
		// getCurrentActivity is read.
		home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("cur_tag", 3)).setup().get();
		tab4 = (Tab4Activity) home.getCurrentActivity();
		// Runs 2 s of posted main-looper work, so whatever the tab posts on start is done before a
		// test touches it.
		idle(2000);
	}

	@After
	public void tearDown() {
		backend.stop();
		// Both handlers live on process-wide objects, so clearing them keeps handlers set during
		// this test away from the next one.
		Thread.setDefaultUncaughtExceptionHandler(null);
		PushAgent.getInstance(TestSupport.app()).setNotificationClickHandler(null);
	}

	/**
	 * Advances the main looper clock by ms and runs what was posted for that window, delayed posts
	 * included. Background threads are not waited for.
	 */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Taps v (past the double-tap guard) and starts the screen the tap asked for. */
	static <T extends Activity> T tap(Activity from, int id) {
		// Every helper that clicks first idles 1500 ms. Tests that click directly do the same idle
		// by hand before performClick.
		idle(1500);
		from.findViewById(id).performClick();
		return TestSupport.follow(from);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps id and waits for a toast other than the one before. */
	static String toastAfterTap(Activity a, int id) {
		// Clearing the recorded toasts means the wait below ends only on a toast shown after this
		// click.
		ShadowToast.reset();
		idle(1500);
		a.findViewById(id).performClick();
		// The result of waitFor is ignored here. On a 15 s timeout the method returns null, and
		// the caller's assertEquals reports the failure.
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 15000);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The latest dialog once one holding view id shows. */
	static Dialog dialogWith(int id) {
		// The latest dialog must both be showing and contain id, so an older or differently laid
		// out dialog does not end the wait. A 15 s timeout fails the test.
		assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null, 15000));
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Invokes the first public method on the object registered under bridge whose name and
	 * argument count match. Overloads are told apart only by arity, for example share with three
	 * strings. An unknown method fails with an AssertionError naming it.
	 */
	static Object js(WebView w, String bridge, String method, Object... args) throws Exception {
		Object o = shadowOf(w).getJavascriptInterface(bridge);
		for (Method m : o.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				// Needed when the bridge object's class is not public: otherwise reflective calls
				// to its public methods from this package are refused.
				m.setAccessible(true);
				return m.invoke(o, args);
			}
		}
		throw new AssertionError(method);
	}

	/**
	 * Returns what the app persisted, so assertions check saved state rather than the screen.
	 * After logout it is null.
	 */
	static UserInfoBean stored() {
		return (UserInfoBean) MobileUtil.readObject(TestSupport.app(), "user_file", "user_key");
	}

	/**
	 * Looks up a page address by code in the configuration object the app stored under
	 * acconfig_file/acconfig_key.
	 */
	String acUrl(String code) {
		return Config.getConfigUrl(MobileUtil.readObject(TestSupport.app(), "acconfig_file", "acconfig_key"), code);
	}

	@Test
	public void userCentreShowsAccountAndPointsFromBackend() throws Exception {
		// a daily sign-in on the backend's check-in page earns 10 points
		TestSupport.get(URLParam.addToken(acUrl("CheckIn"), user));
		assertEquals(MOBILE, text(tab4, R.id.wd_phonenum_tv));
		UserCeneterActivity c = tap(tab4, R.id.wd_touxiang_iv);
		// Points and region arrive later from the backend, so both are polled together rather than
		// read once.
		assertTrue(TestSupport.waitFor(() -> "10".equals(text(c, R.id.jf_num)) && "重庆联通".equals(text(c, R.id.text_region_account1)), 15000));
		assertEquals(MOBILE, text(c, R.id.text_user_name));
		assertEquals("cq10001", text(c, R.id.text_broadband_account));
		assertEquals(10, stored().getPoint());
		assertEquals("重庆联通", stored().getDistrict());
	}

	@Test
	public void logoutClearsUserAndShowsLoginChoice() {
		UserCeneterActivity c = tap(tab4, R.id.wd_touxiang_iv);
		idle(1500);
		c.findViewById(R.id.btn_logout).performClick();
		// Confirming the dialog must finish both the user centre and Home and remove the stored
		// user. The welcome screen follows, with its login layout shown.
		dialogWith(R.id.ok_btn).findViewById(R.id.ok_btn).performClick();
		assertTrue(TestSupport.waitFor(() -> c.isFinishing() && home.isFinishing(), 10000));
		assertNull(stored());
		WelcomeActivity w = TestSupport.follow(c);
		idle(1000);
		assertEquals(View.VISIBLE, w.findViewById(R.id.loginLayout).getVisibility());
		assertEquals("登录", text(w, R.id.login));
	}

	@Test
	public void changePasswordChecksAndSavesNewPassword() throws Exception {
		UserCeneterActivity c = tap(tab4, R.id.wd_touxiang_iv);
		UpdatePasswordActivity p = tap(c, R.id.btn_update_password);
		// Each failure is checked with one field changed at a time: a wrong original password, a
		// new password equal to the old one, then a five-character one rejected by the format
		// rule. Only then does a valid change go through.
		type(p, R.id.text_yuan_password, "wrong1");
		type(p, R.id.text_new_password, "newpw1");
		assertEquals("原密码错误，请重新输入", toastAfterTap(p, R.id.btn_update_password));
		type(p, R.id.text_yuan_password, PWD);
		type(p, R.id.text_new_password, PWD);
		assertEquals("原密码不能与新密码一样", toastAfterTap(p, R.id.btn_update_password));
		type(p, R.id.text_new_password, "12345");
		assertEquals(p.getString(R.string.toast_newPassword_format), toastAfterTap(p, R.id.btn_update_password));
		type(p, R.id.text_new_password, "newpw1");
		assertEquals("密码修改成功!", toastAfterTap(p, R.id.btn_update_password));
		assertTrue(p.isFinishing());
		assertEquals("newpw1", stored().getPassword());
		// Signing in with the new password must return the same uid, which shows that the backend
		// changed the password too, not only the stored copy.
		assertEquals(user.getUid(), TestSupport.signIn(MOBILE, "newpw1").getUid());
	}

	@Test
	public void changeBindingPicksDistrictAndBindsNewAccount() throws Exception {
		UserCeneterActivity c = tap(tab4, R.id.wd_touxiang_iv);
		BindingBandInfoActivity b = tap(c, R.id.btn_update_account);
		// the screen sets itself up once the district types are loaded (or cached from before)
		assertTrue(TestSupport.waitFor(() -> b.findViewById(R.id.selectField).hasOnClickListeners(), 15000));
		idle(1500);
		b.findViewById(R.id.selectField).performClick();
		SelectFieldActivity s = TestSupport.follow(b);
		ListView list = (ListView) s.findViewById(R.id.fieldList);
		assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 15000));
		shadowOf(list).performItemClick(1); // 广东电信, LALP
		// Robolectric does not hand a finished activity's result back on its own, so the picker's
		// result code and intent are delivered to b as the answer to the request b started.
		shadowOf(b).receiveResult(shadowOf(b).getNextStartedActivityForResult().intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		assertEquals("广东电信", text(b, R.id.field));
		type(b, R.id.text_broadband_account, "gd20001");
		type(b, R.id.text_password, "bad");
		assertEquals("宽带帐号或密码错误，请重新输入", toastAfterTap(b, R.id.update_userInfo_btn));
		type(b, R.id.text_password, "gd123456");
		idle(1500);
		b.findViewById(R.id.update_userInfo_btn).performClick();
		assertTrue(TestSupport.waitFor(b::isFinishing, 15000));
		assertEquals("gd20001", stored().getLanId());
		assertEquals("广东电信", stored().getDistrict());
		// The backend's QueryUser answer for this uid must now hold the new district code.
		assertEquals("GD", TestSupport.call(Config.getValue("unite.customersys.url"), "QueryUser", "uid", user.getUid())
				.tag("baseInfo").tag("districtCode").text());
		// opened again, the bound LALP line's password field is masked
		BindingBandInfoActivity again = tap(c, R.id.btn_update_account);
		assertTrue(TestSupport.waitFor(() -> again.findViewById(R.id.selectField).hasOnClickListeners(), 15000));
		assertTrue(((EditText) again.findViewById(R.id.text_password)).getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	@Test
	public void bindingKeepsTheStoredTypeOfADistrictMissingFromTheList() throws Exception {
		// a no-password (LANP) line whose district the supported list no longer names
		UserInfoBean u = stored();
		u.setDistrict("北京宽带");
		u.setDistrictCode("BJ");
		u.setLanAuthType("LANP");
		MobileUtil.saveObject(TestSupport.app(), u, "user_file", "user_key");
		// Built directly rather than from the user centre, so the screen starts from the edited
		// stored user.
		BindingBandInfoActivity b = Robolectric.buildActivity(BindingBandInfoActivity.class).setup().get();
		assertTrue(TestSupport.waitFor(() -> b.findViewById(R.id.selectField).hasOnClickListeners(), 15000));
		// The stored LANP type hides the password field even though the district is not in the
		// list, so the account alone completes binding.
		assertEquals(View.GONE, b.findViewById(R.id.text_password).getVisibility());
		type(b, R.id.text_broadband_account, "bj30001");
		idle(1500);
		b.findViewById(R.id.update_userInfo_btn).performClick();
		assertTrue(TestSupport.waitFor(b::isFinishing, 15000));
		assertEquals("bj30001", stored().getLanId());
	}

	@Test
	public void feedbackReachesBackendAndShowsDoneDialog() {
		UserBackActivity f = tap(tab4, R.id.layout_backup);
		assertEquals("反馈内容不能为空！", toastAfterTap(f, R.id.submit_feedback_btn));
		// 501 characters, one over the limit: a zero-filled char array with every NUL replaced.
		type(f, R.id.feed_back_etext, new String(new char[501]).replace('\0', '字'));
		assertEquals("反馈内容字数不能超过500字！", toastAfterTap(f, R.id.submit_feedback_btn));
		type(f, R.id.feed_back_etext, "提速很快，建议增加夜间套餐");
		idle(1500);
		f.findViewById(R.id.submit_feedback_btn).performClick();
		Dialog done = dialogWith(R.id.ok_btn);
		// The backend records uid, a colon and a space, then the text. get(0) holds because this
		// backend started empty.
		assertEquals(user.getUid() + ": 提速很快，建议增加夜间套餐", backend.opinions().get(0));
		done.findViewById(R.id.ok_btn).performClick();
		assertTrue(f.isFinishing());

		backend = TestSupport.freshBackend(); // the account is gone, so the backend refuses the feedback
		UserBackActivity again = tap(tab4, R.id.layout_backup);
		type(again, R.id.feed_back_etext, "提速很快");
		// The refusal shows the generic server toast, the screen stays open and the new backend
		// records nothing.
		assertEquals(TestSupport.app().getString(R.string.toast_server), toastAfterTap(again, R.id.submit_feedback_btn));
		assertFalse(again.isFinishing());
		assertTrue(backend.opinions().isEmpty());
	}

	@Test
	public void couponRedeemsOnceAndAsksUnboundUserToBind() throws Exception {
		CouponActivity c = tap(tab4, R.id.layout_coupon);
		assertEquals(c.getString(R.string.toast_couponNum), toastAfterTap(c, R.id.btn_compelete));
		type(c, R.id.couponNum, "C10002");
		assertEquals(c.getString(R.string.toast_couponCode), toastAfterTap(c, R.id.btn_compelete));
		type(c, R.id.password, "P10002");
		idle(1500);
		c.findViewById(R.id.btn_compelete).performClick();
		// Success starts another screen rather than showing a toast, so the wait is for a started
		// activity.
		assertTrue(TestSupport.waitFor(() -> shadowOf(c).peekNextStartedActivity() != null, 15000));
		CouponSuccessActivity ok = TestSupport.follow(c);
		assertEquals("恭喜您获得2小时提速时间", text(ok, R.id.time));
		// Submitting the same number and code again is refused because the coupon is now used.
		assertEquals("当前优惠券已被使用", toastAfterTap(c, R.id.btn_compelete));

		// A second account, newly registered and signed in, has no broadband binding, so redeeming
		// asks to bind. Confirming the dialog starts BindingBandInfoActivity.
		TestSupport.register(backend, "13800000010", PWD);
		TestSupport.signIn("13800000010", PWD);
		CouponActivity u = tap(tab4, R.id.layout_coupon);
		type(u, R.id.couponNum, "C10001");
		type(u, R.id.password, "P10001");
		idle(1500);
		u.findViewById(R.id.btn_compelete).performClick();
		dialogWith(R.id.ok_btn).findViewById(R.id.ok_btn).performClick();
		assertEquals(BindingBandInfoActivity.class.getName(), shadowOf(u).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void couponSuccessWritesMinutesAsHoursAndMinutes() {
		// Minutes in timeNum are written as hours and minutes: 45 stays minutes, 60 becomes 1
		// hour, and 150 becomes 2 hours and 30 minutes.
		String[][] cases = { { "45", "恭喜您获得45分钟提速时间" }, { "60", "恭喜您获得1小时提速时间" }, { "150", "恭喜您获得2小时30分钟提速时间" } };
		for (String[] c : cases) {
			Activity a = Robolectric.buildActivity(CouponSuccessActivity.class, new Intent().putExtra("timeNum", c[0])).setup().get();
			assertEquals(c[1], text(a, R.id.time));
		}
		// An empty timeNum gives the error toast instead of a time text.
		Robolectric.buildActivity(CouponSuccessActivity.class, new Intent().putExtra("timeNum", "")).setup();
		assertEquals("通过优惠券获取提速时间异常", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void qrCodeScreenShowsItsPicture() {
		QrcodeActivity q = tap(tab4, R.id.qrcode);
		View img = q.findViewById(R.id.qrcode);
		assertEquals(R.drawable.qrcode_img, shadowOf(((android.widget.ImageView) img).getDrawable()).getCreatedFromResId());
		assertTrue(img.isShown());
	}

	@Test
	public void mallOpensWithUserTokenTitleAndColours() throws Exception {
		CreditActivity m = tap(tab4, R.id.layout_mall);
		assertEquals("商城", text(m, R.id.title));
		// Colours are compared as ARGB ints: white title text on a 0xFF2d2f35 title bar.
		assertEquals(0xFFFFFFFF, ((TextView) m.findViewById(R.id.title)).getCurrentTextColor());
		assertEquals(0xFF2d2f35, ((ColorDrawable) m.findViewById(R.id.title_bar).getBackground()).getColor());
		String url = shadowOf((WebView) m.findViewById(R.id.webView)).getLastLoadedUrl();
		// The mall address must begin with the DUIBA_MALL page and funName=UserLogin. Fetching it
		// must show this user's mobile, so the token in it names the user.
		assertTrue(url, url.startsWith(acUrl("DUIBA_MALL") + "?funName=UserLogin&"));
		assertTrue(TestSupport.get(url).contains("用户：" + MOBILE));
		// the mall page's duiba_app.copyCode reaches the listener Tab4 set
		js((WebView) m.findViewById(R.id.webView), "duiba_app", "copyCode", "Q123");
		// Gives the main looper 100 ms so that work the bridge call posted runs before the dialog
		// is looked up.
		idle(100);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("复制券码", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void activityChannelOpensMallAlsoFromSubPage() throws Exception {
		ActActivity a = tap(tab4, R.id.layout_activity);
		WebView w = (WebView) a.findViewById(R.id.webView);
		String page = shadowOf(w).getLastLoadedUrl();
		assertTrue(page.startsWith(acUrl("ActivityChannel")));
		assertTrue(TestSupport.get(page).contains("用户：" + MOBILE));
		// The started screen's url extra is the mall login address, with the given page appended
		// as redirectUrl.
		js(w, "Android", "openDuiba", "http://x/y");
		String top = shadowOf(a).getNextStartedActivity().getStringExtra("url");
		assertTrue(top, top.startsWith(acUrl("DUIBA_MALL") + "?funName=UserLogin&") && top.endsWith("&redirectUrl=http://x/y"));
		// a link opens a sub-page, whose openDuiba builds the same mall address
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, acUrl("ActivityChannel") + "?p=2");
		ActActivity sub = TestSupport.follow(a);
		js((WebView) sub.findViewById(R.id.webView), "Android", "openDuiba", "http://x/y");
		Intent mall = shadowOf(sub).getNextStartedActivity();
		// The sub-page must build exactly the same address and also pass a title extra.
		assertEquals(top, mall.getStringExtra("url"));
		assertEquals("活动", mall.getStringExtra("title"));
		// the channel's host gets the token, a page of another host none
		WebView subWeb = (WebView) sub.findViewById(R.id.webView);
		assertEquals(MobileUtil.getToken(user), js(subWeb, "Android", "getToken"));
		shadowOf(subWeb).getWebViewClient().shouldOverrideUrlLoading(subWeb, "http://example.com/a");
		ActActivity other = TestSupport.follow(sub);
		// For a page on another host, getToken answers an empty string rather than null.
		assertEquals("", js((WebView) other.findViewById(R.id.webView), "Android", "getToken"));
	}

	@Test
	public void inviteOpensSharePanelOverHomeAndWebShareUsesIt() throws Exception {
		idle(1500);
		tab4.findViewById(R.id.layout_invite).performClick();
		// The share panel is a static view held by HomeActivity, so it is shown over Home rather
		// than inside the tab.
		View panel = HomeActivity.custom_umshare_layout;
		assertEquals(View.VISIBLE, panel.getVisibility());
		// QQ is installed: its choice hands the invite text to QQ and closes the panel
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.tencent.mobileqq");
		// Registering a ResolveInfo for that send intent makes the package manager report the
		// target package as installed.
		ResolveInfo qq = new ResolveInfo();
		qq.activityInfo = new ActivityInfo();
		qq.activityInfo.packageName = "com.tencent.mobileqq";
		qq.activityInfo.name = "Share";
		shadowOf(home.getPackageManager()).addResolveInfoForIntent(send, qq);
		panel.findViewById(R.id.qq_layout).performClick();
		idle(1000);
		assertEquals(View.GONE, panel.getVisibility());
		// The send intent is started from Home and carries the qq_str text.
		Intent sent = shadowOf((Activity) home).getNextStartedActivity();
		assertEquals(tab4.getString(R.string.qq_str), sent.getStringExtra(Intent.EXTRA_TEXT));
		// a web page's JS share shows the same panel in a dialog
		ActActivity a = tap(tab4, R.id.layout_activity);
		js((WebView) a.findViewById(R.id.webView), "Android", "share", "标题", "内容", "http://x/s");
		Dialog d = dialogWith(R.id.wx_layout);
		// Choosing wx_layout with nothing resolved for it closes the dialog and shows a
		// not-installed toast.
		d.findViewById(R.id.wx_layout).performClick();
		assertFalse(d.isShowing());
		assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkUpdateSaysLatestOrOffersDownload() {
		assertEquals("已是最新版本", toastAfterTap(tab4, R.id.layout_update));
		// After setUpdateNeed(2), the check shows an update dialog whose cancel button is hidden.
		backend.setUpdateNeed(2);
		idle(1500);
		tab4.findViewById(R.id.layout_update).performClick();
		Dialog d = dialogWith(R.id.check_version_update_btn);
		assertEquals(View.GONE, d.findViewById(R.id.check_version_cancel_btn).getVisibility());
		// update: the client is downloaded from the backend and handed to the installer
		d.findViewById(R.id.check_version_update_btn).performClick();
		// The download runs off the main thread, so the install intent is polled for up to 20 s.
		// Its file must be exactly 32 * 1024 = 32768 bytes.
		assertTrue(TestSupport.waitFor(() -> shadowOf(tab4).peekNextStartedActivity() != null, 20000));
		Intent install = shadowOf(tab4).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(32 * 1024, new java.io.File(install.getData().getPath()).length());
	}

	@Test
	public void aboutOpensPageWithVersion() {
		idle(1500);
		tab4.findViewById(R.id.layout_about).performClick();
		assertTrue(TestSupport.waitFor(() -> shadowOf(tab4).peekNextStartedActivity() != null, 15000));
		WebActivity w = TestSupport.follow(tab4);
		assertEquals("关于我们", w.getIntent().getStringExtra("actionbar_title"));
		// The expected address is the manager system URL with /manager replaced by /page/about,
		// plus the app version as a query value.
		assertEquals(Config.getValue("unite.managersys.url").replace("/manager", "/page/about") + "?version=" + MobileUtil.getAppVersion(w),
				shadowOf((WebView) w.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void updateAndAboutReportNoNetworkAndBackendFailure() {
		// Offline, both entries stop with the use-network toast. Online with the backend stopped,
		// update reports a failed check and about shows the request error.
		TestSupport.setOnline(false);
		assertEquals(tab4.getString(R.string.pleass_use_net), toastAfterTap(tab4, R.id.layout_update));
		assertEquals(tab4.getString(R.string.pleass_use_net), toastAfterTap(tab4, R.id.layout_about));
		TestSupport.setOnline(true);
		backend.stop();
		assertEquals("检查更新失败", toastAfterTap(tab4, R.id.layout_update));
		assertEquals(tab4.getString(R.string.request_error), toastAfterTap(tab4, R.id.layout_about));
	}
}
