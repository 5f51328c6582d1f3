/*
 * Runs onExecute on AsyncTask's background thread and captures either its value or any thrown
 * Exception in a TaskResult. The pair is then handed to the two-argument onPostExecute on the main
 * thread, so subclasses receive failures as a parameter.
 */
package com.dranefen.kaidianbao.util;

import android.os.AsyncTask;

public abstract class MyAsyncTask<Result> extends AsyncTask<Void, Void, TaskResult<Result>> {
	@Override
	protected TaskResult<Result> doInBackground(Void... params) {
		TaskResult<Result> result = new TaskResult<Result>();
		try {
			// Only Exception is caught, so an Error still escapes the background thread.
			result.result = onExecute(params);
		} catch (Exception e) {
			result.exception = e;
		}
		return result;
	}

	@Override
	protected void onPostExecute(TaskResult<Result> result) {
		onPostExecute(result.result, result.exception);
	}

	protected abstract Result onExecute(Void... params) throws Exception;

	protected abstract void onPostExecute(Result result, Exception e);
}
