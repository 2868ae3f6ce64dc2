/*
 * Collects a child device's IMEI, asks the server what type of device it is, and hands the answer
 * on to DeviceSettingActivity. The screen starts with the "imei" extra pre-filled. onOkClick
 * starts GetPhoneTypeTask with the typed value. The activity is also the task's completion
 * listener, so the JSON reply arrives in onTaskCompleted, which forwards the IMEI, device type,
 * app download info and the incoming student id, then closes this screen.
 */
package com.example.weijiaxiao;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.interfaces.OnTaskCompletedListener;
import com.example.mytasks.GetPhoneTypeTask;
import com.example.util.APIs;
import com.example.util.Globals;
import com.example.util.UtilsToast;

import org.json.JSONException;
import org.json.JSONObject;

public class ImeiActivity extends MyActivity implements OnTaskCompletedListener {

	private EditText imeiEt;// IMEI输入框
	/**
	 * Holds the incoming extra at first; onOkClick overwrites it with the typed text, and that
	 * later value is the one forwarded.
	 */
	private String imei;
	/**
	 * Passed through unchanged from the incoming intent to the next screen.
	 */
	private String studentId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imei);

		Intent it = getIntent();
		imei = it.getStringExtra("imei");
		studentId = it.getStringExtra("studentid");

		initView();

	}

	private void initView() {

		((TextView) findViewById(R.id.rightBtn)).setText("下一步");
		((TextView) findViewById(R.id.title_content)).setText("孩子设备号");
		
		imeiEt = (EditText) findViewById(R.id.imei_et);
		// The field is pre-filled only when the extra is present and non-empty.
		if (!TextUtils.isEmpty(imei)) {
			imeiEt.setText(imei);
		}

	}

	// 点击OK键获取输入的IMEI号，并查询该IMEI对应的设备类型
	public void onOkClick(View view) {

		// Reassigned here so that onTaskCompleted forwards what was submitted, not the original
		// extra.
		imei = imeiEt.getText().toString();

		if (!TextUtils.isEmpty(imei)) {
			// This activity is given to the task twice; because it implements
			// OnTaskCompletedListener, the reply comes back through onTaskCompleted.
			String url = APIs.getPhoneType(imei);
			(new GetPhoneTypeTask(this, this)).execute(url);
		} else {
			// With empty input no request is sent.
			UtilsToast.showShortToast(this, "请先设置IMEi号");
		}

	}

	// 点击返回键的事件
	public void onGoBackClick(View view) {
		finish();
	}

	@Override
	public void onTaskCompleted(int requestCode, String result) {
		
		switch (requestCode) {
			// Only the phone type result is handled; any other request code is ignored.
			case Globals.TaskCompeleteAction.GET_PHONE_TYPE:
				try {
					// A malformed body or any missing key throws JSONException, which is caught
					// below, so the user stays on this screen.
					JSONObject jsonObject = new JSONObject(result);
	
					// 获取手机类型及应用下载信息，传到设备设置页面
					int phoneType = jsonObject.getInt("devicetype");
					String phoneTypeUrl = jsonObject.getString("appurl_ios");
					String phoneTypePackage = jsonObject.getString("apppackage");
	
					Intent it = new Intent(ImeiActivity.this, DeviceSettingActivity.class);
					it.putExtra("imei", imei);
					it.putExtra("phonetype", phoneType);
					it.putExtra("phonetypeurl", phoneTypeUrl);
					it.putExtra("phonetypepackage", phoneTypePackage);
					it.putExtra("studentid", studentId);
					startActivity(it);
	
					// Closing after the start means pressing back on the next screen does not
					// return here.
					finish();
	
				} catch (JSONException e) {
					e.printStackTrace();
					UtilsToast.showShortToast(this, "analysis server data error");
				}
				break;

			default:
				break;
		}
		
	}

}
