package com.example.util;

import android.os.AsyncTask;
import android.view.View;

import com.example.weijiaxiao.StudentMarkActivity;

/**
 * Fetches a student's score tables (a JSON array; StudentMarkActivity reads it) and hands the
 * reply to the screen: it sets activity.result, rebuilds the tables and hides the progress bar.
 * activity must be set before execute(url).
 */
public class HttpScoretable extends AsyncTask<String, Void, String> {

	public StudentMarkActivity activity;

	@Override
	protected String doInBackground(String... params) {
		return HttpRequestUtil.getRequest(params[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		activity.result = result;
		activity.refleshActivity();
		activity.pb.setVisibility(View.GONE);
	}
}
