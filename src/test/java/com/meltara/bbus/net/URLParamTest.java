/*
 * Builds request URLs with URLParam as the app does, then reverses the para value with DESUtil and
 * URLParam.KEY to see which fields the backend would read. getURL puts funName inside the
 * encrypted part, getURL1 keeps it in the clear, and addToken carries the user's fields. The last
 * test maps backend error codes to texts through AnnotationFactory.
 */
package com.meltara.bbus.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meltara.bbus.bean.UserInfoBean;
import com.meltara.bbus.core.annotation.AnnotationFactory;
import com.meltara.bbus.core.util.DESUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Requests as the app sends them: what the backend decrypts from para, and the error texts it maps back. */
@RunWith(RobolectricTestRunner.class)
public class URLParamTest {

	/**
	 * Takes everything after the first para=, URL-decodes it, decrypts it with URLParam's key,
	 * then URL-decodes the plain text again, because values such as a non-ASCII password are
	 * encoded inside it.
	 */
	static String decrypt(String url) throws Exception {
		String para = url.substring(url.indexOf("para=") + 5);
		return URLDecoder.decode(DESUtil.decrypt(URLParam.KEY, URLDecoder.decode(para, "UTF-8")), "UTF-8");
	}

	/**
	 * The uid and mobile are fixed. lanId and districtCode vary per test, and some tests leave
	 * them empty.
	 */
	static UserInfoBean user(String lanId, String districtCode) {
		UserInfoBean u = new UserInfoBean();
		u.setUid("42");
		u.setMobile("13800000000");
		u.setLanId(lanId);
		u.setDistrictCode(districtCode);
		return u;
	}

	@Test
	public void getUrlEncryptsFunNameAndParams() throws Exception {
		URLParam p = new URLParam(RuntimeEnvironment.getApplication(), "http://h/customer", "UserAuthorize");
		p.put("name", "13800000000");
		p.put("passwd", "密码abc");
		String url = p.getURL();
		assertTrue(url.startsWith("http://h/customer?appId=YOUR_APP_ID&para="));
		String q = decrypt(url);
		assertTrue(q.startsWith("funName=UserAuthorize&"));
		// Pair order inside para is not fixed apart from funName first, so the pairs are compared
		// as a set.
		assertEquals(new HashSet<String>(Arrays.asList("funName=UserAuthorize", "name=13800000000", "passwd=密码abc")),
				new HashSet<String>(Arrays.asList(q.split("&"))));

		// A base URL that already has a query gets & before appId instead of ?. With a null method
		// name, no funName pair is encrypted.
		URLParam noMethod = new URLParam(RuntimeEnvironment.getApplication(), "http://h/coupon?x=1", null);
		noMethod.put("uid", "42");
		String url2 = noMethod.getURL();
		assertTrue(url2.startsWith("http://h/coupon?x=1&appId=YOUR_APP_ID&para="));
		assertEquals("uid=42", decrypt(url2));
	}

	@Test
	public void getUrl1CarriesTheTokenAndClearFunName() throws Exception {
		URLParam p = new URLParam(RuntimeEnvironment.getApplication(), "http://h/mall", "UserLogin");
		String url = p.getURL1(user("", ""));
		assertTrue(url.startsWith("http://h/mall?funName=UserLogin&appId=YOUR_APP_ID&para="));
		// Empty lanId and districtCode are sent as 0 and DEF.
		assertEquals("uid=42&lanId=0&district=DEF&mobile=13800000000", decrypt(url));
	}

	@Test
	public void addTokenJoinsByTheUrlsForm() throws Exception {
		UserInfoBean u = user("lan1", "CQ");
		// The token text that addToken encrypts ends with a trailing &.
		String token = "uid=42&lanId=lan1&district=CQ&mobile=13800000000&";
		String a = URLParam.addToken("http://h/page", u);
		assertTrue(a.startsWith("http://h/page?appId=YOUR_APP_ID&para="));
		assertEquals(token, decrypt(a));
		// A base with a query, and one already ending in &, both get exactly one & before appId.
		assertTrue(URLParam.addToken("http://h/page?a=1", u).startsWith("http://h/page?a=1&appId=YOUR_APP_ID&para="));
		assertTrue(URLParam.addToken("http://h/page?a=1&", u).startsWith("http://h/page?a=1&appId=YOUR_APP_ID&para="));
		assertEquals("http://h/page?appId=YOUR_APP_ID&para=", URLParam.addToken("http://h/page", null));
	}

	@Test
	public void errorCodesMapToTheirTexts() {
		// Codes are trimmed before lookup, so the padded code still matches. An unknown code and a
		// null message class both fall back to the same default text.
		assertEquals("宽带帐号或密码错误，请重新输入", AnnotationFactory.getErrorMsg(" BORP_INCORRECT ", ErrorMsg.BindVip.class));
		assertEquals("网络服务异常，请稍后再试", AnnotationFactory.getErrorMsg("NO_SUCH_CODE", ErrorMsg.BindVip.class));
		assertEquals("网络服务异常，请稍后再试", AnnotationFactory.getErrorMsg("BORP_INCORRECT", null));
	}
}
