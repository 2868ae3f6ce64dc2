/*
 * Lists today's attendance for the school and user taken from the app's teacher JSON, and checks
 * in students who have no in-time, either ticked ones or all of them. The list field is shared
 * with the adapter and with GetAttendanceListTask, which fills it and reports back through
 * onTaskCompleted. Check-ins go through PostAttendanceCheckinTask, started from the dialogs here
 * or from the adapter through onExcute. Each finished check-in clears the list and loads it again.
 */
package com.example.weijiaxiao;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.AttendanceAdapter;
import com.example.base.Attendance;
import com.example.interfaces.OnTaskCompletedListener;
import com.example.mytasks.GetAttendanceListTask;
import com.example.mytasks.PostAttendanceCheckinTask;
import com.example.util.APIs;
import com.example.util.Globals;
import com.example.util.UtilsToast;
import com.example.util.WjxApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendancListeActivity extends MyActivity implements OnTaskCompletedListener,
		AttendanceAdapter.OnPostAttendanceListExcuteListener {

	private List<Attendance> list = new ArrayList<Attendance>();
	private ListView attendanceList;
	private AttendanceAdapter adapter;
	private TextView editTv;// 右上角的编辑按钮
	private boolean isMutiEdit = false;// 是否是多项选择状态
	/**
	 * Shared with the adapter; keys are row positions into list, and only entries whose value is
	 * true are checked in.
	 */
	private HashMap<Integer, Boolean> cBoxList = new HashMap<Integer, Boolean>();
	private JSONObject jsonObject;
	private String schoolid;
	private String userid;

	private WjxApp myApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance_list);
		myApp = (WjxApp) getApplication();
		jsonObject = myApp.getJsonTeacher();
		// If the teacher JSON lacks either key, the exception is only printed and that id stays
		// null, which then goes into the list URL.
		try {
			schoolid = jsonObject.getString("schoolid");
			userid = jsonObject.getString("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		TextView titleTv = (TextView) findViewById(R.id.title_content);
		titleTv.setText("今日考勤汇总");
		editTv = (TextView) findViewById(R.id.rightBtn);
		editTv.setText("多选");
		attendanceList = (ListView) findViewById(R.id.attendance_list);
		adapter = new AttendanceAdapter(this, R.layout.list_item_attendance_list, list, cBoxList, myApp.getLoginUserId(),
				this);
		attendanceList.setAdapter(adapter);

		String url = APIs.getAttendanceList(schoolid, userid, myApp.getIsTeacher());
		GetAttendanceListTask task = new GetAttendanceListTask(AttendancListeActivity.this, this, list);
		task.execute(url);
	}

	public void onGoBackClick(View v) {
		finish();
	}

	/**
	 * The top-right button toggles modes: the first tap shows checkboxes, and a second tap with a
	 * non-empty selection map asks to check in the ticked students and leaves multi-select. When
	 * every student already has an in-time, only a toast is shown.
	 */
	public void onOkClick(View v) {
		// 判断是单选还是多选
		List<String> stuIdLLst = checkAllStudentCheckIn();// 没有签到学生 id list
		if (stuIdLLst.size() > 0) {
			if (isMutiEdit) {
				String message;
				if (cBoxList.size() > 0) {
					List<String> selectedIdList = new ArrayList<String>();
					message = "给 ";
					for (Map.Entry<Integer, Boolean> entry : cBoxList.entrySet()) {
						if (entry.getValue()) {
							message = message + list.get(entry.getKey()).getName() + ",";
							selectedIdList.add(list.get(entry.getKey()).getId());
						}
					}
					// Drops the trailing comma: ticked students A and B give "给 A,B 签到吗？".
					message = message.substring(0, message.length() - 1) + " 签到吗？";
					new AlertDialog.Builder(this).setMessage(message).setNegativeButton("签到", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							new PostAttendanceCheckinTask(AttendancListeActivity.this, myApp.getLoginUserId(),
									selectedIdList, AttendancListeActivity.this).execute();
						}
					}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
					// Mode is reset right after the dialog is shown, not after the answer, because
					// show() does not block; selectedIdList already holds the ids, so clearing
					// cBoxList does not change the pending check-in.
					isMutiEdit = false;
					editTv.setText("多选");
					adapter.setCheckBoxVisible(isMutiEdit);
					adapter.notifyDataSetChanged();
					cBoxList.clear();
				}
			} else {
				isMutiEdit = true;
				editTv.setText("完成");
				adapter.setCheckBoxVisible(isMutiEdit);
				adapter.notifyDataSetChanged();
			}
		} else {
			UtilsToast.showShortToast(AttendancListeActivity.this, "全部学生已签到");
		}

	}

	public void onSelectAllClick(View v) {
		// 全选
		List<String> stuIdLLst = checkAllStudentCheckIn();// 没有签到学生 id list
		if (stuIdLLst.size() > 0) {
			new AlertDialog.Builder(this).setMessage("给所有未签到的学生签到吗？")
					.setNegativeButton("签到", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							new PostAttendanceCheckinTask(AttendancListeActivity.this, myApp.getLoginUserId(), stuIdLLst,
									AttendancListeActivity.this).execute();
						}
					}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		} else {
			UtilsToast.showShortToast(AttendancListeActivity.this, "全部学生已签到");
		}
	}

	/**
	 * Collects, in list order, the ids of students whose in-time is empty or null; an empty result
	 * means everyone is checked in.
	 */
	private List<String> checkAllStudentCheckIn() {
		List<String> stuIdLLst = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			Attendance attendance = list.get(i);
			if (TextUtils.isEmpty(attendance.getInTime())) {
				stuIdLLst.add(attendance.getId());
			}
		}
		return stuIdLLst;
	}

	@Override
	public void onTaskCompleted(int which, String result) {
		switch (which) {
		// A loaded list only refreshes the view over the already-filled list. A check-in shows a
		// toast and reloads.
		case Globals.TaskCompeleteAction.GET_ATTENDANCE_LIST:
			adapter.notifyDataSetChanged();
			break;
		case Globals.TaskCompeleteAction.POST_ATTENDANCE_LIST:
			if (!TextUtils.isEmpty(result)) {
				UtilsToast.showShortToast(AttendancListeActivity.this, "部分已签到");
			} else {
				UtilsToast.showShortToast(AttendancListeActivity.this, "已签到");
			}
			// Cleared before the reload so the fetched rows replace the old ones instead of being
			// appended to them.
			list.clear();
			String url = APIs.getAttendanceList(schoolid, userid, myApp.getIsTeacher());
			GetAttendanceListTask task = new GetAttendanceListTask(AttendancListeActivity.this, this, list);
			task.execute(url);
			break;
		default:
			break;
		}
	}

	/**
	 * Called by the adapter with the ids to check in; posts them directly, without a confirmation
	 * dialog.
	 */
	@Override
	public void onExcute(List<String> list) {
		new PostAttendanceCheckinTask(this, myApp.getLoginUserId(), list, this).execute();
	}

}
