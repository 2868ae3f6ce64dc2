/*
 * Edits a student's device settings and posts them to the server. onCreate fills the form from a
 * per-student SharedPreferences file, falling back to the app-wide student list for the IMEI, and
 * rebuilds the saved white-list rows. The add button inserts more rows, and the seek bar snaps the
 * location interval into fixed steps, kept in num. On submit, PostHttpServer reads every field and
 * row, builds one JSON body and stages the same values in an editor. It commits those values only
 * when the server answers with an empty array.
 */
package com.example.weijiaxiao;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.util.Globals;
import com.example.util.HttpRequestUtil;
import com.example.util.UtilDensity;
import com.example.util.UtilsToast;
import com.example.util.WjxApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewDeviceSettingActivity extends MyActivity{
	
	SharedPreferences settings;
	private EditText imei;
	private EditText device;
	private EditText sos1;
	private EditText sos2;
	private EditText sos3;
	private EditText qin_name1;
	private EditText qin_name2;
	private EditText qin_name3;
	private EditText qin_phone1;
	private EditText qin_phone2;
	private EditText qin_phone3;
	private Button white_name_add;
	private TextView submit;
	private SeekBar seekbar;
	private TextView seekbar_num;
	
	/**
	 * Number of white-list rows on screen: loaded from preferences, raised by the add button and
	 * capped at 16, and used by the submit task as the count of rows to read.
	 */
	int current_wn_count = 0;
	/**
	 * Interval in minutes chosen on the seek bar (0 means off), sent and stored as "fixed".
	 */
	int num = 0;
	private String studentId = "";
	/**
	 * Name of the per-student preferences file, so each student keeps separate settings.
	 */
	private String DeviceSetting;
	private List<Map<String, String>> studentInfoList;
	private List<HashMap<String, String>>hsPart1 = new ArrayList<HashMap<String,String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    setContentView(R.layout.device_setting);
	    overridePendingTransition(R.anim.enter, R.anim.exit);
	    
	    ((TextView) findViewById(R.id.title_content)).setText("设备设置");
	    
	    // 分解用户点击进入的页面，传来的数据为整条记录的序号
	    WjxApp wjxApp = (WjxApp) getApplication();
        studentInfoList = wjxApp.getStudentList();
        // The extra is an index into the app's student list, not an id. Without it studentId stays
        // "", and the preferences file becomes plain "DeviceSetting".
        if (getIntent().hasExtra("position")) {
        	studentId = studentInfoList.get(getIntent().getIntExtra("position", 0)).get("id");
		}else {
			UtilsToast.showShortToast(this, "get intent data error");
		}
	    
	    DeviceSetting = "DeviceSetting" + studentId;
	    
	    imei = (EditText) findViewById(R.id.hc_imei);
	    device = (EditText) findViewById(R.id.hc_device);
	    sos1 = (EditText) findViewById(R.id.hc_sos1);
	    sos2 = (EditText) findViewById(R.id.hc_sos2);
	    sos3 = (EditText) findViewById(R.id.hc_sos3);
	    qin_name1 = (EditText) findViewById(R.id.hc_qin_name1);
	    qin_name2 = (EditText) findViewById(R.id.hc_qin_name2);
	    qin_name3 = (EditText) findViewById(R.id.hc_qin_name3);
	    qin_phone1 = (EditText) findViewById(R.id.hc_qin_phone1);
	    qin_phone2 = (EditText) findViewById(R.id.hc_qin_phone2);
	    qin_phone3 = (EditText) findViewById(R.id.hc_qin_phone3);
	    
	    // 设置项目显示
	    UtilDensity.setEditTextHintSize(imei, imei.getHint().toString(), 14);
	    UtilDensity.setEditTextHintSize(device, device.getHint().toString(), 14);
	    UtilDensity.setEditTextHintSize(sos1, sos1.getHint().toString(), 14);
	    UtilDensity.setEditTextHintSize(sos2, sos2.getHint().toString(), 14);
	    UtilDensity.setEditTextHintSize(sos3, sos3.getHint().toString(), 14);
	    UtilDensity.setEditTextHintSize(qin_name1, qin_name1.getHint().toString(), 14);
	    UtilDensity.setEditTextHintSize(qin_name2, qin_name2.getHint().toString(), 14);
	    UtilDensity.setEditTextHintSize(qin_name3, qin_name3.getHint().toString(), 14);
	    UtilDensity.setEditTextHintSize(qin_phone1, qin_phone1.getHint().toString(), 14);
	    UtilDensity.setEditTextHintSize(qin_phone2, qin_phone2.getHint().toString(), 14);
	    UtilDensity.setEditTextHintSize(qin_phone3, qin_phone3.getHint().toString(), 14);
	    
	    white_name_add = (Button) findViewById(R.id.hc_white_name_add);
	    submit = (TextView) findViewById(R.id.hc_submit);
	    seekbar = (SeekBar) findViewById(R.id.hc_switch);
	    // 160 gives eight snap points, from 0 to 140 in steps of 20. See the seek bar listener.
	    seekbar.setMax(160);
	    seekbar_num = (TextView) findViewById(R.id.hc_switch_num);
	    
	    // 读取存储在本地的设备信息，以显示历史记录
	    settings = getSharedPreferences(DeviceSetting, MODE_PRIVATE);
	    // Must be read before addWhiteName, which inflates exactly this many rows.
	    current_wn_count = settings.getInt("current_wn_count", 0);
	    
	    // 读取学生信息，为页面属性赋值
	    readLocalData();
	    device.setText(settings.getString("device", ""));
	    sos1.setText(settings.getString("sos1", ""));
	    sos2.setText(settings.getString("sos2", ""));
	    sos3.setText(settings.getString("sos3", ""));
	    qin_name1.setText(settings.getString("qin_name1", ""));
	    qin_name2.setText(settings.getString("qin_name2", ""));
	    qin_name3.setText(settings.getString("qin_name3", ""));
	    qin_phone1.setText(settings.getString("qin_phone1", ""));
	    qin_phone2.setText(settings.getString("qin_phone2", ""));
	    qin_phone3.setText(settings.getString("qin_phone3", ""));
	    
	    int fixed = settings.getInt("fixed", 0);
	    // The stored minutes are mapped back to a bar position, for example 15 to 80. A value
	    // outside the known steps leaves the bar where the layout put it, though the label still
	    // shows the minutes.
	    setSeekBarPostion(fixed);
	    
	    if(fixed == 0){
	    	seekbar_num.setText("已关闭");
	    }else{
	    	seekbar_num.setText(fixed + "分钟");
	    }
	    
	    // Seeds num so that submitting without touching the bar resends the stored interval.
	    num = fixed;
	    
	    // 添加按钮监听器
	    white_name_add.setOnClickListener(addWhiteNameListener);
	    
	    // 该函数主要为读取本地存储信息，然后依据历史记录显示页面
	    addWhiteName(settings);
	    
	    // 添加提交按钮监听器
	    submit.setOnClickListener(submitListener);
	    
	    // 添加时间进度监听器
	    seekbar.setOnSeekBarChangeListener(seekbarlistener);
	}
	
	// 读取学生信息数据，为IMEI控件赋值
	private void readLocalData() {
		// A stored IMEI wins. Only on a first visit, before any successful save, is it taken from
		// the student list entry whose id matches.
		if (settings.getString("imei", "").equals("")) {
			for(Map<String, String> map : studentInfoList){
				if (map.get("id").equals(studentId)) {
					imei.setText(map.get("imei"));
				}
			}
		}else{
			imei.setText(settings.getString("imei", ""));
		}
	}

	public void onGoBackClick(View view) {
        finish();
    }
	// 按本地记录逐条添加权限名和电话的布局
	private void addWhiteName(SharedPreferences settings) { 
		    TextView tv = (TextView) findViewById(R.id.white_name_title);
			LinearLayout layout = (LinearLayout)tv.getParent();
			// Rows go right after the title, one after another. The submit task depends on that
			// order when it reads them back by index.
			int index = layout.indexOfChild(tv) + 1;
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			
			// Restores the rows from keys white_nameN and white_phoneN, with N from 0 to
			// current_wn_count − 1, which the submit task writes without gaps.
			for (int i = 0; i < current_wn_count; i++) {
				View v = inflater.inflate(
						R.layout.hc_white_name_item, null);
				EditText t = (EditText) v.findViewById(R.id.hc_white_name);
				t.setText(settings.getString("white_name" + i, ""));
				
				EditText t1 = (EditText) v.findViewById(R.id.hc_white_phone);
				t1.setText(settings.getString("white_phone" + i, ""));
				layout.addView(v, index);
				index++;
			}
	}
	
	/**
	 * Inverse of the snapping in seekbarlistener: minutes to bar progress.
	 */
	void setSeekBarPostion(int value) {
		switch (value) {
		case 0:
			seekbar.setProgress(0);
			break;
		case 3:
			seekbar.setProgress(20);
			break;
		case 5:
			seekbar.setProgress(40);
			break;
		case 10:
			seekbar.setProgress(60);
			break;
		case 15:
			seekbar.setProgress(80);
			break;
		case 30:
			seekbar.setProgress(100);
			break;
		case 60:
			seekbar.setProgress(120);
			break;
		case 120:
			seekbar.setProgress(140);
			break;
		default:
			break;
		}
	}
	// 时间进度条结束拖拽时，吸附到所在档位并换算成分钟数
	SeekBar.OnSeekBarChangeListener seekbarlistener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar mSeekBar) {
			// Snaps to the lower multiple of 20 and maps the band to minutes. Example: released at
			// 73, it falls in the 60–79 band, so the bar jumps to 60 and num becomes 10. Anything
			// at or above 140 becomes 120 minutes.
			int seekProgress = mSeekBar.getProgress();
			if (seekProgress < 20) {
				mSeekBar.setProgress(0);
				num = 0;
			}else if (seekProgress >= 20 && seekProgress < 40) {
				mSeekBar.setProgress(20);
				num = 3;
			}else if (seekProgress >= 40 && seekProgress < 60) {
				mSeekBar.setProgress(40);
				num = 5;
			}else if (seekProgress >= 60 && seekProgress < 80) {
				mSeekBar.setProgress(60);
				num = 10;
			}else if (seekProgress >= 80 && seekProgress < 100) {
				mSeekBar.setProgress(80);
				num = 15;
			}else if (seekProgress >= 100 && seekProgress < 120) {
				mSeekBar.setProgress(100);
				num = 30;
			}else if (seekProgress >= 120 && seekProgress < 140) {
				mSeekBar.setProgress(120);
				num = 60;
			}else if (seekProgress >= 140) {
				mSeekBar.setProgress(140);
				num = 120;
			}
			if (num == 0) {
				seekbar_num.setText("已关闭");
			} else {
				seekbar_num.setText(num + "分钟");
			}
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}
	};
	// 添加白名单
	View.OnClickListener addWhiteNameListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			LinearLayout layout = (LinearLayout)v.getParent();
			// Inserting at the button's own index puts the new row just above the button. Rows
			// added this way follow the existing ones in order.
			int index = layout.indexOfChild(v);
			// The count includes blank rows still on screen, so empty rows also use up the 16
			// slots.
			if (current_wn_count < 16) {
				LayoutInflater inflater = (LayoutInflater) NewDeviceSettingActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.hc_white_name_item, null);
				
				EditText t = (EditText) view.findViewById(R.id.hc_white_name);
				t.setText("");
				EditText t1 = (EditText) view.findViewById(R.id.hc_white_phone);
				t1.setText("");
				
				layout.addView(view, index);
				current_wn_count++;
			} else {
				Toast.makeText(NewDeviceSettingActivity.this, "对多可添加16个号码", Toast.LENGTH_SHORT).show();
			}
			
		}
	};
	// 点击提交按钮后，执行提交方法
	View.OnClickListener submitListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			PostHttpServer postHttpServer = new PostHttpServer();
			// The task does all the work. The listener only starts it with the endpoint URL.
			String urlString = Globals.DOMAIN + "index.php?r=webInterface/device";
			postHttpServer.execute(urlString);
		}
		
	};
	// 和服务器交互设备添加的请求
	class PostHttpServer extends AsyncTask<String, Void, String>{

		ProgressDialog progressDialog;
		/**
		 * Created with the task, so every value staged below belongs to one submission. It is
		 * committed only on success.
		 */
		SharedPreferences.Editor editor = settings.edit();
		@Override
		protected String doInBackground(String... params) {
			
			//记录下权限名和权限电话的位置
			TextView tView = (TextView)findViewById(R.id.white_name_title);
			LinearLayout layout = (LinearLayout)tView.getParent();
			// The white-list rows are found by position relative to this title: row i is child
			// index + 1 + i.
			int index = layout.indexOfChild(tView);
			
			JSONObject jsonObject = null;
			JSONObject json_white_name = null;
			JSONArray jsonArray__white_name = new JSONArray();
			
			int j = 0;
			for (int i = 0; i < current_wn_count; i++) {
				TableLayout tLayout = (TableLayout)layout.getChildAt(index + 1 + i);
				// Each row is a TableLayout with a name TableRow and a phone TableRow, whose
				// editable field is child 1.
				TableRow tableRow = (TableRow)tLayout.getChildAt(0);
				TableRow tableRow1 = (TableRow)tLayout.getChildAt(1);
				
				//每组内权限名和权限电话的位置
				String name = ((EditText)tableRow.getChildAt(1)).getText().toString();
				String phone = ((EditText)tableRow1.getChildAt(1)).getText().toString();
				
				// Rows with an empty phone are dropped. j renumbers the kept rows so the saved
				// keys stay contiguous. Example: rows (A,111), (B,""), (C,333) give white_name0=A,
				// white_name1=C and a count of 2.
				if (!phone.equals("")) {
					json_white_name = new JSONObject();
					try {
						// Each entry is a one-key object mapping the name to the phone.
						json_white_name.put(name, phone);
						editor.putString("white_name" + j, name);
						editor.putString("white_phone" + j, phone);
						j++;
						jsonArray__white_name.put(json_white_name);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
				
			// The saved count is the number of kept rows, not current_wn_count, so blank rows
			// don't come back next time.
			editor.putInt("current_wn_count", jsonArray__white_name.length());
			
			jsonObject = new JSONObject();
			JSONArray json_sos_array = new JSONArray();
			// The SOS numbers are sent as an untrimmed array of three strings, blanks included.
			json_sos_array.put(sos1.getText().toString());
			json_sos_array.put(sos2.getText().toString());
			json_sos_array.put(sos3.getText().toString());
			editor.putString("sos1", sos1.getText().toString());
			editor.putString("sos2", sos2.getText().toString());
			editor.putString("sos3", sos3.getText().toString());
			try {
				jsonObject.put("imei", imei.getText().toString().trim());
				editor.putString("imei", imei.getText().toString().trim());
				jsonObject.put("devicetel", device.getText().toString().trim());
				editor.putString("device", device.getText().toString().trim());
				jsonObject.put("sos", json_sos_array);
				JSONArray json_qin_array = new JSONArray();
				JSONObject json_qin_object = new JSONObject();
				// The family contacts are sent as three one-key objects, name to trimmed phone.
				// The untrimmed name is the JSON key, while the stored name is trimmed.
				json_qin_object.put(qin_name1.getText().toString(), qin_phone1.getText().toString().trim());
				editor.putString("qin_name1", qin_name1.getText().toString().trim());
				editor.putString("qin_phone1", qin_phone1.getText().toString().trim());
				JSONObject json_qin_object1 = new JSONObject();
				json_qin_object1.put(qin_name2.getText().toString(), qin_phone2.getText().toString().trim());
				editor.putString("qin_name2", qin_name2.getText().toString().trim());
				editor.putString("qin_phone2", qin_phone2.getText().toString().trim());
				JSONObject json_qin_object2 = new JSONObject();
				json_qin_object2.put(qin_name3.getText().toString(), qin_phone3.getText().toString().trim());
				editor.putString("qin_name3", qin_name3.getText().toString().trim());
				editor.putString("qin_phone3", qin_phone3.getText().toString().trim());
				json_qin_array.put(json_qin_object);
				json_qin_array.put(json_qin_object1);
				json_qin_array.put(json_qin_object2);
				jsonObject.put("qin", json_qin_array);
				jsonObject.put("fixed", num);
				editor.putInt("fixed", num);
				jsonObject.put("studentid", studentId);
				editor.putString("studentid", studentId);
				jsonObject.put("white", jsonArray__white_name);
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
			
			// Shows the progress dialog on the UI thread just before the blocking POST.
			publishProgress();
			
			return HttpRequestUtil.postRequest(params[0], jsonObject);
		}
		@Override
		protected void onProgressUpdate(Void... values) {
			// Not cancelable, so the user waits for the server reply.
			progressDialog = ProgressDialog.show(NewDeviceSettingActivity.this, "", "请稍等，发送中...", false);
			super.onProgressUpdate(values);
		}
		@Override
		protected void onPostExecute(String result) {
			WjxApp wjxApp = (WjxApp) getApplication();
			List<Map<String, String>> students = wjxApp.getStudentList();
			// Updates the in-memory student list with the IMEI typed here, whatever the server
			// answers. readLocalData on a later visit can then fall back to it.
			for(Map<String, String> map : students){
				if (map.get("id").equals(studentId)) {
					map.put("imei", imei.getText().toString());
				}
			}
			progressDialog.hide();
			progressDialog.dismiss();
			// The server reply is matched as an exact string. ["reged"] means the IMEI already
			// belongs to another user, [] means success, and anything else is a failure.
			if (result.equals("[\"reged\"]")) {
				Toast.makeText(NewDeviceSettingActivity.this, "此IMEI号已经被其他用户注册，请确认IMEI号是否正确?", Toast.LENGTH_LONG).show();
			}else if (result.equals("[]")) {
				Toast.makeText(NewDeviceSettingActivity.this, "设置成功", Toast.LENGTH_LONG).show();
				// Only here do the staged form values reach the preferences file.
				editor.commit();
			}else{
				Toast.makeText(NewDeviceSettingActivity.this, "设置失败", Toast.LENGTH_LONG).show();
				editor.clear();
			}
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onPause() {
		// Plays the back animation when leaving. It pairs with the enter animation set in
		// onCreate.
		overridePendingTransition(R.anim.enter_back, R.anim.exit_back);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
