/*
 * Holds process-wide settings as static fields with plain static getters and setters, so any
 * reader sees whatever value was last set, and no instance is needed. Three values are strings and
 * three are flags. Until a setter runs, the strings are empty rather than null, isSupRemoteSpeed
 * is true and the other two flags are false.
 */
package com.meltara.bbus.bean;

public class SpeedUpInfo {

	private static boolean isHasIPReverseCheck = false;
	private static String speedUpHisUrl = "";
	private static String AccountPeriodListUrl = "";
	private static String speedUpHelpUrl = "";
	private static boolean isSupRemoteSpeed = true;
	private static boolean isCompareSignBandwidth = false;

	public static boolean isCompareSignBandwidth() {
		return isCompareSignBandwidth;
	}

	public static void setCompareSignBandwidth(boolean isCompareSignBandwidth) {
		SpeedUpInfo.isCompareSignBandwidth = isCompareSignBandwidth;
	}

	public static boolean isSupRemoteSpeed() {
		return isSupRemoteSpeed;
	}

	public static void setSupRemoteSpeed(boolean isSupRemoteSpeed) {
		SpeedUpInfo.isSupRemoteSpeed = isSupRemoteSpeed;
	}

	public static boolean isHasIPReverseCheck() {
		return isHasIPReverseCheck;
	}

	public static void setHasIPReverseCheck(boolean isHasIPReverseCheck) {
		SpeedUpInfo.isHasIPReverseCheck = isHasIPReverseCheck;
	}

	public static String getSpeedUpHisUrl() {
		return speedUpHisUrl;
	}

	public static void setSpeedUpHisUrl(String speedUpHisUrl) {
		SpeedUpInfo.speedUpHisUrl = speedUpHisUrl;
	}

	public static String getAccountPeriodListUrl() {
		return AccountPeriodListUrl;
	}

	public static void setAccountPeriodListUrl(String accountPeriodListUrl) {
		// Assigns the capitalized static field directly, because the parameter name differs from
		// the field only in letter case and so needs no class qualifier.
		AccountPeriodListUrl = accountPeriodListUrl;
	}

	public static String getSpeedUpHelpUrl() {
		return speedUpHelpUrl;
	}

	public static void setSpeedUpHelpUrl(String speedUpHelpUrl) {
		SpeedUpInfo.speedUpHelpUrl = speedUpHelpUrl;
	}

}
