/*
 * Wraps AQuery requests that return an XmlDom so callers need not check connectivity themselves.
 * Each entry point first asks MobileUtil whether the network is connected. If it is not, the
 * caller's callback gets failure(0, null) and no request is made. The post methods also inspect
 * the reply, toast either its errorMsg text or an optional success message, and forward only
 * successful replies. The ajax methods hand the caller's callback straight to AQuery.
 */
package com.meltara.bbus.net;

import android.content.Context;
import android.text.TextUtils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.meltara.bbus.R;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.core.util.NumberUtil;

/**
 * Http请求 方便请求之后自动处理网络未连接情况
 */
public class AQueryHandler
{
    /**
     * Passed to AjaxCallback.setTimeout, which takes milliseconds, so requests time out after 20
     * seconds.
     */
    private static final int TIMEOUT = 20000;

    AQuery mQuery;

    Context mContext;

    public AQueryHandler(Context ct)
    {
        mQuery = new AQuery(ct);
        mContext = ct;
    }

    /**
     * 采用{@link XmlDom} 请求
     * 
     * @param isDialog
     *            是否显示进度对话框(未使用)
     * @param param
     *            请求参数
     * @param successMessageID
     *            请求成功提示语ID
     * @param callBack
     *            请求成功之后回调
     */
    public void post(boolean isDialog, URLParam param, int successMessageID,
            AjaxCallback<XmlDom> callBack)
    {
        // Turns the resource ID into text and delegates. A missing ID makes getString throw before
        // any request is made.
        post(isDialog, param,
                mContext.getResources().getString(successMessageID), callBack);
    }

    /**
     * 采用{@link XmlDom} 请求
     * 
     * @param isDialog
     *            是否显示进度对话框(未使用)
     * @param param
     *            请求参数
     * @param successMessage
     *            请求成功提示语
     * @param callBack
     *            请求成功之后回调
     */
    public void post(boolean isDialog, URLParam param,
            final String successMessage, final AjaxCallback<XmlDom> callBack)
    {
        if (MobileUtil.checkNetworkIsConnect(mContext))
        {
            // setTimeout is static and affects every AjaxCallback, so it is set again before each
            // request.
            AjaxCallback.setTimeout(TIMEOUT);
            mQuery.ajax(param.getURL(), XmlDom.class, new AjaxCallback<XmlDom>()
            {

                @Override
                public void callback(String url, XmlDom object, AjaxStatus status)
                {
                    super.callback(url, object, status);
                    try
                    {

                        // Any value of the successful tag other than 1 counts as a server-side
                        // failure. In that case only the errorMsg toast appears and the caller's
                        // callback is never called.
                        if (NumberUtil.toInt(object.tag("successful").text()) != 1)
                        {
                            MobileUtil.showToast(mContext,
                                    object.tag("errorMsg").text());
                        }
                        else
                        {
                            // A null or empty success message skips the toast but still forwards
                            // the reply.
                            if (!TextUtils.isEmpty(successMessage))
                            {
                                MobileUtil.showToast(mContext, successMessage);
                            }
                            if (callBack != null)
                            {
                                callBack.callback(url, object, status);
                            }
                        }

                    }
                    catch (Exception e)
                    {
                        // Catches a null reply or missing tags, and also any exception thrown by
                        // the caller's own callback at 461, showing request_error in every case.
                        MobileUtil
                                .showToast(
                                        mContext,
                                        mContext.getResources().getString(
                                                R.string.request_error));

                    }
                }

                // Forwards the failure to the caller before showing the generic request_error
                // toast.
                @Override
                public void failure(int code, String message)
                {
                    super.failure(code, message);
                    if (callBack != null)
                    {
                        callBack.failure(code, message);
                    }
                    MobileUtil
                            .showToast(
                                    mContext,
                                    mContext.getResources().getString(
                                            R.string.request_error));

                }

            });

        }
        else if (callBack != null)
        {
            // The offline path uses code 0 and a null message and shows no toast here. A null
            // callback means nothing happens at all.
            callBack.failure(0, null);
        }
    }

    /**
     * Unlike post, this does not inspect the reply. Whatever AQuery returns goes to the caller
     * unchanged.
     */
    public void ajax(URLParam param, AjaxCallback<XmlDom> callBack)
    {
        AjaxCallback.setTimeout(TIMEOUT);
        if (!MobileUtil.checkNetworkIsConnect(mContext))
        {
            if (callBack != null)
            {
                callBack.failure(0, null);
            }
        }
        else
        {
            mQuery.ajax(param.getURL(), XmlDom.class, callBack);
        }

    }

    /**
     * Sends the URL exactly as given, with no parameter encryption.
     */
    public void ajax(String url, AjaxCallback<XmlDom> callBack)
    {
        AjaxCallback.setTimeout(TIMEOUT);
        if (!MobileUtil.checkNetworkIsConnect(mContext))
        {
            if (callBack != null)
            {
                callBack.failure(0, null);
            }
        }
        else
        {
            mQuery.ajax(url, XmlDom.class, callBack);
        }

    }

    /**
     * Exposes the AQuery bound to the constructor's context for requests made outside this class.
     */
    public AQuery getQuery()
    {
        return mQuery;
    }

}
