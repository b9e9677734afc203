/*
 * Wraps the AdsMogo SDK for splash (welcome) and feed ads and relays SDK events to app code. The
 * private adsMogoWelcomeListener and adsMogoFeedListener are handed to the SDK. Each callback logs
 * the event, then forwards it to whichever MogoWelcomeListener or MogoFeedListener the app last
 * registered through the static setters. Because the forwarders read those static fields at event
 * time, a listener can be set or cleared at any point before the callback, and only one of each is
 * held. setupAdsMogo and setFeedAd fetch and initialise the SDK themselves, so initSdk is not
 * required before them.
 */
package com.meltara.bbus.core.util;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import com.adsmogo.config.AdsMogoFeedAdInfo;
import com.adsmogo.listener.AdsMogoFeedListener;
import com.adsmogo.listener.AdsMogoWelcomeListener;
import com.alimama.mobile.sdk.AdsMogoSDK;
import com.alimama.mobile.sdk.config.AdsMogoFeedProperties;
import com.alimama.mobile.sdk.config.AdsMogoSDKFactory;
import com.alimama.mobile.sdk.config.ExchangeConstants;
import com.alimama.mobile.sdk.config.WelcomeProperties;
import com.meltara.bbus.R;
import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;

import java.util.List;

/**
 * 广告工具类
 */
public class MoGoUtil
{
    public static final String TAG = "Tank_" + MoGoUtil.class.getSimpleName();

    /**
     * Shared by all methods; it is null, and getAdsMogoSDK returns null, until initSdk,
     * setupAdsMogo or setFeedAd has run.
     */
    private static AdsMogoSDK mogoSDK;
    private static MogoWelcomeListener mogoWelcomeListener;
    private static MogoFeedListener mogoFeedListener;

    // 开屏广告需要的参数
    public static final long MIN_DELAY = 1000;
    /**
     * Passed to WelcomeProperties as its minimum and maximum delay values.
     */
    public static final long MAX_DELAY = 5000;

    public static AdsMogoSDK getAdsMogoSDK()
    {
        return mogoSDK;
    }

    public static void setMogoWelcomeListener(
            MogoWelcomeListener adsMogoWelcomeListener)
    {
        mogoWelcomeListener = adsMogoWelcomeListener;
    }

    public static void setMogoFeedListener(MogoFeedListener adsMogoFeedListener)
    {
        mogoFeedListener = adsMogoFeedListener;
    }

    /**
     * 广告SDK的初始化方法
     * 
     * @param app
     *            Application
     */
    public static void initSdk(Application app)
    {
        mogoSDK = AdsMogoSDKFactory.getAdsMogoSDK();
        mogoSDK.init(app);
    }

    /**
     * 设置芒果开屏广告
     * 
     * @param activity
     * @param adsNum
     */
    public static void setupAdsMogo(Activity activity, String adsNum)
    {
        // This static SDK flag is set on each call and stays true afterwards for the whole
        // process.
        ExchangeConstants.WELCOME_COUNTDOWN = true;
        mogoSDK = AdsMogoSDKFactory.getAdsMogoSDK();
        mogoSDK.init(activity.getApplication());
        WelcomeProperties pros = new WelcomeProperties(activity, adsNum,
                MIN_DELAY, MAX_DELAY, adsMogoWelcomeListener);
        // Inflated with no parent, so this view is not added to the activity's own layout here;
        // the SDK receives it as the splash container.
        ViewGroup v = (ViewGroup) activity.getLayoutInflater().inflate(
                R.layout.activity_welcome, null);
        pros.setWelcomeContainer(v);
        mogoSDK.attach(pros);
        LogManager.log(LogType.E, TAG, "设置芒果开屏广告");

    }

    public static void setFeedAd(Activity activity, String adsNum)
    {
        mogoSDK = AdsMogoSDKFactory.getAdsMogoSDK();
        mogoSDK.init(activity.getApplication());
        AdsMogoFeedProperties feedPro = new AdsMogoFeedProperties(activity,
                adsNum);
        feedPro.setAdsMogoFeedListener(adsMogoFeedListener);
        mogoSDK.attach(feedPro);
    }

    /**
     * Static initialisers run at class load, before any static method, so this forwarder already
     * exists when setupAdsMogo passes it to WelcomeProperties.
     */
    private static AdsMogoWelcomeListener adsMogoWelcomeListener = new AdsMogoWelcomeListener()
    {

        @Override
        public void onWelcomeClickAd()
        {
            LogManager.log(LogType.E, TAG, "开屏广告被点击，只记录一次");
            // A null check on every callback lets the app clear its listener; the event is then
            // only logged.
            if (mogoWelcomeListener != null)
                mogoWelcomeListener.onWelcomeClickAd();

        }

        @Override
        public void onWelcomeRealClickAd()
        {
            LogManager.log(LogType.E, TAG, "开屏广告被点击");
            if (mogoWelcomeListener != null)
                mogoWelcomeListener.onWelcomeRealClickAd();

        }

        @Override
        public void onWelcomeError(String error)
        {
            LogManager.log(LogType.E, TAG, "开屏广告展示失败，error:" + error);
            if (mogoWelcomeListener != null)
                mogoWelcomeListener.onWelcomeError(error);

        }

        @Override
        public void onWelcomeSucceed()
        {
            LogManager.log(LogType.E, TAG, "开屏广告展示成功");
            if (mogoWelcomeListener != null)
                mogoWelcomeListener.onWelcomeSucceed();
        }

        @Override
        public void onWelcomeClose()
        {
            LogManager.log(LogType.E, TAG, "开屏广告关闭");
            if (mogoWelcomeListener != null)
                mogoWelcomeListener.onWelcomeClose();
        }

    };

    private static AdsMogoFeedListener adsMogoFeedListener = new AdsMogoFeedListener()
    {

        @Override
        public void onRequestFeedAdSuccess(String slotId,
                List<AdsMogoFeedAdInfo> adList)
        {
            LogManager.log(LogType.E, TAG, "信息流广告请求成功: -->slotId="
                    + slotId);
            // Forwarded unchanged, so the app receives the SDK's slotId and ad list as given.
            if (mogoFeedListener != null)
                mogoFeedListener.onRequestFeedAdSuccess(slotId, adList);
        }

        @Override
        public void onRequestFeedAdFail(String slotId, int errorCode)
        {
            LogManager.log(LogType.E, TAG, "信息流广告请求失败-->" + slotId);
            if (mogoFeedListener != null)
                mogoFeedListener.onRequestFeedAdFail(slotId, errorCode);
        }

        @Override
        public void onClick(String slotId)
        {
            LogManager.log(LogType.E, TAG, "信息流广告被点击了");
            if (mogoFeedListener != null)
                mogoFeedListener.onClick(slotId);

        }
    };

    public interface MogoWelcomeListener
    {
        public void onWelcomeClickAd(); // 开屏广告点击事件，只会记录一次

        public void onWelcomeRealClickAd(); // 开屏广告被点击事件

        public void onWelcomeError(String error); // 开屏广告展示出错

        public void onWelcomeSucceed(); // 开屏加载成功

        public void onWelcomeClose(); // 开屏广告关闭
    }

    /**
     * App-side mirror of the SDK feed callbacks, registered through setMogoFeedListener; slotId
     * identifies the ad slot as reported by the SDK.
     */
    public interface MogoFeedListener
    {
        public void onRequestFeedAdSuccess(String slotId,
                List<AdsMogoFeedAdInfo> adList);

        public void onRequestFeedAdFail(String slotId, int errorCode);

        public void onClick(String slotId);
    }
}
