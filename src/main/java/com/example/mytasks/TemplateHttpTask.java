package com.example.mytasks;

import android.os.AsyncTask;
import android.view.View;

import com.example.util.HttpRequestUtil;
import com.example.util.UtilsJson;
import com.example.util.UtilsToast;
import com.example.weijiaxiao.TemplateListActivity;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;
import java.util.List;

/**
 * Fetches the comment templates for TemplateListActivity. The reply is a JSON array of rows in
 * display order: {type:"title", title} heads a group and {type:"content", content} is a template
 * of it. The rows are appended to the screen's list, its adapter is refreshed and its progress
 * bar hidden.
 */
public class TemplateHttpTask extends AsyncTask<String, Void, List<HashMap<String, String>>> {

	private TemplateListActivity activity;

	public TemplateHttpTask(TemplateListActivity activity) {
		this.activity = activity;
	}

	/**
	 * Returns the rows, or null when the reply is empty or not such an array.
	 */
	@Override
	protected List<HashMap<String, String>> doInBackground(String... params) {
		String result = HttpRequestUtil.getRequest(params[0]);
		try {
			return UtilsJson.convertJsonArray2List(new JSONArray(result));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(List<HashMap<String, String>> rows) {
		activity.progressBar.setVisibility(View.GONE);
		if (rows == null) {
			UtilsToast.showShortToast(activity, "获取评语模版失败");
			return;
		}
		activity.list.addAll(rows);
		activity.adapter.notifyDataSetChanged();
	}
}
