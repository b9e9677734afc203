/*
 * Converts dp to pixels using the screen density and rounds to nearest: 10 dp at density 2.75
 * gives 28 px.
 */
package com.meltara.bbus.core.util;

import android.content.Context;

/**
 * 作用：尺寸换算
 */
public class DataUtil {

	/**
	 * dp转px
	 */
	public static int dp2Px(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
