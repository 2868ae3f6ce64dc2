/*
 * Sends an invitation by posting eight execute arguments as one JSON object to the URL in the
 * first argument, then shows a toast built from the reply. An empty reply shows a response-error
 * toast, including a reply left empty by a JSON error while building the request. Any other reply
 * goes to UtilStatic.getServerMessageState, and its message is shown, or a parse-error toast when
 * it returns null. No listener is notified.
 */
package com.example.mytasks;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.example.base.ServerMessageState;
import com.example.util.HttpRequestUtil;
import com.example.util.UtilStatic;
import com.example.util.UtilsToast;
import com.example.view.DIYAlertDialogs;

import org.json.JSONException;
import org.json.JSONObject;

public class PostMessageForInviteTask extends AsyncTask<String, Integer, String> {
	
	private Context mContext;
	private Dialog dialog;

	public PostMessageForInviteTask(Context context) {
		mContext = context;
	}

	@Override
	protected void onPreExecute() {
		dialog = DIYAlertDialogs.createLoadingDialog(mContext, "邀请发送中...");
	}

	@Override
	protected String doInBackground(String... params) {
		String content = "";
		// Needs at least nine arguments: the URL, followed by the eight fields in the order put
		// below.
		String url = params[0];
		try {
			JSONObject json = new JSONObject();
			json.put("sendid", params[1]);
			json.put("sender", params[2]);
			json.put("mobile_send", params[3]);
			json.put("istch_send", params[4]);
			json.put("student", params[5]);
			json.put("mobile_receive", params[6]);
			json.put("receiver", params[7]);
			json.put("istch_receive", params[8]);
			// If building the object throws, content stays "" and onPostExecute takes the
			// empty-reply branch.
			content = HttpRequestUtil.postRequest(url, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return content;
	}

	@Override
	protected void onPostExecute(String s) {
		dialog.dismiss();
		switch (s) {
		case "":
			UtilsToast.showLongToast(mContext, "get response data error");
			break;
		default:
			ServerMessageState state = UtilStatic.getServerMessageState(s);
			if (state == null) {
				UtilsToast.showLongToast(mContext, "analysis server data error");
			} else {
				UtilsToast.showLongToast(mContext, state.getMessage());
			}
			break;
		}
	}

}
