package com.meltara.bbus.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.meltara.bbus.R;
import com.meltara.bbus.TestSupport;
import com.meltara.bbus.activity.BindPhoneMessageActivity;
import com.meltara.bbus.activity.HomeActivity;
import com.meltara.bbus.activity.LoginActivity;
import com.meltara.bbus.activity.OldUserLoginActivity;
import com.meltara.bbus.activity.PasswordRetrievalActivity;
import com.meltara.bbus.activity.RegisterActivity;
import com.meltara.bbus.activity.SelectFieldActivity;
import com.meltara.bbus.activity.VeryfyCodeActivity;
import com.meltara.bbus.bean.LoginedUser;
import com.meltara.bbus.bean.UserInfoBean;
import com.meltara.bbus.core.util.MobileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Log in by phone, the old broadband-account login, and a password reset by SMS. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends AccountFlow {

	static LoginedUser remembered(String phone, String pwd) {
		LoginedUser u = new LoginedUser();
		u.setPhone(phone);
		u.setPwd(pwd);
		return u;
	}

	/**
	 * Turns the stored list into phone/pwd strings, e.g. 13900000002/abc123, so assertEquals can
	 * compare whole lists.
	 */
	static List<String> phones() {
		List<String> list = new ArrayList<String>();
		for (LoginedUser u : MobileUtil.readListLoginedUser(TestSupport.app(), "loginedList")) {
			list.add(u.getPhone() + "/" + u.getPwd());
		}
		return list;
	}

	/** Row i of the open drop-down list of remembered accounts. */
	static View row(int i) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView().findViewById(R.id.listView);
		// getView with no view to reuse builds a new row from the adapter's current data, so a row
		// fetched after a delete shows the shorter list.
		return ((BaseAdapter) list.getAdapter()).getView(i, null, list);
	}

	@Test
	public void logInWithPhoneAndPassword() throws Exception {
		// The second remembered entry is the registered phone with a wrong password, so picking it
		// fills in details that fail at first.
		TestSupport.register(backend, "13900000002", "abc123");
		MobileUtil.saveListLoginedUser(TestSupport.app(),
				Arrays.asList(remembered("13900000009", "old999"), remembered("13900000002", "wrong1")), "loginedList");
		LoginActivity l = open(welcome(), R.id.login);
		// The phone field stays empty even though accounts are remembered.
		assertEquals("", text(l, R.id.phoneNumber));
		// the drop-down holds its phone field and arrow once
		assertEquals(1, ((android.view.ViewGroup) l.findViewById(R.id.dropdown_editview)).getChildCount());

		// Seven digits, so the phone check rejects it.
		type(l, R.id.phoneNumber, "1390000");
		click(l, R.id.btn_login);
		assertToast("请输入正确的手机号码");
		type(l, R.id.phoneNumber, "13900000002");
		click(l, R.id.btn_login);
		assertToast("请输入密码");

		// the remembered accounts: delete one, switch to the other
		type(l, R.id.phoneNumber, "");
		click(l, R.id.list_show_phone);
		assertEquals("13900000009", ((android.widget.TextView) row(0).findViewById(R.id.phoneNumberText)).getText().toString());
		// Deleting row 0 removes 13900000009 from the stored list at once.
		row(0).findViewById(R.id.del_Number).performClick();
		assertEquals(Arrays.asList("13900000002/wrong1"), phones());
		// Picking the remaining row closes the popup and fills both phone and password from it.
		row(0).findViewById(R.id.dropdown_container).performClick();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertEquals("13900000002", text(l, R.id.phoneNumber));
		assertEquals("wrong1", text(l, R.id.password));
		click(l, R.id.list_show_phone);
		// Asserted without waiting, so this toast has to appear during the click itself.
		assertEquals("没有可切换的账号信息", ShadowToast.getTextOfLatestToast());

		click(l, R.id.btn_login);
		assertToast("用户名或密码错误，请重新输入");
		type(l, R.id.password, "abc123");
		click(l, R.id.btn_login);
		// Success starts HomeActivity with the module list and finishes the login screen. It also
		// stores the user and modules and replaces the remembered password with the right one.
		assertNotNull(started(l, HomeActivity.class).getSerializableExtra("moduleInfoBean"));
		assertTrue(l.isFinishing());
		UserInfoBean u = storedUser();
		assertEquals("13900000002", u.getMobile());
		assertEquals("abc123", u.getPassword());
		// 0 for a user registered without a bound broadband account.
		assertEquals("0", u.getVipFlag());
		assertNotNull(MobileUtil.readObject(TestSupport.app(), "moduleinfo_file", "moduleinfo_key"));
		assertEquals(Arrays.asList("13900000002/abc123"), phones());
		assertFalse(TestSupport.app().getSharedPreferences("loginInfo", 0).getBoolean("isFirsLogin", true));
	}

	@Test
	public void resetPasswordBySmsThenLogInWithIt() throws Exception {
		TestSupport.register(backend, "13900000003", "abc123");
		LoginActivity l = open(welcome(), R.id.login);
		PasswordRetrievalActivity p = open(l, R.id.forgetPassword);
		String code = getCode(p, "13900000003");
		// The typed code always differs from the real one: 111111, or 222222 when 111111 was the
		// code sent.
		type(p, R.id.code, code.equals("111111") ? "222222" : "111111");
		type(p, R.id.password, "new456");
		click(p, R.id.btn_complete);
		assertToast("验证码错误,请重新输入");
		type(p, R.id.code, code);
		// Right code this time, but a password with Chinese characters fails the format check.
		type(p, R.id.password, "新密码123");
		click(p, R.id.btn_complete);
		assertToast("密码须为6-16位字母、数字或符号，不能含中文");
		type(p, R.id.password, "new456");
		click(p, R.id.btn_complete);
		assertToast("密码重置成功");
		// The reset screen finishes, which leaves the same login screen l, used again below.
		assertTrue(p.isFinishing());
		// nothing stored by the reset
		assertNull(storedUser());

		type(l, R.id.phoneNumber, "13900000003");
		type(l, R.id.password, "new456");
		click(l, R.id.btn_login);
		started(l, HomeActivity.class);
		// The stored password is the new one, so the reset took effect at the backend.
		assertEquals("new456", storedUser().getPassword());
	}

	@Test
	public void oldBroadbandUserVerifiesAPhoneAndReachesHome() throws Exception {
		OldUserLoginActivity o = open(welcome(), R.id.other);
		click(o, R.id.btn_register);
		assertToast("请输入宽带账号");
		type(o, R.id.account, "gd20001");
		type(o, R.id.accountCode, "wrong");
		click(o, R.id.btn_register);
		// A wrong broadband password gives the same credential toast as the phone login.
		assertToast("用户名或密码错误，请重新输入");
		type(o, R.id.accountCode, "gd123456");
		click(o, R.id.btn_register);
		VeryfyCodeActivity v = next(o, VeryfyCodeActivity.class);
		// The old user arrives with no mobile; the code screen adds one.
		UserInfoBean old = (UserInfoBean) v.getIntent().getSerializableExtra("userInfoBean");
		assertEquals("gd20001", old.getLanId());
		assertEquals("", old.getMobile());

		// The phone verified here becomes the user's mobile.
		String code = getCode(v, "13900000004");
		type(v, R.id.code, code);
		click(v, R.id.btn_complete);
		BindPhoneMessageActivity done = next(v, BindPhoneMessageActivity.class);
		assertNotNull(done.getIntent().getSerializableExtra("moduleInfoBean"));
		UserInfoBean u = storedUser();
		assertEquals("13900000004", u.getMobile());
		// The stored user has vip flag 1, line gd20001 and district GD.
		assertEquals("1", u.getVipFlag());
		assertEquals("gd20001", u.getLanId());
		assertEquals("GD", u.getDistrictCode());
		assertFalse(TestSupport.app().getSharedPreferences("loginInfo", 0).getBoolean("isFirsLogin", true));

		// No back button: this screen only leads on to home.
		assertEquals(View.GONE, done.findViewById(R.id.action_bar_back).getVisibility());
		click(done, R.id.btn_complete);
		assertNotNull(started(done, HomeActivity.class).getSerializableExtra("moduleInfoBean"));
		assertTrue(done.isFinishing());
	}

	@Test
	public void offlineTheScreensSayTheNetworkIsDown() {
		// Set before any screen is built, so every screen in this test starts offline.
		TestSupport.setOnline(false);
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(l, R.id.phoneNumber, "13900000002");
		type(l, R.id.password, "abc123");
		click(l, R.id.btn_login);
		assertToast("网络连接失败，请检查网络设置");
		// Cleared so the next assertion can't pass on the login screen's toast. The third text
		// differs from the second, so no reset is needed before it.
		ShadowToast.reset();
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(r, R.id.phoneNumber, "13900000002");
		click(r, R.id.getCode);
		assertToast("网络连接失败，请检查网络设置");
		// Offline, this screen's setup ends in the timeout text rather than the network-failure
		// one.
		Robolectric.buildActivity(SelectFieldActivity.class).setup();
		assertToast("网络连接超时，请稍后再试");
	}
}
