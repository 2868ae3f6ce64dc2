/*
 * Uploads a photo album in two stages off the UI thread. It first posts the teacher, class,
 * description and address to albumsadd. Only when that reply has state 200 does it read the
 * returned id and upload each image of the WonderfulShow as a "childphoto" file to the multimedia
 * endpoint, sending that id each time. isOk becomes true when at least one upload returns
 * non-empty text. onPostExecute then always tells the listener, with either the success action or
 * GLOBAL_FAILED.
 */
package com.example.mytasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.example.base.WonderfulShow;
import com.example.interfaces.OnTaskCompletedListener;
import com.example.util.Globals;
import com.example.util.HttpRequestUtil;
import com.example.util.UtilsToast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PostWonderfulShowTask extends
		AsyncTask<String, Void,String> {

	private OnTaskCompletedListener listener;
	private Context mContext;
	private WonderfulShow wonderfulShow;
	private boolean isOk=false;
	private String teacherId;
	private String classId;
	private String descrip;
	private String address;
	private static final String CLASS_ID="classid";
	private static final String TEACHER_ID="teacherid";
	private static final String DESCRIP="descrip";
	private static final String ADDRESS="address";
	/**
	 * The same key reads the album id from the first reply and sends it with every upload.
	 */
	private final static String ID="id";
	public PostWonderfulShowTask(OnTaskCompletedListener listener,
			Context context, WonderfulShow wonderfulShow, String teacherId,
			String classId,String descrip,String address) {
		this.mContext = context;
		this.wonderfulShow = wonderfulShow;
		this.teacherId = teacherId;
		this.classId = classId;
		this.descrip=descrip;
		this.address=address;
		this.listener = listener;
		
	}

	@Override
	protected String doInBackground(String... params) {
		String msg=null;
		try {
			JSONObject jsonParam=new JSONObject();
			jsonParam.put(TEACHER_ID, teacherId);
			jsonParam.put(CLASS_ID,classId);
			jsonParam.put(DESCRIP,descrip);
			jsonParam.put(ADDRESS,address);
		    String url=Globals.DOMAIN+"index.php?r=webInterface/albumsadd";
			String result=HttpRequestUtil.postRequest(url, jsonParam);
			JSONObject jsonObject=new JSONObject(result);
			int state=jsonObject.getInt("state");
			if(state==200){
				String id=jsonObject.getString(ID);
				String upaddress=Globals.DOMAIN+"index.php?r=webInterface/multimedia";
				// Counts uploads whose reply is non-empty. The reply is not parsed, so any
				// non-empty text counts as a success.
				int count=0;
				for(int i=0;i<wonderfulShow.getList().size();i++){
					// Each list item is cast to WonderfulShow.Img, and its getOrginalPic path is
					// the file that gets uploaded.
					String path=((WonderfulShow.Img) wonderfulShow.getList().get(i)).getOrginalPic();
					HashMap<String, String> hs=new HashMap<String, String>();
					hs.put(TEACHER_ID, teacherId);
					hs.put(CLASS_ID, classId);
					hs.put(ID, id);
					String s=HttpRequestUtil.postRequestForFile(upaddress, path, "jpg", "childphoto", hs);
					Log.d("---result-----", s);
					if(!TextUtils.isEmpty(s)){
						count++;
					}
				}
				// For example, with 3 images of which 1 returns text, count is 1 and the task
				// succeeds. With an empty image list, count stays 0, so the task reports the
				// upload failure even though the album was created.
				if(count>0){
					isOk=true;
				}else{
					msg="图片上传失败。";
				}
			}else{
				// For any state other than 200, no images are uploaded, and the server's message
				// is returned.
				msg=jsonObject.getString("state_msg");
			}
				
		} catch (JSONException e) {
			msg="analysis server data error";
			e.printStackTrace();
		}
		return msg;
	}
	
	@Override
    protected void onPostExecute(String result) {
        // On success msg is still null, so a fixed text is shown; POST_WONDERFUL_SHOW means sent
        // and GLOBAL_FAILED means failed.
        if(isOk){
        	UtilsToast.showShortToast(mContext, "发送成功");
        	listener.onTaskCompleted(Globals.TaskCompeleteAction.POST_WONDERFUL_SHOW, "");
        }else{
        	UtilsToast.showShortToast(mContext, result);
        	listener.onTaskCompleted(Globals.TaskCompeleteAction.GLOBAL_FAILED, "");
        }
    }

}
