/*
 * Menu actions for the first tab: opening the check-in screen, building the check-in page URL from
 * saved activity config, and opening the speed-up record page in WebActivity. Each action method
 * is static and takes the hosting activity. Each one returns early on a rapid repeat click or a
 * missing network connection before it starts another screen.
 */
package com.meltara.bbus.ts;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.meltara.bbus.R;
import com.meltara.bbus.activity.QianDaoActivity;
import com.meltara.bbus.activity.WebActivity;
import com.meltara.bbus.activity.tab.Tab1Activity;
import com.meltara.bbus.bean.AcConfigInfoBean;
import com.meltara.bbus.bean.SpeedUpInfo;
import com.meltara.bbus.bean.UserInfoBean;
import com.meltara.bbus.core.config.Config;
import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.net.URLParam;
import com.tank.net.NetManager;
import com.umeng.analytics.MobclickAgent;

public class TsMenu {
    static String tag = "xiaqy";

    public static void log(String msg) {
        Fn.log(msg);
    }

    /**
     * Cached info is loaded before the network check here, so it runs even when the toast is shown
     * and no screen opens.
     */
    public static void qiandao(Tab1Activity activity) {
        if (Fn.isFastClick()) {
            return;
        }
        activity.loadCacheinfo();
        if (!NetManager.isNetConnected(activity)) {
            MobileUtil.showToast(activity, activity.getResources().getString(R.string.toast_net_home));
            return;
        }
        activity.startActivity(new Intent(activity, QianDaoActivity.class));
    }

    /**
     * Reads the saved AcConfigInfoBean and takes its CheckIn entry. It returns null when that
     * entry is empty or is the text null in any case after trimming, so " NULL " yields null.
     * Otherwise it returns the entry with the user's token added by URLParam.addToken.
     */
    public static String getQianDaoUrl(Activity activity, UserInfoBean mUserInfoBean) {

        String qianDaoUrl = null;
        String configUrl = Config.getConfigUrl((AcConfigInfoBean) MobileUtil.readObject(activity, "acconfig_file",
                "acconfig_key"), "CheckIn");
        log("活动地址[签到] 配置信息获取的 shangchengurl=" + configUrl);

        if (TextUtils.isEmpty(configUrl) || "null".equals(configUrl.trim().toLowerCase())) {
            log("活动地址 is null");
            qianDaoUrl = null;
        } else {
            qianDaoUrl = URLParam.addToken(configUrl, mUserInfoBean);
            LogManager.log(LogType.D, tag, "签到地址-->" + qianDaoUrl);
        }
        return qianDaoUrl;

    }


    public static void tsjl(Tab1Activity activity) {
        if (Fn.isFastClick()) {
            return;
        }
        if (!NetManager.isNetConnected(activity)) {
            MobileUtil.showToast(activity, activity.getResources().getString(R.string.toast_net));
            return;
        }
        // Unlike qiandao, cached info is loaded only after the network check has passed.
        activity.loadCacheinfo();
        if (activity.mUserInfoBean == null) {
            MobileUtil.showToast(activity, "用户信息为空");
            return;
        }

        // An unbound account is sent to Bangding.goBindVip, after Fn.unLockUI, and no record page
        // opens.
        if (!activity.isBangDing()) {
            Fn.unLockUI();
            Bangding.goBindVip(activity, "提速界面", "");
            return;
        }

        MobclickAgent.onEvent(activity, "SpeedUpRecord");

        Intent intent = null;
        intent = new Intent(activity, WebActivity.class);
        String url = URLParam.addToken(SpeedUpInfo.getSpeedUpHisUrl(),
                activity.mUserInfoBean);
        log("提速记录url=" + url);
        // The URL and title travel as the web_url and actionbar_title extras, which are the keys
        // the receiving activity must look up.
        intent.putExtra("web_url", url);
        intent.putExtra("actionbar_title", "提速详单");
        activity.startActivity(intent);

    }


}
