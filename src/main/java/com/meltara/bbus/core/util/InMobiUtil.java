/*
 * Initialises the InMobi SDK with debug logging and keeps the given context in a static field; any
 * exception from setup is printed and logged rather than thrown, so startup continues.
 */
package com.meltara.bbus.core.util;

import android.content.Context;

import com.inmobi.sdk.InMobiSdk;
import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;

/**
 * 广告工具类
 */
public class InMobiUtil
{
    public static final String TAG = "Tank_" + InMobiUtil.class.getSimpleName();

    private static Context mContext = null;

    public static void Init(Context context)
    {
        try
        {
            mContext = context;

            InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);

            InMobiSdk.init(mContext, "YOUR_INMOBI_ACCOUNT_ID");

        }
        catch (Exception e)
        {
            e.printStackTrace();

            LogManager.log(LogType.E, TAG, e.getMessage());
        }
    }
}
