/*
 * Drives the speed-test tab inside HomeActivity against a fresh BackendStub on faked Wi-Fi, with
 * real sleeps so that timed downloads run their whole window. setUp fakes Wi-Fi and then
 * registers, binds and signs in a user on the stub. openTab2 builds Home on the tab tagged "a2"
 * and applies Wi-Fi again, so the tab's own WifiManager sees it too. The tests poll through
 * TestSupport.waitFor with the helpers wifi, measure and web, and the scan test compares the
 * device list with the machine's /proc/net/arp. tearDown sets NetManager.cancel, drops the default
 * uncaught-exception handler and stops the backend.
 */
package com.meltara.bbus.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.meltara.bbus.R;
import com.meltara.bbus.TestSupport;
import com.meltara.bbus.activity.HomeActivity;
import com.meltara.bbus.activity.ScannDevicesActivity;
import com.meltara.bbus.activity.WebActivity;
import com.meltara.bbus.activity.tab.Tab2Activity;
import com.meltara.bbus.bean.DeviceBean;
import com.meltara.bbus.bean.ModuleInfoBean;
import com.meltara.bbus.core.db.DBManager;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.view.MButtonLayout;
import com.tank.net.NetManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendStub;

/** The speed-test tab inside Home on a loopback Wi-Fi, and the LAN device scan it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealSleep.class)
public class SpeedTabTest {
	/**
	 * Given as the fake Wi-Fi's BSSID and as router_mac of the seeded device row; the scan's
	 * database check filters on it.
	 */
	static final String ROUTER = "02:00:00:00:00:01";
	/**
	 * Created anew for each test and stopped in tearDown, so no state carries over between tests.
	 */
	BackendStub backend;
	Context app;
	HomeActivity home;
	/**
	 * Stays null until openTab2 runs; wifi() checks it to decide whether the open tab must be
	 * updated and notified.
	 */
	Tab2Activity tab2;
	String uid;

	@Before
	public void setUp() throws Exception {
		// The backend must be running before register, bind and signIn, because all three go
		// through it.
		backend = TestSupport.freshBackend();
		app = TestSupport.app();
		// Here tab2 is still null, so only the application's managers are set and no broadcast is
		// sent.
		wifi(true);
		uid = TestSupport.register(backend, "13800000001", "abc123");
		TestSupport.bind(uid, "CQ", "cq10001", "张三");
		TestSupport.signIn("13800000001", "abc123");
	}

	@After
	public void tearDown() {
		// Stops any LAN scan that a test left running, so that it does not outlive the test.
		NetManager.cancel = true;
		// Removes the handler that the app installs at start.
		Thread.setDefaultUncaughtExceptionHandler(null);
		backend.stop();
	}

	/**
	 * Wi-Fi "BBUS-Test" (router ROUTER, address 127.0.0.1), or only a mobile network, as the app and the
	 * open tab see it (Robolectric keeps Wi-Fi state per WifiManager), announced by a connectivity change.
	 */
	void wifi(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The same NetworkInfo object is used as the active network and as the TYPE_WIFI entry, so
		// both queries agree.
		NetworkInfo w = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		// With Wi-Fi off, the active network becomes a connected mobile one, so the app is still
		// online but not on Wi-Fi.
		shadowOf(cm).setActiveNetworkInfo(on ? w : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, w);
		// The WifiInfo is the same whether Wi-Fi is on or off; only the connectivity state tells
		// the two apart.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("BBUS-Test");
		shadowOf(info).setBSSID(ROUTER);
		shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		if (tab2 != null) {
			// The tab's WifiManager keeps its own state, so it needs the info as well before the
			// broadcast makes the tab read it.
			shadowOf((WifiManager) tab2.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			// The condition is never true, so this simply lets 200 ms pass for the broadcast to be
			// handled.
			TestSupport.waitFor(() -> false, 200);
		}
	}

	Tab2Activity openTab2() {
		// CUR_TAG 1 opens Home on the tab that the local activity manager keeps under "a2".
		home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra(HomeActivity.CUR_TAG, 1))
				.setup().get();
		tab2 = (Tab2Activity) home.getLocalActivityManager().getActivity("a2");
		// Runs again now that tab2 is set, so the tab's own WifiManager gets the connection info.
		wifi(true);
		return tab2;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Follows into the WebActivity that from starts once the backend has answered. */
	static WebActivity web(Activity from) {
		// The activity starts only after the backend has answered, so this polls for up to 10 s
		// before following it.
		TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 10000);
		return TestSupport.follow(from);
	}

	static String loaded(WebActivity w) {
		// The URL that the page's WebView last loaded, as recorded by Robolectric.
		return shadowOf((WebView) w.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	/** MACs of the complete, non-empty entries of the machine's real ARP table. */
	static Set<String> arpMacs() throws Exception {
		Set<String> macs = new LinkedHashSet<>();
		// Where the file does not exist, a single empty line stands in for the header, so the loop
		// below sees no rows and the set stays empty.
		List<String> lines = Files.exists(Paths.get("/proc/net/arp")) ? Files.readAllLines(Paths.get("/proc/net/arp")) : List.of("");
		// subList(1, ...) skips the header line of the table.
		for (String line : lines.subList(1, lines.size())) {
			String[] f = line.trim().split("\\s+");
			// Columns are IP, HW type, Flags, HW address, Mask and Device. Integer.decode reads
			// the hex flags, and bit 0x2 marks a complete entry. So a row with flags 0x2 and a
			// real MAC is kept, while 0x0 or an all-zero MAC is dropped.
			if (f.length >= 6 && (Integer.decode(f[2]) & 2) != 0 && !f[3].equals("00:00:00:00:00:00")) {
				macs.add(f[3]);
			}
		}
		return macs;
	}

	/** Taps the gauge and waits for its result; answers the highest speed that the gauge showed meanwhile. */
	int measure(MButtonLayout gauge) {
		// A one-element array, so that the polling lambda can update the peak.
		int[] top = { 0 };
		TestSupport.tap(gauge);
		// The tap switches the gauge text straight away, before any download starts.
		assertEquals("准备测速", gauge.getContent());
		// 5 s warm-up and 10 s of counting on the backend's node, then the save and the gauge's sweep
		assertTrue(TestSupport.waitFor(() -> {
			// Only numeric readings count toward the peak; text states leave it unchanged.
			top[0] = gauge.getContent().matches("\\d+") ? Math.max(top[0], Integer.parseInt(gauge.getContent())) : top[0];
			// The wait succeeds once frame returns true and the gauge's message is the retest
			// label; after 40 s the assertTrue fails.
			return TestSupport.frame(home) && "重新测速".equals(gauge.getMsg());
		}, 40000));
		return top[0];
	}

	@Test
	public void gaugeMeasuresTheLineAndSavesTheResult() throws Exception {
		openTab2();
		assertEquals("BBUS-Test", text(tab2, R.id.wifiName));
		MButtonLayout gauge = (MButtonLayout) tab2.findViewById(R.id.mButton);
		// a first test while the line is sped up to 20480 Kbit/s, then the line back at its own rate
		TestSupport.call(TestSupport.customer(), "AddSpeedupRvdResetRequest", "uid", uid, "effectiveTime",
				LocalDateTime.now().plusHours(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
		// The first result is not checked; it only leaves a saved record made while the line was
		// sped up.
		measure(gauge);
		TestSupport.call(TestSupport.customer(), "AddResetRequest", "uid", uid);
		int top = measure(gauge);
		// the seed account's line gives 4096 Kbit/s (about 512 KB/s): "4M"
		assertEquals("4M", text(tab2, R.id.mNum));
		// The default of -1 makes a missing save fail the comparison with the gauge's number.
		int avg = app.getSharedPreferences("measure_result_file", 0).getInt("measure_result_key", -1);
		assertEquals(String.valueOf(avg), gauge.getContent());
		assertEquals(View.VISIBLE, tab2.findViewById(R.id.result).getVisibility());
		assertTrue(text(tab2, R.id.result).matches("击败了附近 \\d+% 的用户"));
		// the record page lists the saved test
		tab2.findViewById(R.id.measure_record).performClick();
		// Waits for the record page to start, then fetches the HTML at the URL its WebView loaded.
		String page = TestSupport.get(loaded(web(tab2)));
		assertTrue(page, page.contains("平均 " + avg + " KB/s"));
		// the second test saved its own peak, not the sped-up one of the first
		Matcher peak = Pattern.compile("峰值 (\\d+) KB/s").matcher(page.substring(page.lastIndexOf("平均 ")));
		assertTrue(page, peak.find() && Integer.parseInt(peak.group(1)) <= top);
	}

	@Test
	public void gaugeMeasuresWithoutASavedUser() throws Exception {
		// signed out, the module list kept as the start screen leaves it; Home opened (as from a notification)
		MobileUtil.saveObject(app, null, "user_file", "user_key");
		openTab2();
		measure((MButtonLayout) tab2.findViewById(R.id.mButton));
		assertTrue(text(tab2, R.id.result).matches("击败了附近 \\d+% 的用户"));
	}

	@Test
	public void aboutAndRecordOpenTheirPages() throws Exception {
		openTab2();
		tab2.findViewById(R.id.measure_desc).performClick();
		WebActivity about = web(tab2);
		assertEquals("关于测速", text(about, R.id.action_bar_title));
		assertEquals("http://127.0.0.1:" + TestSupport.PORT + "/page/testabout", loaded(about));
		tab2.findViewById(R.id.measure_record).performClick();
		WebActivity record = web(tab2);
		assertEquals("测速记录", text(record, R.id.action_bar_title));
		String page = TestSupport.get(loaded(record));
		assertTrue(page, page.contains("用户：13800000001") && page.contains("暂无记录"));
	}

	@Test
	public void gaugeAndScanNeedWifiAndTheTestModule() throws Exception {
		openTab2();
		MButtonLayout gauge = (MButtonLayout) tab2.findViewById(R.id.mButton);
		// Wi-Fi lost while a test runs: the test stops, says why and saves nothing
		TestSupport.tap(gauge);
		// A numeric reading means the counting has begun before Wi-Fi is dropped.
		assertTrue(TestSupport.waitFor(() -> gauge.getContent().matches("\\d+"), 10000));
		// tab2 is set, so this also broadcasts the change to the running tab.
		wifi(false);
		assertEquals(app.getString(R.string.pleass_use_wifi), ShadowToast.getTextOfLatestToast());
		assertEquals("点击测速", gauge.getContent());
		assertEquals(View.GONE, tab2.findViewById(R.id.wifiLayout).getVisibility());
		// The pause outlasts the 5 s warm-up plus 10 s of counting named above, so nothing from
		// the stopped test can arrive later.
		TestSupport.waitFor(() -> false, 16000);
		ShadowToast.reset();
		// a finger on the gauge's lower part (its radius is 120 px here)
		TestSupport.press(gauge, 100);
		assertEquals(app.getString(R.string.pleass_use_wifi), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		tab2.findViewById(R.id.scann_devices).performClick();
		assertEquals(app.getString(R.string.pleass_use_wifi), ShadowToast.getTextOfLatestToast());
		// Confirms that the scan screen was not started; the toast was the only effect.
		assertNull(shadowOf(tab2).getNextStartedActivity());

		wifi(true);
		tab2.findViewById(R.id.measure_record).performClick();
		assertTrue(TestSupport.get(loaded(web(tab2))).contains("暂无记录"));

		// a district whose module list has TEST switched off; the tab reads it again when shown again
		ModuleInfoBean modules = (ModuleInfoBean) MobileUtil.readObject(app, "moduleinfo_file", "moduleinfo_key");
		for (ModuleInfoBean.Module m : modules.getModules()) {
			if ("TEST".equals(m.getCode())) {
				m.setEnabled("0");
			}
		}
		MobileUtil.saveObject(app, modules, "moduleinfo_file", "moduleinfo_key");
		// Switching away and back makes the tab read the module list again; the 300 ms wait lets
		// that happen.
		home.findViewById(R.id.radio_tab_1).performClick();
		home.findViewById(R.id.radio_tab_2).performClick();
		TestSupport.waitFor(() -> false, 300);
		TestSupport.tap(gauge);
		assertEquals(app.getString(R.string.not_support_cesu), ShadowToast.getTextOfLatestToast());
		assertEquals(0, gauge.getState());
		ShadowToast.reset();
		tab2.findViewById(R.id.measure_record).performClick();
		assertEquals(app.getString(R.string.not_support_cesu), ShadowToast.getTextOfLatestToast());
		// With the module off, the record page is refused as well and no activity starts.
		assertNull(shadowOf(tab2).getNextStartedActivity());
	}

	@Test
	public void scanListsTheArpTableBehindTheRouter() throws Exception {
		// a device that an earlier scan found behind this router
		DBManager dbm = new DBManager(app);
		Map<String, String> old = new HashMap<>();
		old.put("device_name", "wlan0");
		old.put("device_mac", "02:00:00:00:00:99");
		old.put("device_ip", "127.0.0.9");
		old.put("online", "1");
		old.put("router_mac", ROUTER);
		dbm.insertDevice(dbm.getWritableDatabase(), old);
		// Closed before the scan opens the same database file.
		dbm.close();

		openTab2();
		tab2.findViewById(R.id.scann_devices).performClick();
		ScannDevicesActivity scan = TestSupport.follow(tab2);
		assertEquals("BBUS-Test", text(scan, R.id.wifiName));
		assertEquals("127.0.0.1", text(scan, R.id.wifiIp));
		// The scanning view is hidden when the scan finishes; the test allows up to 20 s.
		assertTrue(TestSupport.waitFor(() -> scan.findViewById(R.id.scannViewLayout).getVisibility() == View.GONE, 20000));

		Set<String> arp = arpMacs();
		ListView list = (ListView) scan.findViewById(R.id.deviceList);
		// ARP entries come first and then the stored device. For example, 3 ARP MACs give 4 rows:
		// rows 0 to 2 online and row 3 the old device.
		assertEquals(arp.size() + 1, list.getAdapter().getCount());
		for (int i = 0; i < arp.size(); i++) {
			DeviceBean d = (DeviceBean) list.getAdapter().getItem(i);
			assertTrue(arp.contains(d.getDevice_mac()) && d.getOnline() == 1);
		}
		DeviceBean gone = (DeviceBean) list.getAdapter().getItem(arp.size());
		assertEquals("02:00:00:00:00:99", gone.getDevice_mac());
		assertEquals(0, gone.getOnline());
		assertEquals(String.valueOf(arp.size()), text(scan, R.id.deviceNum));
		assertEquals(String.valueOf(arp.size() + 1), text(scan, R.id.totalDeviceNum));
		// Opened read-only on the app's own database file to check what the scan wrote.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("db_sqlite.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// The count equals the ARP size, so the old device's row is no longer stored as online.
		assertEquals(arp.size(), DatabaseUtils.queryNumEntries(db, "devices_list", "online='1' and router_mac=?", new String[] { ROUTER }));
		db.close();

		scan.findViewById(R.id.compelete).performClick();
		// The complete button both finishes the screen and sets NetManager.cancel.
		assertTrue(scan.isFinishing() && NetManager.cancel);

		// Back ends a scan that is still running
		tab2.findViewById(R.id.scann_devices).performClick();
		ScannDevicesActivity again = TestSupport.follow(tab2);
		// Opening the scan again resets cancel to false, so the Back check below proves a fresh
		// effect.
		assertFalse(NetManager.cancel);
		// A full down and up pair, as a real Back key press sends.
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(again.isFinishing() && NetManager.cancel);
	}
}
