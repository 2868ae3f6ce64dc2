/*
 * Posts a class notice as {"classInform": {...}} to the URL stored under "url" in the caller's
 * map, then uploads each image path as a jpg tied to the notice id the server returns. The task
 * succeeds only when the notice post and every image upload report success. On success
 * onPostExecute shows a toast and notifies the listener with POST_NOTICE; on failure it only shows
 * a toast.
 */
package com.example.mytasks;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.example.interfaces.OnTaskCompletedListener;
import com.example.util.Globals;
import com.example.util.HttpRequestUtil;
import com.example.util.UtilsToast;
import com.example.view.DIYAlertDialogs;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticePostTask extends AsyncTask<String, Void, Boolean> {
	
	private static final String TITLE = "title";
	private static final String CONTENT = "content";
	private static final String SCHOOL_ID = "schoolid";
	private static final String CLASS_ID = "classid";
	private static final String SEND_ID = "senduid";
	private static final String FLAG = "flag";
	
	private Context mContext;
	private HashMap<String, String> hs;
	private Dialog dialog;
	/**
	 * Filled from "senduid" in doInBackground and sent as teacherid with each image upload.
	 */
	private String teacherid;
	private OnTaskCompletedListener listener;
	private List<String> imgPathList;

	public NoticePostTask(Context mContext, List<String> imgPathList,
			HashMap<String, String> hs, OnTaskCompletedListener listener) {
		this.mContext = mContext;
		this.imgPathList = imgPathList;
		this.listener = listener;
		this.hs = hs;
	}

	@Override
	protected void onPreExecute() {
		dialog = DIYAlertDialogs.createLoadingDialog(mContext, "通知发送中...");
	}

	@Override
	protected Boolean doInBackground(String... params) {
		JSONObject jsonObject = new JSONObject();
		boolean result;
		try {
			jsonObject.put(TITLE, hs.get("title"));
			jsonObject.put(CONTENT, hs.get("content"));
			jsonObject.put(SCHOOL_ID, hs.get("schoolid"));
			jsonObject.put(CLASS_ID, hs.get("classid"));
			jsonObject.put(SEND_ID, hs.get("senduid"));
			jsonObject.put(FLAG, hs.get("flag"));

			teacherid = hs.get("senduid");
			JSONObject jso = new JSONObject();
			jso.put("classInform", jsonObject);
			String temp = HttpRequestUtil.postRequest(hs.get("url"), jso);
			// An empty reply counts as failure without any parsing.
			if (temp.equals("")) {
				result = false;
			} else {
				JSONObject jsonObject3 = new JSONObject(temp);
				result = jsonObject3.getBoolean("success");
				// "id" is read even when success is false, so a reply without it throws and the
				// task ends as failed.
				String noticeid = Integer.toString(jsonObject3.getInt("id"));
				int length = imgPathList.size();
				// Counts down once for each successful upload. With 3 images and 2 successes it
				// ends at 1, so the task is reported as failed even though the notice was created.
				// An empty image list starts it at 0.
				int pic_count = length;
				if (result) {
					for (int i = 0; i < length; i++) {
						String imageUrl = imgPathList.get(i);
						// This local map shadows the field hs inside the loop and carries only
						// teacherid and id.
						HashMap<String, String> hs = new HashMap<String, String>();
						hs.put("teacherid", teacherid);
						hs.put("id", noticeid);
						final String targetUrl = Globals.DOMAIN
								+ "/index.php?r=webInterface/multimedia";
						String r = HttpRequestUtil.postRequestForFile(
								targetUrl, imageUrl, "jpg", "notice", hs);
						// An upload reply that is not JSON or lacks "success" throws, which skips
						// the remaining images and returns false.
						JSONObject jsonObject4 = new JSONObject(r);
						boolean isok = jsonObject4.getBoolean("success");
						if (isok) {
							pic_count--;
						}
					}
					if (pic_count == 0) {
						result = true;
					} else {
						result = false;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		dialog.dismiss();
		if (result) {
			UtilsToast.showLongToast(mContext, "发送成功");
			listener.onTaskCompleted(Globals.TaskCompeleteAction.POST_NOTICE, "");
		}else {
			UtilsToast.showLongToast(mContext, "发送失败");
		}
	}

}
