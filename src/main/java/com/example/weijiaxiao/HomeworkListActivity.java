/*
 * Lists homework for the student whose id arrives in the "studentid" extra. The student's record
 * comes from the application's cached student list, or from the "studentsinfo" preference JSON
 * when that cache is empty. The record's schoolid and the role flag build the request URL.
 * GetHomeworkListTask fills the shared homeworklist that backs the adapter, and onTaskCompleted
 * redraws the list and stops the swipe spinner. Pull-to-refresh clears the list and reruns the
 * same URL, and both opening the screen and receiving a new intent reset the homework notification
 * mark.
 */
package com.example.weijiaxiao;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.HomeworkListAdapter;
import com.example.base.Homework;
import com.example.interfaces.OnTaskCompletedListener;
import com.example.mytasks.GetHomeworkListTask;
import com.example.util.APIs;
import com.example.util.Globals;
import com.example.util.UtilStatic;
import com.example.util.UtilsSP;
import com.example.util.UtilsToast;
import com.example.util.WjxApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeworkListActivity extends MyActivity implements AdapterView.OnItemClickListener, OnTaskCompletedListener, SwipeRefreshLayout.OnRefreshListener {
	private WjxApp myApp;
	public ArrayList<Homework> homeworklist = new ArrayList<Homework>();
	private HomeworkListAdapter adapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	private  List<Map<String, String>> maps = null;
	private Map<String,String> map = null;
	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homework_list);
        overridePendingTransition(R.anim.enter,
				R.anim.exit);
        // 取消通知栏消息
		NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Removes the notification that was posted with id 0.
		notiManager.cancel(0);
		clearMark();
		myApp = (WjxApp) getApplication();
		Intent it = getIntent();
		String studentid = null;
		if(it.hasExtra("studentid")){
			studentid = it.getStringExtra("studentid");
		}
		if (!myApp.isStudentListEmpty()) { // application中studentlist是否為空
			maps = myApp.getStudentList();
		} else {
			String jsonStudentString = UtilsSP.get(getApplicationContext(),
					"studentsinfo", "").toString();
			// Reached only when the in-memory cache is empty; the parsed list is written back, so
			// later screens skip the preference read.
			if (!jsonStudentString.equals("")) { // studentsinfo是存儲jsonarray
				maps = UtilStatic
						.convertStudenInfoListToHashList(jsonStudentString);
				myApp.setStudentList(maps); // 更新application中的studentlist
			}
		}
		if (maps != null) {
			for(Map<String, String> temp:maps){
				// Each entry needs a non-null "id", or this equals call throws. A null studentid
				// matches nothing, and when several entries share an id, the last one wins.
				if(temp.get("id").equals(studentid)){
					map = temp;
				}
			}
		}

	    // 设置标题
	    ((TextView)findViewById(R.id.title_content)).setText("作业列表");
	    
	    // 初始化adapter并且设置列表为adapter
	    adapter = new HomeworkListAdapter(HomeworkListActivity.this, R.layout.list_item_homework, homeworklist);
	    
	    adapter.setNotifyOnChange(true); // set after initialize adapter
	    ListView list = (ListView) findViewById(R.id.list);
	    list.setAdapter(adapter);
	    list.setOnItemClickListener(this);
	    
	    // map stays null when no student matched, which leaves schoolid null, so the request is
	    // skipped and only a toast appears.
	    String schoolid = map == null ? null : map.get("schoolid");
	    int isteacher = myApp.getIsTeacher();
	    if(TextUtils.isEmpty(schoolid) || TextUtils.isEmpty(studentid)){
	    	UtilsToast.showShortToast(this, "argument for request is not correct");
	    } else {
	    	url = APIs.getHomeworkListUrl(schoolid, studentid, isteacher);
	    	// The task receives homeworklist itself and adds to it; rows appear only after
	    	// notifyDataSetChanged runs in onTaskCompleted.
	    	new GetHomeworkListTask(HomeworkListActivity.this, homeworklist,this).execute(url);
	    }
	    swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorScheme(R.color.swipe_refresh_blue, R.color.swipe_refresh_green,
				R.color.swipe_refresh_orange, R.color.swipe_refresh_red);
        
	}
	/**
	 * Called when the user clicks back button
	 * See above, the title bar, {@code goBack}
	 * 
	 * @param view The current view
	 */
	public void onGoBackClick(View view) {
		finish();
	}
	
	/**
	 * 清除sharepreferences中的作业通知标记
	 */
	private void clearMark(){
		SharedPreferences s = getSharedPreferences("message_mark", MODE_PRIVATE);
		SharedPreferences.Editor e = s.edit();
		e.putInt("homework_notif_mark", 0);
		e.commit();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent makes later getIntent calls see the new extras; the list itself is not
		// reloaded here.
		super.setIntent(intent);
		clearMark();
		super.onNewIntent(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent it =new Intent(HomeworkListActivity.this, HomeworkDetailActivity.class);
		// position indexes homeworklist directly, because that list is the adapter's backing data.
		Homework homework = homeworklist.get(position);
		it.putExtra("homeworkitem", homework);
		startActivity(it);
	}
	@Override
	public void onTaskCompleted(int which, String data) {
		switch(which){
		case Globals.TaskCompeleteAction.GET_HOMEWORK: // 获取作业列表成功
			adapter.notifyDataSetChanged();
			swipeRefreshLayout.setRefreshing(false);
			break;
		case Globals.TaskCompeleteAction.GET_DATA_FAILED: // 服务器返回错误
			UtilsToast.showShortToast(this, "获取数据失败");
			swipeRefreshLayout.setRefreshing(false);
			break;
		}
	}
	@Override
	public void onRefresh() {
		// Clearing first keeps the task from appending fetched rows after the old ones.
		homeworklist.clear();
		adapter.notifyDataSetChanged();
		if (!TextUtils.isEmpty(url)) {
			new GetHomeworkListTask(HomeworkListActivity.this, homeworklist,this)
					.execute(url);
		} else {
			// No URL was built in onCreate, so there is nothing to fetch, and the spinner is
			// stopped right away.
			swipeRefreshLayout.setRefreshing(false);
		}
	}

}
