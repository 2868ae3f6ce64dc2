/*
 * Collects a province, city, district and school as a cascade, plus a grade, and returns them to
 * the caller. Each region row opens SelectListActivity with request codes 0 to 3, a type code, and
 * a server URL built from the ids already chosen. onActivityResult stores the returned name in the
 * matching TextView and the id in the matching field. A level can only be opened once the level
 * above has an id other than -1. The confirm button packs the ids, grade and a space-joined
 * description into the result Intent and finishes.
 */
package com.example.weijiaxiao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.util.Globals;

public class SelectSchoolActivity extends MyActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private LinearLayout province, city, street;
	private LinearLayout school;

	private RadioGroup radioGroup;
	private TextView selectOk, provinceTV, cityTV, StreetTV, SchoolTV;

	/**
	 * -1 means not chosen yet; the select methods and returnPreActivity test for it.
	 */
	private int selectProvinceId = -1;
	private int selectCityId = -1;
	private int selectStreetId = -1;
	/**
	 * Filled from a list pick (request code 3), together with schoolName from the same pick.
	 */
	private String selectSchoolId = "";
	/**
	 * The default of 1 equals what onCheckedChanged sets for l_school. It is sent in the school
	 * query and returned as gradeid.
	 */
	private int gradeId = 1;
	private EditText userInput;
	private String schoolName = "";
	private ImageView goBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_school);
		overridePendingTransition(R.anim.enter, R.anim.exit);
		province = (LinearLayout) findViewById(R.id.province);
		city = (LinearLayout) findViewById(R.id.city);
		street = (LinearLayout) findViewById(R.id.street);
		school = (LinearLayout) findViewById(R.id.select_final_school);

		radioGroup = (RadioGroup) findViewById(R.id.grade_radiogroup);

		provinceTV = (TextView) findViewById(R.id.province_tv);
		cityTV = (TextView) findViewById(R.id.city_tv);
		StreetTV = (TextView) findViewById(R.id.street_tv);
		SchoolTV = (TextView) findViewById(R.id.school_tv);
		selectOk = (TextView) findViewById(R.id.select_ok);
		userInput = (EditText) findViewById(R.id.user_input);
		goBack = (ImageView) findViewById(R.id.goBack);

		province.setOnClickListener(this);
		city.setOnClickListener(this);
		street.setOnClickListener(this);
		school.setOnClickListener(this);

		radioGroup.setOnCheckedChangeListener(this);
		selectOk.setOnClickListener(this);
		goBack.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only data is checked, not resultCode. A null Intent, as when the list is closed without
		// picking, changes nothing.
		if (data != null) {
			String name = data.getStringExtra("name");
			String id = data.getStringExtra("id");
			switch (requestCode) {
			case 0:
				provinceTV.setText(name);
				// Ids for the three region levels are parsed as int, while the school id stays a
				// String.
				selectProvinceId = Integer.parseInt(id);
				break;
			case 1:
				cityTV.setText(name);
				selectCityId = Integer.parseInt(id);
				break;
			case 2:
				StreetTV.setText(name);
				selectStreetId = Integer.parseInt(id);
				break;
			case 3:
				SchoolTV.setText(name);
				selectSchoolId = id;
				schoolName = name;
				break;
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.province:
			selectProince();
			break;
		case R.id.city:
			selectCity();
			break;
		case R.id.street:
			selectStreet();
			break;
		case R.id.select_final_school:
			selectSchool();
			break;
		case R.id.select_ok:
			returnPreActivity();
			break;
		case R.id.goBack:
			finish();
			break;
		}
	}

	private void selectSchool() {
		// Requires a district. The query carries the grade and all three region ids, e.g. grade 1,
		// province 3, city 5 and district 9 give ...&grade=1&proviceid=3&cityid=5&areaid=9.
		if (selectStreetId == -1) {
			Toast.makeText(this, "请先选择区。亲！", Toast.LENGTH_LONG)
					.show();
		} else {
			Intent it = new Intent(SelectSchoolActivity.this,
					SelectListActivity.class);
			String url = Globals.DOMAIN
					+ "/index.php?r=webInterface/getschool&grade="+gradeId+"&proviceid="
					+ selectProvinceId + "&cityid=" + selectCityId
					+ "&areaid=" + selectStreetId;
			it.putExtra("url", url);
			it.putExtra("type", "sc");
			startActivityForResult(it, 3);
		}
	}

	private void selectStreet() {
		if (selectCityId == -1) {
			Toast.makeText(this, "请先选择城市。亲！", Toast.LENGTH_LONG)
					.show();
		} else {
			Intent it = new Intent(SelectSchoolActivity.this,
					SelectListActivity.class);
			String url = Globals.DOMAIN + "/index.php?r=webInterface/getarea&proviceid="
					+ selectProvinceId + "&cityid=" + selectCityId;
			it.putExtra("url", url);
			it.putExtra("type", "s");
			startActivityForResult(it, 2);
		}
	}

	private void selectCity() {
		if(selectProvinceId==-1){
			Toast.makeText(this, "请先选择省份。亲！", Toast.LENGTH_LONG)
			.show();
		}else{
			Intent it = new Intent(SelectSchoolActivity.this,
					SelectListActivity.class);
			String url = Globals.DOMAIN + "index.php?r=webInterface/getarea&proviceid="
					+ selectProvinceId;
			it.putExtra("url", url);
			it.putExtra("type", "c");
			startActivityForResult(it, 1);
		}
		
	}

	private void selectProince() {
		Intent it = new Intent(SelectSchoolActivity.this,
				SelectListActivity.class);
		String url = Globals.DOMAIN + "index.php?r=webInterface/getarea";
		it.putExtra("url", url);
		it.putExtra("type", "p");
		startActivityForResult(it, 0);
	}

	private void returnPreActivity() {
		Intent it = new Intent(this, ChildInfoSettingActivity.class);
		it.putExtra("princeid", selectProvinceId);
		it.putExtra("cityid", selectCityId);
		it.putExtra("streetid", selectStreetId);
		it.putExtra("gradeid", gradeId);
		// Typed text wins over a picked school: it replaces schoolName and schoolid is left out.
		// With the box blank, the picked schoolid is sent.
		if (!userInput.getText().toString().trim().equals("")) {
			schoolName = userInput.getText().toString();
		}else{
			it.putExtra("schoolid", selectSchoolId);
		}
		if (schoolName.equals("")) {
			Toast.makeText(this, "请先选择学校或在输入框输入您孩子未被录入的学校名", Toast.LENGTH_LONG)
					.show();
		}else {
			// All three regions must be set even when the school name is typed in.
			if(selectProvinceId != -1 && selectCityId != -1 && selectStreetId != -1){
				// Joins the shown region names and the school name with single spaces, e.g. "A B C
				// D".
				String schoolinfo=provinceTV.getText().toString()+" "+cityTV.getText().toString()+" "+StreetTV.getText().toString()+" "+schoolName;
				it.putExtra("schoolname",schoolName);
				it.putExtra("schoolinfo",schoolinfo);
				// Only this branch sets a result and finishes; both toast branches leave the
				// screen open.
				SelectSchoolActivity.this.setResult(0, it);
				SelectSchoolActivity.this.finish();
			}else{
				Toast.makeText(this, "请先选择地区！", Toast.LENGTH_LONG)
				.show();
			}
			
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Ids other than the four listed keep the previous grade.
		switch (checkedId) {
		case R.id.xl_school:
			gradeId = 0;
			break;
		case R.id.l_school:
			gradeId = 1;
			break;
		case R.id.m_school:
			gradeId = 7;
			break;
		case R.id.h_school:
			gradeId = 10;
			break;
		}
	}
}
