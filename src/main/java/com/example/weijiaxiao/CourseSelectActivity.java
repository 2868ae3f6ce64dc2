/*
 * Lets the user pick a course and hands it back to the caller. Courses come from JSON arrays held
 * by the application object: only the teacher's own when getOpenAllCourse() is 0, otherwise all of
 * them. A tap returns the course id and name with result code 2 and closes the screen.
 */
package com.example.weijiaxiao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.util.WjxApp;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseSelectActivity extends MyActivity {
	ArrayList<HashMap<String,String>> arrayList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.course_select);
		super.onCreate(savedInstanceState);
		TextView tv=(TextView)findViewById(R.id.title_content);
		tv.setText("选择课程");
		WjxApp myApp=(WjxApp)getApplication();
		arrayList=new ArrayList<HashMap<String,String>>();
		JSONArray jsonArray;
		if(myApp.getOpenAllCourse()==0){//只加载老师课程
			// If the chosen array is absent, the method returns before the list gets an adapter,
			// so the screen shows no courses.
			if(myApp.getMyCourseList()==null)return;
			jsonArray=myApp.getMyCourseList();
		}else{//加载所有课程
			if(myApp.getCourseList()==null)return;
			jsonArray=myApp.getCourseList();
		}
		
		for(int i=0;i<jsonArray.length();i++){
			HashMap<String,String> hs=new HashMap<String,String>();
			try {
				JSONObject jsonObject=jsonArray.getJSONObject(i);
				hs.put("id", jsonObject.getString("id"));
				hs.put("name", jsonObject.getString("name"));
				// Added only after both fields are read, so an item missing id or name is skipped
				// rather than half-filled.
				arrayList.add(hs);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		ListView lv=(ListView)findViewById(R.id.select_course);
		SimpleAdapter adapter=new SimpleAdapter(this,arrayList, R.layout.list_class_select,
			    new String[] { "name"}, new int[] { R.id.class_name});
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent intent=new Intent(CourseSelectActivity.this,HomeworkPostActivity.class);
				intent.putExtra("courseid", arrayList.get(position).get("id"));
				intent.putExtra("coursename", arrayList.get(position).get("name"));
				// Result code 2 plus the courseid and coursename extras are all that reaches the
				// caller.
				setResult(2, intent);
				finish();
			}
		});
	}
//返回
	public void onGoBackClick(View view){
		finish();
	}

}
