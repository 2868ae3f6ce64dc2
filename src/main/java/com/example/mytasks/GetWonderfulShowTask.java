/*
 * Fetches a JSON array of album posts by GET from the URL passed as the first execute argument,
 * turns each element into a WonderfulShow with its list of images, and appends them to the
 * caller's list. onPreExecute shows a loading dialog. doInBackground fills the list and sets isOk
 * only when the whole array parses. onPostExecute runs on the main thread, dismisses the dialog
 * and reports the outcome to the listener. The caller's list is filled in place, so it should be
 * read after the completion callback.
 */
package com.example.mytasks;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.example.base.WonderfulShow;
import com.example.interfaces.OnTaskCompletedListener;
import com.example.util.Globals;
import com.example.util.HttpRequestUtil;
import com.example.util.UtilsToast;
import com.example.view.DIYAlertDialogs;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetWonderfulShowTask extends AsyncTask<String, Void, String> {
	
	private static final String TEACHER_ID = "teacherid";
	private static final String TEACHER_NAME = "teachername";
	private static final String ADDRESS = "address";
	private static final String SEND_TIME = "sendtime";
	private static final String DESCRIPTION = "descrip";
	private static final String ALBUM_ID = "albumid";
	private static final String PIC = "pic";
	private static final String THUM_PIC = "thumpic";
	/**
	 * Reads the same "pic" key as PIC, but from each image object inside the array rather than
	 * from the album object.
	 */
	private static final String ORIGINAL_PIC = "pic";


	private Context mContext;
	private OnTaskCompletedListener listener;
	private Dialog dialog;
	/**
	 * Owned by the caller and appended to from the background thread; it is not cleared first, so
	 * entries already in it stay ahead of the new ones.
	 */
	private List<WonderfulShow> list;
	/**
	 * Set only after every element has parsed; onPostExecute decides success from this flag, not
	 * from the returned message.
	 */
	private boolean isOk = false;

	public GetWonderfulShowTask(Context context, OnTaskCompletedListener listener,
			List<WonderfulShow> list) {
		mContext = context;
		this.listener = listener;
		this.list = list;
	}

	@Override
	protected void onPreExecute() {
		dialog = DIYAlertDialogs.createLoadingDialog(mContext, "数据加载中...");
	}

	@Override
	protected String doInBackground(String... params) {
		String errorMessage = null;
		// TextUtils.isEmpty treats both null and "" as empty, so either one is reported as an
		// empty response without any parsing.
		String result = HttpRequestUtil.getRequest(params[0]);
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONArray jsonArray = new JSONArray(result);
				for (int i = 0; i < jsonArray.length(); i++) {
					// A missing key or a wrong type throws JSONException and ends the loop. Albums
					// added before that point stay in the list while isOk stays false: if the
					// third of five fails, two albums remain and the listener gets
					// GET_DATA_FAILED.
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					WonderfulShow wonderfulShow = new WonderfulShow();
					String teacherId = jsonObject.getString(TEACHER_ID);
					String teacherName = jsonObject.getString(TEACHER_NAME);
					String address = jsonObject.getString(ADDRESS);
					String sendTime = jsonObject.getString(SEND_TIME);
					String description = jsonObject.getString(DESCRIPTION);
					String id = jsonObject.getString(ALBUM_ID);
					JSONArray pics = jsonObject.getJSONArray(PIC);
					List<WonderfulShow.Img> imgs = new ArrayList<WonderfulShow.Img>();
					for (int j = 0; j < pics.length(); j++) {
						JSONObject obj = pics.getJSONObject(j);
						String thumPic = obj.getString(THUM_PIC);
						String originalPic = obj.getString(ORIGINAL_PIC);
						// Img is an inner class, so each image is created through the
						// WonderfulShow instance it belongs to.
						WonderfulShow.Img img = Objects.requireNonNull(wonderfulShow)
								.new Img(originalPic, thumPic);
						imgs.add(img);
					}
					wonderfulShow.setTeacherId(teacherId);
					wonderfulShow.setTeacherName(teacherName);
					wonderfulShow.setAddress(address);
					wonderfulShow.setSendTime(sendTime);
					wonderfulShow.setDescrption(description);
					wonderfulShow.setId(id);
					wonderfulShow.setList(imgs);
					list.add(wonderfulShow);
				}
				isOk = true;
			} catch (JSONException e) {
				errorMessage = "analysis server data error";
				e.printStackTrace();
			}
		} else {
			errorMessage = "repsonse data is empty";
		}
		// Null on success; on failure it holds the toast text.
		return errorMessage;
	}

	@Override
	protected void onPostExecute(String errorMessage) {
		dialog.dismiss();
		if (isOk) {
			// The listener gets GET_WONDERFUL_SHOW on success and GET_DATA_FAILED on failure, always
			// with an empty string.
			listener.onTaskCompleted(Globals.TaskCompeleteAction.GET_WONDERFUL_SHOW, "");
		} else {
			UtilsToast.showShortToast(mContext, errorMessage);
			listener.onTaskCompleted(Globals.TaskCompeleteAction.GET_DATA_FAILED, "");
		}
	}

}
