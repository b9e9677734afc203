/*
 * Downloads a file over HTTP on a background thread into SD_FOLDER_APP and reports progress to a
 * caller's Handler. downFile streams the body in 1 KB chunks and posts coded messages to an inner
 * MyHandler bound to the constructing thread's Looper. MyHandler translates them for the caller:
 * -1 becomes a -1 sent after 3000 ms, 2 stays 2, and 3 becomes what 1 carrying the last stored
 * percent as a String. The static cancelUpdate flag, shared by all instances, is checked on each
 * chunk to stop a download and delete the partial file.
 */
package com.meltara.bbus.core.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class DownLoadFile {
	public static final String SD_FOLDER = Environment 
            .getExternalStorageDirectory()+"/WangDing/"; 
	
	public static final String SD_FOLDER_APP = Environment 
			.getExternalStorageDirectory()+"/WangDing/App/";
	
	/**
	 * Evaluated once at class load, so the timestamp stays fixed for the life of the process.
	 */
	public static final String APP_NAME = "WJSpeed_"+new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())+".apk";

	public static boolean	cancelUpdate		= false;

	private File tempFile = null;
	/**
	 * Last percent reported; the download thread writes it and MyHandler resets it on success.
	 */
	private int download_precent = 0;

	private MyHandler myHandler;
	private Handler handler;
	

	public DownLoadFile(Context con, Handler handler) {
		// Looper.myLooper() is the calling thread's looper, so the constructor must run on a
		// thread that has one.
		myHandler = new MyHandler(Looper.myLooper(), con);
		this.handler = handler;
	}

	/**
	 * 下载请求
	 * 
	 * @param url
	 * @param fileName
	 *            保存到 SD_FOLDER_APP 下的文件名
	 */
	public void downFile(final String url, final String fileName) {
		new Thread() {
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					client.getParams().setIntParameter(
							HttpConnectionParams.CONNECTION_TIMEOUT, 5000);
					client.getParams().setIntParameter(
							HttpConnectionParams.SO_TIMEOUT, 5000);
					HttpGet get = new HttpGet(url);
					HttpResponse response;

					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					// A response with no Content-Length is treated as a failure, since the percent
					// below divides by length.
					if (-1 == length) {
						myHandler.sendEmptyMessage(-1);
					} else {

						InputStream is = entity.getContent();

						if (is != null) {
							File rootFile = new File(SD_FOLDER_APP);
							if (!rootFile.exists() && !rootFile.isDirectory()) {
								rootFile.mkdirs();
							}
							tempFile = new File(SD_FOLDER_APP + fileName);
							tempFile.createNewFile();

							BufferedInputStream bis = new BufferedInputStream(
									is);  
							FileOutputStream fos = new FileOutputStream(
									tempFile);
                            BufferedOutputStream bos = new BufferedOutputStream(fos);
							long count = 0;
							byte[] buffer = new byte[1024];
							int read;
							while (((read = bis.read(buffer)) != -1)
									&& !cancelUpdate) {
								bos.write(buffer, 0, read);
								count += read;
								// Example: a length of 2,000,000 and a count of 20,480 after
								// twenty 1 KB reads gives 1.024, which is cast to 1. That is at
								// least one above 0, so a progress message is sent and 1 is
								// stored.
								int precent = (int) (((double) count / length) * 100);
								if (precent - download_precent >= 1) {
									download_precent = precent;
									Message message = myHandler.obtainMessage(3,
											precent);
									myHandler.sendMessage(message);
								}
							}
							bos.flush();
							bos.close();
							fos.flush();
							fos.close();
							is.close();
							bis.close();
						}
						// 下载成功
						if (!cancelUpdate)
							myHandler.sendEmptyMessage(2);
						else
							tempFile.delete();
					}
				} catch (Exception e) {
					// Any error, including a 5000 ms connect or read timeout, ends in the same
					// failure code.
					myHandler.sendEmptyMessage(-1);
					e.printStackTrace();
				}

			}
		}.start();

	}

	class MyHandler extends Handler {
		private Context context;

		public MyHandler(Looper looper, Context c) {
			super(looper);
			context = c;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				switch (msg.what) {
				case -1:
					// Reported three seconds later without holding up this handler's (main) thread.
					handler.sendEmptyMessageDelayed(-1, 3000);
					break;
				case 2:
					download_precent = 0;
					handler.sendEmptyMessage(2);
					break;
				case 3:
					handler.sendMessage(handler.obtainMessage(1,
							String.valueOf(download_precent)));
					break;
				case 4:
					MobileUtil.showToast(context, msg.obj.toString());
					break;

				}
			}
		}
	}

}
