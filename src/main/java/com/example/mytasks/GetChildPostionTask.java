/*
 * Fetches a child's position from the URL given as the first argument. The raw response text goes
 * to the listener as the string argument of GET_CHILD_POSITION, and an empty response is toasted
 * instead, while a loading dialog covers the request.
 */
package com.example.mytasks;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.example.interfaces.OnTaskCompletedListener;
import com.example.util.Globals;
import com.example.util.HttpRequestUtil;
import com.example.util.UtilsToast;
import com.example.view.DIYAlertDialogs;

/**
 * 	获取孩子定位
 */
public class GetChildPostionTask extends AsyncTask<String, Void, String> {
	private Context mContext;
	private OnTaskCompletedListener listener;
	private boolean isOk=false;
	private Dialog dialog;

	public GetChildPostionTask(Context mContext,
			OnTaskCompletedListener listener) {
		super();
		this.mContext = mContext;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		dialog = DIYAlertDialogs.createLoadingDialog(mContext, "孩子定位中...");
	}

	@Override
	protected String doInBackground(String... arg0) {
		String result = HttpRequestUtil.getRequest(arg0[0]);
		if (!TextUtils.isEmpty(result)) {
			// Any non-empty response counts as success; its content is not checked here.
			isOk=true;
			return result;
		} else {
			return "repsonse data is empty";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		dialog.dismiss();
		if (isOk) {
			listener.onTaskCompleted(Globals.TaskCompeleteAction.GET_CHILD_POSITION, result);
		} else {
			UtilsToast.showShortToast(mContext, result);
		}
	}
}
