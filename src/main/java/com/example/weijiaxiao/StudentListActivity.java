/*
 * Lists the cached students and, on a tap, opens the screen named by the "activityname" extra for
 * the chosen student. The caller sets that name to a target class name. The click handler matches
 * it branch by branch and attaches the extras that screen reads: a student id, school id, class
 * id, device imei, site URL or list position. Some branches check the entry first and stop with a
 * toast instead of navigating. The trajectory branch may launch another app or open a web URL. An
 * "add child" button is shown only for one version type and one caller.
 */
package com.example.weijiaxiao;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.util.Globals;
import com.example.util.UtilStatic;
import com.example.util.UtilsToast;
import com.example.util.WjxApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StudentListActivity extends MyActivity {

	private ListView studentList;
	private SimpleAdapter adapter = null;
	/**
	 * Replaced in onCreate by the app's own student list, so positions here are positions in
	 * myApp.getStudentList().
	 */
	private List<Map<String,String>> list = new ArrayList<Map<String,String>>();
	private WjxApp myApp;
	private Context mContext;
	private Intent it = null;
	/**
	 * Fully qualified class name of the screen to open. onCreate and the click handler call equals
	 * on it, so the extra is required.
	 */
	private String activityName;
	private TextView addChild;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_list);
		myApp = (WjxApp) getApplication();
		it = getIntent();
		mContext = this;

		activityName = it.getStringExtra("activityname");
		TextView tv;
		tv = (TextView) findViewById(R.id.title_content);
		tv.setText("您的孩子列表");
		
		// 点击添加孩子
		// 只有微家校版本以及孩子列表界面
		if (Constants.type == Constants.VersionType.WEIJIAXIAO && activityName.equals(ChildInfoSettingActivity.class.getName())) {
			addChild = (TextView) findViewById(R.id.add_child);
			addChild.setVisibility(View.VISIBLE);
			addChild.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the child settings screen without a studentid extra, unlike a tap on a
					// list entry from the same caller.
					Intent intent = new Intent(getApplicationContext(),ChildInfoSettingActivity.class);
					startActivity(intent);
				}
			});
		}
		
		studentList = (ListView) findViewById(R.id.student_list);
		// 加载学生列表
		list = myApp.getStudentList();
		adapter = new SimpleAdapter(getApplicationContext(), list, R.layout.list_student,
				new String[] { "name" }, new int[] { R.id.student_name });
		studentList.setAdapter(adapter);
		
		studentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,  int position,long id) {
				Intent it = new Intent();
				// Entries are string maps built from the stored student info. A missing key yields
				// a null extra.
				Map<String,String> studenInfoMap = list.get(position);
				if(activityName.equals(HomeActivity.class.getName())){
					it.setClass(getApplicationContext(),HomeActivity.class);
					it.putExtra("siteurl", studenInfoMap.get("siteurl"));
				}else if(activityName.equals(HomeworkListActivity.class.getName())){
					it.setClass(getApplicationContext(),HomeworkListActivity.class);
					it.putExtra("studentid", studenInfoMap.get("id"));
				}else if(activityName.equals(TrajectoryPlaybackActivity.class.getName())){
					// Without a bound device imei the tap only shows a toast and nothing opens.
					if(TextUtils.isEmpty(studenInfoMap.get("imei"))){
						UtilsToast.showShortToast(getApplicationContext(), "请先给孩子绑定设备");
						return ;
					}
					// A non-empty appurl_ios routes away from the built-in screen. The installed
					// app named by apppackage is launched if present, otherwise the URL is opened
					// with ACTION_VIEW.
					String phoneTypeUrl = studenInfoMap.get("appurl_ios");
					if(!TextUtils.isEmpty(phoneTypeUrl)){
						String packageName = studenInfoMap.get("apppackage");
						if(UtilStatic.isAppInstalled(getApplicationContext(), packageName)){
							UtilStatic.startAppWithPackageName(getApplicationContext(), packageName);
							return;
						}
						Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(phoneTypeUrl));    
						startActivity(intent);  
						return;
					}
					it.setClass(mContext, TrajectoryPlaybackActivity.class);
					// Receivers of "position" index myApp.getStudentList() themselves
					// (StudentMarkActivity does), so the app list must keep its order while they
					// run.
					it.putExtra("position", position);
				}else if(activityName.equals(StudentMarkActivity.class.getName())){
					it.setClass(getApplicationContext(),StudentMarkActivity.class);
					it.putExtra("position", position);
				}else if(activityName.equals(StudentAttendanceActivity.class.getName())){
					it.setClass(getApplicationContext(),StudentAttendanceActivity.class);
					it.putExtra("studentid", studenInfoMap.get("id"));
				}else if(activityName.equals(SyllabusActivity.class.getName())){
					it.setClass(getApplicationContext(),SyllabusActivity.class);
					it.putExtra("studentid", studenInfoMap.get("id"));
					it.putExtra("schoolid", studenInfoMap.get("schoolid"));
				}else if (activityName.equals(CommentListActivity.class.getName())) {
					it.setClass(getApplicationContext(),CommentListActivity.class);
					it.putExtra("studentid", studenInfoMap.get("id"));					
				}else if (activityName.equals(NoticeListActivity.class.getName())) {
					it.setClass(getApplicationContext(),NoticeListActivity.class);
					it.putExtra("studentid", studenInfoMap.get("id"));					
				}else if (activityName.equals(AddressBookActivity.class.getName())) {
					it.setClass(getApplicationContext(),AddressBookActivity.class);
					it.putExtra("position", position);					
				}else if (activityName.equals(QuanziActivity.class.getName())) {
					it.setClass(getApplicationContext(),QuanziActivity.class);
				}else if (activityName.equals(CookBookActivity.class.getName())){
					it.setClass(getApplicationContext(), CookBookActivity.class);
					it.putExtra("schoolid", studenInfoMap.get("schoolid"));					
				}
				// 修改我的资料
				else if (activityName.equals(ChildInfoSettingActivity.class.getName())) {
					it.setClass(getApplicationContext(), ChildInfoSettingActivity.class);
					it.putExtra("studentid", list.get(position).get("id"));					
				}
				// 设备绑定
				else if (activityName.equals(ImeiActivity.class.getName())) {
					it.setClass(getApplicationContext(), ImeiActivity.class);
					it.putExtra("imei",studenInfoMap.get("imei"));
					it.putExtra("studentid", studenInfoMap.get("id"));					
				}
				// 学生考勤卡
				else if (activityName.equals(SchoolRollCardActivity.class.getName())) {
					it.setClass(getApplicationContext(), SchoolRollCardActivity.class);
					it.putExtra("studentid", studenInfoMap.get("id"));					
				}
				// 精彩瞬间
				else if(activityName.equals(WonderfulShowActivity.class.getName())){
					// Sets isFirst to true in the "teacherinfo" preferences before the screen
					// opens.
					getSharedPreferences("teacherinfo", MODE_PRIVATE).edit().putBoolean("isFirst", true).commit();
					it.setClass(getApplicationContext(),WonderfulShowActivity.class);
					it.putExtra("classid", list.get(position).get("classid"));
				}
				// 视频监控
				else if(activityName.equals(VideoMonotorActivity.class.getName())){
					// monitoropen is parsed as an int and must equal Globals.MONITOR_OPENED. Any
					// other value stops with a toast.
					if(Integer.parseInt(studenInfoMap.get("monitoropen"))!=Globals.MONITOR_OPENED){
						UtilsToast.showShortToast(mContext, "该学校未开通视频监控");
						return ;
					}
					it.setClass(getApplicationContext(),VideoMonotorActivity.class);
					it.putExtra("schoolid", list.get(position).get("schoolid"));
				}
				else {
					// Unlike the branches above, this compares against the bare name
					// "CurrentPositionActivity". Any name matching nothing returns without
					// starting an activity.
					switch (activityName) {
					case "CurrentPositionActivity":
						it.setClass(getApplicationContext(),CurrentPositionActivity.class);
						it.putExtra("position", position);
						break;
					default:
						return;
					}
				}
				// Reached only by the branches that configured the intent. Every early return
				// skips it.
				startActivity(it);
			}
		});
	}
	
	public void onGoBackClick(View view) {
		finish();
	}
}
