// Stand-in for the AdsMogo/alimama SDK's settings: the splash countdown switch (unused by the stand-in).
package com.alimama.mobile.sdk.config;

public class ExchangeConstants {

	public static boolean WELCOME_COUNTDOWN = false;
}
