/*
 * Loads the promotional video list from the server's videolist endpoint and shows the video names;
 * tapping a row opens PromotionVideoActivity with that row's url and name. MyTask fetches the JSON
 * array and parses it into its own list off the main thread. On the main thread it then copies
 * each entry into videoList and each name into names, which the ArrayAdapter reads. Both lists are
 * filled in the same loop, so a list position points to the same video in each.
 */
package com.example.weijiaxiao;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.util.Globals;
import com.example.util.HttpRequestUtil;
import com.example.util.UtilsToast;
import com.example.view.DIYAlertDialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宣传视频列表: names from the school server; a tap plays the video in PromotionVideoActivity.
 */
public class VideoListActivity extends MyActivity {
	/**
	 * Parsed entries, each a map with "name" and "url". They stay index-aligned with names, so the
	 * click handler can look an entry up by list position.
	 */
	private List<HashMap<String, String>> videoList = new ArrayList<HashMap<String, String>>();
	/**
	 * Backing list of the adapter; changes show only after notifyDataSetChanged.
	 */
	private List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_list);
		ListView listView = (ListView) findViewById(R.id.video_lv);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(VideoListActivity.this, PromotionVideoActivity.class);
				// position matches videoList because the rows come from names, which is filled in
				// step with videoList.
				it.putExtra("url", videoList.get(position).get("url"));
				it.putExtra("name", videoList.get(position).get("name"));
				startActivity(it);
			}
		});
		new MyTask().execute(Globals.DOMAIN + "index.php?r=webInterface/videolist");
	}

	public void onGoBackClick(View view) {
		finish();
	}

	class MyTask extends AsyncTask<String, Void, String> {
		/**
		 * Set only when the whole array parsed. onPostExecute tests this flag, not the returned
		 * string, to tell data from an error message.
		 */
		private boolean isOk = false;
		private Dialog dialog;
		/**
		 * Filled on the worker thread and read only in onPostExecute, so the activity's own lists
		 * are changed only on the main thread.
		 */
		private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		@Override
		protected void onPreExecute() {
			dialog = DIYAlertDialogs.createLoadingDialog(VideoListActivity.this, "加载中...");
		}

		@Override
		protected String doInBackground(String... params) {
			// result holds the raw body. On an empty body or a parse error it is replaced with a
			// message that onPostExecute shows as a toast.
			String result = HttpRequestUtil.getRequest(params[0]);
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONArray jsonArray = new JSONArray(result);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						HashMap<String, String> hs = new HashMap<String, String>();
						hs.put("name", jsonObject.getString("name"));
						hs.put("url", jsonObject.getString("url"));
						list.add(hs);
					}
					// Reached only if every element has both "name" and "url". A missing key
					// throws JSONException and leaves isOk false, and then nothing from list is
					// shown.
					isOk = true;
				} catch (JSONException e) {
					e.printStackTrace();
					result = "analysis server data error";
				}
			} else {
				result = "repsonse data is empty";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed before either branch, so the loading dialog closes on success and on error
			// alike.
			dialog.dismiss();
			if (isOk) {
				for (HashMap<String, String> hs : list) {
					videoList.add(hs);
					names.add(hs.get("name"));
				}
				adapter.notifyDataSetChanged();
			} else {
				UtilsToast.showShortToast(VideoListActivity.this, result);
			}
		}
	}
}
