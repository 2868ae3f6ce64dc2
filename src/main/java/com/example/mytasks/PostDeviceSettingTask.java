/*
 * Posts a JSON object built by the caller to the URL given as the first argument and compares the
 * raw reply text with fixed strings. Only an exact "[]" counts as success, which notifies the
 * listener with POST_DEVICE_SETTING. The "reged", "noexist" and "noline" replies each show their
 * own toast, and any other text shows a generic failure toast.
 */
package com.example.mytasks;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.example.interfaces.OnTaskCompletedListener;
import com.example.util.Globals;
import com.example.util.HttpRequestUtil;
import com.example.util.UtilsToast;
import com.example.view.DIYAlertDialogs;

import org.json.JSONObject;

public class PostDeviceSettingTask extends AsyncTask<String, Void, String> {
	
	private JSONObject jsonObject;
	private Context mContext;
	private OnTaskCompletedListener listener;
	private Dialog dialog;

	public PostDeviceSettingTask(JSONObject jsonObject, Context mContext,
			OnTaskCompletedListener listener) {
		this.jsonObject = jsonObject;
		this.mContext = mContext;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		 dialog = DIYAlertDialogs.createLoadingDialog(mContext, "数据设置中...");
	}

	@Override
	protected String doInBackground(String... params) {
		return HttpRequestUtil.postRequest(params[0], jsonObject);
	}

	@Override
	protected void onPostExecute(String result) {
		dialog.dismiss();
		// The comparison is on exact text, so extra whitespace or different formatting in the
		// reply falls through to the generic failure toast.
		if (result.equals("[\"reged\"]")) {
			UtilsToast.showLongToast(mContext, "该定位设备唯一标识号已被注册！");
		} else if (result.equals("[]")) {
			// The listener is called before the success toast is shown.
			listener.onTaskCompleted(Globals.TaskCompeleteAction.POST_DEVICE_SETTING, "");
			UtilsToast.showLongToast(mContext, "设置成功");
		} else if (result.equals("[\"noexist\"]")) {
			UtilsToast.showLongToast(mContext, "设备不存在");
		} else if (result.equals("[\"noline\"]")) {
			UtilsToast.showLongToast(mContext, "设备不在线");
		} else {
			UtilsToast.showLongToast(mContext, "设置失败");
		}
	}

}
