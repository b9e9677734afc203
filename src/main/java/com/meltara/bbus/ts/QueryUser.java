/*
 * Refreshes the locally saved user profile from the customer-system QueryUser API and reports the
 * outcome through CallBack. Without a bound broadband account no request is sent and complete is
 * called at once. Otherwise baseInfo and broadbandUser values are merged into the UserInfoBean
 * read from the user_file/user_key store, which is then saved back. A null response, a successful
 * value other than 1 or a network failure each lead to fail, and a null callback makes every
 * outcome silent.
 */
package com.meltara.bbus.ts;

import android.app.Activity;
import android.text.TextUtils;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.meltara.bbus.bean.UserInfoBean;
import com.meltara.bbus.core.config.Config;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.core.util.NumberUtil;
import com.meltara.bbus.net.AQueryHandler;
import com.meltara.bbus.net.URLParam;
import com.meltara.bbus.other.Helper;

public class QueryUser {
	public static void queryUser(final Activity activity, String uid, final CallBack callback) {
		if (Helper.isAlreadyBandingBan(activity)) {
			// 请求URL
			String apiUrl = Config.getValue("unite.customersys.url");
			String apiName = "QueryUser";
			URLParam mParam = new URLParam(activity, apiUrl, apiName);
			mParam.put("uid", uid);
			mParam.put("needLanInfo", 1);
			mParam.put("queryType", "CU");
			Fn.log("查询用户信息:Url=" + mParam.getURL());
			AQueryHandler mQuery = new AQueryHandler(activity);
			mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {

				@Override
				public void callback(String url, XmlDom object, AjaxStatus status) {
					super.callback(url, object, status);
					if (object == null) {
						if (callback != null) {
							callback.fail();
						}
					} else {
						Fn.log("用户信息QueryUser result=" + object.toString());
						int successful = NumberUtil.toInt(object.tag("successful").text());
						if (successful == 1) {
							// 更新用户信息
							UserInfoBean mUserInfoBean = (UserInfoBean) MobileUtil.readObject(activity, "user_file",
									"user_key");
							// 查询基础信息节点
							String district = object.tag("baseInfo").tag("provider").text();
							mUserInfoBean.setDistrict(district);
							mUserInfoBean.setUid(object.tag("baseInfo").tag("uid").text().trim());
							mUserInfoBean.setUsername(object.tag("baseInfo").tag("username").text().trim());
							mUserInfoBean.setVipFlag(object.tag("baseInfo").tag("vipFlag").text());
              // vipFlag为1且宽带账号为空时，从baseInfo取lanId
							if("1".equals(object.tag("baseInfo").tag("vipFlag").text()) &&
                  TextUtils.isEmpty(object.tag("broadbandUser").tag("account").text())){
								// A VIP user (vipFlag 1) with an empty broadband account takes
								// lanId from baseInfo; otherwise the broadband account is used
								// even when empty, so vipFlag 0 with no account stores an empty
								// lanId.
								mUserInfoBean.setLanId(object.tag("baseInfo").tag("lanId").text());
              }else{
								mUserInfoBean.setLanId(object.tag("broadbandUser").tag("account").text());
              }
              mUserInfoBean.setDistrictCode(object.tag("baseInfo").tag("districtCode").text());

							// 用户签约带宽
							String realRate = object.tag("broadbandUser").tag("realRate").text().trim();
							Fn.log("用户信息中的签约带宽=" + realRate);
							// A missing signed bandwidth is stored as 0; otherwise the text is
							// parsed as a decimal and truncated toward zero by the long cast, so
							// 100.9 becomes 100.
							if (TextUtils.isEmpty(realRate)) {
								realRate = "0";
							}
							mUserInfoBean.setRealRate((long) Double.parseDouble(realRate));
							// The merged bean is written back under the same file and key it was
							// read from, and only then is complete reported.
							MobileUtil.saveObject(activity, mUserInfoBean, "user_file", "user_key");
							if (callback != null) {
								callback.complete();
							}
						} else {
							if (callback != null) {
								callback.fail();
							}
						}
					}
				}

				@Override
				public void failure(int code, String message) {
					super.failure(code, message);
					Fn.log("用户信息查询失败!");
					if (callback != null) {
						callback.fail();
					}
				}
			});
		} else if (callback != null) {
			// Without a bound account the caller is told complete, not fail, although nothing was
			// queried.
			callback.complete();
		}
	}
}
