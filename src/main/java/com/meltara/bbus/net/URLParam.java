/*
 * Collects request parameters as map entries and builds a request URL in which they travel
 * encrypted. getURL and getURL1 join the entries into key=value pairs and append the encrypted
 * result as para after appId. addToken does the same for a token alone. The post methods build the
 * URL with getURL and send it through the AQuery created in the constructor.
 */
package com.meltara.bbus.net;

import android.app.ProgressDialog;
import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.meltara.bbus.bean.UserInfoBean;
import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;
import com.meltara.bbus.core.util.DESUtil;
import com.meltara.bbus.core.util.MobileUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

/***
 * 请求参数处理
 * <p>
 * 把Map中的键值对作为请求参数
 * 参数串经URLEncoder.encode后进行DES加密，再URLEncoder.encode作为para参数
 * </p>
 */
public class URLParam extends HashMap<String, Object>
{
    private static final long serialVersionUID = -767682750110600206L;

    private final static String TAG = "Tank_" + URLParam.class.getSimpleName();
    public final static String CHARSET_NAME = "UTF-8";
    public final static String APP_ID = "YOUR_APP_ID";
    public final static String KEY = "YOUR_KEY";
    boolean isEncrypt = true;
    String mBaseUrl;

    String mMethod;

    AQuery mQuery;

    ProgressDialog mProgressDialog;

    Context mContext;

    public URLParam(Context context, String url, String method)
    {
        mBaseUrl = url;
        mMethod = method;
        mQuery = new AQuery(context);
        mContext = context;
    }

    public String getURL()
    {

        StringBuffer mUrl;
        // Uses & as the separator when the base URL already has a query string, otherwise ?.
        if (mBaseUrl.contains("?"))
        {
            mUrl = new StringBuffer("&");
        }
        else
        {
            mUrl = new StringBuffer("?");
        }

        mUrl.append("appId=").append(APP_ID).append("&para=");

        // The method name travels inside the encrypted parameters as the first pair, while getURL1
        // puts it in the clear.
        StringBuffer mParam = mMethod == null ? new StringBuffer("") : new StringBuffer("funName=").append(mMethod).append("&");
        // HashMap iteration order is not defined, so the order of pairs in the plain string can
        // vary.
        Iterator<String> it = keySet().iterator();
        String key;
        while (it.hasNext())
        {
            key = it.next();
            try
            {
                // String.valueOf writes a null value as the text "null".
                mParam.append(key).append("=").append(String.valueOf(get(key))).append("&");
            }
            catch (Exception e)
            {
                continue;
            }

        }
        // Drops the trailing &. For example, method "login" with entry a=1 gives
        // "funName=login&a=1". With no method and no entries the buffer is empty and
        // deleteCharAt(-1) throws StringIndexOutOfBoundsException.
        mParam.deleteCharAt(mParam.length() - 1);
        try
        {
            // The inner encoding protects the parameter text before DES, and the outer one keeps
            // the ciphertext from breaking the query string. On any exception the URL ends with an
            // empty para.
            String mDesParam = URLEncoder.encode(DESUtil.encrypt(KEY,
                    URLEncoder.encode(mParam.toString(), CHARSET_NAME)), CHARSET_NAME);
            mUrl.append(mDesParam);
        }
        catch (Exception e)
        {
        }
        // The full URL, including the encrypted para, is logged at debug level before being
        // returned.
        LogManager.log(LogType.D, "Http", "URL-->" + mBaseUrl + mUrl.toString());
        return mBaseUrl + mUrl.toString();
    }

    public String getURL1(UserInfoBean userInfoBean)
    {

        StringBuffer mUrl;
        if (mBaseUrl.contains("?"))
        {
            mUrl = new StringBuffer("&");
        }
        else
        {
            mUrl = new StringBuffer("?");
        }
        if (mMethod != null)
        {
            // Here funName is placed in the clear, before appId.
            mUrl.append("funName=").append(mMethod).append("&");
        }

        mUrl.append("appId=").append(APP_ID).append("&para=");

        StringBuffer mParam = new StringBuffer("");
        // The token from MobileUtil.getToken is prepended as-is, so the entries follow it
        // directly.
        mParam.append(MobileUtil.getToken(userInfoBean));
        Iterator<String> it = keySet().iterator();
        String key;
        while (it.hasNext())
        {
            key = it.next();
            try
            {
                mParam.append(key).append("=").append(String.valueOf(get(key))).append("&");
            }
            catch (Exception e)
            {
                continue;
            }

        }
        // Drops the final & after the last entry.
        mParam.deleteCharAt(mParam.length() - 1);
        try
        {
            String mDesParam = URLEncoder.encode(DESUtil.encrypt(KEY,
                    URLEncoder.encode(mParam.toString(), CHARSET_NAME)), CHARSET_NAME);
            mUrl.append(mDesParam);
        }
        catch (Exception e)
        {
        }
        LogManager.log(LogType.D, "Http", "URL-->" + mBaseUrl + mUrl.toString());
        return mBaseUrl + mUrl.toString();
    }

    public void post(AjaxCallback<XmlDom> callBack, boolean isDialog)
    {
        if (isDialog)
        {
            // The dialog is opened before the request and closed in both callback and failure, so
            // it is dismissed however the request ends.
            mProgressDialog = ProgressDialog.show(mContext, "提示", "正在请求请稍后...");
        }
        mQuery.ajax(getURL(), XmlDom.class, new AjaxCallback<XmlDom>()
        {

            @Override
            public void callback(String url, XmlDom object, AjaxStatus status)
            {
                super.callback(url, object, status);
                if (mProgressDialog != null)
                {
                    mProgressDialog.dismiss();
                }
                if (callBack != null)
                {
                    callBack.callback(url, object, status);
                }
            }

            @Override
            public void failure(int code, String message)
            {

                // The dialog is dismissed before the caller hears of the failure.
                super.failure(code, message);
                if (mProgressDialog != null)
                {
                    mProgressDialog.dismiss();
                }
                if (callBack != null)
                {
                    callBack.failure(code, message);
                }

            }

        });
    }

    /**
     * Sends the URL with the caller's callback directly, with no dialog and no wrapping.
     */
    public void post(AjaxCallback<XmlDom> callBack)
    {
        mQuery.ajax(getURL(), XmlDom.class, callBack);
    }
    
    /**
     * 给url添加token，注意如果url已带appId和para此处还是会添加
     * @param url
     * @param userInfoBean
     * @return
     */
    public static String addToken(String url,UserInfoBean userInfoBean){
    	// With a null url the prefix stays empty, so the result is only the encrypted token, or an
    	// empty string.
    	String mDesParam="";
    	if (url!=null) {
        if (url.contains("?"))
        {
            // A URL already ending in & gets no second separator. For example, "a?x=1&" gives
            // "a?x=1&appId=…&para=".
            if (url.endsWith("&")) {
				mDesParam="appId=YOUR_APP_ID&para=";
			}else {
				mDesParam="&appId=YOUR_APP_ID&para=";
			}
        }
        else
        {
        	mDesParam="?appId=YOUR_APP_ID&para=";
        }
        mDesParam=url+mDesParam;
		}
    	// With no user bean the URL is returned ending in an empty para.
    	if (userInfoBean==null) {
    		LogManager.log(LogType.E, TAG, "userInfoBean==null--->Token==null");
		}else {
			String mParam=MobileUtil.getToken(userInfoBean);
			try
			{
				mDesParam = mDesParam+URLEncoder.encode(DESUtil.encrypt(KEY,
				        URLEncoder.encode(mParam.toString(), CHARSET_NAME)), CHARSET_NAME);
			}
			catch (Exception e)
			{
				// If encryption fails, the error is logged and the URL is still returned with an
				// empty para.
				LogManager.log(LogType.E, TAG, e.getMessage());
			}
		}
    	return mDesParam;
    }
    
    
}
