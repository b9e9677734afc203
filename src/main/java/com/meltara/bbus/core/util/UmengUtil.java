/*
 * Registers a push-notification click handler that turns clicks on activity-type messages into a
 * jump to one tab of HomeActivity, optionally with a sub-page flag. handleMsgClicked reads three
 * cached beans once, when it is called, and the anonymous handler keeps those values for every
 * later click. When any of them is null, an activity click opens WelcomeActivity instead. For
 * other clicks the handler logs and defers to the SDK, or only logs for custom actions.
 * startHomeActivity builds the intent for every tab jump.
 */
package com.meltara.bbus.core.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.meltara.bbus.activity.HomeActivity;
import com.meltara.bbus.activity.WelcomeActivity;
import com.meltara.bbus.activity.tab.Tab1Activity;
import com.meltara.bbus.activity.tab.Tab2Activity;
import com.meltara.bbus.activity.tab.Tab3Activity;
import com.meltara.bbus.activity.tab.Tab4Activity;
import com.meltara.bbus.base.BaseApp;
import com.meltara.bbus.bean.AcConfigInfoBean;
import com.meltara.bbus.bean.ModuleInfoBean;
import com.meltara.bbus.bean.UserInfoBean;
import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

/**
 * 友盟推送通知点击处理.
 */
public class UmengUtil {

	public static final String TAG = "Tank_" + UmengUtil.class.getSimpleName();
	
	/**
	 * Serves as the key read from a message's extra map and as the intent extra key handed to
	 * HomeActivity.
	 */
	public static final String ACTIVITY_FLAG="activity_flag";
   	/**
   	 * Flags are grouped by tab in openActivity: SPEEDUP_HELP, SPEEDUP_RECORD and TASK go to tab 0;
   	 * MESAURESPEED_HELP, MESAURESPEED_RECORD and SCAN_DEVICES to tab 1; RENEW, BREAKDOWN and QUERY
   	 * to tab 2; ACTIVITY through UPDATEPWD to tab 3.
   	 */
   	public static final String FLAG_SPEEDUP_HELP="flag_speedup_help";
   	public static final String FLAG_SPEEDUP_RECORD="flag_speedup_record";
   	public static final String FLAG_TASK="flag_task";
   	public static final String FLAG_MESAURESPEED_HELP="flag_mesaurespeed_help";
   	public static final String FLAG_MESAURESPEED_RECORD="flag_mesaurespeed_record";
   	public static final String FLAG_SCAN_DEVICES="flag_scan_devices";
   	public static final String FLAG_RENEW="flag_renew";
   	public static final String FLAG_BREAKDOWN="flag_breakdown";
   	public static final String FLAG_QUERY="flag_query";
   	public static final String FLAG_ACTIVITY="flag_activity";
   	public static final String FLAG_COUPON="flag_coupon";
   	public static final String FLAG_INVITE="flag_invite";
   	public static final String FLAG_BACKUP="flag_backup";
   	public static final String FLAG_ABOUT="flag_about";
   	public static final String FLAG_CENTER="flag_center";
   	public static final String FLAG_BIND="flag_bind";
   	public static final String FLAG_UPDATEPWD="flag_updatepwd";
   	/**
   	 * Means "open the tab with no sub-page"; startHomeActivity never puts it on the intent.
   	 */
   	public static final String FLAG_HOME="flag_home";
	
	public static void handleMsgClicked(){
		// The three beans are read here, at registration, not at click time, so calling this
		// before they are saved makes every later activity click go to WelcomeActivity.
		final UserInfoBean userInfoBean=(UserInfoBean) MobileUtil.readObject(BaseApp.getInstance(), "user_file", "user_key");
		final ModuleInfoBean moduleInfoBean=(ModuleInfoBean) MobileUtil.readObject(BaseApp.getInstance(), "moduleinfo_file", "moduleinfo_key");
		final AcConfigInfoBean acConfigInfoBean=(AcConfigInfoBean) MobileUtil.readObject(BaseApp.getInstance(), "acconfig_file", "acconfig_key");
		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler(){
			//启动应用并记录消息id.
			@Override
			public void launchApp(Context context, UMessage uMessage) {
				// The SDK's own launch runs first; the message id is logged afterwards.
				super.launchApp(context, uMessage);
				LogManager.log(LogType.D, TAG, "launchApp->"+uMessage.msg_id);
			}
			
			//当通知栏的消息设置为打开某个URL时，在下面的回调方法入参中的UMessage对象中获取URL值。
			@Override
			public void openUrl(Context context, UMessage uMessage) {
				super.openUrl(context, uMessage);
				LogManager.log(LogType.D, TAG, "openUrl->"+uMessage.url);
			}
			
			//当消息设置为深度定制的这个类型时，你需要设置你的目标页面名称，即Activity类名。然后在UMessage的extra字段获取你的自定义key-value .
			@Override
			public void openActivity(Context context, UMessage uMessage) {
				// The logged flag prints "null" both when extra is null and when the flag is
				// missing or empty.
				LogManager.log(LogType.D, TAG, "openActivity->"+uMessage.activity+"   ,    ACTIVITY_FLAG"
						+"->"+(uMessage.extra != null?(TextUtils.isEmpty(uMessage.extra.get(ACTIVITY_FLAG))?"null":uMessage.extra.get(ACTIVITY_FLAG)):"null"));
				// All three cached beans must be present before any tab is opened.
				if(userInfoBean!=null&&moduleInfoBean!=null&&acConfigInfoBean!=null){
					// The message's activity field is matched against the fully qualified class
					// name, so only "com.meltara.bbus.activity.tab.Tab1Activity" selects tab 0
					// here.
					if(Tab1Activity.class.getName().equals(uMessage.activity)){
						// With a non-empty flag, only the three listed values start anything; a
						// flag that matches none of them starts no activity at all.
						if(uMessage.extra!=null&&!uMessage.extra.isEmpty()&&
								!TextUtils.isEmpty(uMessage.extra.get(ACTIVITY_FLAG))){
							if(FLAG_SPEEDUP_HELP.equals(uMessage.extra.get(ACTIVITY_FLAG))){
								UmengUtil.startHomeActivity(0,FLAG_SPEEDUP_HELP);
							}else if(FLAG_SPEEDUP_RECORD.equals(uMessage.extra.get(ACTIVITY_FLAG))){
								UmengUtil.startHomeActivity(0,FLAG_SPEEDUP_RECORD);
							}else if(FLAG_TASK.equals(uMessage.extra.get(ACTIVITY_FLAG))){
								UmengUtil.startHomeActivity(0,FLAG_TASK);
							}
						}else{
							// A null or empty extra map, or an empty flag, opens tab 0 without a
							// sub-page.
							UmengUtil.startHomeActivity(0,FLAG_HOME);
						}
					}else if(Tab2Activity.class.getName().equals(uMessage.activity)){
						if(uMessage.extra!=null&&!uMessage.extra.isEmpty()&&
								!TextUtils.isEmpty(uMessage.extra.get(ACTIVITY_FLAG))){
							if(FLAG_MESAURESPEED_HELP.equals(uMessage.extra.get(ACTIVITY_FLAG))){
								UmengUtil.startHomeActivity(1,FLAG_MESAURESPEED_HELP);
							}else if(FLAG_MESAURESPEED_RECORD.equals(uMessage.extra.get(ACTIVITY_FLAG))){
								UmengUtil.startHomeActivity(1,FLAG_MESAURESPEED_RECORD);
							}else if(FLAG_SCAN_DEVICES.equals(uMessage.extra.get(ACTIVITY_FLAG))){
								UmengUtil.startHomeActivity(1,FLAG_SCAN_DEVICES);
							}
						}else{
							UmengUtil.startHomeActivity(1,FLAG_HOME);
						}
					}else if(Tab3Activity.class.getName().equals(uMessage.activity)){
						if(uMessage.extra!=null&&!uMessage.extra.isEmpty()&&
								!TextUtils.isEmpty(uMessage.extra.get(ACTIVITY_FLAG))){
							if(FLAG_RENEW.equals(uMessage.extra.get(ACTIVITY_FLAG))){
								UmengUtil.startHomeActivity(2,FLAG_RENEW);
							}else if(FLAG_BREAKDOWN.equals(uMessage.extra.get(ACTIVITY_FLAG))){
								UmengUtil.startHomeActivity(2,FLAG_BREAKDOWN);
							}else if(FLAG_QUERY.equals(uMessage.extra.get(ACTIVITY_FLAG))){
								UmengUtil.startHomeActivity(2,FLAG_QUERY);
							}
						}else{
							UmengUtil.startHomeActivity(2,FLAG_HOME);
						}
					}else if(Tab4Activity.class.getName().equals(uMessage.activity)){
						if(uMessage.extra!=null&&!uMessage.extra.isEmpty()&&
								!TextUtils.isEmpty(uMessage.extra.get(ACTIVITY_FLAG))){
							if(FLAG_ACTIVITY.equals(uMessage.extra.get(ACTIVITY_FLAG))){
								UmengUtil.startHomeActivity(3,FLAG_ACTIVITY);
							}else if(FLAG_COUPON.equals(uMessage.extra.get(ACTIVITY_FLAG))){
								UmengUtil.startHomeActivity(3,FLAG_COUPON);
							}else if(FLAG_INVITE.equals(uMessage.extra.get(ACTIVITY_FLAG))){
								UmengUtil.startHomeActivity(3,FLAG_INVITE);
							}else if(FLAG_BACKUP.equals(uMessage.extra.get(ACTIVITY_FLAG))){
								UmengUtil.startHomeActivity(3,FLAG_BACKUP);
							}else if(FLAG_ABOUT.equals(uMessage.extra.get(ACTIVITY_FLAG))){
								UmengUtil.startHomeActivity(3,FLAG_ABOUT);
							}else if(FLAG_CENTER.equals(uMessage.extra.get(ACTIVITY_FLAG))){
								UmengUtil.startHomeActivity(3,FLAG_CENTER);
							}else if(FLAG_BIND.equals(uMessage.extra.get(ACTIVITY_FLAG))){
								UmengUtil.startHomeActivity(3,FLAG_BIND);
							}else if(FLAG_UPDATEPWD.equals(uMessage.extra.get(ACTIVITY_FLAG))){
								UmengUtil.startHomeActivity(3,FLAG_UPDATEPWD);
							}
						}else{
							UmengUtil.startHomeActivity(3,FLAG_HOME);
						}
					}else{
						// Any other target activity is left to the SDK's default handling.
						super.openActivity(context, uMessage);
					}
				}else{
					LogManager.log(LogType.D, TAG, "userInfoBean == null || moduleInfoBean == null || acConfigInfoBean == null");
					// NEW_TASK is needed because the start comes from the application context
					// rather than an Activity.
					BaseApp.getInstance().startActivity(new Intent(BaseApp.getInstance(), WelcomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
			}
			
			//自定义行为的消息，只记录其custom内容
			@Override
			public void dealWithCustomAction(Context context, UMessage uMessage) {
				// Custom-action messages cause no navigation; only their custom payload is logged,
				// under the same "openActivity->" label.
				LogManager.log(LogType.D, TAG, "openActivity->"+uMessage.custom);
			}
		};
		// Calling handleMsgClicked again registers a new handler built from freshly read beans.
		PushAgent.getInstance(BaseApp.getInstance()).setNotificationClickHandler(notificationClickHandler);
	}
	
	/**
	 * cur_tag is the tab index, 0 to 3 as called here; for example (3, FLAG_COUPON) gives extras
	 * cur_tag=3 and activity_flag="flag_coupon", while (1, FLAG_HOME) gives only cur_tag=1.
	 */
	public static void startHomeActivity(int cur_tag,String flag_activity){
		Intent intent=new Intent(BaseApp.getInstance(), HomeActivity.class);
		// Required because the activity is started from the application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("cur_tag", cur_tag);
		if(!FLAG_HOME.equals(flag_activity)){
			intent.putExtra(ACTIVITY_FLAG, flag_activity);
		}
		BaseApp.getInstance().startActivity(intent);
	}
}
