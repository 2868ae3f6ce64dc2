/*
 * Lists the comments for one student. On start it cancels notification 0, zeroes the comment
 * counter, and finds the student whose "id" matches the "studentid" extra. It builds the request
 * URL from that student's schoolid and id and runs GetCommentListTask with the shared commentList;
 * onTaskCompleted then refreshes the adapter. Pull-to-refresh clears the list and reruns the same
 * URL. Tapping a row opens CommentDetailActivity with that Comment.
 */
package com.example.weijiaxiao;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.CommentListAdapter;
import com.example.base.Comment;
import com.example.interfaces.OnTaskCompletedListener;
import com.example.mytasks.GetCommentListTask;
import com.example.util.APIs;
import com.example.util.Globals;
import com.example.util.UtilStatic;
import com.example.util.UtilsSP;
import com.example.util.UtilsToast;
import com.example.util.WjxApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommentListActivity extends MyActivity implements
		OnTaskCompletedListener, AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener {
	private WjxApp myApp;
	/**
	 * The same list object is given to the adapter and to every GetCommentListTask. It is cleared
	 * in place rather than replaced, so all three keep pointing at it.
	 */
	public ArrayList<Comment> commentList = new ArrayList<Comment>();
	private List<Map<String, String>> maps = null;
	private Map<String, String> map = null;
	private CommentListAdapter adapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_comment);

		myApp = (WjxApp) getApplication();

		Intent it = getIntent();
		NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notiManager.cancel(0);
		clearMark();
		String studentid = null;

		if (it.hasExtra("studentid")) {

			studentid = it.getStringExtra("studentid");

		}
		// 初始化学生pick选项列表数据
		if (!myApp.isStudentListEmpty()) {
			maps = myApp.getStudentList();
		} else {
			String studentsInfo = UtilsSP.get(this.getApplicationContext(),
					"studentsinfo", "").toString();
			// If neither WjxApp nor the "studentsinfo" preference has students, maps stays null
			// and no request is made.
			if (!studentsInfo.equals("")) {

				maps = UtilStatic.convertStudenInfoListToHashList(studentsInfo);
				myApp.setStudentList(maps);
			}
		}

		if (maps != null) {
			for (Map<String, String> temp : maps) {
				// A null studentid never matches, and with duplicate ids the last matching student
				// wins.
				if (temp.get("id").equals(studentid)) {
					map = temp;
				}
			}
		}

		TextView title = (TextView) findViewById(R.id.title_content);
		title.setText("学生点评");

		ListView listView = (ListView) findViewById(R.id.comment_lv);
		adapter = new CommentListAdapter(this, R.layout.list_item_comment_list,
				commentList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// When no student matched, url stays null, so onRefresh later only stops the spinner.
		if (map == null) {
			UtilsToast.showShortToast(this, "argument for request is not correct");
		} else {
			url = APIs.getCommentList(map.get("schoolid"), map.get("id"),
					myApp.getIsTeacher());

			new GetCommentListTask(this, commentList, this).execute(url);
		}

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		swipeRefreshLayout.setOnRefreshListener(this);
		// 设置颜色
		swipeRefreshLayout.setColorScheme(R.color.swipe_refresh_blue,
				R.color.swipe_refresh_green, R.color.swipe_refresh_orange,
				R.color.swipe_refresh_red);
	}

	private void clearMark() {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"message_mark", 0);
		SharedPreferences.Editor e = sharedPreferences.edit();
		// Resets the unread comment counter in "message_mark" to 0 when this screen is opened or
		// brought back.
		e.putInt("comment_notif_mark", 0);
		e.commit();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only the stored Intent and the counter are updated here; the list still belongs to the
		// student chosen in onCreate.
		setIntent(intent);

		clearMark();
		super.onNewIntent(intent);
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void onGoBackClick(View v) {
		finish();
	}

	@Override
	public void onTaskCompleted(int taskID, String result) {
		switch (taskID) {
		case Globals.TaskCompeleteAction.GET_COMMENT:
			adapter.notifyDataSetChanged();
			swipeRefreshLayout.setRefreshing(false);
			break;
		case Globals.TaskCompeleteAction.GET_DATA_FAILED:
			// On failure only the spinner stops. After a refresh the list was already cleared, so
			// it stays empty.
			swipeRefreshLayout.setRefreshing(false);
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent it = new Intent(this, CommentDetailActivity.class);
		it.putExtra("comment", commentList.get(position));
		startActivity(it);

	}

	@Override
	public void onRefresh() {
		if (!TextUtils.isEmpty(url)) {
			// The list is cleared and the adapter notified before the new task runs, so old rows
			// disappear while the reload is in progress.
			commentList.clear();
			adapter.notifyDataSetChanged();
			new GetCommentListTask(this, commentList, this).execute(url);
		} else {
			swipeRefreshLayout.setRefreshing(false);
		}
	}
}
