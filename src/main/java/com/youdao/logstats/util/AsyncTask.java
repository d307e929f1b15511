package com.youdao.logstats.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A background task for the log uploads. SERIAL_EXECUTOR runs tasks one at a time, in the order
 * they were given.
 */
public abstract class AsyncTask<Params, Progress, Result> {

	public static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor();

	protected abstract Result doInBackground(Params... params);

	/**
	 * Runs doInBackground on the executor; returns this.
	 */
	@SafeVarargs
	public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor,
			final Params... params) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				doInBackground(params);
			}
		});
		return this;
	}
}
