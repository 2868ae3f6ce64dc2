/*
 * Sends a login request by GET to the URL given as the first argument and reads the integer
 * "state" from the JSON reply. State 200 passes the raw reply text to the listener under the
 * action the caller supplied. Any other state only shows a toast, and the listener is not called.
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

public class LoginTask extends AsyncTask<String, Integer, Integer> {
	
	private Context mContext;
	private Dialog dialog;
	private int action;
	private OnTaskCompletedListener listener;
	private String content = null;

	public LoginTask(Context context, int action, OnTaskCompletedListener listener) {
		this.mContext = context;
		this.action = action;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		dialog = DIYAlertDialogs.createLoadingDialog(mContext, "登录中...");
	}

	@Override
	protected Integer doInBackground(String... params) {
		// 0 marks a reply that could not be parsed, so a reply whose state really is 0 gets the
		// same parse-error toast.
		int result = 0;
		// Kept in a field so that onPostExecute can forward it or read "state_msg" from it.
		content = HttpRequestUtil.getRequest(params[0]);
		try {
			result = new JSONObject(content).getInt("state");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer integer) {
		dialog.dismiss();
		switch (integer) {
		case 200:
			listener.onTaskCompleted(action, content);
			break;
		case 0:
			UtilsToast.showLongToast(mContext, "analysis server data error");
			break;
		// Other states show the server's "state_msg"; if that key is missing, only the stack trace
		// is printed and no toast appears.
		default:
			try {
				String error_message = new JSONObject(content)
						.getString("state_msg");
				UtilsToast.showLongToast(mContext, error_message);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
