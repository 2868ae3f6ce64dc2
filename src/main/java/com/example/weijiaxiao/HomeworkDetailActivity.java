/*
 * Shows one homework item passed as the Parcelable "homeworkitem" extra: its title, content,
 * class, sender and times. It hides the audio or image marker when that field is empty or "[]".
 * The audio and image buttons parse the stored JSON text. Audio entries become audiourl/duration
 * maps shown in a bottom popup player, and image entries become a URL list passed to the pager
 * preview activity.
 */
package com.example.weijiaxiao;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.base.Homework;
import com.example.view.HomeworkDetailRPlayerPopupWindow;
import com.example.view.LinedTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkDetailActivity extends MyActivity implements View.OnClickListener {
		private Homework mHomework;
		
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.newactivity_homework_detail);
	        overridePendingTransition(R.anim.enter,
					R.anim.exit);
	        Intent intent = getIntent();
	        // The extra is required, because everything below dereferences mHomework without a
	        // check.
	        if (intent.getParcelableExtra("homeworkitem")!=null) {
				mHomework = (Homework)intent.getParcelableExtra("homeworkitem");
				
			}
	        ImageView goBack = (ImageView)findViewById(R.id.goBack);
	        goBack.setOnClickListener(this);
	        LinearLayout homeworkImgBtn = (LinearLayout) findViewById(R.id.img_info);
	        homeworkImgBtn.setOnClickListener(this);
	        LinearLayout homeworkAudioBtn = (LinearLayout) findViewById(R.id.audio_info);
	        homeworkAudioBtn.setOnClickListener(this);
	        TextView titleView =(TextView)findViewById(R.id.detail_homework_title);
	        LinedTextView contentView =(LinedTextView)findViewById(R.id.detail_homework_content);
	        TextView clazzView =(TextView)findViewById(R.id.detail_homework_clazz);
	        TextView senduser = (TextView)findViewById(R.id.detail_homework_senduser);
	        TextView createtimeView =(TextView)findViewById(R.id.detail_homework_createtime);
	        TextView finishtime = (TextView)findViewById(R.id.detail_homework_finish);
	        // Both "[]" and "" mean no audio; the same test guards showHomeworkAudios, and the
	        // image check below mirrors it.
	        if (mHomework.getAudio().equals("[]") || mHomework.getAudio().equals("")) {
				findViewById(R.id.imgv_mark_audio).setVisibility(View.GONE);
			}
	        if (mHomework.getOrgimg().equals("[]") || mHomework.getOrgimg().equals("")) {
				findViewById(R.id.imgv_mark_img).setVisibility(View.GONE);
			}
			titleView.setText(mHomework.getTitle());
			contentView.setText(mHomework.getContent());
			clazzView.setText("班级："+mHomework.getClazz());
			senduser.setText("发布人:"+mHomework.getSenduser());
			createtimeView.setText("发布时间："+mHomework.getCreate());
			finishtime.setText("完成时间："+mHomework.getFinish());
	    }

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.goBack:
				finish();
				break;
			case R.id.img_info:
				showHomeworkImgs();
				break;
			case R.id.audio_info:
				showHomeworkAudios();
				break;
			default:
				break;
			}

		}

		/**
		 * 弹出popupwindow
		 * 加载音频列表
		 */
		@SuppressWarnings("deprecation")
		private void showHomeworkAudios() {
			String voicesString = mHomework.getAudio();
			if(!voicesString.equals("[]") && !voicesString.equals("")){
				List<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
				try {
					// Expects an array of objects; for example,
					// [{"audiourl":"a.mp3","duration":"12"}] becomes one map holding those two
					// keys.
					JSONArray jsonArray = new JSONArray(voicesString);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String url = jsonObject.getString("audiourl");
						String time = jsonObject.getString("duration");
						HashMap<String, String> hs = new HashMap<String, String>();
						hs.put("audiourl", url);
						hs.put("duration", time);
						list.add(hs);
					}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				HomeworkDetailRPlayerPopupWindow window = new HomeworkDetailRPlayerPopupWindow(this, list, mHomework.getTitle());
				window.showAtLocation((View) findViewById(R.id.homework_detail_container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}else{
				Toast.makeText(this, "作业无音频内容", Toast.LENGTH_SHORT).show();
			}
		}
		
		/**
		 * 加载大图预览页面
		 */
		private void showHomeworkImgs() {
			if(!mHomework.getOrgimg().equals("[]") && !mHomework.getOrgimg().equals("")){
				ArrayList<String> list =  new ArrayList<String>();
				try {
					// Expects a plain array of strings; for example, ["a.jpg","b.jpg"] becomes a
					// two-element list sent under the "orgimg" extra.
					JSONArray jsonArray = new JSONArray(mHomework.getOrgimg());
					for (int i = 0; i < jsonArray.length(); i++) {
						 list.add(jsonArray.getString(i));
					}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				Intent it =new Intent(this,ViewPagerSampleActivity.class);
				it.putStringArrayListExtra("orgimg", list);
				startActivity(it);
			}else{
				Toast.makeText(this, "作业无图片内容", Toast.LENGTH_SHORT).show();
			}
		}
}
