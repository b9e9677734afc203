package com.meltara.bbus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.androidquery.util.XmlDom;
import com.meltara.bbus.bean.AcConfigInfoBean;
import com.meltara.bbus.bean.ModuleInfoBean;
import com.meltara.bbus.bean.UserInfoBean;
import com.meltara.bbus.core.config.Config;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.core.util.XStreamUtils;
import com.meltara.bbus.net.URLParam;
import com.meltara.bbus.ts.Bangding;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendStub;

/** Shared test set-up: the backend stand-in, waiting on the main looper, and a signed-in user made through the backend. */
public final class TestSupport {

	public static final int PORT = 18090;

	private TestSupport() {
	}

	/**
	 * The backend stand-in on the port that assets/default.properties names, fresh state per call.
	 * The app's statics outlive a test as they outlive a screen: the bind dialog that an earlier test
	 * left showing is dropped, so a test starts as a new process does.
	 */
	public static BackendStub freshBackend() {
		Bangding.mBindVipDialog = null;
		BackendStub.start(PORT).stop();
		return BackendStub.start(PORT);
	}

	/** Runs the main looper (and its delayed tasks) until cond holds or realMs pass. */
	public static boolean waitFor(BooleanSupplier cond, long realMs) {
		// realMs is wall-clock time. Each round moves looper time on 100 ms but costs only about
		// 10 ms of real sleep plus the tasks' own run time. So a 60 s countdown (600 rounds) ends
		// well inside a 15 s real limit.
		long end = System.currentTimeMillis() + realMs;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (cond.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait at once with false, without a last check.
				return false;
			}
		}
		// One last check after the deadline, so a condition met during the final sleep still
		// counts.
		return cond.getAsBoolean();
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Online over Wi-Fi (true) or with no network at all (false). */
	public static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Offline means no active network at all, which makes NetManager.isNetConnected answer
		// false.
		NetworkInfo info = online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/** One backend call built by the app's own URLParam; answers the parsed XML. */
	public static XmlDom call(String baseUrl, String funName, String... keyValues) throws Exception {
		URLParam p = new URLParam(app(), baseUrl, funName);
		// keyValues alternate key and value: ("mobile", m) puts mobile=m. An odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < keyValues.length; i += 2) {
			p.put(keyValues[i], keyValues[i + 1]);
		}
		return new XmlDom(get(p.getURL()));
	}

	public static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// An HTTP error status makes getInputStream throw, so a failed backend call fails the
		// calling test.
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read answers -1 at the end of the stream. The bytes are gathered first and decoded
			// as UTF-8 once, so a multibyte character split across two 4 KB reads stays whole.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		}
	}

	public static String customer() {
		return Config.getValue("unite.customersys.url");
	}

	/** Registers mobile/password at the backend with the SMS code it sent; answers the uid. */
	public static String register(BackendStub backend, String mobile, String password) throws Exception {
		// The verify-code reply is ignored. The register call then sends the code that smsCode
		// answers for that mobile.
		call(customer(), Config.getValue("phone.veryfy.code"), "mobile", mobile);
		XmlDom r = call(customer(), Config.getValue("register.method"), "mobile", mobile, "passwd", password,
				"code", backend.smsCode(mobile));
		return r.tag("uid").text();
	}

	/** Binds the user's broadband account at the backend (district code, account, password or holder name). */
	public static void bind(String uid, String distCode, String lanId, String passwd) throws Exception {
		call(customer(), Config.getValue("bind.broadaccount.method"), "distCode", distCode, "uid", uid, "lanId", lanId,
				"passwd", passwd);
	}

	/** A user registered with password abc123 (bound, or not, to the seed's line cq10001 in CQ) and signed in. */
	public static UserInfoBean newUser(BackendStub backend, String mobile, boolean bound) throws Exception {
		String uid = register(backend, mobile, "abc123");
		if (bound) {
			bind(uid, "CQ", "cq10001", "张三");
		}
		return signIn(mobile, "abc123");
	}

	/**
	 * Leaves the stores as a finished login leaves them: the user (from the authorize answer), the
	 * module list and the activity config, and loginInfo past the first start.
	 */
	public static UserInfoBean signIn(String mobile, String password) throws Exception {
		XmlDom a = call(customer(), Config.getValue("user.authorize"), "authType", "CPCP", "name", mobile, "passwd", password);
		UserInfoBean user = new UserInfoBean();
		// Every field comes from a tag of the authorize reply, except mobile and password, which
		// are the caller's own.
		user.setUid(a.tag("uid").text());
		user.setUsername(a.tag("username").text());
		user.setVipFlag(a.tag("vipFlag").text());
		user.setLanId(a.tag("lanId").text());
		user.setMobile(mobile);
		user.setPassword(password);
		user.setMobileValidated(a.tag("mobileValidated").text());
		user.setDistrictCode(a.tag("districtCode").text());
		user.setRespURL(a.tag("respURL").text());
		// Saved under the file and key that AccountFlow.storedUser reads back.
		MobileUtil.saveObject(app(), user, "user_file", "user_key");

		Map<String, Class<?>> aliMap = new HashMap<String, Class<?>>();
		aliMap.put("returnMsg", ModuleInfoBean.class);
		aliMap.put("module", ModuleInfoBean.Module.class);
		aliMap.put("char", ModuleInfoBean.Module.Char.class);
		XmlDom m = call(Config.getValue("unite.managersys.url"), Config.getValue("module.method"), "distCode",
				user.getDistrictCode().isEmpty() ? "DEF" : user.getDistrictCode(), "os", "android", "forTest", "0");
		ModuleInfoBean modules = (ModuleInfoBean) XStreamUtils.getInstance().xml2Obj(m.toString(), aliMap, "char",
				ModuleInfoBean.Module.class, "charInfo");
		MobileUtil.saveObject(app(), modules, "moduleinfo_file", "moduleinfo_key");

		// Cleared so the module mappings don't apply to the activity config reply.
		aliMap.clear();
		aliMap.put("returnMsg", AcConfigInfoBean.class);
		aliMap.put("conf", AcConfigInfoBean.Conf.class);
		// The activity system URL comes from the module list fetched just above, so this step has
		// to follow it.
		XmlDom c = call(Config.getModuleURL(modules, "ACTIVITY_SYS"), Config.getValue("activity.config.method"));
		AcConfigInfoBean configs = (AcConfigInfoBean) XStreamUtils.getInstance().xml2Obj(c.toString(), aliMap, "char",
				AcConfigInfoBean.Conf.class, "charFlag");
		MobileUtil.saveObject(app(), configs, "acconfig_file", "acconfig_key");

		// Written as one map into the loginInfo preferences; AccountFlow.welcome sets the same
		// isFirsLogin key.
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("isFirsLogin", false);
		info.put("isActived", true);
		info.put("lastVersion", MobileUtil.getAppVersion(app()));
		MobileUtil.writeToSharedPreferences(app(), "loginInfo", info);
		return user;
	}

	/** The display shows one frame of the activity's window (view.MButton animates in its onDraw); answers true. */
	public static boolean frame(Activity a) {
		View root = a.getWindow().getDecorView();
		// createBitmap rejects a zero size, so a view not yet laid out still gets a 1×1 bitmap.
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		// The bitmap is recycled at once because only the draw matters. Answering true lets a
		// waitFor condition call this to draw once per round.
		b.recycle();
		return true;
	}

	/** A finger down and up on the centre of v (coordinates in v, as a view gets its touches). */
	public static void tap(View v) {
		// Local coordinates: a 200×80 view is touched at (100, 40).
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up comes 80 ms after the down, a short press.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * A finger down and up on v, dy px below its centre, as the screen hands it to the window under a
	 * 24 px status bar: the window's coordinates start below the bar, getRawX/Y count from the screen's top.
	 */
	public static void press(View v, float dy) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Window coordinates: a view at window y 100 and 40 px high, with dy 0, gives y 120.
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f + dy;
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// The event is made at screen y (144 in that example), then shifted up 24, so getY is
			// back in window coordinates while getRawY keeps the screen value.
			MotionEvent e = MotionEvent.obtain(t, action == MotionEvent.ACTION_UP ? t + 80 : t, action, x, y + 24, 0);
			e.offsetLocation(0, -24);
			// Sent to the root view so the window's own dispatch routes it to v, through any
			// parent that intercepts, as a real touch would go.
			v.getRootView().dispatchTouchEvent(e);
		}
	}

	/** Starts, as Android would, the activity that from asked for last; null when it asked for none. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) {
		// Consumes the request, so a second call answers null unless the screen asked again.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		try {
			Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
			return Robolectric.buildActivity(cls, next).setup().get();
		} catch (ClassNotFoundException e) {
			// A class that can't be loaded fails the test with an assertion error.
			throw new AssertionError(e);
		}
	}
}
