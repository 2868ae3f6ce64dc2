/*
 * Settings screen that routes to password change, card binding, child or teacher info and device
 * setup, and handles logout. onCreate hides rows according to the app's getIsTeacher() value and
 * build type. Row clicks go through onClick, while the logout, exit, cancel and back handlers are
 * public methods taking a View. Logout shows a LogoutPopupWindow, and its exit handler finishes
 * the activities in the app's list and opens LoginActivity.
 */
package com.example.weijiaxiao;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.util.WjxApp;
import com.example.view.LogoutPopupWindow;

public class SettingActvity extends MyActivity implements View.OnClickListener {
	private RelativeLayout log_out;
	private TextView childSetTitle;
	private TextView title;
	private WjxApp myApp;
	private LogoutPopupWindow menuWindow;
	private RelativeLayout changepwd;
	private RelativeLayout deviceSetting, relation, idcard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.enter, R.anim.exit);
		setContentView(R.layout.activity_setting_actvity);

		changepwd = (RelativeLayout) findViewById(R.id.change_pwd);
		deviceSetting = (RelativeLayout) findViewById(R.id.device_settings);
		relation = (RelativeLayout) findViewById(R.id.bindfuka);
		idcard = (RelativeLayout) findViewById(R.id.idcard);

		title = (TextView) findViewById(R.id.title_content);
		title.setText("个人设置");
		changepwd.setOnClickListener(this);
		deviceSetting.setOnClickListener(this);
		relation.setOnClickListener(this);
		myApp = (WjxApp) getApplication();
		idcard.setOnClickListener(this); // 添加关联卡监听事件

		// 家长登录并且是宁夏版
		if (myApp.getIsTeacher() == 0
				&& Constants.type == Constants.VersionType.NINGXIAYDRRT) {
			// For value 0 this row is hidden only on the NINGXIAYDRRT build; value 1 below hides
			// it on every build.
			relation.setVisibility(View.GONE);
		}
		if (myApp.getIsTeacher() == 1) {
			relation.setVisibility(View.GONE);
			childSetTitle = (TextView) findViewById(R.id.child_set_title);
			childSetTitle.setText("老师信息设置");
			// 教师隐藏设备配置选项
			deviceSetting.setVisibility(View.GONE);
		}
	}

	public void onLogoutClick(View view) {
		// A new popup is made on each call and kept in menuWindow, which onExitClick and
		// onCancelLogoutClick dismiss, so both rely on this having run first.
		menuWindow = new LogoutPopupWindow(this);
		menuWindow.showAtLocation((View) findViewById(R.id.setting_container),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	public void onExitClick(View view) {
		menuWindow.dismissPopWindow();
		// With one or no entries in activityList nothing is finished. With more, every entry is
		// finished before LoginActivity starts.
		if (myApp.activityList.size() > 1) { // 关闭列表中所有的activity
			for (int i = 0; i < myApp.activityList.size(); i++)
				myApp.activityList.get(i).finish();
		}
		startActivity(new Intent(SettingActvity.this, LoginActivity.class));
	}

	public void onCancelLogoutClick(View view) {
		menuWindow.dismissPopWindow();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.idcard:
			bindIdCard();
			break;
		case R.id.device_settings:
			settingDevice();
			break;
		case R.id.bindfuka:
			bindsecondCard();
			break;
		case R.id.change_pwd:
			changePwd();
			break;
		}

	}

	/** 修改密码 */
	void changePwd() {
		Intent it = new Intent(this, ChangePwdActivity.class);
		startActivity(it);
	}

	/*
	 * 返回到上一个activity
	 */
	public void onGoBackClick(View view) {
		finish();
	}

	/** 绑定辅卡 */
	void bindsecondCard() {
		Intent it = new Intent(this, BindActivity.class);
		startActivity(it);
	}

	/** 添加关联卡 */
	void bindIdCard() {
		if (myApp.getIsTeacher() == 0) {
			// Value 0 with at least one student opens StudentListActivity, passing
			// ChildInfoSettingActivity's class name as activityname. Every other case opens
			// ChildInfoSettingActivity directly.
			if (myApp.getStudentList().size() >= 1) {
				// 根据学生列表进行界面跳转
				Intent it = new Intent(this, StudentListActivity.class);
				it.putExtra("activityname", ChildInfoSettingActivity.class
						.getName());
				startActivity(it);
			} else {
				Intent intent = new Intent(this, ChildInfoSettingActivity.class);
				startActivity(intent);
			}
		} else {
			Intent intent = new Intent(this, ChildInfoSettingActivity.class);
			startActivity(intent);
		}
	}

	/** 设备配置 */
	void settingDevice() {
		// Only value 0 acts. More than one student opens StudentListActivity with ImeiActivity's
		// name, exactly one opens ImeiActivity with that student's imei and id, and none shows a
		// toast.
		if (myApp.getIsTeacher() == 0) {
			if (myApp.getStudentList().size() > 1) {
				Intent it = new Intent(this, StudentListActivity.class);
				it.putExtra("activityname", ImeiActivity.class.getName());
				startActivity(it);
			} else if (myApp.getStudentList().size() == 1) {
				Intent it = new Intent(this, ImeiActivity.class);
				it.putExtra("imei", myApp.getStudentList().get(0).get("imei"));
				it.putExtra("studentid", myApp.getStudentList().get(0).get("id"));
				startActivity(it);
			} else {
				Toast.makeText(SettingActvity.this, "请先设置您的孩子个人信息",
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
