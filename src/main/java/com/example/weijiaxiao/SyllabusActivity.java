/*
 * Shows a syllabus for a class or a student. When the app's teacher flag is 1 the id comes from
 * the "classid" extra, otherwise from "studentid"; with "schoolid" and the flag it forms the
 * request URL. GetSyllabusTask fills hs, and only when it reports GET_SYLLABUS is a
 * NewSyllabusAdapter built from hs and the task's max week and set on the list. onCreate also
 * repositions the app's floating window when one exists.
 */
package com.example.weijiaxiao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.adapter.NewSyllabusAdapter;
import com.example.interfaces.OnTaskCompletedListener;
import com.example.mytasks.GetSyllabusTask;
import com.example.util.APIs;
import com.example.util.Globals;
import com.example.util.WjxApp;
import com.example.view.FLoatWindow;
import com.example.view.MeasuredListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 课程表页
 * 
 */
public class SyllabusActivity extends MyActivity implements
		OnTaskCompletedListener {
	private WjxApp myApp;									//应用成员变量
	public ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();

	/**
	 * Filled by GetSyllabusTask; it reaches the adapter only once GET_SYLLABUS has completed.
	 */
	public HashMap<Integer, List<String>> hs = new HashMap<Integer, List<String>>();
	private GetSyllabusTask task;							//获取课程表任务

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_syllabus_main);
		myApp = (WjxApp) getApplication();
		Intent it = getIntent();
		String id;
		// For example, a teacher (flag 1) opening this page sends the class id, while any other
		// flag value sends the student id.
		if (myApp.getIsTeacher() == 1) {
			id = it.getStringExtra("classid");
		} else {
			id = it.getStringExtra("studentid");
		}
		String schoolid = it.getStringExtra("schoolid");
		TextView title = (TextView) findViewById(R.id.title_content);
		title.setText("班级课程");
		String url;
		//设置url
		url = APIs.getSyllabus(schoolid, id, myApp.getIsTeacher());
		//创建异步任务模型
		task = new GetSyllabusTask(hs, this, this);
		//调用异步任务模拟GET方法
		task.execute(new String[] { url });
		// 更新悬浮窗位置
		FLoatWindow fLoatWindow = ((WjxApp) this.getApplication())
				.getfLoatWindow();
		// The floating window may not exist yet, so it is only moved when the app returns one.
		if (fLoatWindow != null) {
			fLoatWindow.updateWindowPosition();
		}
	}

	// 返回上一页
	public void onGoBackClick(View view) {
		this.finish();
	}

	@Override
	public void onTaskCompleted(int taskNum, String result) {
		// 根据完成的任务更新界面
		switch (taskNum) {
		// 获取课程表列表
		case Globals.TaskCompeleteAction.GET_SYLLABUS:
			MeasuredListView lView = (MeasuredListView) findViewById(R.id.syllabus_lv);		//获取课程表列表控件
			// The adapter is built here rather than in onCreate because hs and the max week are
			// only ready once the task has finished.
			NewSyllabusAdapter syllabusAdapter = new NewSyllabusAdapter(this, hs,
					task.getMaxWeek());													//初始化课程表适配器
			lView.setAdapter(syllabusAdapter);												//设置适配器
			break;
		}
	}
}
