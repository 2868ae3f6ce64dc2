/*
 * Edits a list of course-and-class assignments and hands it back to the caller. The list arrives
 * as the "courses" parcelable extra (or starts empty), is shown through TCourseClassAdapter, and
 * is returned in a result intent when the user leaves. Tapping a row opens
 * TeacherSelectClassAlertDialog to change or delete that entry, and the add button opens the same
 * dialog with no entry to append one. Both dialogs receive courseList, the catalogue that
 * GetCourseListTask fills in the background, so they may get it while it is still filling.
 */
package com.example.weijiaxiao;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.adapter.TCourseClassAdapter;
import com.example.base.TCourseAClass;
import com.example.util.Globals;
import com.example.util.HttpRequestUtil;
import com.example.view.TeacherSelectClassAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCourseActivity extends MyActivity implements
		OnItemClickListener, OnClickListener {

	/**
	 * The adapter wraps this same list, so every add, edit or remove here is followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<TCourseAClass> courses;
	private ListView listView;
	private TCourseClassAdapter tCourseClassAdapter;
	/**
	 * Course catalogue as maps with keys "id" and "courscename", filled by GetCourseListTask.
	 */
	private ArrayList<HashMap<String, String>> courseList = new ArrayList<HashMap<String, String>>();
	private Context mContext;
	private TextView addCourse;
	private ImageView goBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		setContentView(R.layout.activity_select_course);

		listView = (ListView) findViewById(R.id.select_list);
		listView.setOnItemClickListener(this);

		addCourse = (TextView) findViewById(R.id.add_course);
		addCourse.setOnClickListener(this);

		goBack = (ImageView) findViewById(R.id.goBack);
		goBack.setOnClickListener(this);

		// 获取课程列表
		String url = Globals.DOMAIN + "/index.php?r=webInterface/getcourse";
		// Runs alongside the rest of onCreate. The adapter and listeners are set up without
		// waiting for it.
		GetCourseListTask getCourseListTask = new GetCourseListTask();
		getCourseListTask.execute(url);

		// When no list is passed in, the list starts empty and added courses go into a new one.
		courses = getIntent().getParcelableArrayListExtra("courses");
		if (courses == null) {
			courses = new ArrayList<TCourseAClass>();
		}
		tCourseClassAdapter = new TCourseClassAdapter(this,
				android.R.layout.simple_list_item_1, courses);
		listView.setAdapter(tCourseClassAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// Passes the tapped entry so the dialog can start from its current values.
		TeacherSelectClassAlertDialog selectClassAlertDialog = new TeacherSelectClassAlertDialog(
				mContext, courseList, courses.get(position));

		selectClassAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "修改",
				new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TeacherSelectClassAlertDialog s = (TeacherSelectClassAlertDialog) dialog;
						String classGrade = s.getYearN();
						String clazz = s.getClassN();
						String course = s.getCourseName();
						String courseid = s.getCourseId();

						// Changes the existing object rather than replacing it, so the returned
						// list carries the edit.
						TCourseAClass tCourseAClass = courses.get(position);
						tCourseAClass.setClassGrade(classGrade);
						tCourseAClass.setClazz(clazz);
						tCourseAClass.setCourseName(course);
						tCourseAClass.setCourseId(courseid);

						tCourseClassAdapter.notifyDataSetChanged();
					}
				});

		selectClassAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "删除",
				new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Removes by the position captured when the dialog opened.
						courses.remove(position);
						tCourseClassAdapter.notifyDataSetChanged();
					}
				});

		selectClassAlertDialog.show();
	}

	@Override
	public void onBackPressed() {
		// goBack sets the result before the default back handling runs, so the caller receives the
		// edited list.
		goBack();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goBack:
			goBack();
			break;
		case R.id.add_course:
			addCourseAndClass();
			break;
		default:
			break;
		}

	}

	/**
	 * Always uses result code 0. The intent carries the whole current list, including edits,
	 * additions and deletions.
	 */
	private void goBack() {
		Intent it = new Intent();
		it.putExtra("courses", courses);
		setResult(0, it);
		finish();
	}

	private void addCourseAndClass() {
		TeacherSelectClassAlertDialog selectClassAlertDialog = new TeacherSelectClassAlertDialog(
				mContext, courseList, null);
		selectClassAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定",
				new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TeacherSelectClassAlertDialog s = (TeacherSelectClassAlertDialog) dialog;
						String classGrade = s.getYearN();
						String clazz = s.getClassN();
						String course = s.getCourseName();
						String courseid = s.getCourseId();

						TCourseAClass tCourseAClass = new TCourseAClass(
								courseid, course, classGrade, clazz);
						// Appends the new assignment to the end of the list.
						courses.add(tCourseAClass);
						tCourseClassAdapter.notifyDataSetChanged();
					}
				});
		// The negative button does nothing extra beyond closing the dialog.
		selectClassAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",
				new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		selectClassAlertDialog.show();
	}

	// 异步 获取课程列表
	class GetCourseListTask extends AsyncTask<String, Intent, String> {
		ProgressBar progressBar;

		@Override
		protected void onPreExecute() {
			// Only looked up here. The bar is hidden when the fetch finishes.
			progressBar = (ProgressBar) findViewById(R.id.prog);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = HttpRequestUtil.getRequest(params[0]);
			try {
				// Expects a JSON array of objects with "id" and "title", and stores each title
				// under the "courscename" key.
				JSONArray jsonArray = new JSONArray(result);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String id = jsonObject.getString("id");
					String coursename = jsonObject.getString("title");

					HashMap<String, String> hs = new HashMap<String, String>();
					hs.put("id", id);
					hs.put("courscename", coursename);
					courseList.add(hs);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Always returns null, because the parsed data has already been added to courseList.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Hides the bar whether the fetch succeeded or not.
			progressBar.setVisibility(View.GONE);
		}
	}

}
