/*
 * Sends a GET to the URL given as the first argument and reads state_code and state_str from the
 * JSON reply. A code of 200 reports GLOBAL_OK to the listener, and any other code reports
 * GLOBAL_FAILED. The state_str text is kept in a field and shown as a long toast whenever a code
 * was parsed.
 */
package com.example.mytasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.example.interfaces.OnTaskCompletedListener;
import com.example.util.Globals;
import com.example.util.HttpRequestUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description:修改密码
 */
public class ForgetPwdModifyTask extends AsyncTask<String, Integer, Integer> {

	private String message;
	private OnTaskCompletedListener mListener;
	private Context mContext;
	public ForgetPwdModifyTask(Context context,OnTaskCompletedListener listener) {
		this.mListener = listener;
		this.mContext=context;
	}

	@Override
	protected Integer doInBackground(String... arg0) {
		// -1 marks a reply whose state_code could not be read.
		int state = -1;
		try {
			String content = HttpRequestUtil.getRequest(arg0[0]);
            JSONObject jObject = new JSONObject(content);
            state = jObject.getInt("state_code");
            message = jObject.getString("state_str");
		} catch (JSONException e) {
			e.printStackTrace();
			return state;
        }
        return state;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// No toast on -1, since message was never read in that case.
		if (result == -1) {
			mListener.onTaskCompleted(Globals.TaskCompeleteAction.GLOBAL_FAILED, "");
		} else if (result == 200) {
			Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
			mListener.onTaskCompleted(Globals.TaskCompeleteAction.GLOBAL_OK, "");
		} else {
			// Failure is reported before the server's message is toasted.
			mListener.onTaskCompleted(Globals.TaskCompeleteAction.GLOBAL_FAILED, "");
			Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
		}
	}

}
