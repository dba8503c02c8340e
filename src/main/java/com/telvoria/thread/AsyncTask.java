package com.telvoria.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * android.os.AsyncTask with one more executor: DUAL_THREAD_EXECUTOR runs at most two tasks at a
 * time, so thumbnail decodes neither run one by one nor crowd the shared pool.
 */
public abstract class AsyncTask<Params, Progress, Result>
		extends android.os.AsyncTask<Params, Progress, Result> {

	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "AsyncTask #dual-" + mCount.getAndIncrement());
			thread.setDaemon(true);
			return thread;
		}
	};

	public static final Executor DUAL_THREAD_EXECUTOR = Executors.newFixedThreadPool(2, sThreadFactory);
}
