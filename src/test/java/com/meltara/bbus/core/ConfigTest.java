/*
 * Checks Config's lookups: property reads from the settings loaded at app start, and searches over
 * module and config beans that XStreamUtils builds from XML with the alias maps the app uses. The
 * module XML is shaped for edge cases: a padded code and URL, a code listed twice with different
 * enabled flags, and empty char elements.
 */
package com.meltara.bbus.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meltara.bbus.bean.AcConfigInfoBean;
import com.meltara.bbus.bean.MSConfigInfoBean;
import com.meltara.bbus.bean.ModuleInfoBean;
import com.meltara.bbus.core.config.Config;
import com.meltara.bbus.core.util.XStreamUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/** Config lookups on the settings from assets and on module and config lists parsed as the app parses them. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

	/**
	 * In order: FAST with padded code and URL, enabled; TEST disabled, then TEST again enabled; AD
	 * disabled.
	 */
	static final String MODULES = "<returnMsg><successful>1</successful><errorMsg/><modules>"
			+ "<module><code> FAST </code><moduleUrl>http://h/fast </moduleUrl><name>提速</name><enabled>1</enabled>"
			+ "<char><RSpeedup>0</RSpeedup><bindType>0</bindType></char></module>"
			+ "<module><code>TEST</code><moduleUrl>http://h/test</moduleUrl><name>测速</name><enabled>0</enabled><char/></module>"
			+ "<module><code>TEST</code><moduleUrl>http://h/test2</moduleUrl><name>测速</name><enabled>1</enabled><char/></module>"
			+ "<module><code>AD</code><moduleUrl>http://h/ad</moduleUrl><name>广告</name><enabled>0</enabled><char/></module>"
			+ "</modules></returnMsg>";

	/**
	 * Maps element names to bean classes, and binds the char element to Module's charInfo field,
	 * since char is a Java keyword and cannot name a field.
	 */
	static ModuleInfoBean modules() {
		Map<String, Class<?>> aliMap = new HashMap<String, Class<?>>();
		aliMap.put("returnMsg", ModuleInfoBean.class);
		aliMap.put("module", ModuleInfoBean.Module.class);
		aliMap.put("char", ModuleInfoBean.Module.Char.class);
		return (ModuleInfoBean) XStreamUtils.getInstance().xml2Obj(MODULES, aliMap, "char", ModuleInfoBean.Module.class, "charInfo");
	}

	@Test
	public void settingsFromAssetsTreatBlankAsMissing() {
		// BaseApp.onCreate has loaded assets/default.properties.
		assertEquals("http://127.0.0.1:18090/customer", Config.getValue("unite.customersys.url"));
		assertEquals("60", Config.getValue("getcode.time", "9"));
		// Reaches the private static Properties so blank and padded values can be planted without
		// an asset file.
		Properties props = ReflectionHelpers.getStaticField(Config.class, "mConfig");
		props.setProperty("blank.key", "   ");
		props.setProperty("padded.key", " 30 ");
		// A whitespace-only value counts as missing: the one-argument form answers null, the
		// two-argument form its default.
		assertNull(Config.getValue("blank.key"));
		assertEquals("7", Config.getValue("blank.key", "7"));
		// A value with content comes back untrimmed, padding included.
		assertEquals(" 30 ", Config.getValue("padded.key", "7"));
		assertEquals("d", Config.getValue("no.such.key", "d"));
	}

	@Test
	public void moduleLookupsReadTheParsedModuleList() {
		ModuleInfoBean bean = modules();
		assertEquals(4, bean.getModules().size());
		// charInfo was filled from the char element through the field mapping.
		assertEquals("0", bean.getModules().get(0).getCharInfo().getRSpeedup());
		// codes are trimmed, urls are not; a later duplicate with "1" still enables the module
		assertTrue(Config.moduleEnable(bean, "FAST"));
		assertTrue(Config.moduleEnable(bean, "TEST"));
		assertFalse(Config.moduleEnable(bean, "AD"));
		assertFalse(Config.moduleEnable(bean, "MUSER"));
		// A null bean answers false instead of throwing.
		assertFalse(Config.moduleEnable(null, "FAST"));
		assertEquals("http://h/fast ", Config.getModuleURL(bean, "FAST"));
		// For a duplicated code the URL of the first matching entry is returned.
		assertEquals("http://h/test", Config.getModuleURL(bean, "TEST"));
		assertNull(Config.getModuleURL(bean, "MUSER"));
		assertEquals("0", Config.getModuleCharBindType(bean, "FAST"));
	}

	@Test
	public void configUrlsOfBothConfigBeans() {
		Map<String, Class<?>> aliMap = new HashMap<String, Class<?>>();
		aliMap.put("returnMsg", AcConfigInfoBean.class);
		aliMap.put("conf", AcConfigInfoBean.Conf.class);
		AcConfigInfoBean ac = (AcConfigInfoBean) XStreamUtils.getInstance().xml2Obj(
				"<returnMsg><successful>1</successful><errorMsg/><configs>"
						+ "<conf><code>CheckIn</code><url> http://h/checkin </url><char>1</char></conf>"
						+ "<conf><code>ANDROID_STARTUP_AD</code><url>MANGO,slot1</url><char/></conf>"
						+ "</configs></returnMsg>", aliMap, "char", AcConfigInfoBean.Conf.class, "charFlag");
		assertEquals("http://h/checkin", Config.getConfigUrl(ac, " CheckIn"));
		assertEquals("MANGO,slot1", Config.getConfigUrl(ac, "ANDROID_STARTUP_AD"));
		// An unknown code gives "" here, where getModuleURL gives null.
		assertEquals("", Config.getConfigUrl(ac, "ActCoupon"));

		aliMap.clear();
		aliMap.put("returnMsg", MSConfigInfoBean.class);
		aliMap.put("conf", MSConfigInfoBean.Conf.class);
		// The MS bean is parsed without the char mapping; its XML has no char element.
		MSConfigInfoBean ms = (MSConfigInfoBean) XStreamUtils.getInstance().xml2Obj(
				"<returnMsg><successful>1</successful><configs><conf><code>testSpeedAbout</code><url>http://h/about</url></conf>"
						+ "<conf><code>testSpeedHis</code><url>http://h/his</url></conf></configs></returnMsg>", aliMap);
		assertEquals("http://h/his", Config.getConfigUrl(ms, "testSpeedHis"));
		assertEquals("", Config.getConfigUrl(ms, "CheckIn"));
		// getConfigUrl takes any object, and anything but the two config beans, null included,
		// gives "".
		assertEquals("", Config.getConfigUrl("not a config", "CheckIn"));
		assertEquals("", Config.getConfigUrl(null, "CheckIn"));
	}
}
