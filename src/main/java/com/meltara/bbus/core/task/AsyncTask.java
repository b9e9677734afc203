/*
 * Minimal background task base. A subclass implements doInBackground and starts it with
 * executeOnExecutor, usually on the shared fixed pool, which returns at once. From the worker, the
 * subclass may call publishProgress, so that onProgressUpdate runs on the main thread. With a
 * fixed pool of 8 threads, any further tasks wait in the pool's queue.
 */
package com.meltara.bbus.core.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 作用：异步任务，doInBackground在线程池执行，onProgressUpdate回到主线程
 *
 * @param <Params>
 * @param <Progress>
 * @param <Result>
 */
public abstract class AsyncTask<Params, Progress, Result> {

	private static final int THREAD_COUNT = 8;

	private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
			// Daemon threads do not keep the process from exiting; thread names run AsyncTask #1,
			// #2 and so on.
			thread.setDaemon(true);
			return thread;
		}
	};

	/**
	 * 共用线程池（测速时主任务、计时任务和多个下载任务同时运行，线程数不能太少）
	 */
	public static final Executor DUAL_THREAD_EXECUTOR = Executors.newFixedThreadPool(THREAD_COUNT, THREAD_FACTORY);

	public AsyncTask() {
	}

	protected abstract Result doInBackground(Params... params);

	protected void onProgressUpdate(Progress... values) {
	}

	/**
	 * 发布进度，可在任意线程调用，onProgressUpdate在主线程执行
	 */
	protected final void publishProgress(final Progress... values) {
		// A Handler on the main Looper is created on each call, so this works from any thread, and
		// the same values array reaches onProgressUpdate later.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				onProgressUpdate(values);
			}
		});
	}

	/**
	 * 在指定线程池中执行
	 */
	public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, final Params... params) {
		exec.execute(new Runnable() {
			@Override
			public void run() {
				doInBackground(params);
			}
		});
		return this;
	}
}
