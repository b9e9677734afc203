/*
 * Drives sign-up end to end against the backend held by AccountFlow, walking RegisterActivity's
 * checks in the order the screen applies them: protocol agreement, then the password rule, then
 * the code match. Only then does it move on to BindAccountActivity, whose skip or bind leads to
 * Home. Later assertions read the user the app stored, so each one depends on the clicks before it
 * having succeeded. The third test builds BindAccountActivity directly with a hand-made user and
 * feeds district results through the activity shadow. That shows how a district's auth type
 * reshapes the second field.
 */
package com.meltara.bbus.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meltara.bbus.R;
import com.meltara.bbus.TestSupport;
import com.meltara.bbus.activity.BindAccountActivity;
import com.meltara.bbus.activity.HomeActivity;
import com.meltara.bbus.activity.ProtocolActivity;
import com.meltara.bbus.activity.RegisterActivity;
import com.meltara.bbus.activity.SelectFieldActivity;
import com.meltara.bbus.bean.UserInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Register with an SMS code, then bind a broadband account or skip to Home. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest extends AccountFlow {

	/**
	 * Answers the drawable resource id the view's background was inflated from, so the grey
	 * register button can be told from the active one by resource id alone.
	 */
	static int background(Activity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** Fills the register form with a code from the backend; answers the screen. */
	RegisterActivity fill(String mobile, String password) {
		// The code is fetched from the backend for this mobile before anything is typed, so the
		// form holds a code the backend really issued; the password may break the rule on purpose.
		RegisterActivity r = open(welcome(), R.id.register);
		String code = getCode(r, mobile);
		type(r, R.id.password, password);
		type(r, R.id.code, code);
		return r;
	}

	@Test
	public void registerLandsOnBindAccountThenSkipReachesHomeUnbound() throws Exception {
		// The referrer has to exist in the backend before the form names it in introPhone.
		TestSupport.register(backend, "13900000011", "ref123");
		RegisterActivity r = fill("13900000012", "密码abc123");
		// Keeps the issued code so a wrong one can be typed and the right one restored later.
		String code = text(r, R.id.code);
		type(r, R.id.introPhone, "13900000011");
		// Until the protocol box is ticked the button keeps the grey background and a click only
		// raises the agreement toast.
		assertEquals(R.drawable.gray_button_pressed_bg, background(r, R.id.btn_register));
		click(r, R.id.btn_register);
		assertToast("请先阅读并同意服务协议");

		ProtocolActivity p = open(r, R.id.protocolContent);
		assertEquals("服务协议", text(p, R.id.action_bar_title));
		assertTrue(text(p, R.id.content).startsWith("宽带提速客户端服务协议"));
		((TextView) r.findViewById(R.id.agreeProtocal)).performClick();
		assertEquals(R.drawable.register_button_bg, background(r, R.id.btn_register));

		// The password from fill contains Chinese characters, so the first click after agreeing
		// fails the password rule.
		click(r, R.id.btn_register);
		assertToast("密码须为6-16位字母、数字或符号，不能含中文");
		type(r, R.id.password, "abc123");
		// Picks whichever of two fixed codes differs from the issued one, so the wrong-code case
		// holds whatever code the backend sent.
		type(r, R.id.code, code.equals("111111") ? "222222" : "111111");
		click(r, R.id.btn_register);
		assertToast("验证码错误,请重新输入");
		type(r, R.id.code, code);
		click(r, R.id.btn_register);

		BindAccountActivity b = next(r, BindAccountActivity.class);
		assertEquals("13900000011", b.getIntent().getStringExtra("introPhone"));
		UserInfoBean u = (UserInfoBean) b.getIntent().getSerializableExtra("userInfoBean");
		assertEquals("13900000012", u.getMobile());
		// The user is stored before the bind screen opens, and the uid it was handed matches the
		// stored one.
		assertEquals(u.getUid(), storedUser().getUid());
		assertFalse(TestSupport.app().getSharedPreferences("loginInfo", 0).getBoolean("isFirsLogin", true));

		click(b, R.id.btn_skip);
		assertNotNull(started(b, HomeActivity.class).getSerializableExtra("moduleInfoBean"));
		assertTrue(b.isFinishing());
		// Skipping leaves the stored user unbound (vip flag "0") with the password of the accepted
		// attempt, not the rejected one.
		assertEquals("0", storedUser().getVipFlag());
		assertEquals("abc123", storedUser().getPassword());
	}

	@Test
	public void bindAfterRegisterPicksADistrictAndReachesHomeBound() throws Exception {
		RegisterActivity r = fill("13900000013", "abc123");
		r.findViewById(R.id.agreeProtocal).performClick();
		click(r, R.id.btn_register);
		BindAccountActivity b = next(r, BindAccountActivity.class);
		click(b, R.id.btn_bind);
		assertToast("请选择宽带所在地区");

		// the district list comes from the backend
		b.findViewById(R.id.selectField).performClick();
		// Peeked rather than popped so next can still build SelectFieldActivity from it;
		// pick.intent is kept to route the result back.
		IntentForResult pick = shadowOf(b).peekNextStartedActivityForResult();
		SelectFieldActivity s = next(b, SelectFieldActivity.class);
		ListView list = (ListView) s.findViewById(R.id.fieldList);
		// The adapter is absent until the district list has loaded, so the test waits before
		// counting rows.
		assertTrue(waitFor(() -> list.getAdapter() != null));
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("重庆联通", ((TextView) row.findViewById(R.id.fieldName)).getText().toString());
		list.performItemClick(row, 0, 0);
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		Intent result = shadowOf(s).getResultIntent();
		assertEquals("CQ", result.getStringExtra("fieldCode"));
		// Delivers the picker's result to the bind screen as Android would on return.
		shadowOf(b).receiveResult(pick.intent, Activity.RESULT_OK, result);

		assertEquals("重庆联通", text(b, R.id.field));
		// This district asks for the account holder's name in clear text, so the show switch stays
		// hidden.
		assertEquals("请输入开户名", ((TextView) b.findViewById(R.id.accountCode)).getHint().toString());
		assertEquals(View.GONE, b.findViewById(R.id.showAccountCode).getVisibility());
		click(b, R.id.btn_bind);
		assertToast("请输入宽带账号");
		// the account of this line, found by its address
		click(b, R.id.getAccount);
		// The account arrives asynchronously, so the field is polled until it holds the line's
		// account.
		assertTrue(waitFor(() -> "cq10001".equals(text(b, R.id.account))));
		type(b, R.id.accountCode, "李四");
		click(b, R.id.btn_bind);
		assertToast("宽带帐号或开户名错误，请重新输入");
		type(b, R.id.accountCode, "张三");
		click(b, R.id.btn_bind);

		assertNotNull(started(b, HomeActivity.class).getSerializableExtra("moduleInfoBean"));
		UserInfoBean u = storedUser();
		// A successful bind stores vip flag "1" with the line's account, district code and
		// district name.
		assertEquals("1", u.getVipFlag());
		assertEquals("cq10001", u.getLanId());
		assertEquals("CQ", u.getDistrictCode());
		assertEquals("重庆联通", u.getDistrict());
	}

	/**
	 * Builds the result SelectFieldActivity would return: district name, code and auth type under
	 * the extras the bind screen reads.
	 */
	static Intent district(String name, String code, String type) {
		return new Intent().putExtra("field", name).putExtra("fieldCode", code).putExtra("lanAuthType", type);
	}

	@Test
	public void theDistrictsAuthTypeDecidesTheSecondField() throws Exception {
		UserInfoBean u = new UserInfoBean();
		u.setUid(TestSupport.register(backend, "13900000014", "abc123"));
		u.setMobile("13900000014");
		u.setPassword("abc123");
		BindAccountActivity b = Robolectric.buildActivity(BindAccountActivity.class,
				new Intent().putExtra("userInfoBean", u).putExtra("introPhone", "")).setup().get();
		b.findViewById(R.id.selectField).performClick();
		// Both the for-result record and the plain start record must name SelectFieldActivity.
		IntentForResult pick = shadowOf(b).getNextStartedActivityForResult();
		assertEquals(SelectFieldActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		// account and broadband password, masked behind the "show" switch
		shadowOf(b).receiveResult(pick.intent, Activity.RESULT_OK, district("广东电信", "GD", "LALP"));
		assertEquals(View.VISIBLE, b.findViewById(R.id.accountCodeView).getVisibility());
		assertEquals(View.VISIBLE, b.findViewById(R.id.showAccountCode).getVisibility());
		assertEquals("请输入宽带密码", ((TextView) b.findViewById(R.id.accountCode)).getHint().toString());
		// With auth type LALP the second field is the broadband password, so it is masked and the
		// show switch appears.
		assertTrue(((TextView) b.findViewById(R.id.accountCode)).getTransformationMethod() instanceof PasswordTransformationMethod);
		type(b, R.id.account, "gd20001");
		// another district clears the account; LANP needs the account only
		shadowOf(b).receiveResult(pick.intent, Activity.RESULT_OK, district("北京联通", "BJ", "LANP"));
		assertEquals("", text(b, R.id.account));
		assertEquals(View.GONE, b.findViewById(R.id.accountCodeView).getVisibility());
		type(b, R.id.account, "bj30001");
		// With LANP only the account is needed, so binding succeeds without a second field.
		click(b, R.id.btn_bind);
		started(b, HomeActivity.class);
		assertEquals("bj30001", storedUser().getLanId());
		assertEquals("BJ", storedUser().getDistrictCode());
	}
}
