/*
 * Collects an 11-digit phone number for password recovery and requests a verification code for it.
 * After the user confirms the number in a CommonDialog, GetIpTask queries the main server with the
 * number and role. Its result, delivered to onTaskCompleted, becomes the host for
 * GetVerifyCodeTask. A non-null code opens ForgetPwdSecondActivity with the phone, role, code and
 * host. The next button is disabled while the requests run and re-enabled when the code request
 * returns or a task reports cancel.
 */
package com.example.weijiaxiao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.interfaces.OnOkCommonDialogListener;
import com.example.interfaces.OnTaskCompletedListener;
import com.example.mytasks.GetIpTask;
import com.example.mytasks.GetVerifyCodeTask;
import com.example.util.Globals;
import com.example.util.UtilDensity;
import com.example.view.CommonDialog;

public class ForgetPwdFirstActivity extends Activity implements TextWatcher,
		View.OnClickListener, OnOkCommonDialogListener, OnTaskCompletedListener {
	private EditText etInputPhone;
	private TextView tvNext;
	/**
	 * Role flag from the isteacher extra; stays -1 when the extra is absent, and sendVerifyCode
	 * then refuses to send.
	 */
	private int isTeacher = -1;
	/**
	 * Host from the GetIpTask result, kept so the next page is given the same server.
	 */
	private String mHost;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd_first);
		Intent intent = getIntent();
		if (intent.hasExtra("isteacher"))
			isTeacher = intent.getIntExtra("isteacher", -1);
		// 初始化组件
		etInputPhone = (EditText) findViewById(R.id.forget_pwd_phone_et);
		tvNext = (TextView) findViewById(R.id.forget_pwd_next_tv);
		// 设置监听器
		tvNext.setOnClickListener(this);
		etInputPhone.addTextChangedListener(this);
		ImageView back = (ImageView) findViewById(R.id.goBack);
		back.setOnClickListener(this);
		TextView title = (TextView)findViewById(R.id.title_content);
		title.setText("找回密码");
		UtilDensity.setEditTextHintSize(etInputPhone,getResources().getString(R.string.forgetpwd_firstpager_edit_hint),14);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// s is the whole current text, so the button is enabled only at exactly 11 characters; 10
		// or 12 disables it.
		if (s.length() != 11) {
			setNextBtnStatus(false);
		} else {
			setNextBtnStatus(true);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goBack:
			this.finish();
			break;
		case R.id.forget_pwd_next_tv:
			toNextActivity();
			break;
		}
	}

	/**
	 * 到第二个页面,跳转之前弹出 确认框
	 */
	private void toNextActivity() {
		String tips = "我们将发送验证到如下号码：\n\n"
				+ etInputPhone.getText().toString();
		new CommonDialog(this, tips, this).show();
	}

	/**
	 * 确认框的操作按钮的 实现方法
	 */
	@Override
	public void onOk(CommonDialog dialog) {
		// Disabled so repeat taps can't start another request while this chain runs.
		setNextBtnStatus(false);
		dialog.dismiss(); // 去掉对话框
		
		//连接主服务器获取IP
		getIP();
	}

	/**
	 * 获取用户所在IP
	 * */
	private void getIP(){
		String phoneNumber = etInputPhone.getText().toString();
		// flag carries the role, which is -1 if none was passed in.
		String getHostUrl = Globals.Main_DOMAIN+"index.php?act=select"
						+"&mobile="+phoneNumber
						+"&flag="+isTeacher;
		GetIpTask getIpTask = new GetIpTask(this,Globals.TaskCompeleteAction.GET_IP,this);
		getIpTask.execute(new String[]{getHostUrl});
	}
	
	/**
	 * 发送获得验证码
	 * */
	private void sendVerifyCode(String host) {
		String phoneNumber = etInputPhone.getText().toString();
		// With no role only a toast is shown and no code request starts.
		if (phoneNumber != null && isTeacher != -1) {
			mHost = host;
			String getCodeUrl = "http://"+host+"/index.php?r=webInterface/getcode&mobile="+phoneNumber+"&isteacher="+isTeacher;
			GetVerifyCodeTask task = new GetVerifyCodeTask(this, Globals.TaskCompeleteAction.GET_VERTIFYCODE, this);
			task.execute(new String[] { getCodeUrl });
		} else {
			Toast.makeText(this, "手机号或角色有误。", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onTaskCompleted(int which, String result) {
		switch (which) {
		case Globals.TaskCompeleteAction.GET_VERTIFYCODE:// 服务器验证返回
			// 设置按钮可用
			setNextBtnStatus(true);
			// A null result means the code request failed; any other value is passed on as
			// servercode.
			if (result == null) {
				Toast.makeText(ForgetPwdFirstActivity.this,
						"获取server验证码错误,遇到此问题，请联系客服。", Toast.LENGTH_SHORT)
						.show();
			} else {
				// 跳转到 下一页
				Intent intent = new Intent(this,
						ForgetPwdSecondActivity.class);
				intent.putExtra("phone", etInputPhone.getText().toString());
				intent.putExtra("isteacher", isTeacher);
				intent.putExtra("servercode", result);
				intent.putExtra("host",mHost);
				startActivity(intent);
			}
			break;
		case Globals.TaskCompeleteAction.GET_IP://连接主服务器获取IP返回
			// The GET_IP result is used unchanged as the host in the code request URL.
			sendVerifyCode(result);
			break;
		case Globals.TaskCompeleteAction.ANCTION_CANCEL:
			setNextBtnStatus(true);
			break;
		}

	}

	/**
	 * 设置按钮的可用状态 isAble 是否 使之可用
	 */
	private void setNextBtnStatus(boolean isAble) {
		if (isAble) {
			tvNext.setEnabled(true);
			tvNext.setBackgroundResource(R.drawable.global_btn_bg_corner);
		} else {
			tvNext.setEnabled(false);
			tvNext.setBackgroundResource(R.drawable.global_btn_disabled_bg_corner);
		}

	}

}
