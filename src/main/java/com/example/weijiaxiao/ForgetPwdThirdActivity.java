/*
 * Third step of password recovery. It collects a name and the new password twice, validates them,
 * and sends a modify-password request built from the host, phone, role flag and those inputs. A
 * loading dialog shows while the request runs and is dismissed in onTaskCompleted. On GLOBAL_OK,
 * the login screen is brought forward with the activities above it cleared, and this screen
 * closes.
 */
package com.example.weijiaxiao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.interfaces.OnTaskCompletedListener;
import com.example.mytasks.ForgetPwdModifyTask;
import com.example.util.Globals;
import com.example.util.UtilDensity;
import com.example.view.DIYAlertDialogs;

public class ForgetPwdThirdActivity extends Activity implements OnTaskCompletedListener {
	private EditText etChildName;
	private int isTeacher = -1; // 1:老师
	private String phoneNumber = null;
	private Dialog dialog;
	private String mHost = null;
	private String childName = null; // 初始化为null,家长为宝宝姓名。老师为老师姓名
	private String newPwd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd_third);
		etChildName = (EditText) findViewById(R.id.forgetpwd_thirdpager_childname_et);

		Intent intent = getIntent();
		if (intent.hasExtra("phone") && intent.hasExtra("isteacher")
				&& intent.hasExtra("host")) {
			phoneNumber = intent.getStringExtra("phone");
			isTeacher = intent.getIntExtra("isteacher", -1);
			mHost = intent.getStringExtra("host");
		}
		// Only role 1 changes the label and hint; any other value keeps the layout's child-name
		// wording.
		if (isTeacher == 1) { // 老师
			((TextView) findViewById(R.id.forgetpwd_thirdpager_name_tv))
					.setText("老师姓名");
			etChildName.setHint("请填写姓名");
		}
		// The hint is read after the teacher branch, so the resize call receives whichever hint is
		// now set.
		UtilDensity.setEditTextHintSize(etChildName,
				etChildName.getHint().toString(), 12);
		if (phoneNumber != null) {
			TextView tvPhone = (TextView) findViewById(R.id.forgetpwd_thirdpager_phone_tv);
			tvPhone.setText(phoneNumber);
		}
	}

	public void onSendClick(View view) {
		if (isChkParamsCorrect()) {
			dialog = DIYAlertDialogs.createLoadingDialog(
					ForgetPwdThirdActivity.this, "请等候，修改中..");
			/* 获取后台的修改密码url */
			String modifyPwdUrl = "http://" + mHost
					+ "/index.php?r=webInterface/modifypass&mobile="
					+ phoneNumber + "&newpass=" + Uri.encode(newPwd) + "&isteacher="
					+ isTeacher + "&name=" + Uri.encode(childName);
			ForgetPwdModifyTask task = new ForgetPwdModifyTask(
					ForgetPwdThirdActivity.this, this);
			task.execute(modifyPwdUrl);
		}
	}

	/**
	 * 检测初始化参数信息是否正确
	 * 
	 * @return
	 */
	private boolean isChkParamsCorrect() {
		// Besides validating, this sets childName and newPwd, which onSendClick reads right
		// afterwards. The name is required only for teachers, so parents may leave it empty.
		if (isTeacher == -1 || phoneNumber == null || mHost == null) {
			Toast.makeText(this, "初始化接口所需参数有误", Toast.LENGTH_SHORT).show();
			return false;
		}
		childName = etChildName.getText().toString();
		if (isTeacher == 1 && childName.equals("")) { // 老师但是没有填写姓名
			Toast.makeText(this, "请填写姓名", Toast.LENGTH_SHORT).show();
			return false;
		}
		String pwd1 = ((EditText) findViewById(R.id.forgetpwd_thirdpager_pwd1_et))
				.getText().toString();
		String pwd2 = ((EditText) findViewById(R.id.forgetpwd_thirdpager_pwd2_et))
				.getText().toString();
		if (pwd1.equals("") || pwd2.equals("")) {
			Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!pwd1.equals(pwd2)) {
			Toast.makeText(this, "密码不一致！", Toast.LENGTH_SHORT).show();
			return false;
		}
		newPwd = pwd1;
		return true;
	}

	@Override
	public void onTaskCompleted(int which, String result) {
		// The dialog is created in onSendClick before the task starts, so it exists by the time
		// the task reports back.
		dialog.cancel();
		switch (which) {
		case Globals.TaskCompeleteAction.GLOBAL_OK:
			Intent intent = new Intent();
			intent.setClass(ForgetPwdThirdActivity.this, LoginActivity.class);
			// If LoginActivity is already in the task, CLEAR_TOP finishes the activities above it,
			// including the recovery screens.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			ForgetPwdThirdActivity.this.finish();
			break;
		}
	}
}
