/*
 * Shows the names of a school's monitoring devices. onCreate builds the request URL from the
 * schoolid extra and the mobile stored in WjxApp. GetVideoMonotorDevicesTask fills deviceList,
 * which this activity hands to it. When the task reports GET_MONITOR_LIST, each device name is
 * appended to names, the adapter's backing list, and the list view is refreshed.
 */
package com.example.weijiaxiao;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.base.MonitorDevice;
import com.example.interfaces.OnTaskCompletedListener;
import com.example.mytasks.GetVideoMonotorDevicesTask;
import com.example.util.APIs;
import com.example.util.Globals;
import com.example.util.WjxApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频监控: lists the monitor cameras of the school in the "schoolid" extra by name.
 */
public class VideoMonotorActivity extends MyActivity implements OnTaskCompletedListener {
	private List<MonitorDevice> deviceList = new ArrayList<MonitorDevice>();
	private List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_monotor);
		WjxApp myApp = (WjxApp) getApplication();
		String schoolid = getIntent().getStringExtra("schoolid");
		ListView listView = (ListView) findViewById(R.id.monitor_lv);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		listView.setAdapter(adapter);
		String url = APIs.getMonitorDeviceList(schoolid, myApp.getMobile());
		// The activity is passed both as context and as completion listener. deviceList is shared
		// with the task so that onTaskCompleted can read what the task stored.
		new GetVideoMonotorDevicesTask(this, deviceList, this).execute(url);
	}

	public void onGoBackClick(View view) {
		finish();
	}

	@Override
	public void onTaskCompleted(int which, String result) {
		// Only GET_MONITOR_LIST is handled; any other code is ignored.
		switch (which) {
		case Globals.TaskCompeleteAction.GET_MONITOR_LIST:
			for (MonitorDevice device : deviceList) {
				names.add(device.getName());
			}
			adapter.notifyDataSetChanged();
			break;
		}
	}
}
