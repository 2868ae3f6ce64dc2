/*
 * Second step of password recovery. It reads the phone, role flag, server code and host from the
 * launching intent, shows the phone, and starts a 60-second resend countdown. A TimerTask
 * decrements the shared count on a timer thread and posts a message each second to a Handler. The
 * Handler updates the countdown text on the UI thread and enables the resend link when the count
 * reaches zero. Tapping resend restarts the countdown and requests a new code, and onTaskCompleted
 * stores that result as the code to match. Confirming compares the typed code with the stored one
 * and, on a match, opens the third step with phone, role and host.
 */
package com.example.weijiaxiao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.interfaces.OnTaskCompletedListener;
import com.example.mytasks.GetVerifyCodeTask;
import com.example.util.Globals;

import java.util.Timer;
import java.util.TimerTask;

public class ForgetPwdSecondActivity extends Activity implements View.OnClickListener,OnTaskCompletedListener {
	private TextView tvCountDown;
	private TextView tvResend;
	private Handler handler;
	private TimerTask task;
	private String phoneNumber = null;
	private String mHost;  //学校host
	private int isTeacher = -1;  //1:老师
	
	private String serverVerifyCode = null;  //server发送来的验证码
	/**
	 * Seconds left in the countdown; it is written by the timer thread and read by the handler
	 * when it formats the text.
	 */
	private int count = 60;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd_second);
		tvCountDown = (TextView) findViewById(R.id.forgetpwd_secondpager_countdown_tv);
		tvResend = (TextView) findViewById(R.id.forgetpwd_secondpager_resend_tv);
		TextView tvTip = (TextView) findViewById(R.id.forgetpwd_secondpager_tip_tv);
		// 设置标题的返回点击事件
		findViewById(R.id.goBack).setOnClickListener(this);
		((TextView) findViewById(R.id.title_content)).setText("填写验证码");
		Intent it = getIntent();
		// All four extras must be present; otherwise every field keeps its default (null or -1)
		// and the phone label keeps its layout text.
		if(it.hasExtra("phone") && it.hasExtra("isteacher") && it.hasExtra("servercode") && it.hasExtra("host")){
			phoneNumber = it.getStringExtra("phone");
			isTeacher = it.getIntExtra("isteacher",-1);
			serverVerifyCode = it.getStringExtra("servercode");
			mHost = it.getStringExtra("host");
		}
		if(phoneNumber != null){
			TextView tvPhone = (TextView) findViewById(R.id.forgetpwd_secondpager_phone_tv);
			tvPhone.setText(phoneNumber);
		}
		Spannable spannable;
		// Colours characters 5 to 9 (end exclusive) of the layout's tip text green, so that text
		// must be at least 10 characters long or setSpan throws.
		spannable = setRichText(tvTip.getText().toString(), 5, 10);
		tvTip.setText(spannable);
		// The handler must exist before countDown schedules the task, because each tick calls
		// handler.sendMessage.
		startHandler();
		countDown();
	}
	
	private void startHandler(){
		// The handler is built on the main thread, so it binds to the main looper and
		// handleMessage may touch views.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				boolean isok = bundle.getBoolean("isok");
				if (isok) {
					setResendStatus(true);
					tvCountDown.setText("可重发短信");
					// Stops further ticks once a tick has reported that the count reached zero.
					task.cancel();      // 取消计时器
				} else {
					Spannable tempSpannable = setRichText(
							String.format("%02d", count) + "秒之后，可重发短信", 0, 2);
					tvCountDown.setText(tempSpannable);
				}
			}
		};
	}
	
	private Spannable setRichText(String text, int startPos, int endPos) {
		Spannable spannable = new SpannableString(text);
		spannable.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.forgetpwd_font_green)), startPos, endPos,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		return spannable;
	}
	
	public void onPositiveClick(View view){
		EditText editText = (EditText) findViewById(R.id.forgetpwd_secondpager_verificode_et);
		String userInputVerifyCode = editText.getText().toString();
		// An empty input only shows a toast; a non-matching code does nothing at all.
		if(userInputVerifyCode.equals("")){
			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
		}else{
			if(userInputVerifyCode.equals(serverVerifyCode)){
				Intent intent = new Intent(this,ForgetPwdThirdActivity.class); 
				intent.putExtra("isteacher", isTeacher);
				intent.putExtra("phone", phoneNumber);
				intent.putExtra("host", mHost);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.goBack:
			finish();
			break;
			default:
				break;
		}
		
	}
	
	/**
	 * 重新获取验证码
	 * @param view
	 */
	public void onRendVerifyCodeClick(View view){
		// Resets count to 60 and disables the resend link before the new request goes out.
		countDown();
		/* 获取后台的验证码接口 */
		String getCodeUrl = "http://"+mHost+"/index.php?r=webInterface/getcode&mobile="+phoneNumber+"&isteacher="+isTeacher;
		// “获取验证码”接口的code=0
		GetVerifyCodeTask task = new GetVerifyCodeTask(ForgetPwdSecondActivity.this,Globals.TaskCompeleteAction.GET_VERTIFYCODE, this);
		task.execute(getCodeUrl);
	}

	private void countDown() {
		count = 60;
		setResendStatus(false);
		Timer timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				Bundle bundle = new Bundle();
				// Ticks start one second after scheduling: 60 ticks take count from 60 down to 0,
				// and the 61st tick reports isok true.
				if (count == 0) {
					bundle.putBoolean("isok", true);
				} else {
					count--;
					bundle.putBoolean("isok", false);
				}
				message.setData(bundle);
				handler.sendMessage(message);
			}
		};
		timer.schedule(task, 1000, 1000);
	}

	/**
	 * 初始化resend的textview
	 * @param isable
	 */
	private void setResendStatus(boolean isable) {
		if (isable) {
			tvResend.setEnabled(isable);
			tvResend.setTextColor(getResources().getColor(
					R.color.global_font_black));
		} else {
			tvResend.setEnabled(isable);
			tvResend.setTextColor(getResources().getColor(
					R.color.global_font_gray));
		}
	}
	@Override
	public void onTaskCompleted(int which, String result) {
		// A null result means the request failed, and the previous serverVerifyCode stays in
		// place.
		if(result == null)
			Toast.makeText(this ,"获取server验证码错误,遇到此问题，请联系客服。", Toast.LENGTH_SHORT).show();
		else {
			serverVerifyCode = result;
			Toast.makeText(this, "已发送,注意查收！", Toast.LENGTH_SHORT).show();
		}
	}
}
