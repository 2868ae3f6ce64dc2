/*
 * Posts a teacher id and an array of student ids as one sign-in request, then treats server state
 * 200 or 202 as success. For 202 it also keeps the "state_success" string and passes it to the
 * listener under POST_ATTENDANCE_LIST, while 200 passes an empty string. Any other state, or a
 * reply that fails to parse, shows a failure toast and does not call the listener.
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

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostAttendanceCheckinTask extends AsyncTask<String, Void, String> {
	
	private static final String STATE_SUCCESS = "state_success";

	private static final String STUDENT_ID_LIST = "stuid";
	private static final String TEACHER_ID = "teacherid";
	
	private Context mContext;
	private Dialog dialog;
	private boolean isOk = false;
	private OnTaskCompletedListener listener;
	private String teacherId;
	private List<String> stdIdList;
	/**
	 * Set only for state 202 and null otherwise; onPostExecute treats null the same as an empty
	 * string.
	 */
	private String hasSucces;

	public PostAttendanceCheckinTask(Context mContext, String teacherId, List<String> stdIdList, OnTaskCompletedListener listener) {
		this.mContext = mContext;
		this.teacherId = teacherId;
		this.stdIdList = stdIdList;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		dialog = DIYAlertDialogs.createLoadingDialog(mContext, "签到中...");
	}

	@Override
	protected String doInBackground(String... params) {
		String errorMessage = null;
		// The URL is built here, so the execute arguments are not read.
		String url = Globals.DOMAIN + "index.php?r=webInterface/attencesign";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(TEACHER_ID, teacherId);
			JSONArray jsonArray = new JSONArray();
			// The ids keep the caller's order; an empty list sends an empty "stuid" array.
			for (int i = 0; i < stdIdList.size(); i++) {
				jsonArray.put(stdIdList.get(i));
			}
			jsonObject.put(STUDENT_ID_LIST, jsonArray);
			String result = HttpRequestUtil.postRequest(url, jsonObject);
			JSONObject myjsonObject = new JSONObject(result);
			// State 200 gives success with "", and 202 gives success that forwards state_success.
			// Any other value, such as 500, leaves isOk false with no error message.
			if (myjsonObject.getInt("state") == 200) {
				isOk = true;
			} else if (myjsonObject.getInt("state") == 202) {
				isOk = true;
				hasSucces = myjsonObject.getString(STATE_SUCCESS);
			}
		} catch (JSONException e) {
			// This message is returned but not shown; onPostExecute uses its own fixed failure
			// text.
			errorMessage = "analysis server data error";
			e.printStackTrace();
		}
		return errorMessage;
	}

	@Override
	protected void onPostExecute(String errorMessage) {
		dialog.dismiss();
		if (isOk) {
			if (!TextUtils.isEmpty(hasSucces)) {
				listener.onTaskCompleted(Globals.TaskCompeleteAction.POST_ATTENDANCE_LIST, hasSucces);
			} else {
				listener.onTaskCompleted(Globals.TaskCompeleteAction.POST_ATTENDANCE_LIST, "");
			}
		} else {
			UtilsToast.showShortToast(mContext, "签到失败");
		}
	}

}
