/*
 * Lets a teacher write a notice for a chosen class, attach pictures and send it, and shows the
 * teacher's earlier notices below. Teacher and school ids come from the "teacherinfo" preferences,
 * and the class comes back from ClassSelectActivity through onActivityResult. Pictures live in two
 * parallel lists: list holds the grid's bitmaps with the add-picture cell kept last, and
 * imgs_pathList holds the matching file paths at the same indexes, so both must change together.
 * Picture file names come from a counter stored under "count" in the "cameraimage" preferences.
 * Submitting runs NoticePostTask, and its completion reloads the notice list through
 * GetNoticeListTask.
 */
package com.example.weijiaxiao;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.adapter.NoticePostListAdapter;
import com.example.base.Notice;
import com.example.core.CameraFile;
import com.example.interfaces.OnTaskCompletedListener;
import com.example.mytasks.GetNoticeListTask;
import com.example.mytasks.NoticePostTask;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class NoticePostActivity extends MyActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener, OnTaskCompletedListener {

	SharedPreferences sharedPreferences;
	SharedPreferences sharedPreferences_teacher;
	/**
	 * Stays empty until a class is picked; onSubmitNoticeClick refuses to send while it is empty.
	 */
	String classid = "";
	String classname = "";
	String teachername = "";
	String teacherid = "";
	/**
	 * Grid position of the last clicked picture cell, -1 before any click; getAndShowImage inserts
	 * new pictures there.
	 */
	int pos = -1;
	private String schoolid;
	private Boolean isFirst;
	private WjxApp myApp;
	private List<Notice> noticeList = new ArrayList<Notice>();
	private NoticePostListAdapter postListAdapter;

	/**
	 * Path the camera is told to write to. It is chosen when the add cell is clicked and read back
	 * in onActivityResult after the capture.
	 */
	String fileName = "";
	private SimpleAdapter adapter;
	private GridView gridView;
	// 照片URL地址
	private String mImagePath;
	// 要上传的图片list<Map<String, Bitmap>>
	private List<Map<String, Bitmap>> list = new ArrayList<Map<String, Bitmap>>();
	private List<String> imgs_pathList = new ArrayList<String>();

	/**
	 * Last value read from the picture file counter; the value persisted in sharedPreferences is
	 * the one later reads start from.
	 */
	private int count;

	SelectPicturePopWindow menuWindow; // 自定义的图片选择弹出框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.notice_post);
		super.onCreate(savedInstanceState);

		// scroll back to the top
		ScrollView mScrollView = (ScrollView) findViewById(R.id.notice_post_scrollview);
		mScrollView.smoothScrollTo(0, 0);

		myApp = (WjxApp) getApplication();
		sharedPreferences_teacher = getSharedPreferences("teacherinfo", Context.MODE_PRIVATE);
		teacherid = sharedPreferences_teacher.getString("teacherid", "");
		schoolid = sharedPreferences_teacher.getString("schoolid", "");
		teachername = sharedPreferences_teacher.getString("teachername", "");
		// isFirst defaults to false, so without the stored flag the list is not fetched below.
		isFirst = sharedPreferences_teacher.getBoolean("isFirst", false);

		MeasuredListView listView = (MeasuredListView) findViewById(R.id.notice_post_lv);

		postListAdapter = new NoticePostListAdapter(NoticePostActivity.this,
				R.layout.list_item_post, noticeList);
		listView.setAdapter(postListAdapter);
		listView.setOnItemClickListener(this);
		sharedPreferences = getSharedPreferences("cameraimage", Context.MODE_PRIVATE);

		// The list is held by this instance only, so one that is recreated fetches it again.
		if (isFirst || savedInstanceState != null) {
			String url = APIs.getNoticeList1(schoolid, teacherid, myApp.getIsTeacher());
			new GetNoticeListTask(noticeList, this, this).execute(url);
			SharedPreferences.Editor editor_te = sharedPreferences_teacher.edit();
			// The flag is cleared after the first fetch, so later openings skip the request unless
			// the screen is being recreated.
			editor_te.putBoolean("isFirst", false);
			editor_te.commit();
		}

		gridView = (GridView) findViewById(R.id.add_pic);
		// The grid starts with one cell holding the add-picture icon. Being last, it sits at
		// list.size() - 1, which onItemClick uses to tell it from real pictures.
		Map<String, Bitmap> cell = new HashMap<String, Bitmap>();
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.add_pic);
		cell.put("imageView", bitmap);
		list.add(cell);
		adapter = new SimpleAdapter(this, list, R.layout.pic_list, new String[] { "imageView" },
				new int[] { R.id.pic_item });
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				if (data instanceof Bitmap) {
					ImageView imageView = (ImageView) view.findViewById(R.id.pic_item);
					imageView.setImageBitmap((Bitmap) data);
				}
				// Returning true for every value tells SimpleAdapter the binding is done, so it
				// never applies its own handling to the Bitmap.
				return true;
			}
		});

		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemSelectedListener(this);
	}

	public void onSelectClassClick(View view) {
		Intent it = new Intent(this, ClassSelectActivity.class);
		it.putExtra("activityname", NoticePostActivity.class.getName());
		startActivityForResult(it, 1);
	}

	public void onSubmitNoticeClick(View view) {

		// Checks run in the order class, title, content, ids; the first failure shows a toast and
		// returns, so nothing is sent.
		if (TextUtils.isEmpty(classid)) {

			UtilsToast.showShortToast(this, "请选择班级");
			return;
		}

		EditText editText = (EditText) findViewById(R.id.notice_post_title);
		String title = editText.getText().toString();
		if (TextUtils.isEmpty(title)) {

			UtilsToast.showShortToast(this, "请输入标题");
			return;
		}

		editText = (EditText) findViewById(R.id.notice_post_content);
		String content = editText.getText().toString();
		if (TextUtils.isEmpty(content)) {
			UtilsToast.showShortToast(this, "请输入内容");
			return;
		}

		if (TextUtils.isEmpty(schoolid) || TextUtils.isEmpty(teacherid)) {
			UtilsToast.showShortToast(this, "weijiaxiaoapp variable is empty");
			return;
		}

		
		// This local count hides the counter field and only feeds the picture flag: with two
		// pictures it is 2 and the flag is "1", with none the flag is "0".
		int count = imgs_pathList.size();
		
		HashMap<String, String> hs = APIs.postNotice(title, content, schoolid, classid, teacherid, count > 0 ? "1" : "0");
		// The task gets the path list and the request fields; its completion arrives in
		// onTaskCompleted as POST_NOTICE.
		new NoticePostTask(NoticePostActivity.this,imgs_pathList,hs,NoticePostActivity.this).execute();
	}

	public void onGoBackClick(View v) {
		finish();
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
		// Falls back to an empty name when the bundle has no entry.
		fileName = savedInstanceState.getString("fileName", "");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 is the class chooser's answer carrying "classid" and "classname". It
		// equals neither RESULT_OK (-1) nor RESULT_CANCELED (0), so the picture branches below
		// skip it.
		if (resultCode == 1) {
			if (data == null) {
				return;
			}
			classid = data.getStringExtra("classid");
			classname = data.getStringExtra("classname");

			TextView tv = (TextView) findViewById(R.id.notice_post_class);
			tv.setText(classname);
		}

		// 结果码不等于取消时候
		if (resultCode == RESULT_OK) {

			// Any other request that returns RESULT_OK is handled as a camera capture into
			// fileName.
			if (requestCode == PhotoUtils.REQUEST_ALBUM) { // 直接从相册获取

				if (!FileUtils.isSdcardExist()) {
					Toast.makeText(this, "缺少SD卡", Toast.LENGTH_LONG).show();
					return;
				}
				Uri uri = data.getData();

				mImagePath = CameraFile.getPath();
				String[] proj = { MediaStore.Images.Media.DATA };

				// The gallery Uri is resolved to a file path through the MediaStore DATA column;
				// if no row comes back, no picture is added.
				Cursor cursor = managedQuery(uri, proj, null, null, null);
				if (cursor != null) {
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					if (cursor.getCount() > 0 && cursor.moveToFirst()) {
						mImagePath = cursor.getString(column_index);

						count = sharedPreferences.getInt("count", 0);
						// A stored counter of 4 gives /sdcard/myImage/4.jpg and saves 5, so the
						// next picture gets 5.jpg. compressAlbum is given the gallery file and
						// this new path, and the path it returns is the one shown.
						String path = "/sdcard/myImage/" + count + ".jpg";
						count++;

						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putInt("count", count);
						editor.commit();
						mImagePath = PhotoUtils.compressAlbum(mImagePath, path, this);
						getAndShowImage(mImagePath);
					}
				}
			} else {
				// 拍照获得图片
				PhotoUtils.compress(fileName, this);
				getAndShowImage(fileName);
			}
		}

		if (resultCode != RESULT_CANCELED) {
			// image removed in the detail view
			if (resultCode == 3 && data != null) {
				int index = data.getIntExtra("position", 0);

				File file = new File(imgs_pathList.get(index));

				if (file.exists()) {
					file.delete();
				}
				imgs_pathList.remove(index);
				list.remove(index);
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void getAndShowImage(String path) {
		// A file that cannot be decoded adds nothing to either list.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap != null) {
			imgs_pathList.add(path);
			Map<String, Bitmap> cell = new HashMap<String, Bitmap>();
			cell.put("imageView", bitmap);
			// pos is the add cell's position when the picker was opened, so inserting there puts
			// the picture just before the add cell. With one picture, list is that picture then
			// the add cell, pos is 1, and the new picture lands at index 1, the same index its
			// path gets in imgs_pathList.
			if (pos != -1) {
				list.add(pos, cell);
			}
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@SuppressLint("SdCardPath")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Clicks from both the notice list and the picture grid arrive here; the adapter type
		// tells them apart.
		if (parent.getAdapter() instanceof NoticePostListAdapter) {
			Intent intent = new Intent(NoticePostActivity.this, NoticeDetailActivity.class);
			intent.putExtra("noticeitem", noticeList.get(position));
			startActivity(intent);
		} else {
			pos = position;

			// Clicking the add cell reserves the next counter file name before the popup opens, so
			// the popup and onActivityResult work with the same fileName.
			if (pos == list.size() - 1) {
				if (!FileUtils.isSdcardExist()) {

					Toast.makeText(this, "缺少SD卡", Toast.LENGTH_LONG).show();
				} else {
					File file = new File("/sdcard/myImage/");
					file.mkdirs();// 创建文件夹
					count = sharedPreferences.getInt("count", 0);
					fileName = "/sdcard/myImage/" + count + ".jpg";
					count++;

					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putInt("count", count);
					editor.commit();

					// 实例化SelectPicturePopWindow
					menuWindow = new SelectPicturePopWindow(NoticePostActivity.this,
							R.layout.img_select_popup, fileName);
					// 显示窗口
					menuWindow.showAtLocation((View) findViewById(R.id.post_notice_main), Gravity.BOTTOM
							| Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置

				}

			} else {
				// Any other grid cell opens that picture with request code 3, so a removal comes
				// back to onActivityResult with its position.
				Intent intent = new Intent(NoticePostActivity.this, ImageViewDetail.class);
				intent.putExtra("image_path", imgs_pathList.get(pos));
				intent.putExtra("position", pos);
				startActivityForResult(intent, 3);
			}
		}
	}

	@Override
	public void onTaskCompleted(int which, String result) {
		switch (which) {
		case Globals.TaskCompeleteAction.GET_NOTICE: // notice list loaded
			postListAdapter.notifyDataSetChanged();
			break;

		case Globals.TaskCompeleteAction.POST_NOTICE: // notice posted, reload the list
			// After a post the list is emptied and fetched again, so the new notice appears
			// without the old entries being repeated.
			noticeList.clear();
			postListAdapter.notifyDataSetChanged();
			
			String url = APIs.getNoticeList1(schoolid, teacherid, myApp.getIsTeacher());
			new GetNoticeListTask(noticeList, this, this).execute(url);
			break;

		default:
			break;
		}

	}

}
