/*
 * Shows the notice list for one student. onCreate finds the student map whose "id" equals the
 * intent's "studentid", builds the request URL from its "schoolid" and "id", and starts
 * GetNoticeListTask, which fills noticeList, the same list the adapter shows. The task reports
 * back through onTaskCompleted, which redraws the list and stops the refresh spinner. Pulling to
 * refresh empties the list and runs the task again with the saved url. Opening the screen also
 * cancels notification 0 and resets the stored unread notice count.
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

import com.example.adapter.NoticeListAdapter;
import com.example.base.Notice;
import com.example.interfaces.OnTaskCompletedListener;
import com.example.mytasks.GetNoticeListTask;
import com.example.util.APIs;
import com.example.util.Globals;
import com.example.util.UtilStatic;
import com.example.util.UtilsSP;
import com.example.util.UtilsToast;
import com.example.util.WjxApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NoticeListActivity extends MyActivity implements OnTaskCompletedListener,
		AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

	private WjxApp myApp;
	private NoticeListAdapter adapter;
	private ArrayList<Notice> noticeList = new ArrayList<Notice>();
	private SwipeRefreshLayout swipeRefreshLayout;

	private List<Map<String, String>> maps = null;
	private Map<String, String> map = null;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice);

		overridePendingTransition(R.anim.enter, R.anim.exit);

		// Removes the status-bar notification posted with id 0, then zeroes the stored unread
		// count, so opening the list counts as reading the notices.
		NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notiManager.cancel(0);
		clearMark();

		myApp = (WjxApp) getApplication();
		Intent it = getIntent();
		String studentid = null;
		if(it.hasExtra("studentid"))
		{
			studentid = it.getStringExtra("studentid");
		}
		
		// The cached list in the application object is used first. Otherwise the string saved
		// under "studentsinfo" is converted and cached there, and an empty string leaves maps
		// null.
		if (!myApp.isStudentListEmpty())
		{
			maps = myApp.getStudentList();
		} 
		else
		{
			String studentsInfo = UtilsSP.get(getApplicationContext(), "studentsinfo", "").toString();
			if (!studentsInfo.equals(""))
			{
				maps = UtilStatic.convertStudenInfoListToHashList(studentsInfo);
				myApp.setStudentList(maps);
			}
		}
		if (maps != null)
		{
			// The loop does not stop at the first match, so if two entries share the id the last
			// one wins. A missing "studentid" extra leaves studentid null, nothing equals it, and
			// map stays null.
			for (Map<String, String> temp : maps)
			{
				if (temp.get("id").equals(studentid))
				{
					this.map = temp;
				}
			}
		}
		
		((TextView) findViewById(R.id.title_content)).setText("通知公告");
		// from service
		if (map == null)
		{
			// Without a student no request is made and url stays null, so a later pull to refresh
			// only stops the spinner.
			UtilsToast.showShortToast(this, "argument for request is not correct");
		}
		else
		{
			url = APIs.getNoticeList1(map.get("schoolid"), map.get("id"), myApp.getIsTeacher());
			// The task is given noticeList itself and fills it; the adapter built below wraps that
			// same list, so onTaskCompleted only has to notify it.
			new GetNoticeListTask(noticeList, this, this).execute(url);
		}

		adapter = new NoticeListAdapter(NoticeListActivity.this, R.layout.list_item_notice_list,
				noticeList);
		ListView list = (ListView) findViewById(R.id.notice_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		swipeRefreshLayout.setOnRefreshListener(this);

		swipeRefreshLayout.setColorScheme(R.color.swipe_refresh_blue,
				R.color.swipe_refresh_green, R.color.swipe_refresh_orange,
				R.color.swipe_refresh_red);

	}

	public void onGoBackClick(View v) {
		finish();
	}

	// 设置消息栏下拉列表未读消息标识为0
	private void clearMark() {
		// Writes 0 under "notice_notif_mark" in the "message_mark" preferences; commit writes
		// synchronously, so the value is stored before the method returns.
		SharedPreferences sharedPreferences = getSharedPreferences("message_mark",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sharedPreferences.edit();

		e.putInt("notice_notif_mark", 0);
		// 最后一定要提交
		e.commit();
	}

	@Override
	protected void onPause() {
		overridePendingTransition(R.anim.enter_back, R.anim.exit_back);
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Replaces the stored intent so later getIntent calls see the new one. Only the unread
		// mark is reset here; the student and url chosen in onCreate are kept.
		this.setIntent(intent);
		clearMark();
		super.onNewIntent(intent);
	}

	@Override
	public void onTaskCompleted(int which, String result) {
		// Both handled results end the pull-to-refresh spinner, whether or not data arrived.
		switch (which) {
		case Globals.TaskCompeleteAction.GET_NOTICE: // notice list loaded
			adapter.notifyDataSetChanged();
			swipeRefreshLayout.setRefreshing(false);
			break;
		case Globals.TaskCompeleteAction.GET_DATA_FAILED: // server data could not be parsed
			swipeRefreshLayout.setRefreshing(false);
			UtilsToast.showShortToast(NoticeListActivity.this, "analysis server data error");
			break;
		default:
			break;
		}
	}

	// handle the click event for individual notice item
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

		Intent intent = new Intent(NoticeListActivity.this, NoticeDetailActivity.class);
		// The position indexes noticeList directly, since the adapter shows that list in the same
		// order.
		intent.putExtra("noticeitem", noticeList.get(position));

		startActivity(intent);

	}

	@Override
	public void onRefresh() {
		if (!TextUtils.isEmpty(url)) {
			// The list is emptied and redrawn before the new request, so old notices are neither
			// shown beside nor duplicated by the ones the task adds.
			noticeList.clear();
			adapter.notifyDataSetChanged();
			new GetNoticeListTask(noticeList, this, this).execute(url);
		} else {
			swipeRefreshLayout.setRefreshing(false);
		}

	}

}
