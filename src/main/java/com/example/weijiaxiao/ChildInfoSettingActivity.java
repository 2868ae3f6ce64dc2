/*
 * Fills a child's name, class and school by looking up the extra "studentid" in WjxApp's student
 * list, and lets the user replace the school. onSelectSchoolClick starts SelectSchoolActivity for
 * a result. onActivityResult then writes the returned text into the school field only.
 */
package com.example.weijiaxiao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.util.WjxApp;

import java.util.Map;

/**
 * 孩子信息：有 extra "studentid" 时显示该孩子的姓名、班级和学校（添加孩子时为空），
 * 学校一栏进入 SelectSchoolActivity 选择学校并显示所选学校。
 */
public class ChildInfoSettingActivity extends MyActivity {

	private TextView schoolTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_child_info_setting);
		((TextView) findViewById(R.id.title_content)).setText("孩子信息");
		schoolTv = (TextView) findViewById(R.id.child_info_school_tv);

		Intent it = getIntent();
		if (it.hasExtra("studentid")) {
			WjxApp myApp = (WjxApp) getApplication();
			String studentid = it.getStringExtra("studentid");
			// Every entry is checked. If two entries share the id, the last one fills the fields.
			for (Map<String, String> map : myApp.getStudentList()) {
				if (map.get("id").equals(studentid)) {
					((TextView) findViewById(R.id.child_info_name_tv)).setText(map.get("name"));
					((TextView) findViewById(R.id.child_info_class_tv)).setText(map.get("classname"));
					schoolTv.setText(map.get("schoolname"));
				}
			}
		}
	}

	/**
	 * 选择学校
	 */
	public void onSelectSchoolClick(View view) {
		// Request code 0 is the code that onActivityResult checks for.
		startActivityForResult(new Intent(this, SelectSchoolActivity.class), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SelectSchoolActivity 选定学校后以结果码 0 返回 schoolinfo；直接返回时没有数据
		if (requestCode == 0 && resultCode == 0 && data != null && data.hasExtra("schoolinfo")) {
			schoolTv.setText(data.getStringExtra("schoolinfo"));
		}
	}

	public void onGoBackClick(View view) {
		finish();
	}
}
