/*
 * Performs one signed JSON POST to a router open API and hands the parsed JSON reply to the
 * callback. GLRequestParam is a map of call arguments that also knows its request type. From these
 * it builds the JSON body for bind, unbind or call, plus a URL carrying an MD5 signature over
 * type, body and a secret. doInBackground asks the param for the URL and body, sendHttpPost sends
 * them and decodes an optionally gzipped reply, and the outcome is published as START, then
 * SUCCESS or FAILURE, then COMPLETE.
 */
package com.meltara.bbus.net;

import android.annotation.SuppressLint;

import com.meltara.bbus.base.BaseApp;
import com.meltara.bbus.core.config.Config;
import com.meltara.bbus.core.util.MobileUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GLHttpHandler extends AbstractHandler<JSONObject> {

	GLRequestParam mGLRequestParam;

	public GLHttpHandler(GLRequestParam glRequestParam, AbstractHandlerCallBack<JSONObject> listener) {
		super(listener);
		mGLRequestParam = glRequestParam;
	}

	@Override
	protected Object doInBackground(Object... params) {
		publishProgress(PROGRESS_UPDATE_START);

		try {
			JSONObject mResult = sendHttpPost(mGLRequestParam.getSignUrl(), mGLRequestParam.getRequestData());
			// A response with no entity makes sendHttpPost return null. Turning that into an
			// exception makes the callback see onFailure rather than onSuccess(null).
			if (mResult == null) {
				throw new Exception("result is null");
			}
			publishProgress(PROGRESS_UPDATE_SUCCESS, mResult);
		} catch (Exception e) {
			publishProgress(PROGRESS_UPDATE_FAILURE, e);
		}
		// COMPLETE is published on both the success and failure paths, after the outcome.
		publishProgress(PROGRESS_UPDATE_COMPLETE);
		return null;
	}

	/**
	 * Builds a new DefaultHttpClient on each call with 15 s connect and socket timeouts, posts the
	 * JSON text as the body and asks for gzip. Returns null when the response has no entity;
	 * otherwise the body must parse as a JSON object, or JSONException is thrown.
	 */
	public JSONObject sendHttpPost(String URL, JSONObject jsonObjSend) throws ClientProtocolException, IOException,
			JSONException {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter("http.connection.timeout", 15 * 1000);// 连接超时
		httpclient.getParams().setParameter("http.socket.timeout", 15 * 1000);// 请求超时
		HttpPost httpPostRequest = new HttpPost(URL);

		StringEntity se = new StringEntity(jsonObjSend.toString());

		httpPostRequest.setEntity(se);
		httpPostRequest.setHeader("Accept", "application/json");
		httpPostRequest.setHeader("Content-type", "application/json");

		httpPostRequest.setHeader("Accept-Encoding", "gzip");

		HttpResponse response = httpclient.execute(httpPostRequest);

		JSONObject object = null;

		HttpEntity entity = response.getEntity();

		if (entity != null) {

			/**
			 * 获取输入流
			 */

			InputStream instream = entity.getContent();

			Header contentEncoding = response.getFirstHeader("Content-Encoding");

			// The stream is wrapped only when the server actually answered with gzip, since
			// Accept-Encoding is a request the server may ignore.
			if (contentEncoding != null
					&& contentEncoding.getValue().equalsIgnoreCase("gzip")) {

				instream = new GZIPInputStream(instream);

			}

			/**
			 * 将输入流转换为Json对象
			 */

			String resultString = convertStreamToString(instream);

			instream.close();

			object = new JSONObject(resultString);

		}

		return object;

	}

	/**
	 * Reads line by line and appends a newline after each line, so CR/LF endings become LF and the
	 * text ends with one extra newline. An IOException mid-read is printed, and whatever was read
	 * so far is returned. The reader decodes with the platform default charset.
	 */
	private String convertStreamToString(InputStream is) {

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));

		StringBuilder sb = new StringBuilder();

		String line = null;

		try {

			while ((line = reader.readLine()) != null) {

				sb.append(line + "\n");

			}

		} catch (IOException e) {

			e.printStackTrace();

		} finally {

			try {

				is.close();

			} catch (IOException e) {

				e.printStackTrace();

			}

		}

		return sb.toString();

	}

	/**
	 * 调用路由器开放 API 请求
	 * 
	 * 
	 */
	@SuppressLint("DefaultLocale")
	public static class GLRequestParam extends HashMap<String, Object> {

		private static final long serialVersionUID = 5929010083431398164L;

		public String url;

		private String mAppId;

		private String mClientId;

		private String mMethod;

		private String mMacAddress;

		public JSONObject requestData;

		private RequestType mRequestType;

		/**
		 * Host for TYPE_CALL requests; TYPE_BIND and TYPE_UNBIND go to OPEN_API.
		 */
		final String CLIENT_OPEN_API = "http://client.openapi.hiwifi.com/";

		final String OPEN_API = "https://openapi.hiwifi.com/";

		/**
		 * type is both the path segment appended to the host and the first part of the signed
		 * string.
		 */
		public enum RequestType {

			/**
			 * 绑定客户端
			 */
			TYPE_BIND("bind"),

			/**
			 * 解除绑定客户端
			 */
			TYPE_UNBIND("unbind"),

			/**
			 * 调用函数
			 */
			TYPE_CALL("call");

			String type;

			public String getType() {
				return type;
			}

			RequestType(String type) {
				this.type = type;
			}
		}

		public GLRequestParam(String method, String macAddress, RequestType requestType) {
			mAppId = Config.getValue("com.meltara.bbus.router.appKey");
			mClientId = MobileUtil.getDeviceId(BaseApp.getInstance());
			mMethod = method;
			mMacAddress = macAddress;
			mRequestType = requestType;
			// mClientId ends up as a name-based UUID of the device id's UTF-8 bytes. If that
			// conversion throws, the raw device id assigned above is kept.
			try {
				mClientId = UUID.nameUUIDFromBytes(MobileUtil.getDeviceId(BaseApp.getInstance()).getBytes("UTF-8"))
						.toString();
			} catch (Exception e) {
			}
		}

		/**
		 * Returns null when no type was given. The body is rebuilt on every call: getSignUrl signs
		 * one build and doInBackground sends another, so the map must not change between the two
		 * calls.
		 */
		public JSONObject getRequestData() {
			if (mRequestType == null) {
				return null;
			}
			if (mRequestType.equals(RequestType.TYPE_BIND)) {
				return getBindRequestData();
			} else if (mRequestType.equals(RequestType.TYPE_UNBIND)) {
				return getUnBindRequestData();
			} else if (mRequestType.equals(RequestType.TYPE_CALL)) {
				return getCallRequestData();
			}
			return null;
		}

		/**
		 * Puts the fixed fields plus every map entry under data, so call arguments must be added
		 * with put before sending. An empty map yields an empty data object. Exceptions from put
		 * are swallowed, and the partly filled body is returned.
		 */
		private JSONObject getCallRequestData() {
			JSONObject mJsonbody = new JSONObject();
			JSONObject mSubJson = new JSONObject();
			try {
				mJsonbody.put("app_id", mAppId);
				mJsonbody.put("client_id", mClientId);
				mJsonbody.put("dev_id", mMacAddress);
				mJsonbody.put("method", mMethod);
				mJsonbody.put("timeout", "15");
				if (this.values().size() > 0) {
					for (Map.Entry<String, Object> o : this.entrySet()) {
						mSubJson.put(o.getKey(), o.getValue());
					}
				}
				mJsonbody.put("data", mSubJson);
				System.out.println(mJsonbody.get("data"));
			} catch (Exception e) {
			}
			return mJsonbody;
		}

		/**
		 * Asks for a fixed list of permission scopes with an empty expire_period.
		 */
		private JSONObject getBindRequestData() {
			JSONObject jsonbody = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			jsonArray.put("network.wireless.*");
			jsonArray.put("network.traffic.*");
			jsonArray.put("network.common.*");
			jsonArray.put("network.online.*");
			jsonArray.put("network.device.*");
			jsonArray.put("network.qos.*");
			jsonArray.put("system.led.*");
			try {
				jsonbody.put("app_id", mAppId);
				jsonbody.put("client_id", mClientId);
				jsonbody.put("dev_id", mMacAddress);
				jsonbody.put("permissions", jsonArray);
				jsonbody.put("expire_period", "");
			} catch (Exception e) {
			}
			return jsonbody;
		}

		private JSONObject getUnBindRequestData() {
			JSONObject jsonbody = new JSONObject();
			try {
				jsonbody.put("app_id", mAppId);
				jsonbody.put("client_id", mClientId);
				jsonbody.put("dev_id", mMacAddress);
			} catch (Exception e) {
			}
			return jsonbody;
		}

		/**
		 * The signing string is type + body JSON + secret, hashed with MobileUtil.md5 and
		 * lower-cased. For TYPE_UNBIND it is "unbind", then the body's JSON text, then the app
		 * secret. Bind and unbind use the configured app secret and OPEN_API; call uses
		 * BaseApp.getBindSecret() and CLIENT_OPEN_API. Returns null when there is no type.
		 */
		public String getSignUrl() {
			if (mRequestType == null) {
				return null;
			}

			if (mRequestType.equals(RequestType.TYPE_BIND)) {
				//  sign = md5.Encrypt(command+paramsString+appSecret).toLowerCase() 
				
				StringBuilder signString = new StringBuilder().append(mRequestType.getType()).append(getRequestData())
						.append(Config.getValue("com.meltara.bbus.router.appSecret"));
				String sign = MobileUtil.md5(signString.toString()).toLowerCase();
				return OPEN_API + mRequestType.getType() + "?sign=" + sign + "&dev_id=" + mMacAddress+"";
			} else if (mRequestType.equals(RequestType.TYPE_UNBIND)) {
				StringBuilder signString = new StringBuilder().append(mRequestType.getType()).append(getRequestData())
						.append(Config.getValue("com.meltara.bbus.router.appSecret"));
				String sign = MobileUtil.md5(signString.toString()).toLowerCase();
				return OPEN_API + mRequestType.getType() + "?sign=" + sign + "&dev_id=" + mMacAddress;
			} else if (mRequestType.equals(RequestType.TYPE_CALL)) {
				StringBuilder signString = new StringBuilder().append(mRequestType.getType()).append(getRequestData())
						.append(BaseApp.getBindSecret());
				String sign = MobileUtil.md5(signString.toString()).toLowerCase();
				return CLIENT_OPEN_API + mRequestType.getType() + "?sign=" + sign + "&dev_id=" + mMacAddress;
			}
			return "";
		}
	}

}
