/*
 * Runs the speed-up screen: a round button whose touches start either a speed-up/extend flow or a
 * cancel flow, plus links to records, gifts and help. A speed-up goes through the time-picker
 * dialog, network and binding checks, an optional IP lookup, a heartbeat check, the meal query and
 * SpeedupQuery before Ts.sUpRequest. A background thread then polls the heartbeat until the status
 * changes, while the button animates. Heartbeat replies are copied by setSpeedInfo into mSpeedInfo
 * and the static SpeedInfo.speedupStatus2, which the touch handler, isMustSup and the polling
 * loops read. optcmd, set before a flow starts, picks which success and failure animations run,
 * and Fn.lockUI/Fn.unLockUI calls bracket the steps.
 */
package com.app.activity.tab;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrenex.demo.SupEditDialog3;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.app.activity.tab.dialog.ConfirmDialog;
import com.app.activity.tab.dialog.StopSupDialog;
import com.app.activity.tab.ts.Bangding;
import com.app.activity.tab.ts.CallBack;
import com.app.activity.tab.ts.FirstEnter;
import com.app.activity.tab.ts.Fn;
import com.app.activity.tab.ts.IPBackFind;
import com.app.activity.tab.ts.Libao;
import com.app.activity.tab.ts.ParamUtil;
import com.app.activity.tab.ts.QueryUser;
import com.app.activity.tab.ts.Ts;
import com.app.activity.tab.ts.TsMenu;
import com.meltara.bbus.R;
import com.meltara.bbus.activity.HomeActivity;
import com.meltara.bbus.activity.WebActivity;
import com.meltara.bbus.base.BaseActivity;
import com.meltara.bbus.bean.AcConfigInfoBean;
import com.meltara.bbus.bean.MealInfoBean;
import com.meltara.bbus.bean.ModuleInfoBean;
import com.meltara.bbus.bean.SpeedUpInfo;
import com.meltara.bbus.bean.UserInfoBean;
import com.meltara.bbus.core.config.Config;
import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.core.util.NumberUtil;
import com.meltara.bbus.core.util.XStreamUtils;
import com.meltara.bbus.model.SpeedInfo;
import com.meltara.bbus.net.AQueryHandler;
import com.meltara.bbus.net.URLParam;
import com.meltara.bbus.other.Helper;
import com.meltara.bbus.view.MButton;
import com.meltara.bbus.view.MButtonLayout;
import com.tank.net.NetManager;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The record, gift, help and edit views reach onClick; the speed-up button is handled by the touch
 * listener set in init(), which returns true for its events.
 */
public class Tab1Activity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "Tank_" + Tab1Activity.class.getSimpleName();
    public static final String CHARSET_NAME = "UTF-8";
    /**
     * Static, so it outlives any one instance; onResume consumes it once to re-query the user and
     * refresh, and restVar clears it.
     */
    public static boolean isBangDingKuanDaiInfoAfter = false;
    public Tab1Activity activity;
    public final boolean isDebug = true;// 是否测试环境

    Dialog select_date_dialog;
    private ImageView speedup_help;
    private ImageView gift;
    public MButtonLayout ts_view;

    /**
     * Mark units per step; waitStopTiSuResult advances the mark to eachStep * 4 = 120 while it
     * waits for the stop result.
     */
    public int eachStep = 30;

    public SpeedInfo mSpeedInfo = new SpeedInfo();// 提速信息
    /**
     * Set in the time dialog's ok() as mSpeedInfo.serverTime plus the chosen milliseconds; in this
     * class it is only logged.
     */
    public long effectiveTime_haomiao = 0;// 预计停止提速时间

    public ModuleInfoBean mModuleInfoBean;
    public UserInfoBean mUserInfoBean;
    public MealInfoBean mealInfoBean;
    private AcConfigInfoBean acConfigInfoBean;

    public String tag = "speedtag";
    public boolean isHasCofigData = false;

    public Button sup_edit_btn;
    public View supok_info_div, edit_info_div;
    private TextView timeLeft_tv;
    private TextView tingzhitisu_tv;
    private long serverTime;
    /**
     * true from onResume until onPause.
     */
    public boolean isVis = true;
    /**
     * Button state captured on ACTION_DOWN and restored with setStateOnKey on ACTION_UP or when
     * the finger leaves the circle.
     */
    int lastViewState = 0;
    private boolean isTouched = false;
    /**
     * Stays false through the first onResume after init(), so that resume does not refresh a
     * second time; onResume then sets it true.
     */
    boolean isCanReshUI = false;
    public AQueryHandler mQuery;
    /**
     * 0 after restVar; set in the time dialog's ok() and the cancel dialog's ok(), and read by
     * checkSupState, setSupSuccess and tsOptFail.
     */
    public int optcmd = 0; // 操作指令 1 提速 2 续时 3 取消提速
    public View ts_view_bg = null;

    Handler mHandler = new Handler();

    /**
     * Duration in ms of the background expand and collapse; the follow-up steps are posted after
     * the same delay so they start when it ends.
     */
    private int animation_time = 2000;

    /**
     * Taken in onCreate so onResume can log how long the screen took to show.
     */
    long onCreateTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab1);
        onCreateTime = System.currentTimeMillis();
        activity = this;
        isCanReshUI = false;
        init();
    }

    /** 指定重新实例化变量 **/
    void restVar() {
        // Reset to RESET_OK so isMustSup and the touch handler treat the button as not sped up
        // until a heartbeat reply overwrites it.
        SpeedInfo.speedupStatus2 = "RESET_OK";
        mSpeedInfo = new SpeedInfo();
        mUserInfoBean = null;
        mModuleInfoBean = null;
        serverTime = 0;
        effectiveTime_haomiao = 0;
        isHasCofigData = false;
        isBangDingKuanDaiInfoAfter = false;

        isVis = true;
        lastViewState = 0;

        // 绑定宽带之前不处理在onResume
        isCanReshUI = false;
        optcmd = 0;
        isCompareSignBandwidth = false;
    }

    void init() {
        // restVar runs first because it nulls the beans that loadCacheinfo then reloads, and the
        // null check further down depends on that reload.
        restVar();
        mQuery = new AQueryHandler(activity);
        loadCacheinfo();

        // 为底色动画做准备
        ts_view_bg = findViewById(R.id.ts_view_bg);
        supok_info_div = findViewById(R.id.supok_info_div);
        supok_info_div.setVisibility(View.GONE);

        edit_info_div = findViewById(R.id.edit_info_div);
        edit_info_div.setVisibility(View.GONE);

        timeLeft_tv = (TextView) findViewById(R.id.timeLeft_tv);
        tingzhitisu_tv = (TextView) findViewById(R.id.tingzhitisu_tv);

        sup_edit_btn = (Button) findViewById(R.id.sup_edit_btn);
        sup_edit_btn.setOnClickListener(this);

        ts_view = (MButtonLayout) findViewById(R.id.ts_view);
        ts_view.setOnClickListener(this);

        speedup_help = (ImageView) findViewById(R.id.speedup_help);
        speedup_help.setOnClickListener(this);

        gift = (ImageView) findViewById(R.id.gift);
        // The looping gift animation runs until libao_view is clicked, which clears it.
        gift.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gift_anim));

        Fn.setInitBg(activity);

        // 提速记录
        findViewById(R.id.tsjl_view).setOnClickListener(this);

        // 礼包领取
        findViewById(R.id.libao_view).setOnClickListener(this);

        ts_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // event.getX/getY are relative to the view, while inButton measures from ts_view's
                // left and top in parent coordinates, so the view's offset is added first.
                if (inButton(v.getLeft() + event.getX(), v.getTop() + event.getY())) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        lastViewState = ts_view.getState();
                        Log.e(tag, "lastViewState=" + lastViewState);
                        isTouched = true;
                        Log.e(tag, "view state=" + ts_view.getState());

                        // On press the look depends on the state before the press and on the last
                        // known status: 0 becomes 1 unless already APPLY_OK, 2 stays 2, and 3
                        // becomes 2 only when APPLY_OK.
                        if (lastViewState == 0) {
                            if (!"APPLY_OK".equals(SpeedInfo.speedupStatus2))
                                ts_view.setState(1); // 初始化--->变darkblue
                        } else if (lastViewState == 2)
                            ts_view.setState(2); // 提速中-->loading
                        else if (lastViewState == 3) {
                            if ("APPLY_OK".equals(SpeedInfo.speedupStatus2)) ts_view.setState(2);
                        }

                        // Fn.lockUI is called on each press inside the circle; clickTiSu and the
                        // flows it starts call Fn.unLockUI on the branches where they stop.
                        Fn.lockUI();
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        isTouched = false;
                        // The pre-press state is restored before clickTiSu runs, so the flow
                        // starts from the state the button had at ACTION_DOWN.
                        ts_view.setStateOnKey(lastViewState);
                        Log.e(tag, "点击提速按钮");
                        clickTiSu();
                    }
                } else {
                    // Sliding out of the circle after a press restores the state and calls
                    // Fn.unLockUI without starting a flow; isTouched is not cleared here, so
                    // sliding back in and releasing still calls clickTiSu.
                    if (isTouched) {
                        ts_view.setStateOnKey(lastViewState);
                        Fn.unLockUI();
                    }
                }
                // Returning true consumes each touch on ts_view, inside the circle or not.
                return true;
            }
        });
        Fn.log(new Exception(), "mUserInfoBean=" + mUserInfoBean);

        // Needs a cached user record. loadCacheinfo() only shows a toast when it is missing, and
        // then the requests below are not made.
        if (mUserInfoBean == null) {
            return;
        }
        // The gift check and user query run alongside getActivityConfigInfo; after a successful
        // query the cache is reloaded before setUIInfo, and FirstEnter.freshen runs after success
        // and failure alike.
        Libao.check(activity, mUserInfoBean.getRespURL());

        QueryUser.queryUser(activity, mUserInfoBean.getUid(), new CallBack() {
            @Override
            public void complete() {
                activity.loadCacheinfo();
                setUIInfo();
                FirstEnter.freshen(activity, true, true, "第一次");
            }

            @Override
            public void fail() {
                FirstEnter.freshen(activity, true, true, "第一次");
            }
        });
        getActivityConfigInfo();

    }
    
    /**
     * <活动配置接口>
     */
    private void getActivityConfigInfo() {

        // Without an ACTIVITY_SYS URL in the cached module info nothing is requested and the
        // config is not stored.
        if (null == Config.getModuleURL(mModuleInfoBean, "ACTIVITY_SYS")) {
            LogManager.log(LogType.E, TAG, "ACTIVITY_SYS模块信息为null");
            return;
        }
        URLParam mParam = new URLParam(this, Config.getModuleURL(mModuleInfoBean, "ACTIVITY_SYS"),
                Config.getValue("activity.config.method"));
        mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {

            @Override
            public void callback(String url, XmlDom object, AjaxStatus status) {
                super.callback(url, object, status);
                LogManager.log(LogType.D, TAG, "getActivityConfigInfo-->URL:" + url);
                if (null == object) {
                    LogManager.log(LogType.E, TAG, "object == null   拉取活动配置信息失败");
                    return;
                }
                LogManager.log(LogType.D, TAG, "getActivityConfigInfo-->object:" + object);
                // A reply counts only when its successful tag converts to 1; otherwise errorMsg is
                // logged and the reply is dropped.
                if (NumberUtil.toInt(object.tag("successful").text()) != 1) {
                    LogManager.log(LogType.E, TAG, "successful =0" + "  errorMsg=" + object.tag("errorMsg").text());
                    return;
                }
                // Maps XML element names to bean classes so XStreamUtils can build the
                // AcConfigInfoBean tree; the result is stored under acconfig_file/acconfig_key
                // with MobileUtil.saveObject.
                Map<String, Class<?>> aliMap = new HashMap<String, Class<?>>();
                aliMap.put("returnMsg", AcConfigInfoBean.class);
                aliMap.put("conf", AcConfigInfoBean.Conf.class);
                acConfigInfoBean = (AcConfigInfoBean) XStreamUtils.getInstance().xml2Obj(object.toString(), aliMap, "char",
                        AcConfigInfoBean.Conf.class, "charFlag");
                LogManager.log(LogType.D, TAG, "getActivityConfigInfo-->acConfigInfoBean:" + acConfigInfoBean.toString());
                MobileUtil.saveObject(Tab1Activity.this, acConfigInfoBean, "acconfig_file", "acconfig_key");
            }

            @Override
            public void failure(int code, String message) {
                // Failure only delegates to the base callback: no toast, no retry.
                super.failure(code, message);
            }
        });
    }

    /** 判断点击坐标是否在提速按钮上面 **/
    private boolean inButton(float x, float y) {
        float center_x, center_y;
        // width/2 and height/2 are integer divisions, so an odd size puts the centre half a pixel
        // left or up.
        center_x = ts_view.getLeft() + ts_view.getWidth() / 2;
        center_y = ts_view.getTop() + ts_view.getHeight() / 2;
        // Euclidean distance from the centre: with centre (200, 200) and touch (260, 280) it is
        // sqrt(60² + 80²) = 100, which is inside only if getR() exceeds 100; a touch exactly on
        // the radius is outside.
        double dis = Math.sqrt((x - center_x) * (x - center_x) + (y - center_y) * (y - center_y));
        return dis < ts_view.getR() ? true : false;
    }
    /** 从本地读取信息 **/
    public void loadCacheinfo() {
        // Reloads both beans from the cache on each call and overwrites the fields; when either is
        // missing the field stays null and only a toast is shown, so callers have to handle null
        // beans.
        mUserInfoBean = Helper.getUserInfoBean(activity);
        mModuleInfoBean = Helper.getModuleInfoBean(activity);
        if (mUserInfoBean == null || mModuleInfoBean == null) {
            Log.e(tag, "mUserInfoBean or mModuleInfoBean is null ");
            MobileUtil.showToast(activity, "数据读取错误");
        }
    }

    /** 判断是否连接网络 **/
    public boolean isConNet() {
        return NetManager.isNetConnected(activity);
    }

    /**
     * Not a pure query: when unbound it also calls Fn.unLockUI, and the callers below then call
     * Fn.unLockUI again.
     */
    public boolean isBangDing() {
        if (Helper.isAlreadyBandingBan(activity)) {
            return true;
        } else {
            Fn.unLockUI();
            return false;
        }
    }

    /** 取消提速时先检查心跳状态 **/
    public void cancelSupcheckSupState() {
        // Used by the cancel flow: fetch the current heartbeat, call Ts.stopSupRequest only when
        // the server still reports APPLY_OK, and otherwise reset the UI to not sped up.
        URLParam mParam = ParamUtil.getHeartBeat(activity);
        mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
            @Override
            public void callback(String url, XmlDom object, AjaxStatus status) {
                super.callback(url, object, status);
                Fn.log("checkSupState 后 view state=" + ts_view.getState());
                if (null == object) {
                    Fn.unLockUI();
                    Log.d(tag, "取消提速时检查提速状态  object=null");
                    MobileUtil.showToast(activity, "网络连接超时，请检查网络");
                } else {
                    Fn.log("心跳查询:querySpeedHeart() result=" + object.toString());
                    // 设置提速相关信息
                    setSpeedInfo(object);

                    // setSpeedInfo has already run at this point, so even a reply with successful
                    // != 1 updates mSpeedInfo and the static status.
                    if (NumberUtil.toInt(object.tag("successful").text()) != 1) {
                        Fn.unLockUI();
                        Log.d(tag, "心跳查询:服务器处理失败!001");
                        MobileUtil.showToast(activity, "网络连接超时，请检查网络");
                    } else {
                        if ("APPLY_OK".equals(object.tag("speedupStatus").text())) {
                            Ts.stopSupRequest(activity);
                        } else {
                            MobileUtil.showToast(activity, "您已处于未提速状态");
                            setNotSupStateUI();
                        }
                    }
                }
            }

            @Override
            public void failure(int code, String message) {
                super.failure(code, message);
                Fn.unLockUI();
                MobileUtil.showToast(activity, "网络连接超时，请检查网络");
                Fn.log("心跳接口：服务器failure 取消提速时检查心跳  104");
            }
        });
    }

    /** 提速之前检查心跳状态 **/
    public void checkSupState() {
        // Pre-check for speed-up and extend: refreshes mSpeedInfo from the heartbeat, then either
        // shows the sped-up UI or checks the remaining time and moves on to selectSupCeLue.
        URLParam mParam = ParamUtil.getHeartBeat(activity);
        mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
            @Override
            public void callback(String url, XmlDom object, AjaxStatus status) {
                super.callback(url, object, status);
                Fn.log(" checkSupState 后 view state=" + ts_view.getState());
                if (null == object) {
                    Fn.unLockUI();
                    MobileUtil.showToast(activity, "网络连接超时，请检查网络");
                } else {
                    Fn.log("心跳查询:querySpeedHeart() result=" + object.toString());
                    // 设置提速相关信息
                    setSpeedInfo(object);

                    if (NumberUtil.toInt(object.tag("successful").text()) != 1) {
                        Fn.unLockUI();
                        MobileUtil.showToast(activity, "网络连接超时，请检查网络");
                    } else {
                        // APPLY_OK stops only a fresh speed-up (optcmd 1); an extend (optcmd 2) on
                        // a line already at APPLY_OK falls to the else branch and continues to the
                        // time check.
                        if ("APPLY_OK".equals(object.tag("speedupStatus").text())
                                && activity.optcmd == 1) {
                            Fn.log("心跳查询:提速状态为已提速");

                            Fn.log("心跳查询:提速状态为已提速---进入停止提速流程");
                            Fn.unLockUI();
                            MobileUtil.showToast(activity, "您已处于提速状态");
                            setAlreadySupStateUI(true);


                        } else {
                            Fn.log("心跳查询:提速状态为未提速");
                            // isFullSupTime calls Fn.unLockUI itself when it fails, and this
                            // branch then calls it again before the toast.
                            if (isFullSupTime())
                                selectSupCeLue();
                            else {
                                Fn.unLockUI();
                                MobileUtil.showToast(activity, "提速时间不足");
                            }
                        }
                    }
                }
            }

            @Override
            public void failure(int code, String message) {
                super.failure(code, message);
                Fn.unLockUI();
                Fn.log("心跳接口：服务器failure 提速时检查心跳  105");

            }
        });
    }

    /** 是否时间满足提速条件 **/
    public boolean isFullSupTime() {
        // _seltime_haomiao is milliseconds and the int division truncates, so 5,400,000 ms gives
        // 90 minutes and 5,459,999 ms still gives 90.
        int seMin = (int) (_seltime_haomiao / 1000 / 60);
        LogManager.log(LogType.E, tag, "选择的分钟数" + seMin);
        // timeLeft is in minutes: with timeLeft 60 a 90-minute choice fails and a 60-minute choice
        // passes, and timeLeft 0 fails whatever is chosen.
        if ((mSpeedInfo.timeLeft == 0) || (seMin > mSpeedInfo.timeLeft)) {
            Fn.unLockUI();
            Fn.log("提速时间不足");
            return false;
        }
        return true;
    }

    /** 是否支持远程提速 **/
    public boolean isCanRemoteSup() {
        return SpeedUpInfo.isSupRemoteSpeed();
    }

    /** 选择提速策略 **/
    public void selectSupCeLue() {
        // Fetches the meal list with the InitializeSpeedup parameters and keeps it in
        // mealInfoBean, which speedUp reads later; speedupQuery runs only after it parses.
        URLParam mParam = ParamUtil.getInitializeSpeedup(activity);
        mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
            @Override
            public void callback(String url, XmlDom object, AjaxStatus status) {
                super.callback(url, object, status);
                if (object == null) {
                    Fn.unLockUI();
                    Fn.log("选择提速策略 selectSupCeLue() object=null");
                    MobileUtil.showToast(activity, getResources().getString(R.string.request_error));
                } else {
                    if (NumberUtil.toInt(object.tag("successful").text()) != 1) {
                        Fn.unLockUI();
                        Fn.log("选择提速策略 selectSupCeLue() successful=-1");
                        MobileUtil.showToast(activity, getResources().getString(R.string.request_error));
                    } else {
                        Fn.log("选择提速策略 selectSupCeLue() 可提速宽带接口：result=" + object.toString());
                        try {
                            Map<String, Class<?>> aliMap = new HashMap<String, Class<?>>();
                            aliMap.put("returnMsg", MealInfoBean.class);
                            aliMap.put("tisuRate", MealInfoBean.TisuRate.class);

                            // Any exception from parsing or from starting speedupQuery ends in the
                            // catch, which calls Fn.unLockUI and shows the request error.
                            mealInfoBean = (MealInfoBean) XStreamUtils.getInstance().xml2Obj(object.toString(), aliMap);
                            Fn.log("提速请求 Ts.sUpRequest(activity)");
                            speedupQuery();
                        } catch (Exception e) {
                            Fn.log("9872  提速请求 Ts.sUpRequest(activity) 发生错误" + e.getMessage());
                            Fn.unLockUI();
                            MobileUtil.showToast(activity, getResources().getString(R.string.request_error));
                        }
                    }
                }
            }

            @Override
            public void failure(int code, String message) {    
                super.failure(code, message);
                Fn.unLockUI();
                Fn.log("failure 543 可提速宽带接口：请求失败" + message);
                MobileUtil.showToast(activity, activity.getResources().getString(R.string.toast_net_timeout));
            }
        });
    }

    /** 等待停止提速结果 **/
    public void waitStopTiSuResult() {
        // Shows the cursor with mark rate 2 and type 0, then animates the mark to eachStep * 4;
        // polling starts only after that animation completes.
        ts_view.setCursor(true);
        ts_view.setMarkRate(2);
        ts_view.setMarkType(0);
        Fn.log("等待停止提速结果!");
        ts_view.setMark(eachStep * 4, new MButton.OnMarkCompelted() {
            @Override
            public void markCompeleted() {
                new Thread() {
                    public void run() {
                        // Runs off the UI thread. Each pass fires an asynchronous heartbeat and
                        // then reads the static status, which holds whatever reply setSpeedInfo
                        // has applied so far; with a 3-second sleep between passes the wait lasts
                        // about 20 × 3 = 60 seconds before the timeout branch.
                        for (int i = 0; i < 20; i++) {
                            checkSupOrStopSupAfterSupState();// 查看带宽状态
                            Fn.log("带宽状态===" + SpeedInfo.speedupStatus2 + " 次数 " + i);
                            // RESET_OK means the stop took effect; setStopSupSuccess wraps its
                            // work in runOnUiThread, so it can be called from this thread.
                            if (SpeedInfo.speedupStatus2.equals("RESET_OK")) {
                                setStopSupSuccess();
                                return;
                            } else {
                                SystemClock.sleep(3000);
                            }
                        }
                        // Reached only after 20 passes without RESET_OK; the toast and
                        // canceltsOptFail touch views, so they are posted to the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MobileUtil.showToast(activity, "系统处理超时，请连接网络后重试");
                                Fn.log("等待停止提速结果 waitStopTiSuResult() 系统处理超时，请连接网络后重试");
                                canceltsOptFail();
                            }
                        });

                    }
                }.start();
            }
        });
    }

    /** 等待提速结果 **/
    public void waitTiSuResult() {
        // The mark moves to 195 before polling starts; the cursor is turned on right after the
        // animation has been started.
        ts_view.setMark(195f, new MButton.OnMarkCompelted() {
            @Override
            public void markCompeleted() {
                new Thread() {
                    public void run() {
                        for (int i = 0; i < 20; i++) {
                            checkSupOrStopSupAfterSupState();// 查看带宽状态
                            Fn.log("提速后等待带宽状态===" + SpeedInfo.speedupStatus2 + " 次数 " + i);
                            // APPLY_OK ends the wait with setSupSuccess, APPLY_FAIL ends it at
                            // once with tsOptFail on the UI thread, and any other status sleeps 3
                            // s and tries again, up to 20 passes.
                            if (SpeedInfo.speedupStatus2.equals("APPLY_OK")) {
                                Fn.log("提速后等待带宽状态===APPLY_OK   进入 setSupSuccess() ");
                                setSupSuccess();
                                return;
                            } else if (SpeedInfo.speedupStatus2.equals("APPLY_FAIL")) {
                                // 需要处理提速失败 不能继续等了
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MobileUtil.showToast(activity, "提速失败!");
                                        Fn.log("提速失败!");
                                        tsOptFail();
                                    }
                                });
                                return;
                            } else {
                                SystemClock.sleep(3000);
                            }
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MobileUtil.showToast(activity, "系统处理超时，请连接网络后重试");
                                Fn.log(" 等待提速结果 waitTiSuResult() 系统处理超时，请连接网络后重试");
                                tsOptFail();
                            }
                        });
                    }
                }.start();
            }
        });
        ts_view.setCursor(true);
    }

    /** 设置提速成功状态 **/
    void setSupSuccess() {
        // Success animation on the UI thread: finish the mark to 270, hide the cursor and show the
        // success text, then for optcmd 1 expand the background and switch to the flowing mark
        // after animation_time, or for optcmd 2 skip the expansion and start the flow after 10 ms.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fn.lockUI();
                // 第一步 进度条走完
                ts_view.setMark(270f, new MButton.OnMarkCompelted() {
                    @Override
                    public void markCompeleted() {
                        // 第二步 指针隐藏 文字显示 成功

                        ts_view.setCursor(false);
                        // The mark is reset to 0 so the flowing animation runs again from 0 to
                        // 195.
                        ts_view.setMark(0);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ts_view.setContent("提速成功", false);

                                if (optcmd == 1) {
                                    // 第三步 背景色展开
                                    ts_view.collapseBg(ts_view_bg, true, animation_time);
                                    // Delayed by animation_time so the flowing mark starts once
                                    // the 2000 ms background expansion has run.
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 变成流速
                                            ts_view.setMarkRate(4);
                                            ts_view.setMarkType(1);
                                            ts_view.setMark(195, new MButton.OnMarkCompelted() {
                                                @Override
                                                public void markCompeleted() {
                                                    Fn.log("提速完成黄色 提示提速成功 msg=取消提速02");
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Both optcmd branches end the same way:
                                                            // collapseCancel over 1000 ms, then 1500 ms later
                                                            // Fn.unLockUI and setAlreadySupStateUI(false), which
                                                            // keeps the current mark.
                                                            ts_view.collapseCancel(true, 1000);

                                                            mHandler.postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Fn.unLockUI();
                                                                    setAlreadySupStateUI(false);
                                                                }
                                                            }, 1500);

                                                        }
                                                    });

                                                }
                                            });
                                        }
                                    }, animation_time);
                                }
                                if (optcmd == 2) {

                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 变成流速
                                            ts_view.setMarkRate(4);
                                            ts_view.setMarkType(1);
                                            ts_view.setMark(195, new MButton.OnMarkCompelted() {
                                                @Override
                                                public void markCompeleted() {
                                                    Fn.log("提速完成黄色 提示提速成功 msg=取消提速02");
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ts_view.collapseCancel(true, 1000);

                                                            mHandler.postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Fn.unLockUI();
                                                                    setAlreadySupStateUI(false);
                                                                }
                                                            }, 1500);

                                                        }
                                                    });

                                                }
                                            });
                                        }
                                    }, 10);
                                }

                            }
                        });

                    }
                });
            }
        });
    }

    /** 停止提速成功之后更新UI 或者 取消成功 **/
    public void setStopSupSuccess() {
        // Called from the polling thread, so it runs on the UI thread: mark to 270, reset to the
        // idle text, shrink the background over animation_time, then collapseCancel, and 1000 ms
        // later Fn.unLockUI and state 0.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fn.lockUI();// 停止提速状态
                ts_view.setMark(270f, new MButton.OnMarkCompelted() {
                    @Override
                    public void markCompeleted() {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ts_view.setMark(0);
                                ts_view.setCursor(false);
                                ts_view.setContent("点击提速", false);
                                ts_view.setMsg("立即提速");
                                Fn.setQianyuedaikuan(activity);
                                // 第三步 背景色收缩
                                ts_view.collapseBg(ts_view_bg, false, animation_time);
                                mHandler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        ts_view.collapseCancel(false, 1000);
                                        mHandler.postDelayed(new Runnable() {

                                            @Override
                                            public void run() {
                                                Fn.unLockUI();// 停止提速状态
                                                ts_view.setState(0);
                                            }
                                        }, 1000);

                                        // setUIInfo runs right away with the latest heartbeat
                                        // values, before the delayed state reset.
                                        setUIInfo();
                                        Fn.showEdit_info_div(activity, false);
                                        Fn.log("停止提速成功了");
                                    }
                                }, animation_time);
                            }
                        });
                    }
                });
            }
        });

    }

    /**
     * 提速后取消提速，续端时
     */
    public void checkSupOrStopSupAfterSupState() {
        // Used by the polling loops: it neither unlocks nor shows a toast, and a good reply only
        // updates mSpeedInfo and the static status, which is what the loops watch.
        URLParam mParam = ParamUtil.getHeartBeat(activity);
        mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
            @Override
            public void callback(String url, XmlDom object, AjaxStatus status) {
                super.callback(url, object, status);
                if (object == null) {
                    Fn.log("检查带宽提速状态(停止提速或提速后刷新心跳，查看带宽状态) checkSupOrStopSupAfterSupState()   result= null");
                } else {
                    Fn.log("心跳查询:querySpeedHeart() result=" + object.toString());
                    // Unlike the two pre-check methods, setSpeedInfo is skipped when successful !=
                    // 1, so a failed reply leaves the status unchanged and the loop keeps waiting.
                    if (NumberUtil.toInt(object.tag("successful").text()) != 1) {
                        Fn.log("心跳查询:服务器处理失败 checkSupOrStopSupAfterSupState  !001 ");
                    } else {
                        // 设置提速相关信息
                        setSpeedInfo(object);
                    }
                }
            }

            @Override
            public void failure(int code, String message) {
                super.failure(code, message);
                Fn.log("心跳接口：服务器failure     checkSupOrStopSupAfterSupState " + message);
            }
        });
    }

    /** 是否需要进行提速操作 **/
    boolean isMustSup() {
        Fn.log("带宽状态===" + SpeedInfo.speedupStatus2);
        // Any status other than APPLY_OK, including the RESET_OK set by restVar, means a tap
        // starts a speed-up; APPLY_OK means a tap cancels.
        return !"APPLY_OK".equals(SpeedInfo.speedupStatus2);
    }

    /** 点击提速 **/
    public void clickTiSu() {
        Fn.log("开始提速--->  clickTiSu()");
        // Reloads the cached beans first so speedUp reads the latest user and module data.
        loadCacheinfo();
        if (!isConNet()) {// 联网查询
            Toast.makeText(activity, "网络连接失败，请连接网络", Toast.LENGTH_SHORT).show();
            Fn.log("开始提速--->  clickTiSu()--->网络连接失败，请连接网络");
            Fn.unLockUI();
        } else {
            Fn.log("step1.检测网络状态=" + isConNet());
            if (!isBangDing()) { // 查询是否绑定
                Fn.log("step2.判断是否绑定=" + isBangDing());
                // The log arguments call isBangDing again, so this path repeats the binding check
                // and calls Fn.unLockUI more than once before the bind page opens.
                Fn.unLockUI();
                Bangding.goBindVip(activity, "提速界面", "");
            } else { // 开始提速
                Fn.log("step2.判断是否绑定=" + isBangDing());
                speedUp();
            }
        }
    }

    /**
     * 判断提速宽带
     */
    private void speedupQuery() {
        // Asks the FAST module whether the line can take the chosen rates; lanId comes from the
        // cached user, so mUserInfoBean has to be non-null here, and ip and port are sent as 0.
        URLParam mParam = new URLParam(Tab1Activity.this, Config.getModuleURL(activity.mModuleInfoBean,
                "FAST"), "SpeedupQuery");
        mParam.put("from", "client");
        mParam.put("ip", "0");
        mParam.put("port", "0");
        mParam.put("lanId", mUserInfoBean.getLanId());
        mParam.put("fastSpeed", ParamUtil.getTisuRateDesc(activity, false));
        mParam.put("fastUpSpeed", ParamUtil.getTisuRateDesc(activity, true));
        mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
            @Override
            public void callback(String url, XmlDom object, AjaxStatus status) {
                super.callback(url, object, status);
                LogManager.log(LogType.D, tag, "提速能力查询-->URL:" + url);
                if (null == object) {
                    MobileUtil.showToast(Tab1Activity.this, getResources().getString(R.string.toast_server));
                    Fn.unLockUI();
                } else {
                    LogManager.log(LogType.D, tag, "提速能力查询-->RESULT:" + object);
                    if (NumberUtil.toInt(object.tag("successful").text()) != 1) {
                        LogManager.log(LogType.E, TAG,
                                "提速能力查询successful=0" + "--->errorMsg= " + object.tag("errorMsg").text());
                        MobileUtil.showToast(Tab1Activity.this, object.tag("errorMsg").text());
                        Fn.unLockUI();
                    } else {
                        // Only after this check succeeds is the request issued through
                        // Ts.sUpRequest.
                        Ts.sUpRequest(activity);
                    }
                }
            }

            @Override
            public void failure(int code, String message) {
                // This failure override does not call super.failure, unlike the others in this
                // class.
                MobileUtil.showToast(Tab1Activity.this, getResources().getString(R.string.toast_net_timeout));
                Fn.unLockUI();
            }
        });
    }

    /** 开始提速 **/
    private void speedUp() {
        // Branches on the last known status: anything but APPLY_OK leads to the speed-up checks,
        // APPLY_OK leads to the cancel dialog.
        if (isMustSup()) {// 决定是否显示速度控件
            Fn.log("点击提速 当前处于未提速状态");
            try {
                // serverTime stays 0 until setSpeedInfo parses a heartbeat, so missing meal data
                // or a zero serverTime asks FirstEnter.freshen to reload instead of starting a
                // speed-up.
                if (mealInfoBean == null || activity.mealInfoBean.getListTisuRate() == null
                        || activity.mealInfoBean.getListTisuRate().size() == 0 || mSpeedInfo.serverTime == 0) {
                    Fn.unLockUI();
                    FirstEnter.freshen(activity, true, false, "绑定宽带后");
                    Fn.log("可提速套餐信息 is null");
                } else {
                    // Only the first tisuRate entry is used; an empty description triggers the
                    // same reload as missing data.
                    String tisurRateDesc = activity.mealInfoBean.getListTisuRate().get(0)
                            .getTisuRateDesc();
                    if (TextUtils.isEmpty(tisurRateDesc)) {
                        Fn.log("tisurRateDesc " + tisurRateDesc);
                        Fn.unLockUI();
                        FirstEnter.freshen(activity, true, false, "绑定宽带后");
                        return;
                    }
                    // The signed-bandwidth comparison is switched on or off by SpeedUpInfo, and
                    // both values go through NumberUtil.b2mNum before comparing; a
                    // NumberFormatException from Long.parseLong lands in the catch below, which
                    // unlocks.
                    isCompareSignBandwidth = SpeedUpInfo.isCompareSignBandwidth();
                    if (isCompareSignBandwidth) {
                        // 提速后的宽带和签约带宽比较
                        int tishuhoudekuandai = NumberUtil.b2mNum(Long.parseLong(tisurRateDesc));
                        int qianyueM = NumberUtil.b2mNum((int) mUserInfoBean.getRealRate());

                        Fn.log(new Exception(), "提速后的带宽=" + tishuhoudekuandai + "M,签约带宽=" + qianyueM + " M");

                        // Three cases, compared after conversion: signed 100 and boosted 50 stops
                        // with a toast, 100 and 100 asks for confirmation, and 50 and 100 falls
                        // through to the time check.
                        if (qianyueM > tishuhoudekuandai) {
                            String msg = "土豪大人您网速已经超越光速，无须提速！";
                            MobileUtil.showToast(activity, msg);
                            Fn.log(msg);
                            Fn.unLockUI();
                            return;
                        }
                        // 带宽相等时询问是否仍要提速
                        if (tishuhoudekuandai == qianyueM) {
                            // Unlocked before the dialog opens; ok() repeats the timeLeft check
                            // because this path returns before the check further down.
                            Fn.unLockUI();
                            ConfirmDialog.show(activity,
                                    "您的签约带宽已经达到" + tishuhoudekuandai + "M，提速后网速提升较少，是否提速？",
                                    new ConfirmDialog.Click() {
                                        @Override
                                        public void ok() {
                                            if (mSpeedInfo.timeLeft == 0) {// 判断提速时间够否
                                                MobileUtil.showToast(activity, "提速时间不足");
                                                Fn.log("提速时间不足 797行代码 mSpeedInfo.timeLeft == 0");
                                                Fn.unLockUI();
                                                return;
                                            }
                                            selectSupTimeShow(1);
                                        }

                                        @Override
                                        public void cancel() {
                                            Fn.unLockUI();
                                        }
                                    });
                            return;
                        }
                    }
                    // timeLeft is minutes from the last heartbeat; zero blocks the time dialog
                    // entirely.
                    if (mSpeedInfo.timeLeft == 0) {// 判断提速时间够否
                        Fn.unLockUI();
                        MobileUtil.showToast(activity, "提速时间不足");
                        return;
                    }
                    // Opens the time picker with requestcode 1; the flow continues in its ok()
                    // callback.
                    selectSupTimeShow(1);
                }
            } catch (Exception e) {
                Fn.unLockUI();
                e.printStackTrace();
                Fn.log("点击提速按钮错误 " + e.getLocalizedMessage());
            }
        } else {// 取消提速
            enterCancelSupFlowPath();
        }
    }

    /** 进入提速流程 **/
    void enterSupFlowPath() {
        // Entered from the time dialog's ok() with optcmd already 1 or 2; it locks, reloads the
        // cache and checks the network and binding again before the heartbeat pre-check.
        Fn.lockUI();
        Fn.log("进入enterSupFlowPath() -->Fn.lockUI() ");
        loadCacheinfo();
        if (!isConNet()) {// 联网查询 
            Fn.log("-->网络连接失败，请连接网络 ");
            Toast.makeText(activity, "网络连接失败，请连接网络", Toast.LENGTH_SHORT).show();
            Fn.unLockUI();
        } else {
            // The analytics event is recorded for both speed-up and extend, before the binding
            // check.
            MobclickAgent.onEvent(activity, "SpeedUp");
            Fn.log("step1.检测网络状态=" + isConNet());
            if (!isBangDing()) { // 查询是否绑定
                Log.e(tag, "step2.判断是否绑定=" + isBangDing());
                Fn.unLockUI();
                Bangding.goBindVip(activity, "提速界面", "");
            } else { // 开始提速
                Fn.log("step2.判断是否绑定=" + isBangDing());
                Fn.log("step3.是否支持远程提速=" + isCanRemoteSup());

                // When remote speed-up is unsupported, an IP lookup has to succeed before
                // checkSupState; its fail() only unlocks and shows no toast here.
                if (!isCanRemoteSup()) {// 是否需要IP反查
                    Fn.log(" 是否支持远程提速=" + isCanRemoteSup() + " 进入IP反查回调");
                    IPBackFind.ipBackFind(activity, new IPBackFind.CallBack() {
                        @Override
                        public void success() {
                            Fn.log("IP反查成功!");
                            checkSupState();// 先查询
                        }

                        @Override
                        public void fail() {
                            Fn.unLockUI();
                            Fn.log("IP反查失败!");
                        }
                    });
                } else {
                    Fn.log("不需要IP反查 直接进入　checkSupState()");
                    checkSupState();// 先查询
                }
            }
        }
    }

    /** 取消提速流程 **/
    void enterCancelSupFlowPath() {
        // Unlocked while the confirmation dialog is open; ok() locks again and sets optcmd to 3
        // before repeating the network and binding checks.
        Fn.unLockUI();
        Fn.log("进入取消提速流程  enterCancelSupFlowPath()--->Fn.unLockUI()");
        StopSupDialog.show(this, new StopSupDialog.Click() {
            @Override
            public void ok() {
                Fn.lockUI();
                activity.optcmd = 3;
                loadCacheinfo();
                Fn.log("step1.检测网络状态=" + isConNet());
                if (!isConNet()) {// 联网查询
                    Fn.unLockUI();
                    Toast.makeText(activity, "网络连接失败，请连接网络", Toast.LENGTH_SHORT).show();
                    Fn.log("进入取消提速流程  enterCancelSupFlowPath()--->网络连接失败，请连接网络");
                } else {
                    if (!isBangDing()) {
                        Fn.unLockUI();
                        Fn.log("step2.判断是否绑定=" + isBangDing());
                        Bangding.goBindVip(activity, "提速界面", "");
                    } else {// 开始取消提速
                        Fn.log("step2.判断是否绑定=" + isBangDing());
                        Fn.log("step3.是否支持远程提速=" + isCanRemoteSup());
                        if (!isCanRemoteSup()) {// IP反查
                            Fn.log("正在IP反查");
                            IPBackFind.ipBackFind(activity, new IPBackFind.CallBack() {
                                @Override
                                public void success() {
                                    Fn.log("取消提速时 IP反查成功");
                                    cancelSupcheckSupState();// 先查询
                                }

                                @Override
                                public void fail() {
                                    Fn.unLockUI();
                                    Fn.log("取消提速时 IP反查失败");
                                }
                            });
                        } else
                            cancelSupcheckSupState();// 查询
                    }
                }
            }

            @Override
            public void cancel() {
                Fn.unLockUI();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tsjl_view:
                TsMenu.tsjl(this);
                break;
            case R.id.libao_view:
                if (gift != null) {
                    gift.clearAnimation();
                }
                TsMenu.qiandao(this);
                break;
            case R.id.speedup_help:
                getSpeedUpHelp();
                break;
            case R.id.sup_edit_btn:
                // Fn.isFastClick gates the extend dialog against rapid repeats; requestcode 2
                // starts the picker at the time left until the reserved stop.
                if (!Fn.isFastClick()) {// 防止频繁操作
                    selectSupTimeShow(2);
                }
                break;
            default:
                break;
        }

    }

    /** <提速遇到问题> */
    private void getSpeedUpHelp() {
        // Needs a network connection, a cached user and a non-empty help URL; the last two only
        // log when they fail, with nothing shown to the user.
        if (NetManager.isNetConnected(this)) {
            MobclickAgent.onEvent(activity, "SpeedUpAbout");
            if (null == mUserInfoBean) {
                LogManager.log(LogType.E, TAG, "getSpeedUpHelp-->mUserInfoBean == null");
                return;
            }
            if (TextUtils.isEmpty(SpeedUpInfo.getSpeedUpHelpUrl())) {
                LogManager.log(LogType.E, TAG, "提速遇到问题页面url == null");
                return;
            }
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("actionbar_title", "提速遇到问题");
            intent.putExtra("newOpen", true);
            intent.putExtra("web_url", SpeedUpInfo.getSpeedUpHelpUrl());
            startActivity(intent);
        } else {
            MobileUtil.showToast(this, getResources().getString(R.string.toast_net_home));
        }
    }

    /** 设置当前提速状态为已提速状态 **/
    public void setAlreadySupStateUI(boolean isRestMark) {
        // Shared by the heartbeat pre-check and the end of the success animation; isRestMark true
        // clears the progress mark, false keeps it where the animation left it.
        Fn.unLockUI();// 停止提速状态
        ts_view.setCursor(false);
        if (isRestMark) ts_view.setMark(0);// 是否重置提速进度
        // The rate comes from mSpeedInfo through NumberUtil.b2mNum, so a heartbeat has to have
        // been applied for a real value to show.
        ts_view.setContent(NumberUtil.b2mNum(mSpeedInfo.rate) + "", true);
        ts_view.setMsg("取消提速");

        setUIInfo();
        Fn.showEdit_info_div(activity, true);
        Fn.setCompleteBg(activity);// 设置背景色
    }

    /** 当前处于未提速状态UI **/
    public void setNotSupStateUI() {
        // Used when a cancel finds no active speed-up: resets the mark, cursor, text, panels and
        // background to the idle look.
        Fn.unLockUI();// 停止提速状态
        ts_view.setMark(0);
        ts_view.setCursor(false);
        ts_view.setContent("点击提速", false);
        Fn.setQianyuedaikuan(activity);

        setUIInfo();
        Fn.showEdit_info_div(activity, false);
        Fn.setInitBg(activity);// 设置背景色
    }

    /** 提速失败 用来重置各种状态 **/
    public void tsOptFail() {
        Fn.unLockUI();// 停止提速状态
        ts_view.setMark(0);
        ts_view.setCursor(false);
        // optcmd 1 returns to the idle look; optcmd 2 restores the sped-up look with the current
        // rate and cancel label; any other value only clears the mark and cursor.
        if (optcmd == 1) {
            activity.ts_view.setContent("点击提速", false);
            Fn.setInitBg(activity);
        } else if (optcmd == 2) {

            ts_view.setContent(NumberUtil.b2mNum(mSpeedInfo.rate) + "", true);
            ts_view.setMsg("取消提速");
            Fn.setCompleteBg(activity);
        }
    }

    /** 取消提速失败 用来重置各种状态 **/
    public void canceltsOptFail() {
        // Keeps the completed background and leaves the text and status as they were.
        Fn.unLockUI();// 停止提速状态
        ts_view.setMark(0);
        ts_view.setCursor(false);
        Fn.setCompleteBg(activity);
    }


    /** 选择提速时间 **/
    long _seltime_haomiao;

    /**
     * requestcode 1 表示提速请求 2 表示续时请求
     */
    void selectSupTimeShow(final int requestcode) {
        // Any open picker is dismissed first, so only one is shown at a time.
        Fn.unLockUI();// 进入提速流程
        if (select_date_dialog != null && select_date_dialog.isShowing()) {
            select_date_dialog.dismiss();
        }
        Fn.log("选择时间控件");
        long initmiao = 0;
        // requestcode 1 starts the picker at 60 * 60 * 1000 = 3,600,000 ms, one hour; requestcode
        // 2 starts at the milliseconds from now until reservedResetTime, which is negative when
        // that time is 0 or already past.
        if (requestcode == 1) {
            initmiao = 60 * 60 * 1000;
        }
        if (requestcode == 2) {
            Date t2Date = new Date(mSpeedInfo.reservedResetTime);
            initmiao = t2Date.getTime() - System.currentTimeMillis();
        }

        select_date_dialog = new SupEditDialog3(activity, R.style.DialogWindowTheme, initmiao, new SupEditDialog3.Click() {
            @Override
            public void ok(long seltime_haomiao) {
                Fn.log("选择时间控件 ok");
                // ok() checks the network and binding again; only when both pass is the choice
                // stored and optcmd set, otherwise the flow ends after a toast.
                select_date_dialog.cancel();
                Fn.unLockUI();
                Fn.log("选择时间控件 ok unLockUI");
                if (!isConNet()) {// 联网查询

                    MobileUtil.showToast(activity, "网络连接失败，请连接网络");
                    Fn.log("选择时间控件 ok   网络连接失败，请连接网络");
                } else if (!isBangDing()) {// 是否绑定
                    MobileUtil.showToast(activity, "请绑定宽带!");
                    Fn.log("选择时间控件 ok   请绑定宽带!");
                } else {
                    _seltime_haomiao = seltime_haomiao;
                    // Example: serverTime 10:00:00 and a 30-minute choice of 1,800,000 ms give
                    // 10:30:00.
                    effectiveTime_haomiao = mSpeedInfo.serverTime + _seltime_haomiao;
                    Fn.log("预计停止提速时间改为 " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(activity.effectiveTime_haomiao));
                    // requestcode picks optcmd, which later decides the pre-check and animation
                    // branches; both paths then go through enterSupFlowPath.
                    if (requestcode == 1) {
                        activity.optcmd = 1;
                        enterSupFlowPath();
                    }
                    if (requestcode == 2) {
                        activity.optcmd = 2;
                        Fn.log("选择时间控件 ok   续时开始  ");
                        enterSupFlowPath();
                    }
                }
            }

            @Override
            public void cancel() {
                select_date_dialog.cancel();
                Fn.unLockUI();
            }
        });
        select_date_dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cache is reloaded on each resume before the flag check reads mUserInfoBean.
        loadCacheinfo();
        isVis = true;

        // This static flag is consumed once, on a resume that read the cached user. Resetting it
        // first keeps later resumes from re-querying the user.
        if (isBangDingKuanDaiInfoAfter && mUserInfoBean != null) {
            isBangDingKuanDaiInfoAfter = false;
            activity.isHasCofigData = false;
            Libao.check(activity, mUserInfoBean.getRespURL());
            QueryUser.queryUser(activity, mUserInfoBean.getUid(), new CallBack() {
                @Override
                public void complete() {
                    activity.loadCacheinfo();
                    setUIInfo();
                    FirstEnter.freshen(activity, true, false, "绑定宽带后");
                }

                @Override
                public void fail() {
                    Log.e(tag, "查询用户信息失败");
                }
            });
        } else {
            // The else binds to the inner if, so the log runs only when isCanReshUI is true and
            // HomeActivity.enable() is false or no cached user was read. On the first resume
            // after onCreate nothing refreshes, because init() already started FirstEnter.freshen().
            if (isCanReshUI) if (HomeActivity.enable() && mUserInfoBean != null)
                FirstEnter.freshen(activity, false, false, "界面切换或home返回时");
            else
                Fn.log("界面切换或home返回时 但是不运行界面操作");
            isCanReshUI = true;
        }

        MobclickAgent.onResume(this);

        Fn.log("显示界面时耗时:" + (System.currentTimeMillis() - onCreateTime));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears isVis and dismisses any open time picker while the screen is paused.
        isVis = false;
        if (select_date_dialog != null) {
            select_date_dialog.dismiss();
        }
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fn.unLockUI();// 回调就解锁，有可能没绑定成功就返回的必须解锁
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the picker and the Libao and Bangding dialogs, then releases ts_view's
        // animation resources.
        if (select_date_dialog != null) {
            select_date_dialog.dismiss();
        }
        Libao.dismissDialog();
        Bangding.dismissDialog();
        LogManager.log(LogType.D, TAG, "onDestroy");
        ts_view.releaseResource();// 释放所有动画资源
    }

    /** 更新提速信息 **/
    public void setSpeedInfo(XmlDom object) {
        // Copies each heartbeat tag into mSpeedInfo in order; if a parse throws, the fields
        // already set keep their new values and speedupStatus2, assigned last, keeps its old one.
        try {
            if (null == object) {
                Fn.log("宽带信息设置失败!");
            } else {
                Log.e(tag, "setSpeedInfo  设置最新的心跳信息");
                mSpeedInfo.rate = NumberUtil.toLong(object.tag("rate").text()); // 本次速度
                mSpeedInfo.reservedReset = NumberUtil.toInt(object.tag("reservedReset").text()); // 是否预约中断提速,0不中断，1中断
                String jiezhiTime = object.tag("reservedResetTime").text(); // 预约中断提速时间
                // An empty reservedResetTime becomes 0 rather than being parsed.
                if (jiezhiTime.equals("")) {
                    mSpeedInfo.reservedResetTime = 0;
                } else {
                    mSpeedInfo.reservedResetTime = NumberUtil.parseTime(jiezhiTime);
                }

                mSpeedInfo.reservedSpeedup = NumberUtil.toInt(object.tag("reservedSpeedup").text()); // 是否预约集中提速,0不集中，1集中
                mSpeedInfo.reservedSpeedupRate = NumberUtil.toLong(object.tag("reservedSpeedupRate").text()); // 本次预约集中提速速度
                mSpeedInfo.reservedSpeedupTime = NumberUtil.parseTime(object.tag("reservedSpeedupTime").text()); // 本次集中提速时间
                mSpeedInfo.speedupStatus = object.tag("speedupStatus").text(); // 提速状态

                mSpeedInfo.speedupType = NumberUtil.toInt(object.tag("speedupType").text()); // 提速类型,1手动，2集中提速
                mSpeedInfo.timeLeft = NumberUtil.toInt(object.tag("timeLeft").text()); // 剩余可提速时间，单位分钟
                mSpeedInfo.timeUsed = NumberUtil.toInt(object.tag("timeUsed").text()); // 已使用提速时间
                mSpeedInfo.serverTime = NumberUtil.parseTime(object.tag("serverTime").text()); // 系统当前时间
                // The static copy is what isMustSup, the touch handler and the polling loops read,
                // so it changes only when the whole reply has parsed.
                SpeedInfo.speedupStatus2 = mSpeedInfo.speedupStatus;
            }
        } catch (Exception e) {
            Fn.log("setSpeedInfo() " + e.getMessage());
        }
    }

    public void setUIInfo() {
        // timeLeft is minutes, so 135 shows as 2小时15分钟.
        timeLeft_tv.setText(mSpeedInfo.timeLeft / 60 + "小时" + mSpeedInfo.timeLeft % 60 + "分钟");
        // A reservedResetTime of 0 is still formatted, as the epoch in the device time zone.
        Date tDate = new Date(mSpeedInfo.reservedResetTime);
        SimpleDateFormat format = new SimpleDateFormat("将于 MM月dd日HH时mm分 停止提速");
        tingzhitisu_tv.setText(format.format(tDate));
        Fn.log("剩余提速时间 " + mSpeedInfo.timeLeft / 60 + "小时" + mSpeedInfo.timeLeft % 60 + "分钟");

    }

    @Override
    public void onBackPressed() {
        // Back presses go to MobileUtil.doubleBackExit instead of the default finish.
        MobileUtil.doubleBackExit(this);
    }


    /**
     * Initialised to true, but restVar sets it false during init, and speedUp overwrites it from
     * SpeedUpInfo before each comparison.
     */
    boolean isCompareSignBandwidth = true;
}
