/*
 * Manages secondary-card bindings: it loads the existing bindings for the logged-in user,
 * validates a form of password, confirmation, mobile and name, and posts a bind request for all
 * students held by the app. alist backs the list view and is shared by the load task, the form and
 * the context-menu unbind. Each of them changes alist and then sets or refreshes an adapter over
 * it. The form values are copied into psw, mobile and name before MyBindTask starts, and its
 * background thread reads them from there.
 */
package com.example.weijiaxiao;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.util.Globals;
import com.example.util.HttpRequestUtil;
import com.example.util.WjxApp;
import com.example.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindActivity extends MyActivity {
	private EditText password;
	private EditText mobileNumber;
	private EditText userName;
	private EditText okPassword;
	private TextView addRelation;
	private ListViewForScrollView relationList;
	/**
	 * Ids of every student in the app's student list, as integers, sent with each bind request.
	 */
	private JSONArray studentId;
	private ArrayList<String> alist = new ArrayList<String>();
	private ArrayAdapter<String> arrayAdapter;
	private String psw;
	private String mobile;
	private String name;
	private WjxApp myApp;
	/** The row long-pressed last, which the context menu's unbind removes. */
	private int delPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind);
		// init must run first: it looks up the views that the click and long-click setup use, and
		// it starts loading the existing bindings.
		init();
		addRelation();
		delListItem();
	}

	private void delListItem() {
		// Returning false leaves the long click unconsumed, so the context menu registered below
		// still opens. The row is only remembered here; unbind in that menu removes it.
		relationList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				delPosition = position;
				return false;
			}
		});
		registerForContextMenu(relationList);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Item id 1 is the only item, and onContextItemSelected acts on that id.
		menu.add(0, 1, 0, "解除绑定");
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Only item id 1, added in onCreateContextMenu, is handled. It removes the long-pressed
		// row, shows success and refreshes the list without sending any request.
		if (item.getItemId() == 1) {
			alist.remove(delPosition);
			Toast.makeText(this, "解绑成功!", Toast.LENGTH_SHORT).show();
			arrayAdapter.notifyDataSetChanged();
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);
	}

	/**
	 * Checks run in order: password not empty, confirmation equal to password, mobile not empty,
	 * name not blank after trimming. The first failure focuses that field and shows a toast, and
	 * only passing all four sends the request.
	 */
	private void addRelation() {
		addRelation = (TextView) findViewById(R.id.add_relation);
		addRelation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (password.getText().toString().isEmpty()) {
					password.setFocusable(true);
					password.setFocusableInTouchMode(true);
					password.requestFocus();
					password.requestFocusFromTouch();
					Toast.makeText(BindActivity.this, "密码不可为空", Toast.LENGTH_SHORT).show();
				} else {
					psw = password.getText().toString();
					if (!password.getText().toString().equals(okPassword.getText().toString())) {
						okPassword.setFocusable(true);
						okPassword.setFocusableInTouchMode(true);
						okPassword.requestFocus();
						okPassword.requestFocusFromTouch();
						Toast.makeText(BindActivity.this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
					} else {
						if (mobileNumber.getText().toString().isEmpty()) {
							mobileNumber.setFocusable(true);
							mobileNumber.setFocusableInTouchMode(true);
							mobileNumber.requestFocus();
							mobileNumber.requestFocusFromTouch();
							Toast.makeText(BindActivity.this, "手机号不可为空", Toast.LENGTH_SHORT).show();
						} else {
							mobile = mobileNumber.getText().toString();
							if (userName.getText().toString().trim().isEmpty()) {
								userName.setFocusable(true);
								userName.setFocusableInTouchMode(true);
								userName.requestFocus();
								userName.requestFocusFromTouch();
								Toast.makeText(BindActivity.this, "姓名不可为空", Toast.LENGTH_SHORT).show();
							} else {
								name = userName.getText().toString();
								String url = Globals.DOMAIN + "index.php?r=webInterface/bind";
								MyBindTask myTask = new MyBindTask();
								myTask.execute(url);
								// The row is added right away, before the server answers, and then
								// the whole list is reversed: [a, b] plus c becomes [c, b, a], and
								// adding d next gives [d, a, b, c].
								alist.add(userName.getText() + ":" + mobileNumber.getText());
								Collections.reverse(alist);
								// Fields are cleared only after psw, mobile and name were copied,
								// so the started task still has the values.
								password.setText("");
								okPassword.setText("");
								mobileNumber.setText("");
								userName.setText("");
								// A new adapter with the platform simple_list_item_1 row layout
								// replaces the one MyTask set, which used list_bind.
								arrayAdapter = new ArrayAdapter<String>(BindActivity.this,
										android.R.layout.simple_list_item_1, alist);
								relationList.setAdapter(arrayAdapter);
							}
						}
					}
				}

			}
		});
	}

	private void init() {
		myApp = (WjxApp) getApplication();
		relationList = (ListViewForScrollView) findViewById(R.id.relation_list);
		password = (EditText) findViewById(R.id.password);
		okPassword = (EditText) findViewById(R.id.ok_password);
		mobileNumber = (EditText) findViewById(R.id.mobile_number);
		userName = (EditText) findViewById(R.id.user_name);
		// Integer.valueOf throws NumberFormatException if a student map's id is null or not
		// numeric, which stops onCreate.
		ArrayList<Integer> al = new ArrayList<Integer>();
		for (int i = 0; i < myApp.getStudentList().size(); i++) {
			al.add(Integer.valueOf(myApp.getStudentList().get(i).get("id")));
		}
		studentId = new JSONArray(al);
		TextView titleTv = (TextView) findViewById(R.id.title_content);
		titleTv.setText("绑定副卡");
		ImageView im = (ImageView) findViewById(R.id.goBack);
		im.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String url = Globals.DOMAIN + "index.php?r=webInterface/bindlist&userid=" + myApp.getLoginUserId();
		MyTask task = new MyTask();
		task.execute(url);
	}

	/**
	 * Fetches the binding list with a GET while a progress dialog is shown, and appends each entry
	 * to alist as "name : mobile".
	 */
	private class MyTask extends AsyncTask<String, Integer, String> {
		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(BindActivity.this, "提示", "努力加载中……");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String content = HttpRequestUtil.getRequest(params[0]);
			return content;
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			// On a parse error, the rows read before it stay in alist and the adapter is still
			// set; the error is only printed.
			try {
				JSONArray jArray = new JSONArray(result);
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject job = jArray.getJSONObject(i);
					String item = job.getString("name") + " : " + job.getString("mobile");
					alist.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			arrayAdapter = new ArrayAdapter<String>(BindActivity.this, R.layout.list_bind, alist);
			relationList.setAdapter(arrayAdapter);
			super.onPostExecute(result);
		}
	}

	/**
	 * Posts the bind request as JSON: the student id array, a login name built from the device's
	 * Android release, and the form's password, mobile and name.
	 */
	private class MyBindTask extends AsyncTask<String, Integer, String> {
		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(BindActivity.this, "提示", "努力加载中……");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject jsonObject = new JSONObject();
			String loginName = "Android " + Build.VERSION.RELEASE;
			try {
				jsonObject.put("studentid", studentId);
				jsonObject.put("loginuser", loginName);
				jsonObject.put("loginpassword", psw);
				jsonObject.put("mobile", mobile);
				jsonObject.put("name", name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String content = HttpRequestUtil.postRequest(params[0], jsonObject);
			return content;
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			try {
				// Wrapping the reply in brackets lets a single JSON object parse as a one-element
				// array; if the reply is not an object or lacks a boolean success, the exception
				// is printed and no toast is shown.
				JSONArray jsonArray = new JSONArray("[" + result + "]");
				boolean succes = jsonArray.getJSONObject(0).getBoolean("success");
				if (succes) {
					Toast.makeText(BindActivity.this, "绑定成功", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(BindActivity.this, "绑定失败", Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
}
