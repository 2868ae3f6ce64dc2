/*
 * Builds one JSON body from a SchoolRollInfo and the student id, posts it to the setacademic
 * endpoint off the UI thread, and shows the server's message as a toast. The family relations
 * become a JSON array of objects under "family". onPreExecute creates the loading dialog that
 * onPostExecute dismisses. doInBackground fills isOk and stateSuccessList, and onPostExecute reads
 * them afterwards on the UI thread to decide whether to notify the listener.
 */
package com.example.mytasks;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.example.base.SchoolRollInfo;
import com.example.interfaces.OnTaskCompletedListener;
import com.example.util.Globals;
import com.example.util.HttpRequestUtil;
import com.example.util.UtilsToast;
import com.example.view.DIYAlertDialogs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>更新学籍卡任务</p>
 */
public class PostSchoolRollCardTask extends AsyncTask<String, Void, String> {

	private Context mContext;
	private Dialog dialog;
	private SchoolRollInfo schoolRollInfo;
	/**
	 * Set to true only when the reply's state is 200.
	 */
	private boolean isOk = false;
	/**
	 * Created empty in the constructor, so the contains check in onPostExecute works even when
	 * parsing failed before any entry was added.
	 */
	private List<String> stateSuccessList;
	private OnTaskCompletedListener listener;

	private int state;
	private String studentId;

	public PostSchoolRollCardTask(Context context,
			OnTaskCompletedListener listener, SchoolRollInfo info,
			String studentId) {
		this.mContext = context;
		this.listener = listener;
		this.schoolRollInfo = info;
		this.studentId = studentId;
		stateSuccessList = new ArrayList<String>();
	}

	@Override
	protected void onPreExecute() {
		// Kept in a field so that onPostExecute can dismiss the same dialog.
		dialog = DIYAlertDialogs.createLoadingDialog(mContext, "信息保存中...");
	}

	@Override
	protected String doInBackground(String... params) {
		String msg = null;
		try {
			JSONObject object = new JSONObject();
			// Each key is one of the constants at the end of the class; for example,
			// getToSchoolTime is sent under "inschool" and getFamilyOrigin under "originaddress".
			object.put(STUDENT_ID, studentId);
			object.put(NAME, schoolRollInfo.getName());
			object.put(ID_CARD, schoolRollInfo.getIdCard());
			object.put(TO_SCHOOL_TIME, schoolRollInfo.getToSchoolTime());
			object.put(FAMLIY_ADDRESS, schoolRollInfo.getFamilyAddress());
			object.put(MOBILE, schoolRollInfo.getMobile());
			object.put(BIRTHDAY, schoolRollInfo.getBirthday());
			object.put(FAMILY_ORIGIN, schoolRollInfo.getFamilyOrigin());
			object.put(POLICE_STATION, schoolRollInfo.getPoliceStation());
			object.put(NATION, schoolRollInfo.getNation());
			object.put(GENDER, schoolRollInfo.getGender());

			JSONArray jsonArray = new JSONArray();
			// Each list element is cast to FamilyRelationShip, so the list must hold only that
			// type. An empty list still sends "family" as an empty array.
			for (int i = 0; i < schoolRollInfo.getShipList().size(); i++) {
				SchoolRollInfo.FamilyRelationShip shipInfo = (SchoolRollInfo.FamilyRelationShip) schoolRollInfo.getShipList()
						.get(i);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(FAMILY_SHIP_NAME, shipInfo.getName());
				jsonObject.put(FAMILY_SHIP_AGE, shipInfo.getAge());
				// The getRaletion value is sent under the key "relation".
				jsonObject.put(FAMILY_SHIP_RELATION, shipInfo.getRaletion());
				jsonObject.put(FAMILY_SHIP_WORK, shipInfo.getWork());
				jsonArray.put(jsonObject);
			}

			object.put(FAMILY, jsonArray);
			String result = HttpRequestUtil.postRequest(url, object);
			// A reply that is not a JSON object throws JSONException here and ends in the fixed
			// error message.
			JSONObject jObject = new JSONObject(result);
			state = jObject.getInt("state");
			// getJSONArray throws when "state_success" is missing. In that case even a state-200
			// reply ends in the error message, with isOk still false, because isOk is set only
			// after this point.
			JSONArray sucJArray = jObject.getJSONArray(STATE_SUCCESS);
			for (int i = 0; i < sucJArray.length(); i++) {
				stateSuccessList.add(sucJArray.getString(i));
			}
			// Both branches take "state_msg"; the only difference is that 200 sets isOk.
			if (state == 200) {
				isOk = true;
				msg = jObject.getString("state_msg");
			} else {
				msg = jObject.getString("state_msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Any entries already copied into stateSuccessList stay there, so onPostExecute can
			// still fire the listener after this message.
			msg = "analysis server data error";
		}
		return msg;
	}

	@Override
	protected void onPostExecute(String result) {
		dialog.dismiss();
		UtilsToast.showShortToast(mContext, result);
		// POST_SCHOOL_ROLL fires on state 200 or when the server lists "stu" as a saved part, so a
		// partly saved card still counts as completed.
		if (isOk || stateSuccessList.contains(STU)) {
			listener.onTaskCompleted(Globals.TaskCompeleteAction.POST_SCHOOL_ROLL, "");
		}
	}

	private static final String url = Globals.DOMAIN
			+ "/index.php?r=webInterface/setacademic";
	private static final String STUDENT_ID = "studentid";
	private static final String NAME = "name";
	private static final String ID_CARD = "idcard";
	private static final String TO_SCHOOL_TIME = "inschool";
	private static final String FAMLIY_ADDRESS = "familyaddress";
	private static final String MOBILE = "mobile";
	private static final String BIRTHDAY = "birthday";
	private static final String FAMILY_ORIGIN = "originaddress";
	private static final String POLICE_STATION = "police";
	private static final String NATION = "nation";
	private static final String GENDER = "gender";
	/**
	 * Reuses the key "name", but only inside the nested family objects, so it does not clash with
	 * NAME at the top level.
	 */
	private static final String FAMILY_SHIP_NAME = "name";
	private static final String FAMILY_SHIP_AGE = "age";
	private static final String FAMILY_SHIP_RELATION = "relation";
	private static final String FAMILY_SHIP_WORK = "work";
	private static final String FAMILY = "family";
	private static final String STATE_SUCCESS = "state_success";
	private static final String STU = "stu";
	private static final String STUINFO = "stuinfo";

}
