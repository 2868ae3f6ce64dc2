/*
 * Uploads the image at localPath as a "homework" file to the setheadimg endpoint, sending the
 * student id as a form field. The supplied TextView shows an "uploading" text with a fade-in
 * before the upload and a result text with a fade-out after it. doInBackground always returns null
 * and reports its outcome only through isOk. The listener is called only on success.
 */
package com.example.mytasks;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.example.interfaces.OnTaskCompletedListener;
import com.example.util.Globals;
import com.example.util.HttpRequestUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>上传文件</p>
 */
public class UploadFileTask extends AsyncTask<String, Void, String>{
	
	private Context mContext;
	private TextView tips;
	private String studentId;
	private String localPath;
	private boolean isOk=false;
	private OnTaskCompletedListener listener;
	public UploadFileTask(TextView tips, Context context, String studentId,
			String localPath,OnTaskCompletedListener listener) {
		this.tips = tips;
		this.mContext = context;
		this.studentId=studentId;
		this.localPath = localPath;
		this.listener=listener;
	}

	@Override
	protected void onPreExecute() {

		// The tips view is made visible first, so the text and the fade-in can be seen.
		tips.setVisibility(View.VISIBLE);
        tips.setText("上传中...");
		Animation animation=AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
		tips.startAnimation(animation);
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			HashMap<String, String> hs=new HashMap<String, String>();
			// The key is "studentid", the same field name the school roll task sends.
			hs.put("studentid", studentId);
			String address=Globals.DOMAIN+"/index.php?r=webInterface/setheadimg";
			String re=HttpRequestUtil.postRequestForFile(address,
					localPath, "jpg", "homework",hs);
			JSONObject jsonObject=new JSONObject(re);
			// getBoolean throws when "success" is missing or not a boolean. That JSONException is
			// caught, so isOk stays false and the task counts as failed.
			if(jsonObject.getBoolean("success"))isOk=true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}



	@Override
	protected void onPostExecute(String result) {
		// The view is hidden before the result text is set and the fade-out is started.
		tips.setVisibility(View.GONE);
		if (isOk) {
			tips.setText("上传成功!");
			// POST_FILE hands the local file path to the listener, not a server address.
			listener.onTaskCompleted(Globals.TaskCompeleteAction.POST_FILE, localPath);
		}else{
			// A failure changes only the tip text and does not notify the listener.
			tips.setText("上传失败!");
		}
        Animation animation=AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out);
		tips.startAnimation(animation);
	}

}
