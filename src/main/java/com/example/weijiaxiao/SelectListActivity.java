/*
 * Shows one level of a region or school picker as a plain list and hands the picked entry back to
 * the caller. onCreate binds a SimpleAdapter to the shared data list, then starts RequestDataTask
 * with the "url" and "type" extras. The task fetches a JSON array, maps each element into an
 * id/name row and refreshes the adapter. Tapping a row puts that row's id and name in the result
 * Intent and finishes.
 */
package com.example.weijiaxiao;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import com.example.util.HttpRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectListActivity extends MyActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private ListView listView;
	private ProgressBar pBar;
	private ImageView goBack;
	/**
	 * Rows shown by the list. The adapter holds this same list, so filling it and calling
	 * notifyDataSetChanged is how new rows appear, and list positions index it directly.
	 */
	private List<HashMap<String, String>> data = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_list);
		overridePendingTransition(R.anim.enter, R.anim.exit);
		goBack = (ImageView) findViewById(R.id.goBack);
		goBack.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.select_list);
		pBar = (ProgressBar) findViewById(R.id.prog);
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, data,
				android.R.layout.simple_list_item_1, new String[] { "name" },
				new int[] { android.R.id.text1 });
		listView.setAdapter(simpleAdapter);
		listView.setOnItemClickListener(this);
		Intent it = getIntent();
		String type = it.getStringExtra("type");
		String url = it.getStringExtra("url");
		// Order matters: doInBackground reads the URL at index 0 and the type at index 1.
		String[] params = { url, type };
		RequestDataTask requestDataTask = new RequestDataTask();
		requestDataTask.execute(params);
	}

	class RequestDataTask extends AsyncTask<String, Integer, String> {
		private String type = "";

		@Override
		protected void onPreExecute() {
			pBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = HttpRequestUtil.getRequest(params[0]);
			// Kept in a field because onPostExecute, which runs on the main thread after this
			// returns, needs it to pick the id key.
			type = params[1];
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			addDataToListView(result, type);
			((SimpleAdapter) listView.getAdapter()).notifyDataSetChanged();
			pBar.setVisibility(View.GONE);
		}

		/**
		 * Maps the type code to the JSON field holding the id. For example, "c" gives level 1 and
		 * key "cityid", so an element {"cityid":"12","name":"X"} becomes the row {id=12, name=X}.
		 */
		private void addDataToListView(String result, String type) {
			String key = "";
			int level = -1;
			switch (type) {
			case "p":
				level = 0;
				break;
			case "c":
				level = 1;
				break;
			case "s":
				level = 2;
				break;
			case "sc":
				level = 3;
				break;
			}
			try {
				switch (level) {
				case 0:
					key = "proviceid";
					break;
				case 1:
					key = "cityid";
					break;
				case 2:
					key = "areaid";
					break;
				case 3:
					key = "id";
					break;
				}
				JSONArray jsonArray = new JSONArray(result);
				// A JSONException, such as an element lacking the key, ends the loop, and rows
				// added before it stay in the list.
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject joJsonObject = jsonArray.getJSONObject(j);
					HashMap<String, String> hs = new HashMap<>();
					hs.put("id", joJsonObject.getString(key));
					hs.put("name", joJsonObject.getString("name"));
					data.add(hs);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent it = new Intent(SelectListActivity.this,
				SelectSchoolActivity.class);
		HashMap<String, String> hs = data.get(position);
		it.putExtra("id", hs.get("id"));
		it.putExtra("name", hs.get("name"));
		// SelectSchoolActivity reads the id and name extras from this Intent in onActivityResult.
		this.setResult(1, it);
		SelectListActivity.this.finish();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.goBack:
			this.finish();
			break;

		default:
			break;
		}

	}
}
