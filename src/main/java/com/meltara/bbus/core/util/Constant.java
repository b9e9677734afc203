/*
 * Key names for values stored in the SharedPreferences file named by SHAREDP_NAME and for Intent
 * extras passed when completing user info. Matching SP_ and IT_ keys share the same strings.
 */
package com.meltara.bbus.core.util;

public class Constant {
	/**
	 * 保存在sp 的信息
	 */
	public static final String SHAREDP_NAME = "bbuswd";
	public static final String SP_USER_ID = "userId";
	public static final String SP_LAN_ID = "lanId";
	public static final String SP_USER_NAME = "userName";
	public static final String SP_ROUTER_MAC = "routerMac";
	public static final String SP_CLIENT_SECRET = "clientSecret";
	
	//完善信息保存在intent 的key
	public static final String IT_USER_ID = "userId";
	public static final String IT_LAN_ID = "lanId";
	public static final String IT_USER_NAME = "userName";
	public static final String IT_USER_PASSWORD = "userPwd";
	public static final String IT_IS_REGISTER = "isRegister";
}
