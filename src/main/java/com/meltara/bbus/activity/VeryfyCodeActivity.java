/*
 * Collects a phone number and a verification code, then runs a chain of server calls that binds
 * the number and logs the user in. Tapping the get-code label requests a code and, on success,
 * starts a background countdown that drives the label through the shared handler. Any failure
 * sends -1 to re-enable the label. The complete button checks the input, then runs mobileAuth,
 * serverUpdated, getModuleInfo and authUser in order, each starting the next from its callback.
 * The user bean comes from the launching intent, is updated and saved along the way, and the
 * module info fetched midway is handed to the next screen.
 */
package com.meltara.bbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.meltara.bbus.R;
import com.meltara.bbus.base.BaseActivity;
import com.meltara.bbus.base.BaseApp;
import com.meltara.bbus.bean.ModuleInfoBean;
import com.meltara.bbus.bean.UserInfoBean;
import com.meltara.bbus.core.annotation.AnnotationFactory;
import com.meltara.bbus.core.annotation.ContentById;
import com.meltara.bbus.core.annotation.ViewById;
import com.meltara.bbus.core.config.Config;
import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.core.util.NumberUtil;
import com.meltara.bbus.core.util.XStreamUtils;
import com.meltara.bbus.net.AQueryHandler;
import com.meltara.bbus.net.ErrorMsg;
import com.meltara.bbus.net.URLParam;
import com.tank.loadingview.LoadingView;
import com.tank.net.NetManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * The layout and views are bound through annotations, and the btn_complete click is routed by the
 * string "onClickComplate", so renaming that method means changing the string too.
 */
@ContentById(R.layout.activity_veryfycode)
public class VeryfyCodeActivity extends BaseActivity {
    private static final String TAG = "Tank_" + VeryfyCodeActivity.class.getSimpleName();
    @ViewById(click = "onClickComplate", value = R.id.btn_complete)
    Button mBtnComplate;
    @ViewById(R.id.code)
    EditText code;
    @ViewById(R.id.phoneNumber)
    EditText phoneNumber;
    @ViewById(R.id.getCode)
    TextView getCode;
    @ViewById(R.id.loadingView)
    LoadingView loadingView;
    @ViewById(R.id.bg_view)
    View bg_view;
    /**
     * One request helper is shared by all four server calls and the code request.
     */
    AQueryHandler mQuery;
    /**
     * Filled only by a successful getModuleInfo response; enterHomeActivity passes it on, and it
     * stays null if that step never succeeded.
     */
    private ModuleInfoBean moduleInfoBean;
    /**
     * Replaced in init by the bean from the intent extras; mobileAuth and authUser update it and
     * saveUserInfo persists it.
     */
    private UserInfoBean userInfoBean;
    /**
     * Captured in init before any edits, so authUser can tell whether the number typed now differs
     * from the one the user had.
     */
    private String oldMobile; // the number the user had before this screen

    /**
     * Seconds left in the countdown; countDown sets it and the worker thread decrements it.
     */
    private int default_time = 0;
    /**
     * Cleared when a code request starts and set back only by a -1 message to the handler, which
     * blocks duplicate requests while one is pending or counting down.
     */
    private boolean canGetCode = true; // 当前是否可以获取验证码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup happens after super.onCreate, so the annotated views should already be bound
        // when init touches getCode.
        init();
    }

    private void init() {
        ((BaseApp) getApplication()).put(this);
        umengPush();
        mQuery = new AQueryHandler(this);
        userInfoBean = new UserInfoBean();
        Intent intent = getIntent();
        if (intent != null) {
            // Takes the user bean passed by the caller under the "userInfoBean" key; the empty
            // bean built just above is only kept if this lookup is skipped.
            userInfoBean = (UserInfoBean) intent.getExtras().getSerializable("userInfoBean");
            oldMobile = userInfoBean.getMobile();
            // The get-code listener is installed only inside the intent branch.
            getCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetManager.isNetConnected(VeryfyCodeActivity.this)) {
                        // Both the phone format and the canGetCode flag must pass, so taps during
                        // a pending request or a running countdown do nothing.
                        if (checkPhoneNum() && canGetCode) {
                            code.requestFocus();
                            getVeryfyCode();
                        }
                    } else {
                        MobileUtil.showToast(VeryfyCodeActivity.this, getResources().getString(R.string.toast_net));
                    }
                }
            });
        }
    }

    private void umengPush() {
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
    }

    private void getVeryfyCode() {
        // Cleared before the request goes out, so a second tap while the response is outstanding
        // is ignored.
        canGetCode = false;
        URLParam mParam = new URLParam(VeryfyCodeActivity.this, Config.getValue("unite.customersys.url"), Config.getValue("phone.veryfy.code"));
        mParam.put("mobile", phoneNumber.getText().toString().trim());
        // Blanks the loading text for this short request; the callbacks restore the default text
        // afterwards.
        loadingView.setMessage(" ");
        loadingView.setVisible(true, bg_view);
        mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {

            @Override
            public void callback(String url, XmlDom object, AjaxStatus status) {
                super.callback(url, object, status);
                LogManager.log(LogType.D, TAG, "getVeryfyCode-->URL:" + url);
                loadingView.setVisible(false, bg_view);
                loadingView.setMessage("努力加载中...");
                if (object == null) {
                    MobileUtil.showToast(VeryfyCodeActivity.this, "获取验证码失败，请重新获取");
                    // -1 is the handler's reset signal: it restores the retry label and sets
                    // canGetCode again, so the user can ask once more.
                    handler.sendEmptyMessage(-1);
                    return;
                } else {
                    LogManager.log(LogType.D, TAG, "getVeryfyCode-->RESULT:" + object);
                    // Any value of the successful tag other than 1, including text toInt cannot
                    // parse into 1, counts as failure.
                    if (NumberUtil.toInt(object.tag("successful").text()) != 1) {
                        MobileUtil.showToast(VeryfyCodeActivity.this, AnnotationFactory.getErrorMsg(object.tag("errorMsg").text(), ErrorMsg.VeryfyCode.class));
                        handler.sendEmptyMessage(-1);
                        return;
                    } else {
                        // Only a confirmed send starts the countdown, which keeps canGetCode false
                        // until the countdown ends.
                        countDown();
                    }
                }
            }

            @Override
            public void failure(int code, String message) {
                super.failure(code, message);
                loadingView.setVisible(false, bg_view);
                loadingView.setMessage("努力加载中...");
                // Sends -1 here too, because a transport failure must unlock the button just like
                // a bad response.
                handler.sendEmptyMessage(-1);
                MobileUtil.showToast(VeryfyCodeActivity.this, getResources().getString(R.string.toast_net_timeout));
            }
        });

    }

    public void onClickComplate(View v) {
        // Runs before validation, so the button is handled on every tap, whatever happens next.
        MobileUtil.setEnable(v);
        if (NetManager.isNetConnected(this)) {
            if (checkValidation()) {
                mobileAuth();
            }
        } else {
            MobileUtil.showToast(this, getResources().getString(R.string.toast_net));
        }
    }

    /**
     * 验证码验证
     */
    private void mobileAuth() {
        URLParam mParam = new URLParam(VeryfyCodeActivity.this, Config.getValue("unite.customersys.url"), Config.getValue("olduser.mobileauthor"));
        mParam.put("uid", userInfoBean.getUid());
        mParam.put("mobile", phoneNumber.getText().toString().trim());
        mParam.put("code", code.getText().toString().trim());
        // Nothing resets this method's state on failure; the user can simply tap the button again.
        loadingView.setVisible(true, bg_view);
        mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {

            @Override
            public void callback(String url, XmlDom object, AjaxStatus status) {
                super.callback(url, object, status);
                LogManager.log(LogType.D, TAG, "mobileAuth-->URL:" + url);
                loadingView.setVisible(false, bg_view);
                if (object == null) {
                    MobileUtil.showToast(VeryfyCodeActivity.this, getResources().getString(R.string.toast_server));
                } else {
                    LogManager.log(LogType.D, TAG, "mobileAuth-->RESULT:" + object);
                    if (NumberUtil.toInt(object.tag("successful").text()) != 1) {
                        MobileUtil.showToast(VeryfyCodeActivity.this, AnnotationFactory.getErrorMsg(object.tag("errorMsg").text(), ErrorMsg.AuthorPhoneNum.class));
                    } else {
                        userInfoBean.setMobile(phoneNumber.getText().toString().trim());
                        saveUserInfo();
                        // The next three steps depend on this one: only a confirmed code leads on
                        // to server data and login.
                        serverUpdated();
                    }
                }
            }

            @Override
            public void failure(int code, String message) {
                super.failure(code, message);
                loadingView.setVisible(false, bg_view);
                MobileUtil.showToast(VeryfyCodeActivity.this, getResources().getString(R.string.toast_net_timeout));
            }
        });
    }

    /**
     * Reports the locally stored server version and district, and saves the new version when the
     * server returns one. The chain always goes on to getModuleInfo after any callback response,
     * even a null or failed one, and stops only on a transport failure.
     */
    private void serverUpdated() {
        URLParam mParam = new URLParam(VeryfyCodeActivity.this, Config.getValue("unite.managersys.url"), Config.getValue("server.update.method"));
        // The stored version defaults to a fixed string when nothing has been saved yet.
        mParam.put("serverVersion", MobileUtil.getShareValue(this, "server_version_file", "server_version", "20141231001"));// 服务器端管理数据版本
        // Falls back to "DEF" when the bean is null or has an empty district code; getModuleInfo
        // uses the same rule.
        mParam.put("distCode", userInfoBean == null ? "DEF" : TextUtils.isEmpty(userInfoBean.getDistrictCode()) ? "DEF" : userInfoBean.getDistrictCode());
        // The previous callback has just hidden the overlay, so this shows it again for the next
        // request.
        if (loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisible(true, bg_view);
        }
        mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
            @Override
            public void callback(String url, XmlDom object, AjaxStatus status) {
                super.callback(url, object, status);
                LogManager.log(LogType.D, TAG, "isUpdated-->URL:" + url);
                loadingView.setVisible(false, bg_view);
                if (object == null) {
                    LogManager.log(LogType.E, TAG, "isUpdated-->RESULT:object == null");
                    getModuleInfo();
                } else {
                    LogManager.log(LogType.D, TAG, "isUpdated-->RESULT:" + object);
                    if (NumberUtil.toInt(object.tag("successful").text()) != 1) {
                        LogManager.log(LogType.E, TAG, "isUpdated-->RESULT: not successful");
                        getModuleInfo();
                    } else {
                        Map<String, Object> value = new HashMap<String, Object>();
                        // The version text is trimmed before it is stored, so the next call sends
                        // it back without surrounding whitespace.
                        value.put("server_version", object.tag("version").text().trim());
                        MobileUtil.writeToSharedPreferences(VeryfyCodeActivity.this, "server_version_file", value);
                        getModuleInfo();
                    }
                }
            }

            @Override
            public void failure(int code, String message) {
                super.failure(code, message);
                loadingView.setVisible(false, bg_view);
                MobileUtil.showToast(VeryfyCodeActivity.this, getResources().getString(R.string.toast_net_timeout));
            }
        });
    }

    private void getModuleInfo() {
        URLParam mParam = new URLParam(VeryfyCodeActivity.this, Config.getValue("unite.managersys.url"), Config.getValue("module.method"));
        mParam.put("distCode", userInfoBean == null ? "DEF" : TextUtils.isEmpty(userInfoBean.getDistrictCode()) ? "DEF" : userInfoBean.getDistrictCode());
        mParam.put("os", "android");
        // Sends 1 when LogManager's debug flag is on, otherwise 0.
        mParam.put("forTest", LogManager.DEBUG_FLAG ? 1 : 0);
        if (loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisible(true, bg_view);
        }
        mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
            @Override
            public void callback(String url, XmlDom object, AjaxStatus status) {
                super.callback(url, object, status);
                LogManager.log(LogType.D, TAG, "getModuleInfo-->URL:" + url);
                loadingView.setVisible(false, bg_view);
                if (object == null) {
                    MobileUtil.showToast(VeryfyCodeActivity.this, getResources().getString(R.string.toast_server));
                } else {
                    LogManager.log(LogType.D, TAG, "getModuleInfo-->RESULT:" + object);
                    if (NumberUtil.toInt(object.tag("successful").text()) != 1) {
                        LogManager.log(LogType.E, TAG, "getModuleInfo-->get moduleInfo error");
                        MobileUtil.showToast(VeryfyCodeActivity.this, getResources().getString(R.string.toast_server));
                    } else {
                        // These aliases map the returnMsg, module and char elements to the bean
                        // classes, and char is also registered under the charInfo field of Module.
                        // Changing the response's element names would break this parse.
                        Map<String, Class<?>> aliMap = new HashMap<String, Class<?>>();
                        aliMap.put("returnMsg", ModuleInfoBean.class);
                        aliMap.put("module", ModuleInfoBean.Module.class);
                        aliMap.put("char", ModuleInfoBean.Module.Char.class);
                        moduleInfoBean = (ModuleInfoBean) XStreamUtils.getInstance().xml2Obj(object.toString(), aliMap, "char", ModuleInfoBean.Module.class, "charInfo");
                        // Saves the parsed module info locally before login, so it is stored even
                        // if authUser then fails.
                        MobileUtil.saveObject(VeryfyCodeActivity.this, moduleInfoBean, "moduleinfo_file", "moduleinfo_key");
                        authUser();
                    }
                }

            }

            @Override
            public void failure(int code, String message) {
                super.failure(code, message);
                loadingView.setVisible(false, bg_view);
                MobileUtil.showToast(VeryfyCodeActivity.this, getResources().getString(R.string.toast_net_timeout));
            }
        });
    }

    /**
     * Logs in with the typed phone as the user name and the password already held in the bean,
     * along with client id, app version and channel. This method does not show the overlay itself;
     * the previous callback has already hidden it.
     */
    private void authUser() {
        URLParam mParam = new URLParam(VeryfyCodeActivity.this, Config.getValue("unite.customersys.url"), Config.getValue("user.authorize"));
        mParam.put("authType", "CPCP");
        mParam.put("name", phoneNumber.getText().toString().trim());
        mParam.put("passwd", userInfoBean.getPassword());
        mParam.put("cid", MobileUtil.getClientId());// 客户端唯一标识
        mParam.put("vid", MobileUtil.getAppVersionCode(this));// 客户端版本号
        mParam.put("chnlid", MobileUtil.getMetaDataId(this, "UMENG_CHANNEL"));// 渠道号
        mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
            @Override
            public void callback(String url, XmlDom object, AjaxStatus status) {
                super.callback(url, object, status);
                LogManager.log(LogType.D, TAG, "authUser-->URL:" + url);
                loadingView.setVisible(false, bg_view);
                if (object == null) {
                    LogManager.log(LogType.E, TAG, "authUser-->object == null");
                    MobileUtil.showToast(VeryfyCodeActivity.this, getResources().getString(R.string.toast_server));
                    loadingView.setVisible(false, bg_view);
                } else {
                    if (NumberUtil.toInt(object.tag("successful").text()) != 1) {
                        LogManager.log(LogType.E, TAG, "authUser-->" + object.tag("errorMsg").text());
                        MobileUtil.showToast(VeryfyCodeActivity.this, AnnotationFactory.getErrorMsg(object.tag("errorMsg").text(), ErrorMsg.Author.class));
                        loadingView.setVisible(false, bg_view);
                    } else {
                        // 说明不是首次登录
                        HashMap<String, Object> values = new HashMap<String, Object>();
                        // Marks the login info as no longer a first login, and this happens before
                        // any of the user fields are updated.
                        values.put("isFirsLogin", false);
                        MobileUtil.writeToSharedPreferences(VeryfyCodeActivity.this, "loginInfo", values);
                        // 旧用户绑定过手机
                        String _phoneNumber = VeryfyCodeActivity.this.phoneNumber.getText().toString().trim();
                        // respURL is kept only when the account was already validated ("1") and
                        // the number is unchanged from oldMobile; in every other case it is taken
                        // from this response.
                        if ("1".equals(userInfoBean.getMobileValidated()) && _phoneNumber.equals(oldMobile)) {
                        } else {
                            userInfoBean.setRespURL(object.tag("respURL").text());
                        }
                        // The uid, mobile and mobileValidated values are trimmed before storage,
                        // while the other fields are stored as returned.
                        userInfoBean.setUid(object.tag("uid").text().trim());
                        userInfoBean.setUsername(object.tag("username").text().trim());
                        userInfoBean.setVipFlag(object.tag("vipFlag").text());
                        userInfoBean.setLanId(object.tag("lanId").text());
                        userInfoBean.setMobile(object.tag("mobile").text().trim());
                        userInfoBean.setMobileValidated(object.tag("mobileValidated").text().trim());
                        userInfoBean.setDistrictCode(object.tag("districtCode").text());
                        // The bean is saved before navigation, so the next screen can read the
                        // updated user from storage.
                        saveUserInfo();
                        enterHomeActivity();
                    }
                }

            }

            @Override
            public void failure(int code, String message) {
                super.failure(code, message);
                loadingView.setVisible(false, bg_view);
                MobileUtil.showToast(VeryfyCodeActivity.this, getResources().getString(R.string.toast_net_timeout));
            }
        });

    }

    private void enterHomeActivity() {
        // Despite the method name, the target is BindPhoneMessageActivity, and it gets the module
        // info from getModuleInfo.
        Intent intent = new Intent(VeryfyCodeActivity.this, BindPhoneMessageActivity.class);
        intent.putExtra("moduleInfoBean", moduleInfoBean);
        startActivity(intent);
    }

    private void saveUserInfo() {
        MobileUtil.saveObject(this, userInfoBean, "user_file", "user_key");
    }

    /**
     * The phone check runs first and shows its own message. The code is only checked for being
     * empty, untrimmed, so its format is left for the server to judge.
     */
    private boolean checkValidation() {
        if (checkPhoneNum()) {
            if (TextUtils.isEmpty(code.getText().toString())) {
                MobileUtil.showToast(this, getResources().getString(R.string.toast_verycode));
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }

    }

    private boolean checkPhoneNum() {
        // The raw text is tested for emptiness first, and the trimmed text for format. Both
        // failures show the same message.
        String phoneString = phoneNumber.getText().toString();
        if (TextUtils.isEmpty(phoneString)) {
            MobileUtil.showToast(this, getResources().getString(R.string.toast_phone));
            return false;
        } else if (!NumberUtil.isMobileNO(phoneString.trim())) {
            MobileUtil.showToast(this, getResources().getString(R.string.toast_phone));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Built as a field, so it is bound to the thread that creates the activity; that lets the
     * countdown thread post messages that update getCode on the UI thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Countdown values are always positive, so -1 can never be confused with a seconds
            // value.
            if (msg.what == -1) {
                getCode.setText("重新获取");
                canGetCode = true;
            } else {
                // Any other what value is shown as the seconds left, for example 60 shows "60".
                getCode.setText(msg.what + "");
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 时间倒计时
     */
    private void countDown() {
        // Length comes from the getcode.time setting, default "60"; a non-numeric setting makes
        // parseInt throw here.
        default_time = Integer.parseInt(Config.getValue("getcode.time", "60"));
        new Thread(new Runnable() {

            @Override
            public void run() {
                // With 60, messages 60, 59, …, 1 are sent one second apart, then -1 after the last
                // sleep, so the label counts down and then unlocks after about 60 seconds.
                while (default_time > 0) {
                    // Posts the current value and then decrements it, so the first message shows
                    // the full length.
                    handler.sendEmptyMessage(default_time--);
                    SystemClock.sleep(1000);
                }
                handler.sendEmptyMessage(-1);
            }
        }).start();
    }

}
