/*
 * Holds the string keys used for local storage files, remote method names, module codes and bind
 * types, and reads a properties file from the app's assets into one shared static Properties
 * object. initConfig must run before either getValue can return a loaded value, and a successful
 * load is kept for the process's lifetime. The module helpers scan a ModuleInfoBean's module list
 * for a trimmed code equal to the requested name, and getConfigUrl does the same for two config
 * bean types. getAssetsFileContent reads a whole asset as text, and getBindTypeHint maps a
 * bind-type code to an input prompt.
 */
package com.meltara.bbus.core.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meltara.bbus.bean.AcConfigInfoBean;
import com.meltara.bbus.bean.MSConfigInfoBean;
import com.meltara.bbus.bean.ModuleInfoBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Memo:            配置文件的读取
 */
public class Config {
	/** 打印的标签 */
	public static final String TAG = "Tank_";
	/** 系统版本 */
	public static final String SYSTEM_TYPE = "android";
	/** 是否发布 */
	public static final boolean ISRELEASE = true;
	/** 用户本地存储文件 */
	public static final String LOGININFO_FILENAME = "loginInfo";
	public static final String LOGINED_LIST = "loginedList";
	public static final String LOGINED_KEY = "loginedKey";
	public static final String LOGINED_PHONE = "loginedPhone";	
	public static final String ISACTIVED_KEY = "isActived";	
	/** 是否点击过推广页面 */
	public static final String SHOWUPDATE_KEY = "showUpdate";	
	public static final String LASTVERSION_KEY = "lastVersion";
	public static final String ISFIRSLOGIN_KEY = "isFirsLogin";	
	/** 广告图片 */
	public static final String WELCOME_AD_ID_KEY = "welcome_ad_id";
	public static final String WELCOME_AD_PLATFORM_KEY = "welcome_ad_platform";
	public static final String FIRSTGETAD_KEY = "firstGetAd";
	
	public static final String USER__KEY = "user_key";
	/** 用户文件 */
	public static final String USER_FILE = "user_file";	
	
	/** 登陆宽带账号 */
	public static final String ACCONFIG_FILE = "acconfig_file";
	public static final String ACCONFIG_KEY = "acconfig_key";
	public static final String MODULEINFO_FILE = "moduleinfo_file";
	public static final String MODULEINFO_KEY = "moduleinfo_key";
	
	/** 上次获取手机验证码时间 */
	public static final String GETCODE_TIME = "getcode.time";
	/**
	 * class:	UniteInterface
	 * memo：	统一调用接口
	 */
	public static final class UniteInterface{		
		/** 统一管理系统接口地址 */
		public static final String MANAGER_URL = "unite.managersys.url";		
		/** 统一客户系统接口地址 */
		public static final String CUSTOMER_URL = "unite.customersys.url";		
	}	
	/**
	 * class:	ManagerMethod
	 * memo：	管理系统的方法
	 */
	public static final class ManagerMethod{
		/** 配置信息 */
		public static final String CONFIG_METHOD = "config.method";		
		/** 模块启用配置信息 */
		public static final String MODULE_METHOD = "module.method";			
		/** 服务器强制更新信息 */
		public static final String SERVER_UPDATE_METHOD = "server.update.method";		
		/** 客户端更新方法 */
		public static final String CLIENT_UPDATE_METHOD = "client.update.method";		
	}
	/**
	 * class:	CustomerMethod
	 * memo：	客户系统的方法
	 */
	public static final class CustomerMethod{
		/** 校验验证码 */
		public static final String PHONE_VERYFY_CODE = "phone.veryfy.code";		
		/** 用户注册*/
		public static final String REGISTER_METHOD = "register.method";
		/** 重置用户密码*/
		public static final String RESET_PASSWORD_METHOD = "reset.password.method";		
		/** 获取宽带信息*/
		public static final String GETACCOUNTBYIP = "getaccount.byip";
		/** 用户认证 */
		public static final String USER_AUTHORIZE_METHOD = "user.authorize";		
		/** 绑定宽带帐号 */
		public static final String BIND_BROADACCOUNT_METHOD = "bind.broadaccount.method";		
		/** 支持城市下拉框 */
		public static final String GETSUPPORTEDDISTRICTS_METHOD = "get.supporteddistricts.method";
		/** 后台老用户 */
		public static final String OLDUSER_MOBILEAUTHOR = "olduser.mobileauthor";
	}
	/**
	 * class:	ServerInfo
	 * memo：	从管理系统获取的一些配置信息
	 */
	public static final class ServerInfo{
		public static final String SERVER_VERSION = "server_version";
		/** 控制配置文件*/
		public static final String SERVER_VERSION_FILE = "server_version_file";		
	}
	/**
	 * class:	SpeedShareParam
	 * memo：	文件信息
	 */
	public static final class SpeedShareParam{
		/** 加速共享数据*/
		public static final String FAST_SHARE_PARAM_FILE = "speed_param_file";
		/** 加速拨号的间隔时间 */
		public static final String FAST_CHANGE_TIME = "speed.change.time";
	}
	/**
	 * class:	MeasureSpeedInterface
	 * memo：	测速的配置文件
	 */
	public static final class MeasureSpeedInterface{
		public static final String MEASURESPEED_CONFIG_METHOD = "measurespeed.config.method";
		public static final String MEASURESPEED_ABOUT = "testSpeedAbout";
		public static final String MEASURESPEED_HISTROY = "testSpeedHis";
		/** 测速请求时间，多久请求一次 */
		public static final String MEASURESPEED_REQUEST_TIME = "measurespeed.request.time";
		/** 下载文件延迟时间 */
		public static final String DOWNLOAD_DELAY_TIME = "download.delay.time";
		/** 保存测速结果*/
		public static final String SAVE_MEASURESPEED_METHOD = "save.measurespeed.method";
		public static final String GETINFO_BYIP_METHOD = "getinfo.byip.method";
		public static final String GETNOTE_METHOD = "getnote.method";
		public static final String MEASURE_RESULT_KEY = "measure_result_key";
		public static final String MEASURESPEED_RESULT_FILE = "measure_result_file";
	}
	/**
	 * class:	 ModuleInterface
	 * memo：	 模块配置 
	 */
	public static final class ModuleInterface{
		/** 活动系统 */
		public static final String ACTIVITY_SYS = "ACTIVITY_SYS";		
		/** 加载活动广告图片 */
		public static final String AD = "AD";
		/** 加速 */
		public static final String FAST = "FAST";
		/** 金币商城 */
		public static final String MALL = "MALL";		
		/** 登录界面 */
		public static final String MUSER = "MUSER";
		public static final String TEST = "TEST";
		/**
		 * These three codes are what getBindTypeHint compares against; the trailing comments name
		 * the field each code asks for, with NONEED meaning no binding.
		 */
		public static final String TYPE_LALN = "LALN";   ////////开户名
		public static final String TYPE_LALP = "LALP";   ////////宽带密码
		public static final String TYPE_NONEED = "NONEED";   ////////无需绑定
		/** 宽带开户名 */
		public static final String ACCOUNTINFO_BROADBAND_NAME = "宽带开户名";		
		/** 宽带密码 */
		public static final String ACCOUNTINFO_BROADBAND_CODE = "宽带密码";	
		/** 宽带帐号 */
		public static final String ACCOUNTINFO_BROADBAND = "宽带账号";
	}  
	/**
	 * class:  USERINFO
	 * memo：  用户信息
	 */
	public static final class USERINFO{
		/**
		 * LALN and LALP hold the same strings as ModuleInterface.TYPE_LALN and TYPE_LALP, so
		 * values from either class compare equal.
		 */
		public static final String USER_AUTHTYPE_LALN = "LALN";
		public static final String USER_AUTHTYPE_LALP = "LALP";
		public static final String USER_INFO = "user_info";
		public static final String USER_AUTHTYPE_CNCP = "CNCP";
		public static final String USER_AUTHTYPE_CPCP = "CPCP";
		public static final String USER_AUTHTYPE_CECP = "CECP";
	}
	/**
	 * class:  App
	 * memo：  应用接口方法
	 */
	public static final class App{
		
		public static final String FEED_BACK = "SaveOpinion";
		public static final String UPDATE_PWD = "EditPwd";
		public static final String ACCOUNT_BIND = "Bind";
		public static final String FIND_SPEED_KUANDAI = "com.meltara.bbus.router.InitializeSpeedup";
		public static final String GET_ACCOUNT_BYIP = "GetAccountByIp";
		public static final String GET_CONFIG_URL = "com.meltara.bbus.getConfig";
		public static final String ACCOUNT_LOUT = "logout";
	}
	/**
	 * class:  ActivityInterface
	 * memo：  活动接口方法
	 */
	public static final class ActivityInterface{
		public static final String ACTIVITY_CONFIG_METHOD = "activity.config.method";
		public static final String ACTIVITY_MENU_METHOD = "getBroadInfos";
		public static final String DUIBA_MALL = "DUIBA_MALL";
		public static final String ANDROID_STARTUP_AD = "ANDROID_STARTUP_AD";
		public static final String APP_TASK_PAGE = "APP_TASK_PAGE";
		public static final String APP_TASK_INTERFACE = "APP_TASK_INTERFACE";
		public static final String APP_TASK_INTER_MAIN = "APP_TASK_INTER_MAIN";
		public static final String APP_TASK_INTER_RULE = "APP_TASK_INTER_RULE";
		public static final String APP_TASK_INTER_SENDGIFT = "APP_TASK_INTER_SENDGIFT";
		public static final String DuiBa_Login = "UserLogin";
		public static final String RegisterRecommend = "RegisterRecommend";
		public static final String CheckIn = "CheckIn";
		public static final String CLICKCOUNT = "clickCount";
		public static final String DISPLAYCOUNT = "displayCount";
		public static final String GETADCONFIGLIST = "getAdConfigList";
		public static final String GETADCONFIGBYID = "getAdConfigById";
		public static final String ADDGIFTINTASK = "addGiftInTask";
		public static final String GETTOTALTIME = "getTotalTime";
		public static final String MANGO_STARTUP_AD_ANDROID = "MANGO_STARTUP_AD_ANDROID";
		public static final String BROADSERVICE = "BroadService";
		public static final String ActCoupon = "ActCoupon";	
		public static final String ActivityChannel = "ActivityChannel";
		
	}
	public static final class AD{
		public static final String AD_PLATFORM_MANGO = "MANGO";
		public static final String AD_SPLIT = ",";
	}
	/**
	 * Asset name opened by initConfig; it is resolved relative to the assets directory through the
	 * given Context.
	 */
	private static String CONFIG_FILE_NAME = "default.properties";
	/**
	 * Shared by every getValue call; it stays null until initConfig has opened the asset, and both
	 * getValue overloads check for that null before reading.
	 */
	private static Properties mConfig = null;  
	
	/**
	 * method:	initConfig
	 * memo：	初始化配置文件
	 * @param ct 上下文
	 */
	public static void initConfig(Context ct){  
		// Loading happens only while mConfig is null, so repeated calls after a successful open do
		// nothing.
		if (mConfig == null){  
            InputStream mInputStream = null;
            try {
                // If opening the asset throws, mConfig is never assigned, and a later initConfig
                // call tries again.
                mInputStream = ct.getAssets().open(CONFIG_FILE_NAME);   
                // The Properties object is created only after the stream opened, so mConfig
                // becomes non-null even if load then throws, and later calls will not retry.
                mConfig = new Properties();  
                mConfig.load(mInputStream);
                mInputStream.close();
            }catch (Exception e){
            }
            finally {
                // The finally close covers the path where load throws before the close inside the
                // try; exceptions from that second close are ignored.
                if(null != mInputStream){
                    try {
                        mInputStream.close();
                    }catch (Exception e){

                    }
                }
            }
        }    
    }   
	/**
	 * method:	getValue
	 * memo：	获取某个键对应的值
	 * @param key 键
	 * @param defaultValue 默认值
	 * @return 
	 */
	public static String getValue(String key,String defaultValue){  
		// Before initConfig has loaded anything, the caller's default comes straight back.
		String value = defaultValue;
		if(mConfig != null){
			value = mConfig.getProperty(key,defaultValue);  
			// Missing keys and values that are only whitespace both fall back to the default; for
			// example "a=   " returns defaultValue, while "a= x " returns the value unchanged with
			// its spaces.
			if(value == null || TextUtils.isEmpty(value.trim())){
				value = defaultValue;
			}
		}
		return value;        
    }
	/**
	 * method:	getValue
	 * memo：	获取某个键对应的值
	 * @param key 键
	 * @return 
	 */
	public static String getValue(String key){
		// Same lookup rules as the two-argument overload, but with null as the fallback in every
		// case, so callers must null-check.
		String value = null;		
		if(mConfig == null){
			value =  null;
		}else {			
			value = mConfig.getProperty(key,null);
			if(value == null || TextUtils.isEmpty(value.trim())){
				value = null;
			}
		}		
        return value;        
    }     
	/**
	 * method:	moduleEnable
	 * memo：	模块是否启用
	 * @param instance 实例
	 * @param moduleName 模块号
	 * @return 启用为true、否则为false
	 */
	public static boolean moduleEnable(ModuleInfoBean instance, String moduleName){
		// A null bean, null list or empty list means the module counts as disabled.
		if(instance == null 
				|| instance.getModules() == null
				|| instance.getModules().size() == 0){
			return false;
		}
		for (int i = 0; i < instance.getModules().size(); i++) {
			// Only the module's code is trimmed, not moduleName, so a name with surrounding spaces
			// never matches; a null moduleName throws NullPointerException.
			if(moduleName.equals(instance.getModules().get(i).getCode().trim())){
				// A module is enabled only when its flag is exactly the string "1"; the loop keeps
				// going after a matching but disabled entry, so a later duplicate code marked "1"
				// still gives true.
				if("1".equals(instance.getModules().get(i).getEnabled())){
					return true;
				}
			}
		}
		return false;
	}  
	/**
	 * method:	getModuleURL
	 * memo：	获取模块的地址
	 * @param instance 实例
	 * @param moduleName 模块号
	 * @return 地址
	 */
	public static String getModuleURL(ModuleInfoBean instance, String moduleName){
		// Unlike moduleEnable, a miss here is reported as null rather than false.
		if(instance == null
				|| instance.getModules() == null
				|| instance.getModules().size() == 0){
			return null;
		}
		for (int i = 0; i < instance.getModules().size(); i++) {
			// The first module whose trimmed code matches wins, whatever its enabled flag.
			if(moduleName.equals(instance.getModules().get(i).getCode().trim())){
				return instance.getModules().get(i).getModuleUrl();
			}
		}
		return null;
	}
	/**
	 * method:	getModuleCharBindType
	 * memo：	获取模块的绑定方式
	 * @param instance 实例
	 * @param moduleName 模块号
	 * @return 方式
	 */
	public static String getModuleCharBindType(ModuleInfoBean instance, String moduleName){
		if(instance == null
				|| instance.getModules() == null
				|| instance.getModules().size() == 0){
			return null;
		}
		for (int i = 0; i < instance.getModules().size(); i++) {
			if(moduleName.equals(instance.getModules().get(i).getCode().trim())){
				// getCharInfo of the matched module is dereferenced directly, so a matched module
				// needs a non-null char info object.
				return instance.getModules().get(i).getCharInfo().getBindType();
			}
		}
		return null;
	}
	/**
	 * method:	getModuleEntity
	 * memo：	获取某个模块的实例
	 * @param instance 模块信息实例
	 * @param moduleName 模块名字
	 * @return 模块信息实例
	 */
	public static ModuleInfoBean.Module getModuleEntity(ModuleInfoBean instance, String moduleName){		
		// Returns the list element itself, so changes made by the caller affect the module held in
		// the bean.
		if(instance == null
				|| instance.getModules() == null
				|| instance.getModules().size() == 0){
			return null;
		}
		for (int i = 0; i < instance.getModules().size(); i++) {
			if(moduleName.equals(instance.getModules().get(i).getCode().trim())){
				return instance.getModules().get(i);
			}
		}
		return null;
	}
	/**
	 * method:	getConfigUrl
	 * memo：	获取配置地址
	 * @param instance 配置信息实例
	 * @param confCode 配置编码
	 * @return 地址
	 */
	public static String getConfigUrl(Object instance, String confCode){		
		// Every miss in this method, including a null or unsupported instance, returns an empty
		// string instead of null.
		if(instance == null){
			return "";
		}
		// Only MSConfigInfoBean and AcConfigInfoBean are handled; an instance of any other type
		// skips both branches and reaches the final empty-string return.
		if(instance instanceof MSConfigInfoBean){
			if(((MSConfigInfoBean)instance).getConfigs() == null
					|| ((MSConfigInfoBean)instance).getConfigs().size() <= 0){
				return "";
			}
			for (int i = 0; i < ((MSConfigInfoBean)instance).getConfigs().size(); i++) {
				// Both sides are trimmed before comparing, so confCode " x " matches an entry
				// coded "x", and the stored url is returned trimmed as well.
				if(confCode.trim().equals(((MSConfigInfoBean)instance).getConfigs().get(i).getCode().trim())){
					return ((MSConfigInfoBean)instance).getConfigs().get(i).getUrl().trim();
				}			
			}
		}else if(instance instanceof AcConfigInfoBean){
			if(((AcConfigInfoBean)instance).getConfigs() == null
					|| ((AcConfigInfoBean)instance).getConfigs().size() <= 0){
				return "";
			}
			for (int i = 0; i < ((AcConfigInfoBean)instance).getConfigs().size(); i++) {
				if(confCode.trim().equals(((AcConfigInfoBean)instance).getConfigs().get(i).getCode().trim())){
					return ((AcConfigInfoBean)instance).getConfigs().get(i).getUrl().trim();
				}			
			}
		}
		return "";
	}
	/**
	 * method:	getAssetsFileContent
	 * memo：	从assets目录下读取文件内容
	 * @param filename 文件名称
	 */
	public static String getAssetsFileContent(Context context, String filename){		
        // Lines are gathered here and turned into one string only if reading and closing both
        // succeed.
        StringBuffer buf = new StringBuffer();  
		InputStream stream = null;
		InputStreamReader reader = null;
		BufferedReader br = null;
		try {
			stream =  context.getAssets().open(filename);
			// The reader uses the platform default charset, so the asset's bytes must be in that
			// encoding to decode correctly.
			reader = new InputStreamReader(stream);
			br = new BufferedReader(reader);			
			String cur = br.readLine();
			while (null != cur) {
				// readLine strips line terminators and each line gets "\n" back, so "\r\n" endings
				// become "\n" and a file whose last line has no newline gains one; an empty asset
				// gives an empty string.
				buf.append(cur + "\n");
				cur = br.readLine();
			}         
		} catch (IOException e) {
			// A read or open failure is logged and reported as null, not as partial content.
			Log.e(Config.TAG + "Config", "getAssetsFileContent-->IOException-->" + e.getMessage());
			return null;
		}finally{
	        // Streams are closed from the outermost wrapper inward; an exception while closing
	        // makes the method return null even after a full read.
	        try {         
	             if(br != null)  
	                 br.close();  
	             if(reader != null)  
	                 reader.close();  
	             if(stream != null)  
	                 stream.close();  
	         } catch (Exception e) {  
	        	 Log.e(Config.TAG + "Config", "getAssetsFileContent-->Exception-->" + e.getMessage());
	             return null;  
	         }  
		}		
        return buf.toString();  
	}
	
	
	/**
	 * Maps a bind-type code to the prompt shown for the account input.
	 */
	public static String getBindTypeHint(String characteristic) {
		String hint = "";
		
		// A null characteristic matches none of the equals checks and ends in the last branch,
		// giving the password prompt.
		if (Config.ModuleInterface.TYPE_LALN.equals(characteristic)) {
			hint = "请输入开户名";
		} else if (Config.ModuleInterface.TYPE_LALP.equals(characteristic)) {
			hint = "请输入宽带密码";
		} else if ("LANP".equals(characteristic)) {
			hint = null;
		} else {
			// Any code not listed, including NONEED, gets the same password prompt as LALP, so the
			// initial empty string is never returned.
			hint = "请输入宽带密码";
		}
				
		return hint;
	}
}
