/*
 * Runs as an AsyncTask that shows a loading dialog and fetches a JSON array of lesson entries from
 * the URL in params[0]. It groups the entries by school-and-class pair and then by week value. The
 * groups are flattened into row maps that are appended to the caller's arrayList. On the UI thread
 * it then dismisses the dialog and tells the listener that GET_SYLLABUS has finished. The results
 * travel only through that shared list, never through the task's return value.
 */
package com.example.util;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.example.base.Syllabus;
import com.example.base.Syllabuscollection;
import com.example.interfaces.OnTaskCompletedListener;
import com.example.view.DIYAlertDialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpSyllabus extends AsyncTask<String,Void,String>{

	/**
	 * Context that owns the loading dialog created in onPreExecute.
	 */
	private Context mContext = null;
	/**
	 * Caller-owned output list. It is appended to from the background thread and should be read
	 * once the listener fires.
	 */
	private ArrayList<HashMap<String,Object>> arrayList = null;
	private Dialog dialog;
	private OnTaskCompletedListener listener;
	/**
	 * The given list is filled in place and is never cleared, so rows from earlier runs stay ahead
	 * of the new ones.
	 */
	public HttpSyllabus(Context mContext,ArrayList<HashMap<String,Object>> arrayList,OnTaskCompletedListener listener)
	{
		this.mContext = mContext;
		this.arrayList = arrayList;
		this.listener = listener;
	}
	
	/**
	 * getRequest already turns HTTP and I/O failures into "", so this catch only sees runtime
	 * exceptions, and those also leave "".
	 */
	private String connServerForResult(String strUrl)
	{
		String response = "";
		try
		{
			response = HttpRequestUtil.getRequest(strUrl);
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return response;
	}
	
	/**
	 * Runs on the UI thread before doInBackground, so the dialog exists by the time onPostExecute
	 * dismisses it.
	 */
	@Override
	protected void onPreExecute()
	{
	   dialog = DIYAlertDialogs.createLoadingDialog(mContext, "加载中...");
	}
	
	
	
	 /**
	  * Raw response body from the last run, kept after the task finishes.
	  */
	 String result = "";
	/**
	 * An empty or non-array response makes new JSONArray throw JSONException. An entry missing
	 * "week", "school", "class", "lesson" or "course" throws it too. Rows are appended only after
	 * every entry has parsed, so either failure leaves arrayList untouched.
	 */
	@Override
	protected String doInBackground(String... params) {
		// Labels are indexed by the week value minus one, so "1" gives 周一 and "7" gives 周日. A
		// non-numeric value throws NumberFormatException, and a value outside 1 to 7 throws
		// ArrayIndexOutOfBoundsException. Neither is caught here.
		String[] weeks = {"周一","周二","周三","周四","周五","周六","周日"};
		result = connServerForResult(params[0]);
		
		try
		{
		   ArrayList<Syllabuscollection> listsySyllabuscollections = new ArrayList<Syllabuscollection>();
		   JSONArray jsonArray = new JSONArray(result);
		   ArrayList<Syllabus> listsyArrayList = new ArrayList<Syllabus>();
		   List<String> schoollist = new ArrayList<String>();
		   List<String> classlist = new ArrayList<String>();
		   for(int i = 0;i<jsonArray.length();i++)
		   {
			  JSONObject jsonObject = jsonArray.getJSONObject(i);
			  String week = jsonObject.getString("week");//什么时候上课
			  String school = jsonObject.getString("school");//哪个学校
			  String clazz = jsonObject.getString("class");//哪个班级
			  // A group is reused only when this school and class have been seen together before;
			  // schoollist and classlist hold each group's pair at the same index.
			  boolean seen = false;
			  for(int k = 0;k<schoollist.size();k++)
			  {
				  seen = seen || (schoollist.get(k).equals(school) && classlist.get(k).equals(clazz));
			  }
			  if(seen)
			  {
				  Syllabus syllabus = new Syllabus(jsonObject.getString("lesson"),jsonObject.getString("course"));
				  // Adds the lesson to the week list of the group matching both school and class,
				  // creating that week's list on the first lesson for that week.
				  Iterator<Syllabuscollection> iterator = listsySyllabuscollections.iterator();
				  while(iterator.hasNext())
				  {
					 Syllabuscollection syllabuscollection = iterator.next();
					 if(syllabuscollection.getClazz().equals(clazz) && syllabuscollection.getSchool().equals(school))
					 {
						 Set<String> set = syllabuscollection.getWeekhashMap().keySet();
						 if(set.contains(week))
						 {
							 syllabuscollection.getWeekhashMap().get(week).add(syllabus);
						 }else
						 {
							 List<Syllabus> listsySyllabus = new ArrayList<Syllabus>();
							 listsySyllabus.add(syllabus);
							 syllabuscollection.getWeekhashMap().put(week, listsySyllabus);
						 }
					 }
				  }
			  }
			  else
			  {
				  // First entry for a school-and-class pair: starts a new group with a one-lesson
				  // list for its week and records the pair in the parallel lists.
				  Syllabuscollection syllabuscollection = new Syllabuscollection();
				  syllabuscollection.setClazz(clazz);
				  syllabuscollection.setSchool(school);
				  HashMap<String,List<Syllabus>> hs = new HashMap<String,List<Syllabus>>();
				  Syllabus syllabus = new Syllabus(jsonObject.getString("lesson"),jsonObject.getString("course"));
				  List<Syllabus> listsySyllabus = new ArrayList<Syllabus>();
				  listsySyllabus.add(syllabus);
				  hs.put(week, listsySyllabus);
				  syllabuscollection.setWeekhashMap(hs);
				  listsySyllabuscollections.add(syllabuscollection);
				  schoollist.add(school);
				  classlist.add(clazz);
			  }	 
		   }
		   
		   // Emits one "class"/"school" header row per group, in first-seen order, followed by
		   // that group's week rows.
		   for(int i = 0;i<listsySyllabuscollections.size();i++)
		   {
			  HashMap<String,Object> hsHashMap = new HashMap<String,Object>();
			  hsHashMap.put("class", listsySyllabuscollections.get(i).getClazz());
			  hsHashMap.put("school", listsySyllabuscollections.get(i).getSchool());
			  arrayList.add(hsHashMap);
			  HashMap<String,List<Syllabus>> hsallHashMap = listsySyllabuscollections.get(i).getWeekhashMap();
			  // Week keys are sorted as strings through a TreeSet. For the single digits "1" to
			  // "7" this matches numeric order, so keys {"3","1"} produce the 周一 row before the 周三
			  // row.
			  for(int j = 0;j<hsallHashMap.size();j++)
			  {
				  HashMap<String,Object> hsHashMap1 = new HashMap<String,Object>();
				  Set<String> set = hsallHashMap.keySet();
				  TreeSet<String> mySet = new TreeSet<String>(set);
				  List<String> list = new ArrayList<String>(mySet);//已排序 
				  hsHashMap1.put("week",weeks[Integer.parseInt(list.get(j)) - 1]);
				  // "count" holds the number of lessons in that week followed by 个课程; two lessons
				  // give "2个课程".
				  hsHashMap1.put("count", new StringBuilder().append(Integer.toString(hsallHashMap.get(list.get(j)).size())).append("个课程").toString());
				  hsHashMap1.put("courses", hsallHashMap.get(list.get(j)));
				  arrayList.add(hsHashMap1);
			  }
		   }
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
		
		// Always null; onPostExecute ignores its argument.
		return null;
	}

	
	/**
	 * Runs on the UI thread after doInBackground, including after a caught JSONException. The
	 * listener always receives an empty string, so it must read the shared list to find the
	 * outcome.
	 */
	@Override
	protected void onPostExecute(String s)
	{
		this.dialog.dismiss();
		listener.onTaskCompleted(Globals.TaskCompeleteAction.GET_SYLLABUS,"");
	}
}
