/*
 * Lets the user view and edit one student's tracking-device settings: IMEI, device phone, three
 * SOS numbers, three named family numbers, a list of friend numbers, a reporting interval and, for
 * one device type, an alert mode. onCreate finds the student's cached entry and builds the form
 * for the device type. When the student has an IMEI and no phone-type URL was passed, it starts
 * GetDeviceSettingTask, which fills the shared hs map; onTaskCompleted then copies hs and the
 * returned interval into the form. Submitting turns the form into JSON with packageSubmitData and
 * posts it with PostDeviceSettingTask. Its completion writes the new values back into the app's
 * cached student list and saves the alert mode in shared preferences.
 */
package com.example.weijiaxiao;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.example.interfaces.OnTaskCompletedListener;
import com.example.mytasks.GetDeviceSettingTask;
import com.example.mytasks.PostDeviceSettingTask;
import com.example.util.APIs;
import com.example.util.Globals;
import com.example.util.UtilDensity;
import com.example.util.UtilsSP;
import com.example.util.UtilsToast;
import com.example.util.WjxApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the completion listener for both the load and the submit task, telling them apart by
 * request id.
 */
public class DeviceSettingActivity extends MyActivity implements OnTaskCompletedListener {
	
	/**
	 * Keys of the three sub-maps in hs that showResponseData reads.
	 */
	private static final String SOS = "sos";
	private static final String WHITE = "white";
	private static final String QIN = "qin";
	private String studentid = "";
	private SeekBar seekbar;
	/**
	 * Friend numbers have no fields here; their rows are inflated at run time and read back by
	 * position.
	 */
	private EditText imeiEt,deviceTelEt, sos1, sos2, sos3, qin_phone1, qin_phone2, qin_phone3,qin_name1, qin_name2, qin_name3;
	/**
	 * Number of friend-number rows inserted after the white_name_title view. packageSubmitData
	 * reads exactly this many children after the title, so every row that is added must increment
	 * it.
	 */
	int current_wn_count = 0;
	private WjxApp wjxApp;
	private Context mContext;
	private TextView seekbar_num;
	/**
	 * Reporting interval in minutes, sent as "fixed"; 0 means off. The seek bar only ever sets it
	 * to 0, 3, 5, 10, 15, 30, 60 or 120.
	 */
	int num = 0;
	/**
	 * Index into the ring / vibrate / ring+vibrate list, so 0 to 2.
	 */
	private int alarm = 0;
	/**
	 * Limit on friend-number rows; 15 by default, lowered to 5 for type A2 in initView.
	 */
	private int phoneType, maxWhiteCount = 15;
	private String phoneTypeUrl,imei,phoneTypePackage;
	private Map<String, String> stuInfoMap;
	private GetDeviceSettingTask task;

	/**
	 * Filled by GetDeviceSettingTask before it reports GET_DEVICE_SETTING. Each inner map holds
	 * keys such as number1 and name1.
	 */
	private HashMap<String, HashMap<String, String>> hs = new HashMap<String, HashMap<String, String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_setting);
		wjxApp = (WjxApp) getApplication();
		mContext = this;
		studentid = getIntent().getStringExtra("studentid");
		phoneType = getIntent().getIntExtra("phonetype", 0);
		phoneTypeUrl = getIntent().getStringExtra("phonetypeurl");
		phoneTypePackage = getIntent().getStringExtra("phonetypepackage");
		imei = getIntent().getStringExtra("imei");
		//遍历students
		List<Map<String,String>> students = wjxApp.getStudentList();
		// The last entry whose id matches wins. initView and getDeviceSettingData both read
		// stuInfoMap, so this lookup must run before them.
		for(Map<String,String> map : students){
			if(map.get("id").equals(studentid)){
				stuInfoMap = map;
			}
		}
		initView();
		getDeviceSettingData();
	}
	private void initView(){
		((TextView)findViewById(R.id.title_content)).setText("设备设置");
	    imeiEt = (EditText) findViewById(R.id.hc_imei);
		deviceTelEt = (EditText) findViewById(R.id.hc_device);
	    sos1 = (EditText) findViewById(R.id.hc_sos1);
	    sos2 = (EditText) findViewById(R.id.hc_sos2);
	    sos3 = (EditText) findViewById(R.id.hc_sos3);
	    qin_name1 = (EditText) findViewById(R.id.hc_qin_name1);
	    qin_name2 = (EditText) findViewById(R.id.hc_qin_name2);
	    qin_name3 = (EditText) findViewById(R.id.hc_qin_name3);
	    qin_phone1 = (EditText) findViewById(R.id.hc_qin_phone1);
	    qin_phone2 = (EditText) findViewById(R.id.hc_qin_phone2);
	    qin_phone3 = (EditText) findViewById(R.id.hc_qin_phone3);
	    
	    //做一些初始化工作
	    UtilDensity.setEditTextHintSize(imeiEt,imeiEt.getHint().toString(),14);
	    UtilDensity.setEditTextHintSize(deviceTelEt,deviceTelEt.getHint().toString(),14);
	    UtilDensity.setEditTextHintSize(sos1,sos1.getHint().toString(),14);
	    UtilDensity.setEditTextHintSize(sos2,sos2.getHint().toString(),14);
	    UtilDensity.setEditTextHintSize(sos3,sos3.getHint().toString(),14);
	    UtilDensity.setEditTextHintSize(qin_name1,qin_name1.getHint().toString(),14);
	    UtilDensity.setEditTextHintSize(qin_name2,qin_name2.getHint().toString(),14);
	    UtilDensity.setEditTextHintSize(qin_name3,qin_name3.getHint().toString(),14);
	    UtilDensity.setEditTextHintSize(qin_phone1,qin_phone1.getHint().toString(),14);
	    UtilDensity.setEditTextHintSize(qin_phone2,qin_phone2.getHint().toString(),14);
	    UtilDensity.setEditTextHintSize(qin_phone3,qin_phone3.getHint().toString(),14);
	    
	    seekbar = (SeekBar)findViewById(R.id.hc_switch);
	    // Stops are 0 to 140 in steps of 20, eight in all. Anything dragged past 140 is snapped
	    // back to 140 by onStopTrackingTouch.
	    seekbar.setMax(160);
	    seekbar_num = (TextView)findViewById(R.id.hc_switch_num);
	    
	    imeiEt.setText(imei);
	    deviceTelEt.setText(stuInfoMap.get("devicetel"));
	    seekbar.setOnSeekBarChangeListener(seekbarlistener);
	    if(!TextUtils.isEmpty(phoneTypeUrl)){
	    	ViewGroup group = (ViewGroup) findViewById(R.id.setting_container);
	    	// With a phone-type URL, every container child from the seventh on is hidden, and
	    	// getDeviceSettingData loads nothing for this case.
	    	for(int i = 6;i<group.getChildCount();i++){
	    		group.getChildAt(i).setVisibility(View.GONE);
	    	}
	    }
	    //类型1：显示提示方式设置
	    if(phoneType==Globals.PhoneType.A1){
	    	findViewById(R.id.voice_set_container).setVisibility(View.VISIBLE);
	    	// Reads the mode that the submit completion saved under "alarm", defaulting to 0
	    	// (ring).
	    	alarm=(Integer) UtilsSP.get(mContext, "alarm", 0);
			String[] list=new String[]{"铃声","震动","铃声+震动"};
			((TextView)findViewById(R.id.voice_set_tv)).setText(list[alarm]);
	    }
	    //类型2：改为监听号，隐藏部分项，好友号码最多5个
	    if(phoneType==Globals.PhoneType.A2){
	    	((TextView)findViewById(R.id.textView5)).setText("监听号");
	    	findViewById(R.id.TableRow07).setVisibility(View.GONE);
	    	findViewById(R.id.TableRow08).setVisibility(View.GONE);
	    	((TextView)findViewById(R.id.textView2)).setText("设备S/N");
	    	// onAddFriendTelClick enforces this limit; rows loaded by addWhiteName are not checked
	    	// against it.
	    	maxWhiteCount = 5;
	    }
	    
	}
	private void getDeviceSettingData(){
		String url = "";
		// The IMEI presence is checked on the cached entry, but the request uses the IMEI passed
		// in the intent.
		if(!TextUtils.isEmpty(stuInfoMap.get("imei"))){
			if(TextUtils.isEmpty(phoneTypeUrl)){
				url = APIs.getDeviceSetting(imei);
				task = new GetDeviceSettingTask(hs, this, this);
				task.execute(url);
			}
		}
	}
	public void onGoBackClick(View view){
		// Cancels a load still in flight before closing the screen; onBackPressed does the same.
		if(task!=null && !task.isCancelled()){
			task.cancel(true);
		}
		finish(); 
	}
	
	public void onAddFriendTelClick(View v){
		LinearLayout parent = (LinearLayout)v.getParent();
		// The new row is inserted at the button's own index, so it lands just before the button.
		int idx = parent.indexOfChild(v);
		if(current_wn_count < maxWhiteCount){
			parent.addView(LayoutInflater.from(this).inflate(R.layout.hc_white_name_item, null),idx);
			current_wn_count ++;
		}else{
			UtilsToast.showShortToast(this, "最多可以添加" + maxWhiteCount + "个好友号码");
		}
	}
	private void addWhiteName(String name,String tel){
		TextView title = (TextView)findViewById(R.id.white_name_title);
		LinearLayout parent = (LinearLayout)title.getParent();
		// Loaded rows go directly after the title, keeping them in the run that packageSubmitData
		// walks.
		int idx = parent.indexOfChild(title) + 1;
		View view = LayoutInflater.from(this).inflate(R.layout.hc_white_name_item, null);
		EditText et = (EditText) view.findViewById(R.id.hc_white_name);
		et.setText(name);
		EditText et1 = (EditText) view.findViewById(R.id.hc_white_phone);
		et1.setText(tel);
		parent.addView(view, idx);
		current_wn_count ++ ;
	}
	
	/**
	 * Inverse of the snapping in onStopTrackingTouch, mapping minutes to progress. For example, 30
	 * gives 100. A value not in the table leaves the bar where it is.
	 */
	void setSeekBarPostion(int num){
		switch (num) {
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
	public void onSubmitDeviceSettingClick(View v){
		// The payload is captured from the fields at click time, before the request runs.
		PostDeviceSettingTask task = new PostDeviceSettingTask(packageSubmitData(),this,this);
		String url = Globals.DOMAIN + "index.php?r=webInterface/device";
		task.execute(url);
	}
	@Override
	public void onTaskCompleted(int requestId, String result) {
		switch (requestId) {
		// The cached map is only updated after the post completes, so other screens see the new
		// IMEI, type and device phone.
		case Globals.TaskCompeleteAction.POST_DEVICE_SETTING:
			List<Map<String,String>> students = wjxApp.getStudentList();
			//更新本地维护数据
			for(Map<String,String> map : students){
				if(map.get("id").equals(studentid)){
					map.put("imei", imeiEt.getText().toString());
					map.put("devicetype", Integer.toString(phoneType));
					map.put("appurl_ios", phoneTypeUrl);
					map.put("apppackage", phoneTypePackage);
					map.put("devicetel",deviceTelEt.getText().toString());
				}
			}
			// Persisting here lets initView restore the chosen mode the next time type A1 opens.
			UtilsSP.put(mContext, "alarm", alarm);
			break;
		case Globals.TaskCompeleteAction.GET_DEVICE_SETTING:
			// Fills the fields from hs, the map the load task was given, and the interval from result.
			showResponseData();
			// result is the interval in minutes. For example, "10" sets progress 60 and the label
			// "10分钟"; "0" gives "已关闭".
			num = Integer.parseInt(result);
			setSeekBarPostion(num);
			seekbar_num.setText(num == 0 ? "已关闭" : num + "分钟");
			
			// Copies the shown IMEI and phone back into the cached entry; neither field is
			// refreshed from hs.
			stuInfoMap.put("imei", imeiEt.getText().toString());
			stuInfoMap.put("devicetel",deviceTelEt.getText().toString());
			
			break;

		default:
			break;
		}
	}
	
	private void showResponseData(){
		sos1.setText(hs.get(SOS).get("number1"));
		sos2.setText(hs.get(SOS).get("number2"));
		sos3.setText(hs.get(SOS).get("number3"));
		qin_name1.setText(hs.get(QIN).get("name1"));
		qin_name2.setText(hs.get(QIN).get("name2"));
		qin_name3.setText(hs.get(QIN).get("name3"));
		qin_phone1.setText(hs.get(QIN).get("number1"));
		qin_phone2.setText(hs.get(QIN).get("number2"));
		qin_phone3.setText(hs.get(QIN).get("number3"));
		
		HashMap<String, String> tempMap = hs.get(WHITE);
		// The map holds a name and a number per slot, so size/2 is the slot count. With 4 entries,
		// i runs from 0 to 2, trying slots 1 to 3; slot 3 returns nulls and is skipped by
		// whiteItemHasValue.
		for(int i = 0;i<=tempMap.size()/2;i++){
			String temp_tel = tempMap.get("number"+(i+1));
			String temp_name = tempMap.get("name"+(i+1));
			if(whiteItemHasValue(temp_name,temp_tel)){
				addWhiteName(temp_name, temp_tel);
			}
		}
	}
	/**
	 * 检查该号码项是否有值
	 * @param name 名称
	 * @param tel 号码
	 * @return 名称或号码任一有值时为true
	 */
	private boolean whiteItemHasValue(String name,String tel){
		// A value made only of two double-quote characters counts as empty, as does null or "".
		return (!TextUtils.isEmpty(name) && !name.equals("\"\"")) || (!TextUtils.isEmpty(tel) && !tel.equals("\"\""));
	}
	
	@Override
	public void onBackPressed() {
		if(task!=null && !task.isCancelled()){
			task.cancel(true);
		}
		super.onBackPressed();
	}
	
	private JSONObject packageSubmitData(){
		//获取好友号码标题在layout中的位置
		TextView title = (TextView)findViewById(R.id.white_name_title);
		LinearLayout parent = (LinearLayout) title.getParent();
		int idx = parent.indexOfChild(title);
		JSONArray jsonArray__white_name = new JSONArray();
		int j = 0;
		// Each friend row is a TableLayout whose first row holds the name and whose second holds
		// the number, each EditText at child index 1.
		for(int i = 0 ; i< current_wn_count;i++){
			TableLayout child = (TableLayout) parent.getChildAt(idx + 1 + i);
			TableRow row_name =	(TableRow)child.getChildAt(0);
			TableRow row_tel = (TableRow)child.getChildAt(1);
			String whiteTelName = ((EditText)row_name.getChildAt(1)).getText().toString();
			String whiteTelContent = ((EditText)row_tel.getChildAt(1)).getText().toString();
			// A row with an empty number is left out even if it has a name.
			if(!whiteTelContent.isEmpty()){
				JSONObject json_white_name = new JSONObject();
				try {
					json_white_name.put("name", whiteTelName);
					json_white_name.put("number", whiteTelContent);
					jsonArray__white_name.put(json_white_name);
					j++;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	    JSONObject jsonObject = new JSONObject(); 
		JSONArray json_sos_array = new JSONArray();
		// SOS numbers are sent untrimmed, in field order, including empty ones.
		json_sos_array.put(sos1.getText().toString());
		json_sos_array.put(sos2.getText().toString());
		json_sos_array.put(sos3.getText().toString());
		try {
			jsonObject.put("imei", imeiEt.getText().toString().trim());
			jsonObject.put("devicetel", deviceTelEt.getText().toString().trim());
			jsonObject.put("sos",json_sos_array);
			JSONArray json_qin_array = new JSONArray();
		    JSONObject json_qin_object = new JSONObject(); 
		    // Each family entry is a one-key object with the name as key and the trimmed phone as
		    // value. For example, {"Mom":"123"}; an empty name gives the key "".
		    json_qin_object.put(qin_name1.getText().toString(), qin_phone1.getText().toString().trim());
		    JSONObject json_qin_object1 = new JSONObject(); 
		    json_qin_object1.put(qin_name2.getText().toString(), qin_phone2.getText().toString().trim());
		    JSONObject json_qin_object2 = new JSONObject(); 
		    json_qin_object2.put(qin_name3.getText().toString(), qin_phone3.getText().toString().trim());
		    json_qin_array.put(json_qin_object);
		    json_qin_array.put(json_qin_object1);
		    json_qin_array.put(json_qin_object2);
		    jsonObject.put("qin",json_qin_array);
		    // Sends the last interval set by the seek bar or loaded from the server, not the bar's
		    // raw progress.
		    jsonObject.put("fixed",num);
			jsonObject.put("studentid", studentid);
			jsonObject.put("white", jsonArray__white_name);
			jsonObject.put("alarm", alarm);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	SeekBar.OnSeekBarChangeListener seekbarlistener=new SeekBar.OnSeekBarChangeListener() {
		
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        	
        }
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
        }
        @Override
        public void onStopTrackingTouch(SeekBar mSeekBar) {
        	// Snaps to the stop at or below the release point. For example, a release at 73 snaps
        	// to 60 and sets num to 10 minutes; 155 snaps to 140, which means 120 minutes.
        	int seekProgress = mSeekBar.getProgress();
        	if(seekProgress < 20){
        		mSeekBar.setProgress(0);
        		num = 0;
        	}else if(seekProgress>=20&&seekProgress<40){
        		mSeekBar.setProgress(20);
        		num = 3;
        	}else if(seekProgress>=40&&seekProgress<60){
        		mSeekBar.setProgress(40);
        		num = 5;
        	}else if(seekProgress >= 60 && seekProgress<80){
        		mSeekBar.setProgress(60);
        		num = 10;
        	}else if(seekProgress >= 80 && seekProgress<100){
        		mSeekBar.setProgress(80);
        		num = 15;
        	}else if(seekProgress >= 100 && seekProgress < 120){
        		mSeekBar.setProgress(100);
        		num = 30;
        	}else if(seekProgress >= 120 && seekProgress< 140 ){
        		mSeekBar.setProgress(120);
        		num = 60;
        	}else if(seekProgress >= 140){
        		mSeekBar.setProgress(140);
        		num = 120;
        	}
        	// The label matches the format used after loading: "已关闭" for 0, otherwise minutes.
        	if(num == 0){
        		seekbar_num.setText("已关闭");
        	}else{
        		seekbar_num.setText(num + "分钟");
        	}
        }
    };
    public void onSetVoiceClick(View v){
    	final String[] list=new String[]{"铃声","震动","铃声+震动"};
    	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    	// The current alarm preselects the item; the pick only changes the field and label and is
    	// saved after a successful submit.
    	builder.setSingleChoiceItems(list, alarm, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alarm=which;
				((TextView)findViewById(R.id.voice_set_tv)).setText(list[alarm]);
				dialog.dismiss();
			}
		});
		builder.show();
    }
}
