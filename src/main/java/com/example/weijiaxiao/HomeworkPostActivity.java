/*
 * Builds and submits a homework post: the teacher picks a class and course through child screens
 * and a finish time through a dialog, attaches photos and voice clips, and the post is sent by
 * PostHomeworkTask once every required field is set. Photos are held in two parallel lists:
 * imgs_pathList holds file paths and list holds decoded bitmaps. The two must stay index-aligned,
 * because grid clicks and deletions use one position for both. Voice clips live in recordList,
 * each map holding "audiourl" and "duration". Results from the child screens all arrive in
 * onActivityResult, where resultCode rather than requestCode selects the branch, and a homework
 * list is fetched into homeworkList and refreshed when the background tasks report back through
 * onTaskCompleted.
 */
package com.example.weijiaxiao;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.example.adapter.HomeworkListAdapter;
import com.example.adapter.HomeworkPostAddImgAdapter;
import com.example.adapter.HomeworkVoiceListAdapter;
import com.example.base.Homework;
import com.example.core.CameraFile;
import com.example.interfaces.OnTaskCompletedListener;
import com.example.mytasks.GetHomeWorkPostListTask;
import com.example.mytasks.PostHomeworkTask;
import com.example.util.APIs;
import com.example.util.FileUtils;
import com.example.util.Globals;
import com.example.util.MMediaPlayer;
import com.example.util.PhotoUtils;
import com.example.util.UtilDensity;
import com.example.util.UtilStatic;
import com.example.util.UtilsToast;
import com.example.util.WjxApp;
import com.example.view.MeasuredGridView;
import com.example.view.MeasuredListView;
import com.example.view.RecordPopupWindow;
import com.example.view.SelectPicturePopWindow;
import com.example.view.TimePickerAlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeworkPostActivity extends MyActivity implements AdapterView.OnItemClickListener,View.OnClickListener,OnTaskCompletedListener{
	private GridView gridView;//显示照片等视图
	private HomeworkListAdapter homeworkListAdapter;//主页列表展示视图
	private SwipeMenuListView mListView;//播放音频等视图
	private ScrollView scrollView;
	
	/*
	 * imgs_pathList the paths of images
	 * recordList the paths of music tracks and their durations
	 */
	private HomeworkPostAddImgAdapter adapter;
	/**
	 * Next photo number, mirrored in the "cameraimage" preference under "count"; each new photo
	 * takes the current value as its file name and stores the value plus one, e.g. 5 gives
	 * /sdcard/myImage/5.jpg and saves 6, so names stay unique across launches.
	 */
	private int count;
	private HomeworkVoiceListAdapter voiceListAdapter;
	private WjxApp myApp;
	SharedPreferences sharedPreferences;//保存已经照过照片的数目
	SharedPreferences sharedPreferences_teacher;
	/**
	 * Filled from the class and course pickers; classid and courseid stay empty until chosen,
	 * which stops submitHomwork with a toast.
	 */
	String classid = "";
	String courseid = "";
	String classname = "";
	String coursename = "";
	String teachername = "";
	private LinearLayout finishTimeSelectBtn;
	private String finishtime = "";
	private String teacherid = "";
	private String schoolid = "";
	/**
	 * Null until a time is confirmed in the finish-time dialog; submitHomwork formats it into
	 * finishtime.
	 */
	private Calendar calendar = null;
	private Context mContext;
	private ArrayList<Homework> homeworkList = new ArrayList<Homework>();//主页列表数据源
	/**
	 * One map per photo, keyed "imageView", at the same index as its path in imgs_pathList.
	 */
	private List<Map<String,Bitmap>> list = new ArrayList<Map<String,Bitmap>>();//保存大图相关信息
	private List<String> imgs_pathList = new ArrayList<String>();//保存大图路径
	private List<HashMap<String, String>> recordList = new ArrayList<HashMap<String, String>>();//语音相关信息
	private String mImagePath = "";//从系统相册获得图片时获得的图片路径
	SelectPicturePopWindow menuWindow;
	private Boolean isFirst;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_homework_post);
		super.onCreate(savedInstanceState);
		// Applies the enter and exit animations for this screen's opening.
		overridePendingTransition(R.anim.enter,R.anim.exit);
		mContext = this;
		
		scrollView = (ScrollView)findViewById(R.id.homework_post_scrollview);
        scrollView.smoothScrollTo(0, 0);
		ImageView goBack = (ImageView)findViewById(R.id.goBack);
		TextView classTv = (TextView)findViewById(R.id.homework_post_class);
		TextView coureTv = (TextView)findViewById(R.id.homework_post_course);
		finishTimeSelectBtn = (LinearLayout)findViewById(R.id.finishtime_container_ll);
		LinearLayout addRecordBtn = (LinearLayout)findViewById(R.id.add_record_ll);
		TextView submitTv = (TextView)findViewById(R.id.homework_post_submit);
		goBack.setOnClickListener(this);
		classTv.setOnClickListener(this);
		coureTv.setOnClickListener(this);
		finishTimeSelectBtn.setOnClickListener(this);
		addRecordBtn.setOnClickListener(this);
		submitTv.setOnClickListener(this);
		myApp = (WjxApp) getApplication();
		//获得教师信息
		sharedPreferences_teacher = getSharedPreferences("teacherinfo", MODE_PRIVATE);
		teacherid = sharedPreferences_teacher.getString("teacherid", "");
		schoolid = sharedPreferences_teacher.getString("schoolid", "");
		teachername = sharedPreferences_teacher.getString("teachername", "");
		isFirst = sharedPreferences_teacher.getBoolean("isFirst", false);
		//首页内容
		homeworkListAdapter = new HomeworkListAdapter(this,R.layout.list_item_homework,homeworkList);
		MeasuredListView lv = (MeasuredListView)findViewById(R.id.homework_post_lv);
		lv.setAdapter(homeworkListAdapter);
		lv.setOnItemClickListener(this);
		// The list is fetched when the stored "isFirst" flag is true (missing counts as false), and
		// the flag is then cleared; a recreated screen fetches it again, as the list is held by
		// this instance only.
		if (isFirst || savedInstanceState != null)
        {
            //获得首页第一页所有内容
            String url = APIs.getHomeworkListUrl(schoolid, teacherid, myApp.getIsTeacher());
            // The task is handed homeworkList itself; once it reports GET_POST_HOMEWORK,
            // onTaskCompleted refreshes the adapter.
            new GetHomeWorkPostListTask(this, homeworkList, this).execute(new String[]{url});
            //不再是第一次进入
            SharedPreferences.Editor editor_te = sharedPreferences_teacher.edit();
            editor_te.putBoolean("isFirst", false);
            editor_te.commit();//同步执行
        } 
		sharedPreferences = getSharedPreferences("cameraimage", MODE_PRIVATE);
		// Read here so the field starts from the stored value, though each photo path re-reads the
		// preference before using it.
		count = sharedPreferences.getInt("count", 0);
        gridView = (GridView)findViewById(R.id.add_pic);
        adapter = new HomeworkPostAddImgAdapter(mContext, R.layout.homework_post_add_img,list);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

		setRadioView();
	}
	@Override
    public void onConfigurationChanged(Configuration newConfig) { 
		super.onConfigurationChanged(newConfig); 
    }
	    
	/**
	 * Sets up the voice-clip list with one red delete action revealed by swiping a row; the list
	 * is shown when recordList gains a clip and hidden when it loses its last one.
	 */
	private void setRadioView(){
		//语音相关
		voiceListAdapter = new HomeworkVoiceListAdapter(this, R.layout.list_item_homework_post_voice,recordList);
		mListView = (SwipeMenuListView)findViewById(R.id.voice_lv);
		mListView.setOnItemClickListener(this);
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(UtilDensity.dp2px(mContext, 80));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		mListView.setAdapter(voiceListAdapter);
		// set creator
		mListView.setMenuCreator(creator);
		// step 2. listener item click event
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Index 0 is the only menu item, the delete action; the audio file is removed from
				// storage before its entry, and the list is hidden once empty.
				switch (index) {
					case 0:
						String path = recordList.get(position).get("audiourl");
					    UtilStatic.delFile(path);
					    recordList.remove(position);
						voiceListAdapter.notifyDataSetChanged();
						if(recordList.isEmpty()){
							mListView.setVisibility(View.GONE);
						}
						break;
				}
			}
		});
		// set SwipeListener
		mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
				// swipe start
			}

			@Override
			public void onSwipeEnd(int position) {
				// swipe end
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
               
                return false;
            }
        });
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
		// Restores the reserved camera path so the camera branch of onActivityResult compresses
		// and shows the right file after recreation; a missing key gives an empty string.
		fileName = savedInstanceState.getString("fileName", "");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// The class picker answers with resultCode 0x01 and the course picker with 0x02; a null
		// Intent returns at once and leaves the earlier choice in place.
		if(resultCode==0x01)//班级相关
		{
			if(data==null){return;}
			classid = data.getStringExtra("classid");
			classname = data.getStringExtra("classname");
			TextView tv = (TextView)findViewById(R.id.homework_post_class);
			tv.setText(classname);

		}else if(resultCode==0x02)//科目相关
		{
			if(data==null){return;}
			courseid =data.getStringExtra("courseid");
			coursename =data.getStringExtra("coursename");
			TextView tv = (TextView)findViewById(R.id.homework_post_course);
			tv.setText(coursename);
		}
		if (resultCode == RESULT_OK){// 返回大图源路径
			// REQUEST_ALBUM is the album pick. Any other request that returns RESULT_OK is
			// taken as a camera shot written to fileName.
			if (requestCode == PhotoUtils.REQUEST_ALBUM)//处理从系统相册选择的照片
			{
				if (!FileUtils.isSdcardExist()) {
		            Toast.makeText(this, "缺少SD卡", Toast.LENGTH_LONG).show();
		            return;
		        }
				
				Uri uri = data.getData();
				mImagePath = CameraFile.getPath();//获得图片路径
		    	String[] proj = {MediaStore.Images.Media.DATA};//MediaStore.Images.Media.DATA为图像的标准值
		    	// Looks up the file path behind the picked content URI through the MediaStore DATA
		    	// column; with no cursor or no row, no image is added.
		    	Cursor cursor = managedQuery(uri, proj, null, null, null);//查找获得的图片的个人信息
		    	if(cursor != null)
		    	{
		    		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		    		if(cursor.getCount() > 0 && cursor.moveToFirst()){
		    			mImagePath = cursor.getString(column_index);
		    			// The album copy takes its own fresh number, separate from the fileName
		    			// reserved when the popup opened.
		    			count = sharedPreferences.getInt("count", 0);
		    			String newPath= "/sdcard/myImage/" + count + ".jpg";
		    			count++;
			        	SharedPreferences.Editor editor = sharedPreferences.edit();
			        	editor.putInt("count", count);
			            editor.commit();
		    			// Compresses the picked original into the numbered copy and shows whatever
		    			// path compressAlbum returns.
		    			mImagePath = PhotoUtils.compressAlbum(mImagePath, newPath, this);
		        		getAndShowImage(mImagePath);
		    		}
		    	}  
			}
			else//处理相机照相的大图
			{
				// The camera shot is compressed at fileName, then decoded; if decoding fails,
				// getAndShowImage adds nothing.
				PhotoUtils.compress(fileName, this);
				getAndShowImage(fileName);
			}
			// Made visible after either branch, even when no image was added.
			if(gridView.getVisibility() == View.GONE){
				gridView.setVisibility(View.VISIBLE);
			}
		}
		// ImageViewDetail returns 3 with the tapped position when its delete icon is pressed; the
		// file, path and bitmap at that index are removed together so the two lists stay aligned,
		// and a missing extra falls back to index 0.
		if(resultCode == 3)//大图的删除
		{
			if (data==null){return;}
	        int index = data.getIntExtra("position", 0);
	    	File file=new File(imgs_pathList.get(index));
	        if(file.exists()){
	        	file.delete();
	        }
	        imgs_pathList.remove(index);
	        list.remove(index);
	        adapter.notifyDataSetChanged();
	        if(list.size() == 0){
	        	gridView.setVisibility(View.GONE);
	        }
		}	
	}
	
	
	/**
	 * Decodes the file at full size and, only when decoding succeeds, appends path and bitmap
	 * together so both lists keep matching indexes.
	 */
	private void getAndShowImage(String targetPath) {
		Bitmap bitmap = BitmapFactory.decodeFile(targetPath);
        if (bitmap != null) {
            imgs_pathList.add(targetPath);
        	Map<String, Bitmap> cell = new HashMap<String, Bitmap>();
        	cell.put("imageView", bitmap);
        	list.add(cell);
            adapter.notifyDataSetChanged();
        }
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,final int position, long id) 
	{
		// Dispatches on the parent: the voice list plays a clip, a MeasuredGridView opens the
		// full-size photo, and the homework list opens that post's details.
		if (parent instanceof SwipeMenuListView)
		{
			final ImageView v = (ImageView)view.findViewById(R.id.trumpet_imgv);
		    // The speaker icon animates while the clip plays and is swapped to a static icon in
		    // the completion callback.
		    final AnimationDrawable ad = (AnimationDrawable)getResources().getDrawable(R.drawable.trumpet);
		    v.setImageDrawable(ad);
		    ad.start();
		    MMediaPlayer mediaPlayer = new MMediaPlayer();
		    // A new player is made per tap; on completion the player and animation are stopped and
		    // the wrapper is marked complete.
		    mediaPlayer.play(recordList.get(position).get("audiourl"), new MediaPlayer.OnCompletionListener(){

				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.stop();
					ad.stop();
					mediaPlayer.setComplete(true);
					v.setImageDrawable(getResources().getDrawable(R.drawable.volume_on));
					
				}
		    	
		    });
            
		}else if (parent instanceof MeasuredGridView)
		{
			Intent intent = new Intent(this,ImageViewDetail.class);
			intent.putExtra("image_path", imgs_pathList.get(position));
			intent.putExtra("position", position);
			// Request 3 pairs with resultCode 3, which ImageViewDetail sends back on delete.
			startActivityForResult(intent, 3);// 进入大图界面
		}else if (parent.getAdapter() instanceof HomeworkListAdapter)
		{
			Intent it = new Intent(this, HomeworkDetailActivity.class);
            Homework homework = (Homework)homeworkList.get(position);
            // The Homework object goes in as an extra, so it must be Serializable or Parcelable
            // for putExtra to accept it.
            it.putExtra("homeworkitem", homework);
            startActivity(it);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
			case R.id.goBack://返回
					finish();
				break;
			case R.id.homework_post_submit://提交作业
				submitHomwork();
				break;
			case R.id.homework_post_class://班级选择
				selectClass();
				break;
			case R.id.homework_post_course://科目选择
				selectCourse();
				break;
			case R.id.add_record_ll://语音录入
				addRecord();
				break;
			case R.id.finishtime_container_ll://完成时间选择
				selectFinishTime();
				break;
			default:
				break;
		}
	}
	
	private String fileName = "";
	/**
	 * Takes a View so it can serve as a click handler; it reserves the next numbered path under
	 * /sdcard/myImage before the camera/album popup opens, and with no SD card it only shows a
	 * toast.
	 */
	public void onAddPictureClick(View view)
	{
		if (!FileUtils.isSdcardExist()) {
            Toast.makeText(this, "缺少SD卡", Toast.LENGTH_LONG).show();
        }
		else
		{
			File file=new File("/sdcard/myImage/");       	 
			// Creates the folder if absent so a camera shot has a place to be written.
			file.mkdirs();
			count = sharedPreferences.getInt("count", 0);
			fileName = "/sdcard/myImage/" + count + ".jpg";
			count++;
        	SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("count", count);//保存全局照片数目
            editor.commit();
            
    		// The popup receives fileName, the path a camera shot is expected to land in and that
    		// the camera branch of onActivityResult later reads.
    		menuWindow  = new SelectPicturePopWindow(this, R.layout.img_select_popup, fileName);    
    		//显示窗口    
    		menuWindow.showAtLocation((View) findViewById(R.id.post_homework_main), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置  
		}
	}

	@Override
	public void onTaskCompleted(int taskId, String result) {
		switch (taskId)
		{
			case Globals.TaskCompeleteAction.GET_POST_HOMEWORK:
				// The fetch task filled homeworkList; this only redraws it.
				homeworkListAdapter.notifyDataSetChanged();
				break;
			case Globals.TaskCompeleteAction.POST_HOMEWORK:			
				// 更新首页内容以及清空相关信息		
                String url = APIs.getHomeworkListUrl(schoolid, teacherid, myApp.getIsTeacher());
                // Clearing and notifying before the new fetch empties the shown list at once; the
                // GET_POST_HOMEWORK completion redraws it with fresh data.
                homeworkList.clear();
                homeworkListAdapter.notifyDataSetChanged();
                new GetHomeWorkPostListTask(this, homeworkList, this).execute(new String[]{url});
                ((EditText) findViewById(R.id.homework_post_title)).setText("");
                ((EditText) findViewById(R.id.homework_post_content)).setText("");
                break;
		}
	}
	
	/**
	 * Checks fields in a fixed order (title, content, school and teacher ids, class, finish time,
	 * course) and stops with a toast at the first missing one; then, when online, builds the post
	 * parameters and starts PostHomeworkTask with the photo paths and voice records.
	 */
	private void submitHomwork() {
		//获得标题和内容
				String title = ((EditText) findViewById(R.id.homework_post_title)).getText().toString();
		        if (TextUtils.isEmpty(title)) {
		            UtilsToast.showShortToast(mContext, "标题为空，请输入");
		            return;
		        }
		        String content = ((EditText) findViewById(R.id.homework_post_content)).getText().toString();
		        if (TextUtils.isEmpty(content)) {
		            UtilsToast.showShortToast(mContext, "内容为空，请输入");
		            return;
		        }

		        if (TextUtils.isEmpty(schoolid)) {
		            UtilsToast.showShortToast(mContext, "get weijiaxiaoapp variable error");
		            return;
		        }
		        if (TextUtils.isEmpty(teacherid)) {
		            UtilsToast.showShortToast(mContext, "get weijiaxiaoapp variable error");
		            return;
		        }
		        if (TextUtils.isEmpty(classid)) {
		            UtilsToast.showShortToast(mContext, "请选择班级");
		            return;
		        }
		        // Reformats the chosen time on every submit with pattern yyyy-MM-dd HH:mm:ss; with
		        // no choice finishtime stays empty and the next check stops the submit.
		        if(calendar != null)
   		 		{
		        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		        	finishtime = sdf.format(calendar.getTime());
   		 		}
		        if (TextUtils.isEmpty(finishtime)) {
		            UtilsToast.showShortToast(mContext, "请选择完成作业时间");
		            return;
		        }
		        if (TextUtils.isEmpty(courseid)) {
		            UtilsToast.showShortToast(mContext, "请选择科目");
		            return;
		        }
		        if(UtilStatic.isConnect(mContext))
		        {
		        	// This local count shadows the photo counter and is the attachment total; e.g.
		        	// 2 photos and 0 clips give 2, so the flag is "1", while none gives "0".
		        	int count = (imgs_pathList.size()) + (recordList.size());
		        	HashMap<String, String> hs = APIs.postHomework(title,
		        		    content,
		        		schoolid,
		        		classid,
		        		teacherid,
		        		finishtime,
		        		courseid,
		        		count > 0 ? "1" : "0");
		        	new PostHomeworkTask(this,hs,imgs_pathList,recordList,this).execute(new String[]{});
		        }
		        else
		        {
		        	UtilsToast.showLongToast(mContext, "请检查网络连接");
		        }
	}
	private void selectClass() {
		//班级管理界面
		Intent it = new Intent(mContext, ClassSelectActivity.class);
        // Tells ClassSelectActivity which screen opened it.
        it.putExtra("activityname", HomeworkPostActivity.class.getName());
        startActivityForResult(it, 1);
	}
	private void selectCourse() {
		Intent it = new Intent(mContext, CourseSelectActivity.class);
        startActivityForResult(it, 2);
	}
	/**
	 * OK stores the dialog's calendar for submit and shows the formatted time; Cancel only closes
	 * the dialog, keeping any earlier choice.
	 */
	private void selectFinishTime() {
		TimePickerAlertDialog picker = new TimePickerAlertDialog(mContext);
	        picker.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {

	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                TimePickerAlertDialog picker = (TimePickerAlertDialog) dialog;
	                String finishTime = picker.getOutTime();
	                calendar = picker.getCalendar();
	                TextView finishView = (TextView) finishTimeSelectBtn.findViewById(R.id.select_time_tv);
	                ImageView time_clock = (ImageView)finishTimeSelectBtn.findViewById(R.id.time_clock_icon_tv);
	                time_clock.setVisibility(View.VISIBLE);
	                finishView.setText("完成作业时间："+finishTime);
	                LinearLayout.LayoutParams layoutParams = new  LinearLayout.LayoutParams(
	                		LinearLayout.LayoutParams.MATCH_PARENT,  
	                        LinearLayout.LayoutParams.WRAP_CONTENT);
	                // Widens the time container to full width once a time is shown in it.
	                finishTimeSelectBtn.setLayoutParams(layoutParams);   
	                dialog.dismiss();
	            }
	        });
	        picker.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

	            @Override
	            public void onClick(DialogInterface dialog, int which) {

	                dialog.dismiss();
	            }
	        });

	        picker.show();
	}
	/**
	 * Opens the recording popup; on dismiss, a finished recording that passes isTimeEnough is
	 * appended with its path and duration and the voice list is shown, a too-short one only gets a
	 * toast, and an unfinished one is ignored.
	 */
	private void addRecord()
	{
		RecordPopupWindow recordPopupWindow = new RecordPopupWindow(this);  
        //显示窗口  
        recordPopupWindow.showAtLocation((View) findViewById(R.id.post_homework_main), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置  
        recordPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){

			@Override
			public void onDismiss() {
				if (recordPopupWindow.isCompletion()) {
					if (recordPopupWindow.isTimeEnough())
					{
						HashMap<String,String> hs = new HashMap<String,String>();
						hs.put("audiourl", recordPopupWindow.getCurrentVoicePath());
						hs.put("duration", String.valueOf(recordPopupWindow.getCurrentVoiceTime()));
						recordList.add(hs);
						voiceListAdapter.notifyDataSetChanged();
						mListView.setVisibility(View.VISIBLE);
					}else {
						Toast.makeText(mContext, "录入时间过短，未录入", Toast.LENGTH_SHORT).show();
					}	
				}
			}
        });
        
	}
}//end of class
