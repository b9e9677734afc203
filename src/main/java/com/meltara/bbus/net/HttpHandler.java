/*
 * Runs a timed download speed test: several workers repeatedly fetch plain HTTP addresses while a
 * monitor samples their shared byte counter once a second. doInBackground starts threadCount
 * workers over listAddress round-robin, starts the monitor, then blocks on mLock until the monitor
 * finishes. isStop is the shared stop signal that ends reading and re-requesting. Each second's
 * byte delta is published as LOAD, and the summed and averaged totals as SUCCESS. doInBackground
 * publishes COMPLETE after it wakes, or FAILURE then COMPLETE if setup throws.
 */
package com.meltara.bbus.net;

import android.os.SystemClock;

import com.meltara.bbus.core.task.AsyncTask;
import com.meltara.bbus.model.HttpResult;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class HttpHandler extends AbstractHandler<HttpResult> {

	private HttpConfig mHttpConfig = new HttpConfig();

	/**
	 * Bytes read by all workers together; readHttpResponse adds to it and the monitor samples it.
	 */
	private AtomicLong mDownloadLength = new AtomicLong(0);

	/**
	 * Checked by workers before reading, after each buffer and before re-requesting.
	 */
	private AtomicBoolean isStop = new AtomicBoolean(false);

	/**
	 * Incremented for every request a worker starts, including repeats; the value is passed to
	 * readHttpResponse as item.
	 */
	private AtomicInteger mThreadCount = new AtomicInteger(0);

	/**
	 * doInBackground waits on this object, and the monitor task notifies it when sampling ends.
	 */
	private Object mLock = new Object();

	public HttpHandler(AbstractHandlerCallBack<HttpResult> listener) {
		super(listener);
	}

	public HttpHandler(AbstractHandlerCallBack<HttpResult> listener, HttpConfig httpConfig) {
		super(listener);
		mHttpConfig = httpConfig;
	}

	@Override
	protected Object doInBackground(Object... params) {
		publishProgress(PROGRESS_UPDATE_START);
        HttpResult mHttpResult = new HttpResult();
        mHttpResult.address = mHttpConfig.address;
		try {
			mDownloadLength.set(0);
			for (int i = 0; i < mHttpConfig.threadCount; i++) {
				// Addresses are used round-robin, so threadCount 5 over 2 addresses gives indices
				// 0,1,0,1,0. An address that is not http throws ProtocolException here and lands
				// in the catch below.
				URL mUrl = checkURL(mHttpConfig.listAddress.get(i % mHttpConfig.listAddress.size()));
				requestUrl(mUrl);
			}
			listenerProgress(mHttpResult);
			
			// Waits only while the test is running; the monitor sets isStop before it notifies.
			if(!isStop.get()) {
				synchronized (mLock) {
					mLock.wait();
				}
			}
			
		} catch (Exception e) {
			// Setting isStop makes running workers stop reading and not request again.
			isStop.set(true);
			synchronized (mLock) {
				mLock.notifyAll();
			}
			SystemClock.sleep(1000);
			publishProgress(PROGRESS_UPDATE_FAILURE, e);
		}
		
		SystemClock.sleep(1000);
		publishProgress(PROGRESS_UPDATE_COMPLETE);
		return null;
	}

	/**
	 * Each call starts one background task that opens the connection with no caching, identity
	 * encoding and the configured timeouts. It reads until the body ends or the test stops, then
	 * calls itself again from finally, so every worker keeps downloading the same URL until isStop
	 * is set. Errors are swallowed and only lead to the next attempt.
	 */
	private void requestUrl(final URL url) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				int mItem = mThreadCount.incrementAndGet();
				try {
					long mTime = System.currentTimeMillis();
					URLConnection urlConnect = url.openConnection();
					urlConnect.setUseCaches(false);
					urlConnect.setDoInput(true);
					urlConnect.setDoOutput(false);
					urlConnect.setReadTimeout(mHttpConfig.readTimeOut);
					urlConnect.setConnectTimeout(mHttpConfig.connTimeOut);
					urlConnect.setRequestProperty("user-agent",
							"Mozilla/5.0 (Windows NT 6.1; rv:2.0b11) Gecko/20100101 " + "Firefox/4.0b11");
					urlConnect.setRequestProperty("Accept-Encoding", "identity");
					if (!isStop.get()) {
						readHttpResponse(mItem, urlConnect, mTime);
					}
				} catch (Exception e) {
				} finally {
					if (!isStop.get()) {
						requestUrl(url);
					}
				}
				return null;
			}
		}.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);

	}
	
	/**
	 * Samples the counter once per second for time seconds. Every delta is published, but the
	 * first startCalculateTime samples are left out of the sum. With the defaults 15 and 5,
	 * samples 5 to 14 are summed and avgDownloadLength is that sum divided by 10, in bytes per
	 * second. time must be larger than startCalculateTime for this division.
	 */
	private void listenerProgress(final HttpResult httpResult) {
		isStop.set(false);
		new AsyncTask<Void, Object, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				long mOldLength = mDownloadLength.get();
				for (int i = 0; i < mHttpConfig.time; i++) {
					SystemClock.sleep(1000);
					long mCurrentLength = mDownloadLength.get();
					long mOffsetLength = mCurrentLength - mOldLength;
					mOldLength = mCurrentLength;
					if (i >= mHttpConfig.startCalculateTime) {
						httpResult.sumDownloadLength += mOffsetLength;
					}
					HttpHandler.this.publishProgress(PROGRESS_UPDATE_LOAD, mOffsetLength);
				}
				// Stopping before notifying makes the workers end their reads while doInBackground
				// wakes up.
				isStop.set(true);
				httpResult.avgDownloadLength = httpResult.sumDownloadLength
						/ (mHttpConfig.time - mHttpConfig.startCalculateTime);

				synchronized (mLock) {
					mLock.notifyAll();
				}
				SystemClock.sleep(1000);
				HttpHandler.this.publishProgress(PROGRESS_UPDATE_SUCCESS, httpResult);
				return null;
			}
		}.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
	}

	/**
	 * Only http is accepted, compared case-insensitively; https or any other scheme throws
	 * ProtocolException.
	 */
	private URL checkURL(String address) throws ProtocolException, MalformedURLException {
		URL mUrl = new URL(address);
		if (mUrl != null && mUrl.getProtocol().toUpperCase(Locale.getDefault()).equals("HTTP")) {
		} else {
			throw new ProtocolException("测试地址验证失败");
		}
		return mUrl;
	}

	/**
	 * Reads in 4096-byte chunks and adds each chunk to the shared counter. It stops at end of
	 * stream, or as soon as isStop is seen after a read, in which case that chunk is not counted.
	 */
	private void readHttpResponse(int item, URLConnection urlConn, long time) throws IOException {
		int len = 4096;
		byte[] buffer = new byte[len];
		InputStream mInputStream = urlConn.getInputStream();
		try {
			while (true) {
				int readBytes = mInputStream.read(buffer);
				if (readBytes == -1) {
					break;
				}
				if (isStop.get()) {
					break;
				}
				mDownloadLength.addAndGet(readBytes);
			}
		} finally {
			// 关闭输入流
			if (mInputStream != null)
				try {
					mInputStream.close();
				} catch (Exception e) {
				}
		}
	}

	// 把响应头拼接成字符串
	protected static String constructHeaderFromUrlConn(URLConnection urlConn) {
		// Returns an empty string when the connection has no header map.
		StringBuilder builder = new StringBuilder();
		Map<String, List<String>> headers = urlConn.getHeaderFields();
		if (headers != null) {
			Set<Map.Entry<String, List<String>>> entries = headers.entrySet();
			for (Map.Entry<String, List<String>> entry : entries) {
				String key = entry.getKey();
				builder.append(key + ": ");
				List<String> headerList = entry.getValue();
				for (String value : headerList) {
					builder.append(value + " ");
				}
				builder.append(key + "\n");
			}
			return builder.toString();
		}
		return builder.toString();
	}

	public interface OnConnectionCallBack {
		public void onConnection(long length);
	}

	/**
	 * Defaults are a 15 s test with the first 5 s left out of the average, 5 parallel workers, and
	 * 15 s connect and read timeouts. The no-arg constructor leaves listAddress null, so it must
	 * be assigned before the handler runs.
	 */
	public static class HttpConfig {

		public HttpConfig(String address, List<String> listAddress) {
			this.address = address;
			this.listAddress = listAddress;
		}

		public HttpConfig() {
		}

		public int time = 15;

		public int startCalculateTime = 5;

		public int threadCount = 5;

		public String address;

		public int connTimeOut = 15 * 1000;

		public int readTimeOut = 15 * 1000;

		public List<String> listAddress;
	}

}
