/*
 * Static helpers for network state, the connected Wi-Fi's details, the kernel ARP table and a
 * timed scan progress. getResult runs on its own thread and only posts progress values 0 to 100 to
 * the handler as it paces through 254 hosts. The device list itself comes from getDevicesInfo.
 * scannCompeleted then posts 1314 and, once the slide ends, 520 to the same handler, so both codes
 * lie above the progress range. The scan thread reads the static cancel flag between hosts.
 */
package com.tank.net;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;
import com.tank.showdevicelist.ArpBean;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 网络状态、Wi-Fi信息与局域网设备扫描
 */
public class NetManager {
	private static final String TAG = "Tank_" + NetManager.class.getSimpleName();

	private static final String ARP_FILE = "/proc/net/arp";
	private static final String EMPTY_MAC = "00:00:00:00:00:00";
	/**
	 * 取不到路由器MAC时的值(DBManager据此判定无效)
	 */
	private static final String UNKNOWN_MAC = ":::::";
	/**
	 * ARP表中表示条目已完成的标志位(ATF_COM)
	 */
	private static final int ATF_COM = 0x2;
	/**
	 * /24网段中的主机数，以及扫描每台主机的间隔
	 */
	private static final int HOST_COUNT = 254;
	/**
	 * 254 hosts at 15 ms each make a full pass take about 3.8 seconds.
	 */
	private static final long HOST_INTERVAL = 15;
	private static final long SLIDE_DURATION = 500;

	/**
	 * 扫描完成后的消息：先1314(停止转动)，面板滑走后520(隐藏面板)
	 */
	private static final int MSG_SLIDE_START = 1314;
	private static final int MSG_SLIDE_END = 520;

	/**
	 * 置为true时停止扫描
	 */
	public static volatile boolean cancel = false;

	/**
	 * 是否有已连接的网络
	 */
	public static boolean isNetConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Wi-Fi是否已连接
	 */
	@SuppressWarnings("deprecation")
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	/**
	 * type为1时返回"ssid,ip,路由器MAC"，其它返回ip
	 */
	public static String getIp(Context context, int type) {
		WifiInfo info = getWifiManager(context).getConnectionInfo();
		String ssid = "";
		String ip = "0.0.0.0";
		String routerMac = UNKNOWN_MAC;
		if (info != null) {
			if (info.getSSID() != null) {
				ssid = info.getSSID();
			}
			ip = intToIp(info.getIpAddress());
			if (info.getBSSID() != null) {
				routerMac = info.getBSSID();
			}
		}
		if (type == 1) {
			return ssid + "," + ip + "," + routerMac;
		}
		return ip;
	}

	/**
	 * Wi-Fi信号强度(RSSI)
	 */
	public static int getWifiStrength(Context context) {
		WifiInfo info = getWifiManager(context).getConnectionInfo();
		return info == null ? 0 : info.getRssi();
	}

	/**
	 * 在后台依次走过本机/24网段的主机，用handler发送进度0..100。
	 * 不向任何地址发包，设备由ARP表(getDevicesInfo)得出；cancel为true时停止
	 */
	public static void getResult(final Context context, final Handler handler) {
		new Thread() {
			public void run() {
				String ip = getIp(context, 0);
				LogManager.log(LogType.D, TAG, "扫描网段-->" + ip.substring(0, ip.lastIndexOf('.') + 1) + "1~" + HOST_COUNT);
				int lastPercent = -1;
				for (int host = 1; host <= HOST_COUNT; host++) {
					// Checked before each host, so a cancel takes effect within about one 15 ms
					// step and posts no further progress.
					if (cancel) {
						LogManager.log(LogType.D, TAG, "扫描已取消");
						return;
					}
					// Integer division keeps progress non-decreasing: host 1 gives 0, host 3 gives
					// 1, host 254 gives 100. Since each step adds less than 1, every value from 0
					// to 100 occurs, and the lastPercent check sends each once, 101 messages in
					// all.
					int percent = host * 100 / HOST_COUNT;
					if (percent != lastPercent) {
						lastPercent = percent;
						handler.sendEmptyMessage(percent);
					}
					SystemClock.sleep(HOST_INTERVAL);
				}
			}
		}.start();
	}

	/**
	 * 读取ARP表中已完成且MAC有效的条目
	 */
	public static List<ArpBean> getDevicesInfo(Context context) {
		List<ArpBean> list = new ArrayList<ArpBean>();
		BufferedReader reader = null;
		try {
			// A missing file throws FileNotFoundException, an IOException, so the result is then
			// an empty list.
			reader = new BufferedReader(new FileReader(ARP_FILE));
			// 第一行是表头：IP address, HW type, Flags, HW address, Mask, Device
			String line = reader.readLine();
			while ((line = reader.readLine()) != null) {
				// Fields are split on runs of whitespace; a row with fewer than six fields is
				// skipped.
				String[] items = line.trim().split("\\s+");
				if (items.length < 6) {
					continue;
				}
				// decode accepts the table's 0x-prefixed hex flags. A value it cannot parse ends
				// the loop, and the entries read up to then are still returned.
				int flags = Integer.decode(items[2]);
				// Only complete entries (bit 0x2 set) with a non-zero MAC are kept; flags 0x0 or
				// an all-zero MAC drop the row.
				if ((flags & ATF_COM) == 0 || EMPTY_MAC.equals(items[3])) {
					continue;
				}
				// Fields 0, 3 and 5 are the IP address, hardware address and device.
				list.add(new ArpBean(items[0], items[3], items[5]));
			}
		} catch (IOException e) {
			LogManager.log(LogType.E, TAG, "getDevicesInfo-->" + e.getMessage());
		} catch (NumberFormatException e) {
			LogManager.log(LogType.E, TAG, "getDevicesInfo-->" + e.getMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return list;
	}

	/**
	 * 扫描完成：发送1314，面板滑动dy后发送520
	 */
	public static void scannCompeleted(View view, int dy, final Handler handler) {
		// Sent before the animation starts, so 1314 always reaches the handler before 520.
		handler.sendEmptyMessage(MSG_SLIDE_START);
		// Moves the view from its resting place to dy pixels down (a negative dy moves it up) over
		// 500 ms.
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 0, dy);
		animator.setDuration(SLIDE_DURATION);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				handler.sendEmptyMessage(MSG_SLIDE_END);
			}
		});
		animator.start();
	}

	private static WifiManager getWifiManager(Context context) {
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * WifiInfo中的int地址(低字节在前)转为点分形式
	 */
	private static String intToIp(int ip) {
		// Low byte first: 0x0101A8C0 gives 192.168.1.1. Masking with 0xFF after each shift drops
		// the sign bits that the arithmetic shift brings in when the top byte is 128 or more.
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
	}
}
