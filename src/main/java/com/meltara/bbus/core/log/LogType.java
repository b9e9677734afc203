/*
 * Severity levels that LogManager.log maps onto the matching android.util.Log methods.
 */
package com.meltara.bbus.core.log;

public enum LogType {
	/***
	 * Log.v()的功能是打印最详细的日志，一般用于普通信息的输出，使用的时候最频繁，但在正式版中必须去掉。
	 */
	V, D, I, W, E
}
