/*
 * Posts a homework entry as {"homework": {...}} to the URL stored under "url" in the caller's map.
 * It then uploads every image as jpg and every recording as aac, each tied to the homework id the
 * server returns. Uploads run one after another on the background thread, images first and then
 * recordings. Success needs the entry post and every upload to report success. onPostExecute then
 * shows a toast and notifies the listener with POST_HOMEWORK; otherwise it only shows a toast.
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

public class PostHomeworkTask extends AsyncTask<String, Integer, Boolean> {

	private List<String> imgPathList;
	/**
	 * Each map holds "duration" in milliseconds as a whole-number string and "audiourl" as the
	 * path of the file to upload.
	 */
	private List<HashMap<String, String>> recordPathList;
	private Context mContext;
	private Dialog dialog;
	private HashMap<String, String> hs;
	/**
	 * Set from "senduid" before the upload loops, which send it as teacherid.
	 */
	private String teacherId = "";
	private OnTaskCompletedListener listener;

	public PostHomeworkTask(Context mContext, HashMap<String, String> hs,
			List<String> imgPathList, List<HashMap<String, String>> recordPathList,
			OnTaskCompletedListener listener) {
		this.mContext = mContext;
		this.hs = hs;
		this.imgPathList = imgPathList;
		this.recordPathList = recordPathList;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		dialog = DIYAlertDialogs.createLoadingDialog(mContext, "作业发送中...");
	}

	@Override
	protected Boolean doInBackground(String... params) {
		boolean result = false;
		try {

			JSONObject details_json = new JSONObject();
			details_json.put("title", hs.get("title"));
			details_json.put("content", hs.get("content"));
			details_json.put("schoolid", hs.get("schoolid"));
			details_json.put("classid", hs.get("classid"));
			teacherId = hs.get("senduid");
			details_json.put("senduid", teacherId);
			details_json.put("finishtime", hs.get("finishtime"));
			details_json.put("courseid", hs.get("courseid"));
			details_json.put("flag", hs.get("flag"));

			JSONObject jso = new JSONObject();
			jso.put("homework", details_json);
			String temp = HttpRequestUtil.postRequest(hs.get("url"), jso);

			// An empty reply counts as failure without any parsing.
			if (temp.equals("")) {
				result = false;
			} else {
				JSONObject jsonObject3 = new JSONObject(temp);
				result = jsonObject3.getBoolean("success");
				// "id" is read even when success is false, so a missing id throws and the result
				// is false.
				String homeworkid = Integer.toString(jsonObject3.getInt("id"));
				int img_length = imgPathList.size();
				// Both counters start at their list sizes and drop once for each successful
				// upload, so success needs both to reach zero. With 2 images and 1 recording, one
				// failed image leaves pic_count at 1 and the task fails.
				int pic_count = img_length;
				int audio_count = recordPathList.size();
				if (result) {
					for (int i = 0; i < img_length; i++) {
						final String imageUrl = imgPathList.get(i);
						HashMap<String, String> hs = new HashMap<String, String>();
						hs.put("id", homeworkid);
						hs.put("teacherid", teacherId);
						final String targetUrl = Globals.DOMAIN
								+ "/index.php?r=webInterface/multimedia";
						String r = HttpRequestUtil.postRequestForFile(
								targetUrl, imageUrl, "jpg", "homework", hs);
						JSONObject jsonObject4 = new JSONObject(r);
						boolean isok = jsonObject4.getBoolean("success");
						if (isok) {
							pic_count--;
						}
					}
					for (int i = 0; i < recordPathList.size(); i++) {
						// This local map shadows the field hs; it is the recording entry, not the
						// form data.
						final HashMap<String, String> hs = recordPathList
								.get(i);
						String duration = hs.get("duration");
						// Converts milliseconds to whole seconds by integer division, so "65400"
						// becomes "65".
						duration = String
								.valueOf(Long.parseLong(duration) / 1000);
						HashMap<String, String> hsparams = new HashMap<String, String>();
						hsparams.put("id", homeworkid);
						hsparams.put("teacherid", teacherId);
						hsparams.put("duration", duration);
						final String targetUrl = Globals.DOMAIN
								+ "/index.php?r=webInterface/multimedia";
						String r = HttpRequestUtil.postRequestForFile(
								targetUrl, hs.get("audiourl"), "aac",
								"homework", hsparams);
						// An upload reply that is not JSON throws, which skips the remaining
						// uploads and returns false.
						JSONObject jsonObject4 = new JSONObject(r);
						boolean isok = jsonObject4.getBoolean("success");
						if (isok) {
							audio_count--;
						}
					}
					if (pic_count == 0 && audio_count == 0) {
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
	protected void onPostExecute(Boolean aBoolean) {
		dialog.dismiss();
		if (aBoolean) {
			UtilsToast.showLongToast(mContext, "作业发送成功");
			listener.onTaskCompleted(Globals.TaskCompeleteAction.POST_HOMEWORK, "");
		} else {
			UtilsToast.showLongToast(mContext, "作业发送失败");
		}
	}
}
