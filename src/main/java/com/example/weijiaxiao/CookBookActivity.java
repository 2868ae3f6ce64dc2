/*
 * Shows a school's weekly menu. onCreate builds the cookbook URL from the schoolid extra and runs
 * MyTask, which downloads the JSON off the UI thread. onPostExecute turns each day object into a
 * map holding a weekday name and three meals. It then binds those maps to list rows through a
 * SimpleAdapter and hides the progress bar.
 */
package com.example.weijiaxiao;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.util.Globals;
import com.example.util.HttpRequestUtil;
import com.example.util.WjxApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每周食谱
 */
public class CookBookActivity extends MyActivity {
	private WjxApp myApp;
	ProgressBar pb;
	ListView cookBookList;
	List<Map<String,String>> list=new ArrayList<Map<String,String>>();
	SimpleAdapter simpleAdapter=null;
	private String schoolid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cookbook);
		overridePendingTransition(R.anim.enter, R.anim.exit);  
		myApp=(WjxApp)getApplication();
		Intent it=getIntent();
		// Without the extra, schoolid stays null and is appended to the URL as the text "null".
		if(it.hasExtra("schoolid")){
			schoolid=it.getStringExtra("schoolid");
		}
		TextView tv=(TextView)findViewById(R.id.title_content);
		tv.setText("每周食谱");
		pb=(ProgressBar)findViewById(R.id.progressBar1);
		cookBookList=(ListView)findViewById(R.id.cook_book_list);
		pb.setVisibility(View.VISIBLE);
		String uri=Globals.DOMAIN+"index.php?r=webInterface/cookbook&schoolid="+schoolid;
		MyTask myTask=new MyTask();
		myTask.execute(uri);
	}

	public void onGoBackClick(View view){
		finish();
	}
	class MyTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			pb.setVisibility(View.VISIBLE);//显示进度条
		}
		@Override
		protected String doInBackground(String... params) {
			String content=HttpRequestUtil.getRequest(params[0]);
			return content;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
		@Override
		protected void onPostExecute(String result) {
			// A JSONException stops the loop, but rows parsed before it stay in list and are still
			// shown.
			try {
				JSONArray jArray=new JSONArray(result);
				for(int i=0;i<jArray.length();i++){
					JSONObject jObject=jArray.getJSONObject(i);
					Map<String,String> map=new HashMap<String, String>();
					// Week numbers 1 to 7 map to Monday through Sunday, e.g. week 3 gives 星期三; any
					// other number leaves week_day unset for that row.
					switch (jObject.getInt("week")) {
					case 1:
						map.put("week_day", "星期一");
						break;
					case 2:
						map.put("week_day", "星期二");
						break;
					case 3:
						map.put("week_day", "星期三");
						break;
					case 4:
						map.put("week_day", "星期四");
						break;
					case 5:
						map.put("week_day", "星期五");
						break;
					case 6:
						map.put("week_day", "星期六");
						break;
					case 7:
						map.put("week_day", "星期日");
						break;
					}
					map.put("breakfast", jObject.getString("breakfast"));
					map.put("lunch", jObject.getString("lunch"));
					map.put("dinner", jObject.getString("dinner"));
					list.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The key array and the view id array line up by position, so week_day fills
			// R.id.week_day, breakfast fills R.id.breakfast and so on.
			simpleAdapter=new SimpleAdapter(CookBookActivity.this, list, R.layout.list_cook_book,
				    new String[] { "week_day","breakfast", "lunch","dinner"}, new int[] { R.id.week_day,R.id.breakfast,R.id.lunch,R.id.dinner});
			pb.setVisibility(View.GONE);
			cookBookList.setAdapter(simpleAdapter);
		}

		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
