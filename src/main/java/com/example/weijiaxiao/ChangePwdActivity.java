/*
 * Lets a user change their password. The old password typed in is checked against the one held in
 * WjxApp. The new password must be non-empty and match its confirmation. MyTask then sends the
 * change request in the background and reads the JSON "state" field. On 200 it calls
 * onTaskCompleted, which stores the new password in WjxApp and closes the screen. Any other
 * outcome is shown as a toast, using the server's "state_msg" when present.
 */
package com.example.weijiaxiao;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.example.interfaces.OnTaskCompletedListener;
import com.example.util.APIs;
import com.example.util.Globals;
import com.example.util.HttpRequestUtil;
import com.example.util.UtilsToast;
import com.example.util.WjxApp;
import com.example.view.DIYAlertDialogs;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends MyActivity implements OnTaskCompletedListener {
	private EditText oldpwd_et;
	private EditText newpwd_et;
	private EditText verifypwd_et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		oldpwd_et = (EditText) findViewById(R.id.old_pwd);
		newpwd_et = (EditText) findViewById(R.id.new_pwd);
		verifypwd_et = (EditText) findViewById(R.id.vertify_pwd);
	}

	/**
	 * 修改密码
	 * 
	 * @param v
	 */
	public void onSaveChangedClick(View v) {
		WjxApp myApp = (WjxApp) getApplication();
		String pwd = myApp.getPassword();
		// If WjxApp holds no password, none of the checks run and only an error toast is shown.
		if (!TextUtils.isEmpty(pwd)) {
			if (pwd.equals(oldpwd_et.getText().toString())) {
				if (newpwd_et.getText().toString().equals("")) {
					UtilsToast.showLongToast(this, "新密码不能为空");
				} else if (newpwd_et.getText().toString()
						.equals(verifypwd_et.getText().toString())) {
					String url;
					// The confirmation field is sent, not the new-password field; the two are
					// equal here because the branch above has just compared them.
					url = APIs.changePwd(myApp.getMobile(), verifypwd_et
							.getText().toString(), myApp.getIsTeacher());
					new MyTask(this, this).execute(url);
				} else {
					UtilsToast.showLongToast(this, "新密码不一致");
				}
			} else {
				UtilsToast.showLongToast(this, "原密码错误，请重新输入");
				// After a wrong old password only that field is cleared; the new and confirmation
				// fields keep their text.
				oldpwd_et.setText("");
			}

		} else {
			UtilsToast.showShortToast(this, "get weijiaxiaoapp variable error");
		}

	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void onGoBackClick(View v) {
		finish();
	}

	@Override
	public void onTaskCompleted(int taskID, String result) {
		switch (taskID) {

		case Globals.TaskCompeleteAction.CHANGE_PWD:
			((WjxApp) getApplication()).setPassword(newpwd_et.getText().toString());
			UtilsToast.showShortToast(this, "修改密码成功！");
			finish();
			break;
		}
	}

	class MyTask extends AsyncTask<String, Integer, String> {
		/**
		 * isOk is written in doInBackground and read in onPostExecute, which AsyncTask runs after
		 * doInBackground has returned.
		 */
		private boolean isOk = false;
		private int state;
		private Dialog dialog;
		private Context mContext;
		private OnTaskCompletedListener listener;

		MyTask(Context context, OnTaskCompletedListener listener) {
			mContext = context;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			dialog = DIYAlertDialogs.createLoadingDialog(mContext,
					"密码修改中...");
			
			
		}

		@Override
		protected String doInBackground(String... params) {
			String result = HttpRequestUtil.getRequest(params[0]);
			// An empty or null response skips parsing, and result becomes a fixed message that
			// onPostExecute shows.
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					state = jsonObject.getInt("state");
					if (state == 200) {
						isOk = true;
					} else {
						if (jsonObject.has("state_msg")) {
							// On failure result is replaced by the text to show. On success it
							// stays the raw response, which onPostExecute ignores.
							result = jsonObject.getString("state_msg");
						} else {
							result = "修改密码失败";
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					result = "analysis server data error";
				}
			} else {
				result = "repsonse data is empty";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog was created in onPreExecute, which AsyncTask runs before the background
			// work, so it is set by this point.
			dialog.dismiss();

			if (isOk) {
				listener.onTaskCompleted(Globals.TaskCompeleteAction.CHANGE_PWD, "");
			}else {
				UtilsToast.showLongToast(mContext, result);
			}
		}
	}

}
