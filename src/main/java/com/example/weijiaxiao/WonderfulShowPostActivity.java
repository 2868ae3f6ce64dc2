/*
 * Builds a new post from one or more pictures, a chosen class and a description, then sends it
 * with the device's address. list holds the grid's bitmaps and imgs_pathList the matching file
 * paths by index, with one extra add-picture placeholder kept as the last grid cell. Tapping the
 * placeholder picks a picture from the camera or album, tapping a thumbnail opens ImageViewDetail,
 * and ClassSelectActivity supplies the class. onOkClick validates the input and starts a location
 * request. onReceiveLocation reverse-geocodes the first fix, onGetReverseGeoCodeResult starts
 * PostWonderfulShowTask, and onTaskCompleted ends the screen with result 1234.
 */
package com.example.weijiaxiao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.example.base.WonderfulShow;
import com.example.core.CameraFile;
import com.example.interfaces.OnTaskCompletedListener;
import com.example.mytasks.PostWonderfulShowTask;
import com.example.util.FileUtils;
import com.example.util.Globals;
import com.example.util.PhotoUtils;
import com.example.util.UtilStatic;
import com.example.util.UtilsToast;
import com.example.util.WjxApp;
import com.example.view.DIYAlertDialogs;
import com.example.view.SelectPicturePopWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WonderfulShowPostActivity extends Activity implements AdapterView.OnItemClickListener
, BDLocationListener ,OnTaskCompletedListener,OnGetGeoCoderResultListener
{

	// directory where captured and compressed pictures are stored
	private static final String PATH = "/sdcard/myImage/";
	/**
	 * Filled with the image list in onOkClick and handed to PostWonderfulShowTask.
	 */
	private WonderfulShow wonderfulShow = new WonderfulShow();
	private String description;
	private WjxApp myApp;
	private String teacherId;
	private String classId;
	private Dialog dialog;
	private LocationClient mLocClient;
	private SimpleAdapter adapter;
	private String className;
	private GridView gridView;
	private SelectPicturePopWindow menuWindow;
	int pos=-1;
	/**
	 * The initial 1 is never used, because the value is read from "cameraimage" before each file
	 * name is built.
	 */
	private int count=1;
	String fileName="";
	/**
	 * One map per grid cell, keyed "imageView" to match the adapter's from-array. It always has
	 * one entry more than imgs_pathList (the placeholder), so thumbnail i matches path i.
	 */
	private List<Map<String, Bitmap>> list=new ArrayList<Map<String,Bitmap>>();
	private List<String> imgs_pathList=new ArrayList<String>();
	SharedPreferences sharedPreferences;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wonderful_show_post);
		TextView titleTv = (TextView)findViewById(R.id.rightBtn);
		titleTv.setText("发送");
		
		Intent it = getIntent();
		ArrayList<String> imglist=null;
		// "pics" (from the album) takes precedence over "pic" (from the camera).
		if(it.hasExtra("pics")){
			imglist = it.getStringArrayListExtra("pics");
		}else if(it.hasExtra("pic")){
			imglist = new ArrayList<String>();
			imglist.add(it.getStringExtra("pic"));
		}
		for(int i=0;i<imglist.size();i++){
			Bitmap bitmap = UtilStatic.getThumByPath(imglist.get(i));
			Map<String,Bitmap> cell =new HashMap<String, Bitmap>();
			cell.put("imageView", bitmap);
			list.add(cell);
			imgs_pathList.add(imglist.get(i));
		}
		
		// The placeholder goes after the thumbnails, which is what onItemClick relies on to
		// recognise it as position list.size()-1.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.add_pic);
		Map<String,Bitmap> cell =new HashMap<String, Bitmap>();
		cell.put("imageView", bitmap);
		list.add(cell);
		
		
		adapter = new SimpleAdapter(this, list,
	               R.layout.pic_list, new String[] {"imageView"},
	                new int[] {R.id.pic_item});
		
		// SimpleAdapter has no built-in way to bind a Bitmap to an ImageView, so this binder sets
		// it directly. Returning true for every value stops the adapter's default binding from
		// running.
		adapter.setViewBinder(new SimpleAdapter.ViewBinder()
		{
			
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				if(data instanceof Bitmap){  
		            ImageView imageView = (ImageView) view  
		                    .findViewById(R.id.pic_item);  
		              
		            imageView.setImageBitmap((Bitmap) data);  
		        }  
				return true;
			}
		});
	   gridView = (GridView) this.findViewById(R.id.add_pic);  
       gridView.setAdapter(adapter);  
       gridView.setOnItemClickListener(this);
       myApp=(WjxApp) getApplication();
       teacherId=myApp.getLoginUserId();
       // The map SDK must be initialised before the GeoCoder in onReceiveLocation is created.
       SDKInitializer.initialize(getApplicationContext());
	}

	/**
	 * Checks the description, the class, the teacher id and at least one image, in that order, and
	 * shows a toast for the first one that fails. Nothing is posted here: the location fix leads
	 * to the post.
	 */
	public void onOkClick(View view){
		
		EditText description_et = (EditText)findViewById(R.id.description_et);
		
		description = description_et.getText().toString().trim();
		if(TextUtils.isEmpty(description)){
			UtilsToast.showShortToast(this, "请输入相册描述");
		}else
			if(TextUtils.isEmpty(classId)){
				UtilsToast.showShortToast(this, "请选择班级");
			}else
		if(TextUtils.isEmpty(teacherId)){
			UtilsToast.showShortToast(this, "get weijiaxiaoapp variable error");
		}else
		if(imgs_pathList.size()==0){
			UtilsToast.showShortToast(this, "请添加图片");
		}else
		{	
			List<WonderfulShow.Img> list =new ArrayList<WonderfulShow.Img>();
			for(int i=0;i<imgs_pathList.size();i++){
				// Img is an inner class, so it is created through the wonderfulShow instance. Each
				// path is set as the original picture.
				WonderfulShow.Img img=wonderfulShow.new Img();
				img.setOrginalPic(imgs_pathList.get(i));
				list.add(img);
			}
			wonderfulShow.setList(list);
			// This dialog is dismissed in onTaskCompleted on GLOBAL_FAILED or POST_WONDERFUL_SHOW.
			dialog = DIYAlertDialogs.createLoadingDialog(this, "发送数据中...");
			mLocClient = new LocationClient(getApplicationContext());
			mLocClient.registerLocationListener(this);
			LocationClientOption option = new LocationClientOption();
			// Requests bd09ll coordinates with an address, every 5000 ms, with GPS on and in
			// high-accuracy mode. onReceiveLocation stops the client after the first fix.
			option.setCoorType("bd09ll");
			option.setScanSpan(5000);
			option.setIsNeedAddress(true);
			option.setOpenGps(true);
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			mLocClient.setLocOption(option);
			mLocClient.start();
		}
	}
	
	public void onGoBackClick(View view) {
		finish();
	}

	public void onSelectClassClick(View view){
		Intent it = new Intent(WonderfulShowPostActivity.this,ClassSelectActivity.class);
		it.putExtra("activityname", WonderfulShowPostActivity.class.getName());
		// The chosen class comes back through the resultCode == 1 branch of onActivityResult.
		startActivityForResult(it,1);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		pos=position;
		// With two pictures list has size 3, so tapping position 2 (the placeholder) opens the
		// picture source popup and positions 0 and 1 open the detail screen.
		if(pos==list.size()-1){
			 if (!FileUtils.isSdcardExist()) {
				  Toast.makeText(this, "缺少SD卡", Toast.LENGTH_LONG).show();
				 } else {
				  File file = new File(PATH);
				  file.mkdirs();
				  sharedPreferences = getSharedPreferences("cameraimage",Activity.MODE_PRIVATE);		
				  count=sharedPreferences.getInt("count",0);
				  // Shares the "cameraimage" counter with WonderfulShowActivity, so the two
				  // screens never reuse a number.
				  fileName = PATH + count + ".jpg";
				  count++;
				  SharedPreferences.Editor editor=sharedPreferences.edit();
				  editor.putInt("count",count);
				  editor.commit();
				  menuWindow = new SelectPicturePopWindow(WonderfulShowPostActivity.this,R.layout.img_select_popup_1,fileName);	  
			      menuWindow.showAtLocation((View) findViewById(R.id.container), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
		 }
		}else{
			Intent intent = new Intent(WonderfulShowPostActivity.this,ImageViewDetail.class);
			intent.putExtra("image_path", imgs_pathList.get(pos));
			intent.putExtra("position", position);
			// The detail screen is expected to return result code 3 with "position" set, and
			// onActivityResult then deletes that picture.
			startActivityForResult(intent, 3);
		}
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
					  Toast.makeText(this, "缺少SD卡", Toast.LENGTH_LONG).show();		
					 } else {
					 sharedPreferences = getSharedPreferences("cameraimage", Activity.MODE_PRIVATE);		
					 ArrayList<String> mylist = new ArrayList<String>();
					 Uri uri = data.getData();
					 CameraFile.getPath(); 
					 String[] proj = { MediaStore.Images.Media.DATA };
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
					    mImagePath = PhotoUtils.compressAlbum(mImagePath, PATH1,WonderfulShowPostActivity.this);
					    mylist.add(mImagePath); 
					   }
					  
					 }
					 // The placeholder is removed, the new thumbnails are appended and the
					 // placeholder is added back, which keeps it last. If no row was found, mylist
					 // is empty and the grid is only restored.
					 list.remove(list.size()-1);
					 for(int i=0;i<mylist.size();i++){
							Bitmap bitmap = UtilStatic.getThumByPath(mylist.get(i));
							Map<String,Bitmap> cell =new HashMap<String, Bitmap>();
							cell.put("imageView", bitmap);
							list.add(cell);
							imgs_pathList.add(mylist.get(i));
						}
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.add_pic);
					Map<String,Bitmap> cell =new HashMap<String, Bitmap>();
					cell.put("imageView", bitmap);
					list.add(cell);
					adapter.notifyDataSetChanged();
			}
			 }	
			//从照相机获取	
			else if(requestCode == PhotoUtils.REQUEST_CAMERA){
				 // Same placeholder handling as the album branch. fileName is the path reserved in
				 // onItemClick, which onRestoreInstanceState puts back if the screen was
				 // recreated.
				 PhotoUtils.compress(fileName, this);
				 list.remove(list.size()-1);
				 Bitmap get_bitmap = UtilStatic.getThumByPath(fileName);
				 Map<String,Bitmap> cell =new HashMap<String, Bitmap>();
				 cell.put("imageView", get_bitmap);
				 list.add(cell);
				 imgs_pathList.add(fileName);
				 Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.add_pic);
				 Map<String,Bitmap> cell2 =new HashMap<String, Bitmap>();
				 cell2.put("imageView", bitmap2);
				 list.add(cell2);
				 adapter.notifyDataSetChanged();
			}
		}
		// Deletes the picture file and removes the same index from both lists. The index points at
		// a thumbnail, so the placeholder stays last. A missing "position" extra falls back to 0.
		if(resultCode==3){
			if(data == null){
				return;
			}
			int index = data.getIntExtra("position",0);
			File file = new File(imgs_pathList.get(index));
			if (file.exists()) {
				file.delete();
			}
			imgs_pathList.remove(index);
			list.remove(index);
			adapter.notifyDataSetChanged();
		}
	
		//班级选择
		if(resultCode==1){
			if(data !=null){		
				// Sets the classId that onOkClick requires before it will post.
				classId = data.getStringExtra("classid");
				className = data.getStringExtra("classname");
				TextView class_name_tv = (TextView)findViewById(R.id.class_name);
				class_name_tv.setText(className);
			}
		}
	}
	
	@Override
	public void onReceiveLocation(BDLocation location) {
		// Stopping on the first fix keeps the 5000 ms scan from delivering more fixes, so each tap
		// of the send button leads to one geocode.
		mLocClient.stop();
		GeoCoder geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(WonderfulShowPostActivity.this);
        LatLng latLng = new LatLng(location.getLatitude(),location.getLongitude());
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
	}

	@Override
	public void onTaskCompleted(int which, String result) {
		switch (which){
		// On GLOBAL_FAILED only the dialog closes and the screen stays. On POST_WONDERFUL_SHOW
		// result 1234 makes the list screen reload.
		case Globals.TaskCompeleteAction.GLOBAL_FAILED:
		{
			dialog.dismiss();
		}
			break;
		case Globals.TaskCompeleteAction.POST_WONDERFUL_SHOW:
		{
			dialog.dismiss();
			setResult(1234);
			finish();
		}
			break;
			default:
				break;
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// address stays null when there is no result. When the result reports an error, a toast is
		// shown but the address is still read.
		String address = null;
		if(result==null||result.error!= SearchResult.ERRORNO.NO_ERROR){
			 UtilsToast.showShortToast(this,"获取地理信息失败");
		}
		if(result!=null){
			result.getPoiList();
			address = result.getAddress();
		}
		// The post is sent whether or not geocoding succeeded, with address possibly null.
		new PostWonderfulShowTask(this,this,wonderfulShow,teacherId,classId,description,address).execute();
	}
}
