/*
 * Sends a registration GET request to the URL passed as the first execute argument, so a call with
 * no arguments fails on url[0]. It reads the integer "state" from the reply, and onPostExecute
 * turns that code into a long toast. Only code 200 calls the listener, which receives the action
 * code given to the constructor.
 */
package com.example.mytasks;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.example.interfaces.OnTaskCompletedListener;
import com.example.util.HttpRequestUtil;
import com.example.util.UtilsToast;
import com.example.view.DIYAlertDialogs;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistTask extends AsyncTask<String, Integer, Integer> {

	private Context mContext;
	private Dialog dialog;
	private OnTaskCompletedListener listener;
	/**
	 * Passed back unchanged to the listener on success, so the caller can tell which request
	 * finished.
	 */
	private int action;

	public RegistTask(Context context, int actionCode,
			OnTaskCompletedListener listener) {
		this.mContext = context;
		this.action = actionCode;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		dialog = DIYAlertDialogs.createLoadingDialog(mContext, " 注册中... ");
	}

	@Override
	protected Integer doInBackground(String... url) {
		String result = HttpRequestUtil.getRequest(url[0]);
		// Stays 0 when the reply has no "state" or cannot be parsed. The switch treats 0 as its
		// own case.
		int state = 0;
		try {
			JSONObject jObject = new JSONObject(result);
			if (jObject.has("state"))
				state = jObject.getInt("state");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return state;
	}

	@Override
	protected void onPostExecute(Integer result) {
		dialog.dismiss();
		String resultStr = "";
		// 201 and any unlisted code show the same failure text. Only 200 reaches the listener, so
		// the caller hears nothing about failures.
		switch (result) {
		case 200:
			resultStr = "恭喜注册成功！";
			UtilsToast.showLongToast(mContext, resultStr);
			listener.onTaskCompleted(action, "");
			break;
		case 201:
			resultStr = "注册失败！";
			UtilsToast.showLongToast(mContext, resultStr);
			break;
		case 202:
			resultStr = "当前学校的该用户不存在！";
			UtilsToast.showLongToast(mContext, resultStr);
			break;
		case 203:
			resultStr = "该用户已被注册，亲。！";
			UtilsToast.showLongToast(mContext, resultStr);
			break;
		case 0:
			resultStr = "analysis server data failed";
			UtilsToast.showLongToast(mContext, resultStr);
			break;
		default:
			resultStr = "注册失败！";
			UtilsToast.showLongToast(mContext, resultStr);
			break;
		}

	}

}
