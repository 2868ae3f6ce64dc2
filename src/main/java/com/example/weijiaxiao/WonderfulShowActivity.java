/*
 * Shows a class's "wonderful show" posts and lets the user start a new one. GetWonderfulShowTask
 * fills the list that the adapter also holds, and onTaskCompleted only notifies the adapter and
 * stops the refresh spinner. Pictures come from the camera or the album. Each one is named from a
 * counter stored under "count" in the "cameraimage" preferences and then passed to
 * WonderfulShowPostActivity with request 1234. A result code of 1234 from that screen clears the
 * list and reloads it.
 */
package com.example.weijiaxiao;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.adapter.WonderfulShowAdapter;
import com.example.base.WonderfulShow;
import com.example.core.CameraFile;
import com.example.interfaces.OnTaskCompletedListener;
import com.example.mytasks.GetWonderfulShowTask;
import com.example.util.APIs;
import com.example.util.FileUtils;
import com.example.util.Globals;
import com.example.util.PhotoUtils;
import com.example.util.UtilsToast;
import com.example.util.WjxApp;
import com.example.view.MeasuredListView;
import com.example.view.SelectPicturePopWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WonderfulShowActivity extends MyActivity implements OnTaskCompletedListener ,SwipeRefreshLayout.OnRefreshListener
{
	// directory where captured and compressed pictures are stored
	private static final String PATH = "/sdcard/myImage/";
	/**
	 * The same list instance is given to the adapter and to every GetWonderfulShowTask, so any
	 * change to it must be followed by adapter.notifyDataSetChanged().
	 */
	private List<WonderfulShow> list;
	private String url;
	private Boolean isFirst;
	private String classId;
	SharedPreferences sharedPreferences_teacher;
	private WonderfulShowAdapter adapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	private Activity mContext;
	private SelectPicturePopWindow menuWindow;
	SharedPreferences sharedPreferences;
	/**
	 * Mirrors "count" in "cameraimage". WonderfulShowPostActivity advances the same key, so this
	 * field is read again right before each use.
	 */
	private int count;
	/**
	 * Path reserved for the pending camera shot. Starts empty so onSaveInstanceState never stores
	 * null.
	 */
	private String fileName="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wonderful_show);
		
		TextView titleTv = (TextView)findViewById(R.id.title_content);
		titleTv.setText("精彩瞬间");
		
		mContext = this;
		list=new ArrayList<WonderfulShow>();
		
		Intent it = getIntent();
		// Without the "classid" extra only a toast is shown, and the adapter and refresh layout
		// are never created.
		if(it.hasExtra("classid")){
			classId = it.getStringExtra("classid");
			
			sharedPreferences_teacher = getSharedPreferences(
					"teacherinfo", Activity.MODE_PRIVATE);
			// The first load runs while "isFirst" is set in "teacherinfo", or when the screen is
			// recreated (the list is held by this instance only). The flag is then cleared. url is
			// assigned only here, and onRefresh reloads only when url is set.
			isFirst = sharedPreferences_teacher.getBoolean("isFirst", false);
			if(isFirst || savedInstanceState != null){
				url = APIs.getWonderfulShow(classId);
				new GetWonderfulShowTask(WonderfulShowActivity.this, this, list).execute(url);
				SharedPreferences.Editor editor_te = sharedPreferences_teacher.edit();
				editor_te.putBoolean("isFirst", false);
				editor_te.commit();
			}
			
			WjxApp myApp = (WjxApp) getApplication();
			MeasuredListView listView = (MeasuredListView)findViewById(R.id.wonderful_show_lv);
			
			TextView tv = (TextView)findViewById(R.id.wonderful_show_name_tv);
			tv.setText(myApp.getUserName());
			
			sharedPreferences = getSharedPreferences("cameraimage",Activity.MODE_PRIVATE);		
	        count=sharedPreferences.getInt("count",0);
			int isTeacher = myApp.getIsTeacher();
			// When getIsTeacher() returns 0, right_imagv is hidden. isTeacher is also passed to
			// the adapter.
			if(isTeacher==0){
				View right_imagv = findViewById(R.id.right_imagv);
				right_imagv.setVisibility(View.GONE);
			}
			adapter=new WonderfulShowAdapter(WonderfulShowActivity.this,R.layout.list_item_wonderful_show, list, isTeacher, myApp);
			listView.setAdapter(adapter);
			
			swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh);
			swipeRefreshLayout.setOnRefreshListener(this);
			swipeRefreshLayout.setColorScheme(R.color.swipe_refresh_blue,R.color.swipe_refresh_green,
					R.color.swipe_refresh_orange,R.color.swipe_refresh_red);
		}else{
			UtilsToast.showShortToast(this, "get weijiaxiaoapp variable error");
		}
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Reserves the next file name before the picture source is chosen. For example, a stored count
	 * of 7 gives "/sdcard/myImage/7.jpg" and stores 8, and the number stays used even if the user
	 * cancels.
	 */
	public void onRightClick(View view){
		 if (!FileUtils.isSdcardExist()) {
		  Toast.makeText(WonderfulShowActivity.this, "缺少SD卡", Toast.LENGTH_LONG).show();
		 } else {
		  File file = new File(PATH);
		  // The directory must exist before the camera or the compressor writes into it.
		  file.mkdirs();
		  count=sharedPreferences.getInt("count",0);
		  fileName = PATH + count + ".jpg";
		  count++;
		  SharedPreferences.Editor editor=sharedPreferences.edit();
		  editor.putInt("count",count);
		  // commit() writes synchronously, so the next read of "count" on either screen sees the
		  // new value.
		  editor.commit();
		  // The popup gets fileName, and the camera result (REQUEST_CAMERA) reads fileName back.
		  menuWindow = new SelectPicturePopWindow(mContext,R.layout.img_select_popup_1,fileName);	  
	      menuWindow.showAtLocation((View) findViewById(R.id.wonderful_show_container), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);}
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera writes to fileName, and this screen may be destroyed while it is in front.
		outState.putString("fileName", fileName);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		fileName = savedInstanceState.getString("fileName", "");
	}

	protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			//从相册 获取
			if(requestCode == PhotoUtils.REQUEST_ALBUM){
				if (!FileUtils.isSdcardExist()) {
					Toast.makeText(WonderfulShowActivity.this, "缺少SD卡", Toast.LENGTH_LONG).show();		
					 } else {
					 ArrayList<String> mylist = new ArrayList<String>();
					 Uri uri = data.getData();
					 CameraFile.getPath(); 
					 String[] proj = { MediaStore.Images.Media.DATA };
					 // Looks up the DATA column for the picked URI to turn it into a file path.
					 // Only the first row is used.
					 Cursor cursor = managedQuery(uri, proj, null, null, null);
					 if (cursor != null) { 
					  int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
					  if (cursor.getCount() > 0 && cursor.moveToFirst())  
					   {  
					    String mImagePath = cursor.getString(column_index); 
					    count = sharedPreferences.getInt("count",0);
					    String PATH1 = PATH + count + ".jpg";
						count++;
					    SharedPreferences.Editor editor=sharedPreferences.edit();
					    editor.putInt("count",count);
					    editor.commit();
					    // compressAlbum is given the source path and a fresh counter-based target,
					    // and the path it returns is what gets posted.
					    mImagePath = PhotoUtils.compressAlbum(mImagePath, PATH1,WonderfulShowActivity.this);
					    mylist.add(mImagePath); 
					   }
					  
					 }
					 // The post screen opens even if no row was found, in which case the "pics"
					 // list is empty.
					 Intent it1 = new Intent(WonderfulShowActivity.this,WonderfulShowPostActivity.class);
					 it1.putStringArrayListExtra("pics", mylist);
					 startActivityForResult(it1,1234);
			}
			}	
			//从照相机获取	
			else if(requestCode == PhotoUtils.REQUEST_CAMERA){
				 // The camera wrote to fileName, and that same path is sent as the single "pic"
				 // extra.
				 PhotoUtils.compress(fileName, this);
				 Intent it = new Intent(this,WonderfulShowPostActivity.class);
				 it.putExtra("pic", fileName);
				 startActivityForResult(it,1234);
			}
		}
		// Checked apart from RESULT_OK (-1), because the post screen ends with result code 1234.
		// classId is used here rather than the url field, so the reload works even when the first
		// load was skipped.
		if(resultCode==1234){
			String url = APIs.getWonderfulShow(classId);
			list.clear();
			adapter.notifyDataSetChanged();
			new GetWonderfulShowTask(this, this, list).execute(url);
		}
	}
	
	public void onGoBackClick(View view)
	{
		finish();
	}
	@Override
	public void onTaskCompleted(int which, String result)
	{
		switch (which)
		{
		case Globals.TaskCompeleteAction.GET_WONDERFUL_SHOW:
		{
			// The task has already filled list, so only the view and the spinner need updating.
			adapter.notifyDataSetChanged();
			swipeRefreshLayout.setRefreshing(false);	
			break;
		}
		case Globals.TaskCompeleteAction.GET_DATA_FAILED:
		{
			swipeRefreshLayout.setRefreshing(false);	
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onRefresh()
	{
		// The list is emptied first, so the view stays blank until the task refills it. When url
		// was never set, the spinner is stopped right away because no task will end it.
		list.clear();
		adapter.notifyDataSetChanged();
		if(!TextUtils.isEmpty(url))
			new GetWonderfulShowTask(WonderfulShowActivity.this, this, list).execute(url);
		else
			swipeRefreshLayout.setRefreshing(false);
	}

	
}
