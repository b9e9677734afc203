/*
 * Sends one message both to a log file and to Android logcat, gated by the static LOG_FLAG switch.
 * Each call formats a timestamped line, hands it to MobileUtil.saveInfo2Sd for /Tank/Log/log.txt,
 * then writes to logcat at the level chosen by LogType.
 */
package com.meltara.bbus.core.log;

import android.text.TextUtils;
import android.util.Log;

import com.meltara.bbus.core.util.MobileUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogManager {
	public static boolean DEBUG_FLAG = false;
	public static boolean LOG_FLAG = true;
	/**
	 * 输出调试信息
	 * @param tag 用来标记打印log信息所在的Activity与Fragment
	 * @param msg 打印信息
	 */
	public static void log(LogType logType, String tag, String msg) {
		if(LOG_FLAG){
			if (logType != null) {
				if (TextUtils.isEmpty(msg)) {
					msg = "未知异常";
				}
				String path = "/Tank/Log/";
				String fileName = "log.txt";
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd  HH:mm:ss    ");
				Date curDate = new Date(System.currentTimeMillis());
				String str = simpleDateFormat.format(curDate) + msg + "\n";
				// The file line holds only the timestamp and message, not the tag, and is written
				// at every level, including V.
				MobileUtil.saveInfo2Sd(path, fileName, str);
				switch (logType) {
				case V:
					Log.v(tag, msg);
					break;
				case D:
					Log.d(tag, msg);
					break;
				case I:
					Log.i(tag, msg);
					break;
				case W:
					Log.w(tag, msg);
					break;
				case E:
					Log.e(tag, msg);
					break;
				default:
					Log.e(tag, "ERROR:logType not found!");
					break;
				}
			} else {
				Log.e(tag, "ERROR:logType should not equal null!");
			}
		}
	}
}
