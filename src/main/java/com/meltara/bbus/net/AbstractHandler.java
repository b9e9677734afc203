/*
 * Base for background network tasks that report everything through publishProgress. The first
 * value is one of the PROGRESS_UPDATE_* codes, and any following values are the payload.
 * onProgressUpdate maps each code to the matching callback method, casting the payload to
 * Throwable for failure and to T for success. Subclasses therefore only publish codes and payloads
 * from doInBackground.
 */
package com.meltara.bbus.net;

import com.meltara.bbus.core.task.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础Handler
 * 
 *
 * @param <T>
 */
public abstract class AbstractHandler<T> extends AsyncTask<Object, Object, Object> {

	private AbstractHandlerCallBack<T> mHandlerCallBack = null;

	public static final int PROGRESS_UPDATE_START = 1001;

	public static final int PROGRESS_UPDATE_FAILURE = 1002;

	public static final int PROGRESS_UPDATE_SUCCESS = 1003;

	public static final int PROGRESS_UPDATE_CANCEL = 1004;

	public static final int PROGRESS_UPDATE_COMPLETE = 1005;
	
	public static final int PROGRESS_UPDATE_LOAD = 1006;


	public AbstractHandler(AbstractHandlerCallBack<T> actionListener) {
		mHandlerCallBack = actionListener;
	}

	public AbstractHandlerCallBack<T> getCallBack() {
		return mHandlerCallBack;
	}

	
	@SuppressWarnings("unchecked")
	@Override
	protected void onProgressUpdate(Object... values) {
		// 分发到回调
		if (mHandlerCallBack != null) {
			// The code is parsed through its string form, so an Integer or a numeric String both
			// work. A non-numeric first value throws NumberFormatException, and unknown codes
			// reach default and are ignored.
			int mProgressValue = Integer.valueOf(String.valueOf(values[0]));
			switch (mProgressValue) {
			case PROGRESS_UPDATE_START:
				// Start Connect
				mHandlerCallBack.onStart();
				break;
			case PROGRESS_UPDATE_FAILURE:
				// failure
				mHandlerCallBack.onFailure((Throwable) values[1]);
				break;
			case PROGRESS_UPDATE_SUCCESS:
				// SUCCESS
				mHandlerCallBack.onSuccess((T) values[1]);
				break;
			case PROGRESS_UPDATE_CANCEL:
				// cancel
				mHandlerCallBack.onCancel();
				break;
			case PROGRESS_UPDATE_COMPLETE:
				// Complete
				mHandlerCallBack.onComplete();
				break;
			case PROGRESS_UPDATE_LOAD:
				// Everything after the code is forwarded. For example,
				// publishProgress(PROGRESS_UPDATE_LOAD, 2048L) calls onLoad with a one-element
				// array holding 2048.
				List<Object> mListObj = new ArrayList<Object>();
				for (int i = 1; i < values.length; i++) 
					mListObj.add(values[i]);
				mHandlerCallBack.onLoad(mListObj.toArray());
				break;
			default:
				break;
			}
			// Reached only when a callback is set; without one, nothing is dispatched and super is
			// not called.
			super.onProgressUpdate(values);
		}
	}
}
