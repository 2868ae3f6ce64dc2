/*
 * Fetches class and course data from the URL given as the first argument and stores it on the
 * shared application object: four JSON arrays and, when present, the two openall flags. No
 * listener is called, so later readers must get the data from that object, and failure shows a
 * short toast.
 */
package com.example.mytasks;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.example.util.HttpRequestUtil;
import com.example.util.UtilsToast;
import com.example.util.WjxApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description:获取班级和课程列表
 */
public class GetClassAndCourseTask extends AsyncTask<String, Integer, String> {

	private WjxApp myApp;
	private boolean isOk=false;

	public GetClassAndCourseTask(WjxApp application) {
		myApp = application;
	}

	@Override
	protected String doInBackground(String... arg0) {
		String result = HttpRequestUtil.getRequest(arg0[0]);
		if (!TextUtils.isEmpty(result)) {
			try {
				// 解析
				JSONObject jobj = new JSONObject(result);
				
				//将后台传送过来的班级json字符串，构造成json数组
				JSONArray classlist = new JSONArray(jobj.getString("classlist"));
				myApp.setClassList(classlist);
				
				//课程
				JSONArray courselist = new JSONArray(jobj.getString("courselist"));
				myApp.setCourseList(courselist);
				
				//任课老师班级
				JSONArray teacherList = new JSONArray(jobj.getString("teacherlist"));
				myApp.setRenk_classList(teacherList);
				
				//老师课程
				JSONArray teacherCourse =new JSONArray(jobj.getString("teachercourse"));
				myApp.setMyCourseList(teacherCourse);
				
				// Both openall flags are optional and keep their previous values on the
				// application object when absent.
				if(jobj.has("openall_class"))
				{
					//全部班级
					int iOpenAllClass = jobj.getInt("openall_class");
					myApp.setOpenAllClass(iOpenAllClass);
				}
				
				//全部课程
				if(jobj.has("openall_course"))
				{
					int iOpenAllCourse = jobj.getInt("openall_course");
					myApp.setOpenAllCourse(iOpenAllCourse);
				}

				isOk=true;
			} catch (JSONException e) {
				e.printStackTrace();
				return "analysis server data error";
			}
		}
		// Returned on success too; onPostExecute looks only at isOk.
		return "repsonse data is empty";
	}

	
	@Override
	protected void onPostExecute(String result) {
		if(!isOk){
			UtilsToast.showShortToast(myApp.getApplicationContext(),"获取班级列表失败");
		}
	}
	
}
