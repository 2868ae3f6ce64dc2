/*
 * Shows one student's attendance records, one list row per week day. onCreate resolves the student
 * from the "studentid" extra against the student list, which comes from the WjxApp cache or else
 * from the "studentsinfo" preference. It then starts MyTask with a request URL. MyTask fetches the
 * records off the UI thread and turns each JSON record into a map of day label and in/out time. It
 * then merges the maps per day and hands the result to a SimpleAdapter. Opening the screen, or
 * delivering a new intent to it, also resets the stored attendance notification counter.
 */
package com.example.weijiaxiao;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.util.Globals;
import com.example.util.HttpRequestUtil;
import com.example.util.UtilStatic;
import com.example.util.UtilsSP;
import com.example.util.UtilsToast;
import com.example.util.WjxApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentAttendanceActivity extends MyActivity {

	ListView studentAttendanceList;
	/**
	 * Filled by onPostExecute with one map per parsed record. The merge and de-duplication steps
	 * then read from it.
	 */
	List<Map<String, String>> list = new ArrayList<>();
	SimpleAdapter simpleAdapter = null;
	ProgressBar pb;
	private TextView tv;
	private WjxApp myApp;
	/**
	 * maps holds the student entries. map becomes the entry whose "id" equals the studentid extra,
	 * and stays null when none matches.
	 */
	private List<Map<String, String>> maps = null;
	private Map<String, String> map = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_attendance);
		overridePendingTransition(R.anim.enter, R.anim.exit);
		myApp = (WjxApp) getApplication();
    	NotificationManager notiManager = 
    			(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification posted with id 0.
        notiManager.cancel(0);
		clearMark();
		Intent it = getIntent();
		String studentid = null;
		if (it.hasExtra("studentid")) {
			studentid = it.getStringExtra("studentid");
		}
		// The cache is tried first. A list parsed from preferences is stored back into WjxApp, so
		// later reads skip the parse.
		if(!myApp.isStudentListEmpty()){
			maps = myApp.getStudentList();
		}else {
			String studentsInfo = UtilsSP.get(getApplicationContext(), "studentsinfo", "").toString();
			// With nothing stored, maps stays null, map stays null and the toast branch below
			// runs.
			if (!studentsInfo.equals("")) {
				maps = UtilStatic.convertStudenInfoListToHashList(studentsInfo);
				myApp.setStudentList(maps);
			}
		}
		if (maps != null) {
			// The loop does not break, so with duplicate ids the last matching entry wins. A null
			// studentid never matches, because equals(null) is false.
			for (Map<String, String> temp:maps) {
				if (temp.get("id").equals(studentid)) {
					map = temp;
				}
			}
		}
		// Without a current student, or without a stored student of that id, only the toast is
		// shown; no request is sent and the list stays empty.
		if (myApp.getStudent() == null || map == null) {
			UtilsToast.showShortToast(this, "get weijiaxiaoapp variable error");
		} else {
			tv = (TextView) findViewById(R.id.title_content);
			tv.setText(map.get("name") + "考勤记录");
			studentAttendanceList = (ListView) findViewById(R.id.student_attendance_list);
			pb = (ProgressBar) findViewById(R.id.progressBar1);
			// The request carries the student's schoolid and id and the app's isTeacher flag as
			// query parameters.
			String uri = Globals.DOMAIN  +"index.php?r=webInterface/attence&schoolid="+map.get("schoolid")+"&userid="+map.get("id") + "&isteacher=" + myApp.getIsTeacher();
			MyTask myTask = new MyTask();
			myTask.execute(uri);
		}
	}
	
	private void clearMark() {
		SharedPreferences sharedPreferences = getSharedPreferences("message_mark", MODE_PRIVATE);   
		SharedPreferences.Editor e = sharedPreferences.edit();
		e.putInt("attence_notif_mark", 0);
		e.commit();
	}
	
	public void onGoBackClick(View v) {
		finish();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		clearMark();
	}
	/**
	 * onPreExecute shows the progress bar on the UI thread. doInBackground runs the GET on a
	 * worker thread. onPostExecute builds and binds the rows back on the UI thread.
	 */
	private class MyTask extends AsyncTask<String, Integer, String> {
		// 在执行实际的后台操作前，被UI 线程调用。 可以在该方法中做一些准备工作，如在界面上显示一个进度条
		@Override
		protected void onPreExecute() {
			pb.setVisibility(View.VISIBLE);
		}
		@Override
		protected String doInBackground(String... params) {
			// The raw response body is passed unchanged to onPostExecute, which expects a JSON
			// array of records.
			String content = HttpRequestUtil.getRequest(params[0]);
			return content;
		}
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		// 在doInBackground 方法执行结束之后在运行，并且运行在UI 线程当中
		// 可以对UI 空间进行设置
		@Override
		protected void onPostExecute(String result) {
			try {
				JSONArray jArray = new JSONArray(result);
				// The array is passed through UtilStatic.IntegerBubbleSort with the key "weekday"
				// before the records are read.
				jArray = UtilStatic.IntegerBubbleSort(jArray, "weekday");
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jObject = jArray.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					
					// A weekday outside "1" to "7" matches no case. Its map then stays empty but
					// is still added to list below.
					switch (jObject.getString("weekday")) {
					case "1":
						
						map.put("week_day", "星期一");
						// An inout of 1 marks leaving, and any other number marks arrival. For
						// example, {"weekday":"1","inout":"1","recordtime":"17:05"} becomes
						// week_day 星期一, out_school 17:05, into_school "". A non-numeric inout
						// throws NumberFormatException, which the JSONException catch does not
						// take.
						if (Integer.valueOf(jObject.getString("inout")) == 1) {
							map.put("out_school", jObject.getString("recordtime"));
							map.put("into_school", "");
						}else {
							map.put("into_school", jObject.getString("recordtime"));
							map.put("out_school", "");
						}
						break;

					case "2":
						
						map.put("week_day", "星期二");
						if (Integer.valueOf(jObject.getString("inout")) == 1) {
							map.put("out_school", jObject.getString("recordtime"));
							map.put("into_school", "");
						}else {
							map.put("into_school", jObject.getString("recordtime"));
							map.put("out_school", "");
						}
						break;
					case "3":
						
						map.put("week_day", "星期三");
						if (Integer.valueOf(jObject.getString("inout")) == 1) {
							map.put("out_school", jObject.getString("recordtime"));
							map.put("into_school", "");
						}else {
							map.put("into_school", jObject.getString("recordtime"));
							map.put("out_school", "");
						}
						break;
					case "4":
						
						map.put("week_day", "星期四");
						if (Integer.valueOf(jObject.getString("inout")) == 1) {
							map.put("out_school", jObject.getString("recordtime"));
							map.put("into_school", "");
						}else {
							map.put("into_school", jObject.getString("recordtime"));
							map.put("out_school", "");
						}
						break;
					case "5":
						
						map.put("week_day", "星期五");
						if (Integer.valueOf(jObject.getString("inout")) == 1) {
							map.put("out_school", jObject.getString("recordtime"));
							map.put("into_school", "");
						}else {
							map.put("into_school", jObject.getString("recordtime"));
							map.put("out_school", "");
						}
						break;
					case "6":
						
						map.put("week_day", "星期六");
						if (Integer.valueOf(jObject.getString("inout")) == 1) {
							map.put("out_school", jObject.getString("recordtime"));
							map.put("into_school", "");
						}else {
							map.put("into_school", jObject.getString("recordtime"));
							map.put("out_school", "");
						}
						break;
					case "7":
						
						map.put("week_day", "星期日");
						if (Integer.valueOf(jObject.getString("inout")) == 1) {
							map.put("out_school", jObject.getString("recordtime"));
							map.put("into_school", "");
						}else {
							map.put("into_school", jObject.getString("recordtime"));
							map.put("out_school", "");
						}
						break;
					}
					list.add(map);
				}
			} catch (JSONException e) {
				// Records parsed before the error stay in list. The merge and binding below still
				// run, so the progress bar is hidden either way.
				e.printStackTrace();
			}
			List<Map<String, String>> mergedList = new ArrayList<>();
			// Every record is compared with every record, including itself.
			for (int i = 0;i < list.size();i++) {
				Map<String, String> tempMap = new HashMap<>();
				for (int j = 0;j < list.size();j++) {
					// The == test matches because each week_day value is one of the literals put
					// in by the switch, and equal literals are one object. Empty maps have no
					// week_day, so for them null == null also matches.
					if (list.get(i).get("week_day") == list.get(j).get("week_day")) {
						tempMap.put("week_day", list.get(j).get("week_day"));
						// Example: Monday records {into 07:50, out ""} and {into "", out 17:00}.
						// Comparing the first with itself puts into 07:50 and out "". Comparing it
						// with the second gives into "07:50\n" and out 17:00. Both outer passes
						// yield the same merged map.
						if (tempMap.get("into_school") != null && tempMap.get("into_school") != "") {
							String tempstring = tempMap.get("into_school") + "\n" + list.get(j).get("into_school");
							tempMap.put("into_school", tempstring);
						}else {
							tempMap.put("into_school", list.get(j).get("into_school"));
						}
						
						if (tempMap.get("out_school") != null && tempMap.get("out_school") != "") {
							String tempstring = tempMap.get("out_school") + "\n" + list.get(j).get("out_school");
							tempMap.put("out_school", tempstring);
						}else {
							tempMap.put("out_school", list.get(j).get("out_school"));
						}
					}
				}
				mergedList.add(tempMap);
			}
			
			List<Map<String, String>> dayList = new ArrayList<>();
			
			// Counting only from i onward, a map is kept when no later map has the same day. So
			// exactly the last merged map of each day survives, in list order.
			for (int i = 0;i < mergedList.size();i++) {
				int sameDayCount = 0;
				Map<String, String> tempMap = mergedList.get(i);
				for (int j = i;j < mergedList.size();j++) {
					if (mergedList.get(i).get("week_day") == mergedList.get(j).get("week_day")) {
						sameDayCount++;
					}
				}

				// With two merged Monday maps, the first counts 2 and is dropped, and the second
				// counts 1 and is kept.
				if (sameDayCount <=1) {
					dayList.add(tempMap);
				}
			}

			// Each row binds the day, leaving time(s) and arrival time(s) by key to the three
			// views of list_student_attendance.
			simpleAdapter = new SimpleAdapter(StudentAttendanceActivity.this, dayList,
					R.layout.list_student_attendance, new String[] { "week_day", "out_school", "into_school" },
					new int[] { R.id.week_day, R.id.out_school, R.id.into_school });
			pb.setVisibility(View.GONE);
			studentAttendanceList.setAdapter(simpleAdapter);
		}
		
	}
}
