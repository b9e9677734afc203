/*
 * Static helpers used across the app for toasts, SharedPreferences storage, version and device
 * info, network checks, simple HTTP GET and small UI chores. saveObject and readObject store
 * objects as Base64 text of Java serialization, and the login user list helpers build on them.
 * Plain values go through writeToSharedPreferences and getShareValue. lastBackTime is the only
 * mutable state and is shared by every doubleBackExit call. Most methods catch their own
 * exceptions and fall back to null, an empty string, 0 or false instead of throwing.
 */
package com.meltara.bbus.core.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.meltara.bbus.base.BaseApp;
import com.meltara.bbus.bean.LoginedUser;
import com.meltara.bbus.bean.UserInfoBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 作用：手机相关工具类（Toast、存储、版本、网络等）
 */
public class MobileUtil {

	private static final String TAG = "Tank_MobileUtil";

	// 登录用户列表所在的SharedPreferences文件
	private static final String LOGINED_FILE = "loginInfo";

	// 防重复点击恢复时间
	private static final long ENABLE_DELAY = 800;

	// 双击退出间隔
	private static final long EXIT_INTERVAL = 2000;

	// 上次按返回键的时间
	private static long lastBackTime = 0;

	/**
	 * GET请求结果回调
	 */
	public interface httGetCallBack {
		/**
		 * Runs on whichever thread performed the request.
		 */
		void callBack(String result);
	}

	/**
	 * 显示Toast，可在任意线程调用
	 */
	public static void showToast(final Context context, final String msg) {
		if (context == null || TextUtils.isEmpty(msg)) {
			return;
		}
		// A toast needs a Looper thread, so calls from worker threads are posted to the main
		// thread instead.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * 读取对象（Base64文本的Java序列化），不存在或出错时返回null
	 */
	public static Object readObject(Context context, String fileName, String key) {
		ObjectInputStream ois = null;
		try {
			SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
			String str = sp.getString(key, null);
			if (TextUtils.isEmpty(str)) {
				return null;
			}
			// Reverses saveObject: the Base64 text is turned back into bytes and then
			// deserialized. Any failure, including a stored class that no longer matches, is
			// logged and gives null.
			ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str)));
			return ois.readObject();
		} catch (Exception e) {
			Log.e(TAG, "readObject " + fileName + "/" + key + ": " + e);
			return null;
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 保存对象（Java序列化后转Base64文本），对象为null时删除
	 */
	public static void saveObject(Context context, Object obj, String fileName, String key) {
		try {
			SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
			// Null removes the key, so a later readObject returns null for it.
			if (obj == null) {
				editor.remove(key);
			} else {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(bos);
				oos.writeObject(obj);
				// Closing the object stream before toByteArray flushes its buffered block data
				// into bos.
				oos.close();
				editor.putString(key, Base64.encode(bos.toByteArray()));
			}
			editor.commit();
		} catch (Exception e) {
			Log.e(TAG, "saveObject " + fileName + "/" + key + ": " + e);
		}
	}

	/**
	 * 防重复点击：禁用控件，稍后自动恢复
	 */
	public static void setEnable(final View view) {
		if (view == null) {
			return;
		}
		view.setEnabled(false);
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setEnabled(true);
			}
		}, ENABLE_DELAY);
	}

	/**
	 * 写入SharedPreferences（合并，不清除其他键）
	 */
	public static boolean writeToSharedPreferences(Context context, String fileName, Map<String, Object> values) {
		SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
		if (values != null) {
			for (Map.Entry<String, Object> entry : values.entrySet()) {
				String key = entry.getKey();
				Object value = entry.getValue();
				if (value instanceof Boolean) {
					editor.putBoolean(key, (Boolean) value);
				} else if (value instanceof String) {
					editor.putString(key, (String) value);
				} else if (value instanceof Integer) {
					editor.putInt(key, (Integer) value);
				} else if (value instanceof Long) {
					editor.putLong(key, (Long) value);
				} else if (value instanceof Float) {
					editor.putFloat(key, (Float) value);
				} else {
					// Other types are stored as text: a Double 1.5 becomes "1.5", and a null value
					// becomes "null". getShareValue then needs String to read them.
					editor.putString(key, String.valueOf(value));
				}
			}
		}
		return editor.commit();
	}

	/**
	 * 读取SharedPreferences的值，类型由默认值决定
	 */
	public static Object getShareValue(Context context, String fileName, String key, Object defValue) {
		// The default's runtime class picks the getter: an Integer default reads an int, a String
		// default reads a string. A null default passes a null type, which returns the raw stored
		// value.
		return getShareValue(context, fileName, key, defValue == null ? null : defValue.getClass(), defValue);
	}

	/**
	 * 读取SharedPreferences的值，按type（可为基本类型）取值，不存在或类型不符时返回默认值
	 */
	public static Object getShareValue(Context context, String fileName, String key, Class<?> type, Object defValue) {
		try {
			SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
			// Checked first so that a missing key returns defValue itself, not the typed getters'
			// placeholder false, null or 0.
			if (!sp.contains(key)) {
				return defValue;
			}
			if (type == null) {
				return sp.getAll().get(key);
			}
			// Primitive and boxed classes are treated alike. If the stored type differs, the
			// getter's ClassCastException is caught and gives defValue. An unlisted type such as
			// Double also falls through to defValue.
			if (type == Boolean.class || type == boolean.class) {
				return sp.getBoolean(key, false);
			} else if (type == String.class) {
				return sp.getString(key, null);
			} else if (type == Integer.class || type == int.class) {
				return sp.getInt(key, 0);
			} else if (type == Long.class || type == long.class) {
				return sp.getLong(key, 0L);
			} else if (type == Float.class || type == float.class) {
				return sp.getFloat(key, 0f);
			}
		} catch (Exception e) {
			Log.e(TAG, "getShareValue " + fileName + "/" + key + ": " + e);
		}
		return defValue;
	}

	/**
	 * 应用版本号
	 */
	public static int getAppVersionCode(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 应用版本名
	 */
	public static String getAppVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 释放控件的背景和图片（不回收位图，位图可能被共用）
	 */
	public static void recycle(View view) {
		if (view == null) {
			return;
		}
		view.setBackground(null);
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		}
	}

	/**
	 * 再按一次退出
	 */
	public static void doubleBackExit(Activity activity) {
		long now = System.currentTimeMillis();
		// Example: a first press at 10000 ms stores 10000 and shows the hint. A press at 11500
		// (gap 1500, within 2000) exits. A press at 12500 (gap 2500) only restarts the window from
		// 12500.
		if (now - lastBackTime > EXIT_INTERVAL) {
			lastBackTime = now;
			showToast(activity, "再按一次退出");
		} else {
			// Reset to 0 so that the next time two presses are needed again; BaseApp.clear runs
			// before anything finishes.
			lastBackTime = 0;
			((BaseApp) activity.getApplication()).clear();
			// An embedded activity finishes its parent so that the whole screen closes.
			if (activity.getParent() != null) {
				activity.getParent().finish();
			} else {
				activity.finish();
			}
		}
	}

	/**
	 * 32位小写MD5
	 */
	public static String md5(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// The string is hashed as UTF-8 bytes. Each of the 16 digest bytes is masked to 0–255
			// and printed as two hex digits, so byte -1 becomes "ff" and the result has 32
			// characters.
			byte[] bytes = digest.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any failure, including a null input, gives an empty string instead of throwing.
			return "";
		}
	}

	/**
	 * 读取Manifest中的meta-data，不存在时返回""
	 */
	public static String getMetaDataId(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData != null && metaData.get(name) != null) {
				// String.valueOf lets non-string meta-data, such as the integer 123, come back as
				// "123".
				return String.valueOf(metaData.get(name));
			}
		} catch (Exception e) {
			Log.e(TAG, "getMetaDataId " + name + ": " + e);
		}
		return "";
	}

	/**
	 * 客户端标识（设备号）
	 */
	public static String getClientId() {
		BaseApp app = BaseApp.getInstance();
		if (app == null) {
			return "";
		}
		return getDeviceId(app);
	}

	public static void log(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	/**
	 * 公共参数串，以&结尾（URLParam会去掉最后一个字符）
	 */
	public static String getToken(UserInfoBean userInfoBean) {
		if (userInfoBean == null) {
			return "";
		}
		StringBuilder param = new StringBuilder();
		// Example: uid 5 with no LAN ID and no district code gives
		// "uid=5&lanId=0&district=DEF&mobile=<mobile>&". Values are appended without URL encoding.
		param.append("uid=").append(userInfoBean.getUid());
		param.append("&lanId=").append(TextUtils.isEmpty(userInfoBean.getLanId()) ? "0" : userInfoBean.getLanId());
		param.append("&district=").append(
				TextUtils.isEmpty(userInfoBean.getDistrictCode()) ? "DEF" : userInfoBean.getDistrictCode());
		param.append("&mobile=").append(userInfoBean.getMobile());
		param.append("&");
		return param.toString();
	}

	/**
	 * 是否包含中文字符
	 */
	public static boolean isChinese(String str) {
		if (str == null) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			// One character from the CJK ideograph blocks, CJK punctuation or the half/full-width
			// forms is enough, so a lone full-width comma counts.
			Character.UnicodeBlock block = Character.UnicodeBlock.of(str.charAt(i));
			if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
					|| block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
					|| block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
					|| block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
					|| block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 当前网络是否为已连接的WiFi
	 */
	public static boolean isWifi(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// Needs both a connected active network and the WiFi type; a WiFi network still
		// connecting, or mobile data, returns false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 网络是否连接
	 */
	public static boolean checkNetworkIsConnect(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A missing service or an exception from it becomes null, which both callers treat as
			// not connected.
			return cm == null ? null : cm.getActiveNetworkInfo();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 状态栏高度（px）
	 */
	public static int getStatusBarHeight(Context context) {
		// Reads the framework's status_bar_height dimension by name; returns 0 when the platform
		// does not define it.
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			return context.getResources().getDimensionPixelSize(resId);
		}
		return 0;
	}

	/**
	 * 打开QQ聊天
	 */
	public static void chartQQ(Context context, String qq) {
		// The package check comes first, so a missing app gives a toast. The catch covers the case
		// where no activity handles the chat link.
		if (!isApkInstalled(context, "com.tencent.mobileqq")) {
			showToast(context, "您还没有安装手机QQ");
			return;
		}
		try {
			String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			showToast(context, "您还没有安装手机QQ");
		}
	}

	/**
	 * 沉浸式状态栏，color为0时使用默认颜色（由ActionBar补一条状态栏高度的色块）
	 */
	public static void setToolbarsColor(Activity activity, int color) {
		// Example: color 0 on KitKat or later makes the status bar translucent. A non-zero colour
		// on Lollipop or later clears that flag and paints the bar. A non-zero colour on KitKat
		// alone, or anything below KitKat, leaves the window unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = activity.getWindow();
			if (color == 0) {
				window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(color);
			}
		}
	}

	/**
	 * 读取已登录用户列表，不会返回null
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<LoginedUser> readListLoginedUser(Context context, String key) {
		ArrayList<LoginedUser> list = new ArrayList<LoginedUser>();
		// Elements that are not LoginedUser are dropped; a missing, unreadable or non-list value
		// yields an empty list.
		Object obj = readObject(context, LOGINED_FILE, key);
		if (obj instanceof List) {
			for (Object user : (List<Object>) obj) {
				if (user instanceof LoginedUser) {
					list.add((LoginedUser) user);
				}
			}
		}
		return list;
	}

	/**
	 * 保存已登录用户列表
	 */
	public static void saveListLoginedUser(Context context, List<LoginedUser> list, String key) {
		// Copying into an ArrayList means a serializable ArrayList is stored, whatever list type
		// the caller passed; null deletes the key.
		saveObject(context, list == null ? null : new ArrayList<LoginedUser>(list), LOGINED_FILE, key);
	}

	/**
	 * 拨号
	 */
	public static void callPhone(Context context, String number) {
		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		context.startActivity(intent);
	}

	/**
	 * 是否安装了某应用
	 */
	public static boolean isApkInstalled(Context context, String packageName) {
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed,
			// which maps to false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static String URLEncode(String str) {
		try {
			// Form encoding: "a b&c" becomes "a+b%26c"; on failure the input is returned
			// unchanged.
			return URLEncoder.encode(str, "UTF-8");
		} catch (Exception e) {
			return str;
		}
	}

	/**
	 * 设备号（IMEI，取不到时用ANDROID_ID），不会返回null
	 */
	@SuppressWarnings("deprecation")
	public static String getDeviceId(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				// getDeviceId can return null or throw a SecurityException when the phone-state
				// permission is absent; both cases fall through to ANDROID_ID.
				id = tm.getDeviceId();
			}
		} catch (Exception e) {
			id = null;
		}
		if (TextUtils.isEmpty(id)) {
			try {
				id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				id = null;
			}
		}
		return id == null ? "" : id;
	}

	/**
	 * 同步GET请求（在调用线程执行），失败时返回""
	 */
	public static void httpGet(String url, httGetCallBack callBack) {
		String result = "";
		HttpURLConnection conn = null;
		try {
			// Blocks the calling thread for up to the 15 s connect and 15 s read timeouts. On the
			// main thread the platform rejects network access, and the exception ends up as an
			// empty result; httpGet2 runs this on its own thread instead.
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(15 * 1000);
			conn.setRequestMethod("GET");
			// Any status other than 200 leaves the result empty without reading the body.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len;
				while ((len = is.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
				is.close();
				// The whole body is buffered and decoded as UTF-8, whatever charset the response
				// declares.
				result = new String(bos.toByteArray(), "UTF-8");
			}
		} catch (Exception e) {
			Log.e(TAG, "httpGet " + url + ": " + e);
			result = "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// The callback always runs after disconnect, with an empty string on failure.
		if (callBack != null) {
			callBack.callBack(result);
		}
	}

	/**
	 * 异步GET请求（新线程执行，回调也在该线程）
	 */
	public static void httpGet2(final String url, final httGetCallBack callBack) {
		// Each call starts a new thread, and the callback runs on that thread, so UI work inside
		// it must be posted to the main thread.
		new Thread() {
			@Override
			public void run() {
				httpGet(url, callBack);
			}
		}.start();
	}

	/**
	 * 注销：清除用户、模块和配置信息
	 */
	public static void clearInfo(Context context) {
		// Wipes three preference files completely; the login user list in loginInfo is kept.
		clearShareValues(context, "user_file");
		clearShareValues(context, "moduleinfo_file");
		clearShareValues(context, "acconfig_file");
	}

	public static boolean clearShareValues(Context context, String fileName) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().clear().commit();
	}

	public static String formatData(Date date) {
		// A new SimpleDateFormat on each call avoids sharing one instance across threads, since
		// the class is not thread-safe.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		return format.format(date);
	}

	/**
	 * 手机信息（崩溃日志用）
	 */
	public static String getPhoneInfo(Context context) {
		// Builds one line of the form "model=..., manufacturer=..., android=..., sdk=...,
		// appVersion=name(code)". The app part is skipped for a null context, and any error
		// returns whatever was built so far.
		StringBuilder sb = new StringBuilder();
		try {
			sb.append("model=").append(Build.MODEL);
			sb.append(", manufacturer=").append(Build.MANUFACTURER);
			sb.append(", android=").append(Build.VERSION.RELEASE);
			sb.append(", sdk=").append(Build.VERSION.SDK_INT);
			if (context != null) {
				sb.append(", appVersion=").append(getAppVersion(context));
				sb.append("(").append(getAppVersionCode(context)).append(")");
			}
		} catch (Throwable e) {
		}
		return sb.toString();
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 追加文本到SD卡文件，出错时忽略（日志调用，不能再调用LogManager）
	 */
	public static void saveInfo2Sd(String dir, String fileName, String text) {
		FileOutputStream fos = null;
		try {
			// Writes under the external storage root and creates the directory if needed; the file
			// opens in append mode, so each call adds to the end.
			File path = new File(Environment.getExternalStorageDirectory(), dir);
			if (!path.exists()) {
				path.mkdirs();
			}
			fos = new FileOutputStream(new File(path, fileName), true);
			fos.write(text.getBytes("UTF-8"));
		} catch (Throwable e) {
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Throwable e) {
				}
			}
		}
	}
}
