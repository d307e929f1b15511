package com.youdao.bigbang.task;

import android.os.AsyncTask;

/**
 * An AsyncTask whose steps are public, so that they can be overridden and called from anywhere:
 * doInBackground runs on a worker thread, onPreExecute and onPostExecute on the main thread.
 */
public abstract class UserTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	@Override
	public abstract Result doInBackground(Params... params);

	@Override
	public void onPreExecute() {
	}

	@Override
	public void onPostExecute(Result result) {
	}
}
