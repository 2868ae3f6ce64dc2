/*
 * Loads attendance records from the URL given as the first argument and merges them into the
 * caller's list of Attendance objects, one entry per id. doInBackground first turns the JSON array
 * into string maps, then sortListAttendance folds each record into the shared list. isOk is set
 * only after both steps succeed. onPostExecute uses it to choose between the GET_ATTENDANCE_LIST
 * callback and a toast of the returned error text, and the caller reads the filled list after that
 * callback.
 */
package com.example.mytasks;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.example.base.Attendance;
import com.example.interfaces.OnTaskCompletedListener;
import com.example.util.Globals;
import com.example.util.HttpRequestUtil;
import com.example.util.UtilsToast;
import com.example.view.DIYAlertDialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	获取签到情况的异步任务类
 */

public class GetAttendanceListTask extends AsyncTask<String, Void, String> {
	private Context mContext;
	private OnTaskCompletedListener listener;
	/**
	 * Caller-owned list filled in place; the constructor replaces the initial empty list with it.
	 */
	List<Attendance> sortedList = new ArrayList<>();
	private boolean isOk = false;
	private Dialog dialog;

	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String INOUT = "inout";
	private static final String RECORD_TIME = "time";

	public GetAttendanceListTask(Context mContext,
			OnTaskCompletedListener listener,List<Attendance> list) {
		super();
		this.mContext = mContext;
		this.listener = listener;
		sortedList = list;
	}

	@Override
	protected void onPreExecute() {
		dialog = DIYAlertDialogs.createLoadingDialog(mContext, "数据加载中...");
	}

	@Override
	protected String doInBackground(String... arg0) {
		String result = HttpRequestUtil.getRequest(arg0[0]);
		if (!TextUtils.isEmpty(result)) {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			try {
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					Iterator<String> iterator = jsonObject.keys();
					while (iterator.hasNext()) {
						String key = iterator.next();
						String value = jsonObject.getString(key);
						// A value whose text is "null" is stored as an empty string, so later
						// reads never see that text.
						if(value!=null&&!value.equals("null")){
							map.put(key, value);
						}else{
							map.put(key,"");
						}
					}
					list.add(map);
				}

				//把list数据封装到bean对象中
				sortListAttendance(list,sortedList);
				isOk = true;
			} catch (JSONException e) {
				e.printStackTrace();
				return "analysis server data error";
			}
		} else {
			return "repsonse data is empty";
		}
		// null on success; onPostExecute decides by isOk, not by this value.
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		dialog.dismiss();
		if(isOk){
			listener.onTaskCompleted(Globals.TaskCompeleteAction.GET_ATTENDANCE_LIST,"");
		}else{
			UtilsToast.showShortToast(mContext,result);
		}
	}

	/**
	 * 为签到列表重新排序
	 * @param unSortList	原始的经过解析的list
	 * @param sortedList	需要生成的新的list
	 */
	private void sortListAttendance(List<Map<String, String>> unSortList, List<Attendance> sortedList){
		// Each record either updates the entry with the same id or appends a new one; inout "0"
		// sets the in time, "1" the out time, any other value sets neither. Example: records (id
		// 5, inout 0, 08:00) then (id 5, inout 1, 17:00) give one entry with in 08:00 and out
		// 17:00.
		for (int i=0;i<unSortList.size();i++){
			Attendance attendance = new Attendance();
			boolean hasId = false;
			// Linear search through existing entries; a later record for the same id and direction
			// overwrites the earlier time.
			for (int j=0;j<sortedList.size();j++){
				Attendance tempAttendance = sortedList.get(j);
				if(tempAttendance.getId().equals(unSortList.get(i).get(ID))){
					hasId = true;
					if(unSortList.get(i).get(INOUT).equals("0")){
						tempAttendance.setInTime(unSortList.get(i).get(RECORD_TIME));
					}else if(unSortList.get(i).get(INOUT).equals("1")){
						tempAttendance.setOutTime(unSortList.get(i).get(RECORD_TIME));
					}
					break;
				}
			}
			if(!hasId){
				attendance.setId(unSortList.get(i).get(ID));
				attendance.setName(unSortList.get(i).get(NAME));
				if(unSortList.get(i).get(INOUT).equals("0")){
					attendance.setInTime(unSortList.get(i).get(RECORD_TIME));
				}else if(unSortList.get(i).get(INOUT).equals("1")){
					attendance.setOutTime(unSortList.get(i).get(RECORD_TIME));
				}
				// New entries follow the order of their first record; entries already present keep
				// their place.
				sortedList.add(attendance);
			}
		}
	}
}
