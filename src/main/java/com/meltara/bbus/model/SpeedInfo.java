/*
 * Serializable snapshot of a user's speed-up state. The string constants name the apply and reset
 * states that speedupStatus takes, and the numeric fields describe the type, rate, reservations
 * and timing. Every field defaults to zero or RESET_OK.
 */
package com.meltara.bbus.model;

import java.io.Serializable;

/**
 * 提速信息数据模型
 */
public class SpeedInfo implements Serializable {

	private static final long serialVersionUID = 2412098855826488956L;

	/** 取消提速中 */
	public static final String RESETTING = "RESETTING";// 取消提速中
	/** 取消提速成功 */
	public static final String RESET_OK = "RESET_OK";// 取消提速成功
	/** 取消提速失败 */
	public static final String RESET_FAIL = "RESET_FAIL";// 取消提速失败
	/** 申请提速中 */
	public static final String APPLYING = "APPLYING";// 申请提速中
	/** 申请提速成功 */
	public static final String APPLY_OK = "APPLY_OK";// 申请提速成功
	/** 申请提速失败 */
	public static final String APPLY_FAIL = "APPLY_FAIL";// 申请提速失败
	/** 维护用户 */
	public static final String MAINTAINING = "MAINTAINING";// 维护用户  ,查询提速信息失败
	
	
	/**
	 * Starts as RESET_OK, so a new instance reports the reset-complete state until it is assigned.
	 */
	public String speedupStatus = RESET_OK; // 提速状态
	
	/**
	 * 提速状态，取值范围：<br>
	 * 0.没提速  <br>
	 * 1.一次性提速、<br>
	 * 3.包月提速
	 */
	public int speedupType = 0;// 提速类型，有一次性和包月提速

	public long rate = 0;// 速率，单位：M

	public int reservedSpeedup = 0;// 是否有预约提速，0：没有；1：有。

	public long reservedSpeedupTime = 0;// 预约提速开始时间

	public long reservedSpeedupRate = 0;// 预约提速速率

	public int reservedReset = 0;// 是否有预约取消提速，0：没有；1：有。

	public long reservedResetTime = 0;// 预约取消提速时间

	public long timeLeft = 0;// 提速的时间，如果是套餐给出剩余时长。

	public long timeUsed = 0;// 已经提速使用的时间

	public long serverTime = 0;// 服务器时间

	@Override
	public String toString() {
		// Leaves out serverTime and speedupStatus2.
		return "SpeedInfo [speedupStatus=" + speedupStatus + ", speedupType=" + speedupType + ", rate=" + rate + ", reservedSpeedup=" + reservedSpeedup + ", reservedSpeedupTime=" + reservedSpeedupTime + ", reservedSpeedupRate=" + reservedSpeedupRate + ", reservedReset=" + reservedReset + ", reservedResetTime=" + reservedResetTime + ", timeLeft=" + timeLeft + ", timeUsed=" + timeUsed + "]";
	}

	/**
	 * Static, so it is shared by every instance, is not written when an instance is serialized,
	 * and is missing from toString.
	 */
	public static String speedupStatus2 = RESET_OK;//取消提速3类状态，不仅仅包含RESETTING、RESET_OK、RESET_FAIL
}
