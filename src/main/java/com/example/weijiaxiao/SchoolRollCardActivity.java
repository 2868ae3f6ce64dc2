/*
 * Shows and edits one student's school roll card. onCreate reads the student id from the launching
 * intent and starts a fetch that fills schoolRollInfo; the GET_SCHOOL_ROLL callback copies those
 * fields into the form and binds the family-member list. A portrait change starts in
 * onUploadPortraitClick, which reserves a numbered file path and opens a picture popup;
 * onActivityResult then compresses the camera or album image and starts an upload, and isUploading
 * blocks a second upload until the POST_FILE callback. onSaveChangedClick writes the form back
 * into the same schoolRollInfo and posts it, and the POST_SCHOOL_ROLL callback copies the new name
 * into the app-wide student list.
 */
package com.example.weijiaxiao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.example.adapter.SchoolRoolRelationShipAdapter;
import com.example.base.SchoolRollInfo;
import com.example.base.SchoolRollInfo.FamilyRelationShip;
import com.example.core.CameraFile;
import com.example.interfaces.OnTaskCompletedListener;
import com.example.mytasks.GetSchoolRollInfoTask;
import com.example.mytasks.PostSchoolRollCardTask;
import com.example.mytasks.UploadFileTask;
import com.example.util.APIs;
import com.example.util.FileUtils;
import com.example.util.Globals;
import com.example.util.PhotoUtils;
import com.example.util.UtilDensity;
import com.example.util.UtilStatic;
import com.example.util.UtilsToast;
import com.example.util.WjxApp;
import com.example.view.DatePickerAlertDialog;
import com.example.view.ModifyRelationShipAlertDialog;
import com.example.view.SelectPicturePopWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;
import java.util.Map;

public class SchoolRollCardActivity extends Activity implements
		OnTaskCompletedListener, OnItemLongClickListener {
	private Context mContext;

	private SchoolRollInfo schoolRollInfo;
	/**
	 * Looked up and configured only in initListView, so it stays null until the card has loaded.
	 */
	private SwipeMenuListView relationShiplistView;
	// 显示指定的子线程是否在上传文件 true 表示上传中 false 表示没有上传
	private boolean isUploading = false;

	private SelectPicturePopWindow menuWindow;
	private DisplayImageOptions options;
	/**
	 * Camera target for the pending portrait. onUploadPortraitClick sets it and hands it to the
	 * popup, the camera branch of onActivityResult reads it back, and the saved instance state
	 * keeps it across recreation.
	 */
	private String fileName = "";

	private ImageView portraitImgv;

	private EditText idCardEt;
	private EditText nameEt;
	private EditText birthdayEt;
	private EditText nationEt;
	private EditText toSchoolTimeEt;
	private EditText policeStationEt;
	private EditText familyOriginEt;
	private EditText familyAddressEt;
	private EditText moblieEt;
	private Spinner genderSp;

	/**
	 * Stays null until the first GET_SCHOOL_ROLL callback. It wraps the list object returned by
	 * schoolRollInfo.getShipList(), so adds, edits and removals on that list show up after
	 * notifyDataSetChanged.
	 */
	private SchoolRoolRelationShipAdapter adapter;
	/**
	 * Taken from the "studentid" extra. If the extra is missing it stays null and no fetch is
	 * started.
	 */
	private String studentId;

	SharedPreferences sharedPreferences;
	/**
	 * Mirrors the "count" value in the "cameraimage" preferences. Each reserved image path uses
	 * the current value and then stores value plus one, so paths run 0.jpg, 1.jpg, 2.jpg and so on
	 * across launches.
	 */
	private int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_roll_card);
		overridePendingTransition(R.anim.enter, R.anim.exit);
		mContext = this;

		((TextView) findViewById(R.id.title_content)).setText("学籍卡");
		// image options
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.school_roll_upload_portrait) // resource
																			// or
																			// drawable
				.showImageForEmptyUri(R.drawable.school_roll_upload_portrait) // resource
																				// or
																				// drawable
				.showImageOnFail(R.drawable.ic_error) // resource or drawable
				.cacheInMemory(false).cacheOnDisk(false).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// The fetch task fills this same instance, and onTaskCompleted on GET_SCHOOL_ROLL reads
		// from it, so it must not be replaced while a fetch is running.
		schoolRollInfo = new SchoolRollInfo();
		idCardEt = (EditText) findViewById(R.id.school_roll_idcard_et);
		nameEt = (EditText) findViewById(R.id.school_roll_name_et);
		birthdayEt = (EditText) findViewById(R.id.school_roll_birth_et);
		nationEt = (EditText) findViewById(R.id.school_roll_nation_et);
		toSchoolTimeEt = (EditText) findViewById(R.id.school_roll_to_school_time_et);
		familyOriginEt = (EditText) findViewById(R.id.school_roll_native_place_et);
		familyAddressEt = (EditText) findViewById(R.id.school_roll_address_et);
		moblieEt = (EditText) findViewById(R.id.school_roll_tel_et);
		policeStationEt = (EditText) findViewById(R.id.school_roll_police_station_et);
		genderSp = (Spinner) findViewById(R.id.gender_sp);
		portraitImgv = (ImageView) findViewById(R.id.school_roll_portrait_imgv);
		
		Intent it = getIntent();
		// Without the extra the form stays empty, because nothing triggers the GET_SCHOOL_ROLL
		// callback that fills it.
		if(it.hasExtra("studentid")){
			String url = APIs.getSchoolRoll(it.getStringExtra("studentid"));
			studentId  = it.getStringExtra("studentid");
			// The activity is passed as both context and completion listener, so the result comes
			// back through onTaskCompleted with GET_SCHOOL_ROLL.
			new GetSchoolRollInfoTask(schoolRollInfo, this, this).execute(url);
		}else{
			UtilsToast.showShortToast(this, "get weijiaxiaoapp variable error");
		}
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.enter_back, R.anim.exit_back);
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
		// Falls back to an empty path when the bundle has no entry.
		fileName = savedInstanceState.getString("fileName", "");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) // resultCode 是该操作的结果,-1表示成功
		{

			// Any OK result that is not an album pick is treated as coming from the camera, which
			// wrote to the field fileName.
			if (requestCode == PhotoUtils.REQUEST_ALBUM) {
				// 从相册选择的图片
				if (!FileUtils.isSdcardExist())// 判断内存卡是否存在
				{
					Toast.makeText(this, "缺少SD卡", Toast.LENGTH_LONG).show();
					return;
				}

				Uri uri = data.getData();
				// This local shadows the field, so the album path never touches the camera target.
				// Its initial value is overwritten before use.
				String fileName = CameraFile.getPath();
				String[] proj = { MediaStore.Images.Media.DATA };
				// Resolves the picked content Uri to a file path through the DATA column. When the
				// cursor is null or empty, nothing is uploaded and no message is shown.
				Cursor cursor = managedQuery(uri, proj, null, null, null);
				if (cursor != null) {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					if (cursor.getCount() > 0 && cursor.moveToFirst()) {
						String path = cursor.getString(column_index);

						// save pic of certainpath
						sharedPreferences = getSharedPreferences("cameraimage",
								Context.MODE_PRIVATE);
						count = sharedPreferences.getInt("count", 0);

						// Reserves a new numbered file for the compressed copy using the same
						// counter as onUploadPortraitClick. For example, a stored count of 4 gives
						// /sdcard/myImage/4.jpg and stores 5.
						fileName = "/sdcard/myImage/" + count + ".jpg";
						count++;
						Editor editor = sharedPreferences.edit();
						editor.putInt("count", count);
						editor.commit();
						path = PhotoUtils.compressAlbum(path, fileName, this);// 对过后的图片进行压缩

						// A null result skips the upload, and isUploading stays false.
						String target = UtilStatic.reSizeToOneInchSizeImgByPath(this, path);
						if (target != null) {
							TextView injectTextView = (TextView) findViewById(R.id.school_roll_img_tips);
							new UploadFileTask(injectTextView, this, studentId,
									target, this).execute();
							// Cleared again in onTaskCompleted on POST_FILE. Until then
							// onUploadPortraitClick refuses a second upload.
							isUploading = true;
						}
					}
				}
			} else {
				// The camera has already written its image to the path reserved in
				// onUploadPortraitClick, so that file is compressed here and then uploaded.
				PhotoUtils.compress(fileName, this);// 对过后的图片进行压缩

				if (fileName != null) {
					TextView injectTextView = (TextView) findViewById(R.id.school_roll_img_tips);
					new UploadFileTask(injectTextView, this, studentId,
							fileName, this).execute();
					isUploading = true;
				}
			}
		}
	}

	public void onAddRelationShipClick(View view) {
		// Caps the family list at three entries. The check happens before the dialog opens, so the
		// entry added from the dialog is at most the third.
		if (schoolRollInfo.getShipList().size() < 3) {
			final ModifyRelationShipAlertDialog alertDialog = new ModifyRelationShipAlertDialog(
					this);
			// In this dialog the positive button cancels and the negative button adds.
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "取消",
					new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "添加",
					new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Built as an inner instance tied to schoolRollInfo, which is the
							// object the entry is then added to.
							FamilyRelationShip familyRelationShip = schoolRollInfo.new FamilyRelationShip();
							// A member is added when at least one of the four fields has non-blank
							// text. If all four are blank, the dialog just closes.
							if (!checkisEmpty(alertDialog.getNameEt())
									|| !checkisEmpty(alertDialog.getAgeEt())
									|| !checkisEmpty(alertDialog
											.getRelationShipEt())
									|| !checkisEmpty(alertDialog
											.getWorkPositionEt())) {
								familyRelationShip.setName(alertDialog
										.getNameEt().getText().toString());
								familyRelationShip.setAge(alertDialog
										.getAgeEt().getText().toString());
								familyRelationShip.setWork(alertDialog
										.getWorkPositionEt().getText()
										.toString());
								familyRelationShip.setRaletion(alertDialog
										.getRelationShipEt().getText()
										.toString());

								schoolRollInfo.getShipList().add(
										familyRelationShip);
								// The list view gets its adapter once the card has loaded.
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
							dialog.dismiss();
						}
					});
			alertDialog.show();
		} else {
			UtilsToast.showShortToast(this, "最多能添加三个家庭成员关系");
		}
	}

	/**
	 * Returns true for text that is empty or only whitespace.
	 */
	private boolean checkisEmpty(EditText et) {
		return et.getText().toString().trim().isEmpty();
	}

	public void onUploadPortraitClick(View view) {
		// Set by onActivityResult once an upload starts, and cleared in the POST_FILE callback.
		if (isUploading) {
			UtilsToast.showShortToast(this, "照片上传中,请稍等...");
			return;
		}

		if (!FileUtils.isSdcardExist())// 判断内存卡是否存在
		{
			Toast.makeText(this, "缺少SD卡", Toast.LENGTH_LONG).show();
			return;
		}

		// Creates the directory before handing out a path inside it, so the camera has somewhere
		// to write.
		File dir = new File("/sdcard/myImage/");
		dir.mkdirs();// 先建立文件夹

		// save pic of certainpath
		sharedPreferences = getSharedPreferences("cameraimage",
				Context.MODE_PRIVATE);
		count = sharedPreferences.getInt("count", 0);

		// Advances the shared counter as soon as the popup opens, so a cancelled pick still uses
		// up one number.
		fileName = "/sdcard/myImage/" + count + ".jpg";
		count++;
		Editor editor = sharedPreferences.edit();
		editor.putInt("count", count);
		editor.commit();

		// The popup receives the reserved path. The chosen image comes back through
		// onActivityResult.
		menuWindow = new SelectPicturePopWindow(this, R.layout.img_select_popup,
				fileName);
		menuWindow.showAtLocation((View) findViewById(R.id.schooll_roll_container),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	/**
	 * The negative button writes the chosen date into the birthday field, and the positive button
	 * only closes the dialog.
	 */
	public void onSelectBirthdayDateClick(View view) {
		final DatePickerAlertDialog myDialog = new DatePickerAlertDialog(this);
		myDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "修改",
				new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						birthdayEt.setText(myDialog.getSelectDate());
					}
				});
		myDialog.setButton(AlertDialog.BUTTON_POSITIVE, "取消",
				new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		myDialog.setTitle("修改出生日期");
		myDialog.show();
	}

	/**
	 * Works like onSelectBirthdayDateClick but fills the enrolment-time field.
	 */
	public void onSelectToSchoolTimeDateClick(View view) {
		final DatePickerAlertDialog myDialog = new DatePickerAlertDialog(this);
		myDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "修改",
				new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						toSchoolTimeEt.setText(myDialog.getSelectDate());
					}
				});
		myDialog.setButton(AlertDialog.BUTTON_POSITIVE, "取消",
				new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
					}
				});
		myDialog.setTitle("修改入校时间");
		myDialog.show();
	}

	@Override
	public void onTaskCompleted(int which, String result) {

		switch (which) {
		case Globals.TaskCompeleteAction.POST_FILE:
			// 头像上传完成
			Bitmap bitmap = BitmapFactory.decodeFile(result);
			portraitImgv.setImageBitmap(bitmap);
			// Lets onUploadPortraitClick accept the next upload.
			isUploading = false;

			break;

		case Globals.TaskCompeleteAction.GET_SCHOOL_ROLL:
			// 学籍信息获取完成
			if (schoolRollInfo != null) {
				idCardEt.setText(schoolRollInfo.getIdCard());
				nameEt.setText(schoolRollInfo.getName());
				// "0" selects the first spinner item and any other value selects the second.
				// onSaveChangedClick writes the position back as a string, so the value travels
				// back as "0" or "1".
				if(schoolRollInfo.getGender().equals("0")){
					genderSp.setSelection(0);
				}else{					
					genderSp.setSelection(1);
				}
				birthdayEt.setText(schoolRollInfo.getBirthday());
				nationEt.setText(schoolRollInfo.getNation());
				toSchoolTimeEt.setText(schoolRollInfo.getToSchoolTime());
				familyOriginEt.setText(schoolRollInfo.getFamilyOrigin());
				familyAddressEt.setText(schoolRollInfo.getFamilyAddress());
				moblieEt.setText(schoolRollInfo.getMobile());
				policeStationEt.setText(schoolRollInfo.getPoliceStation());

				// The portrait is loaded from its stored location with options that turn off
				// memory and disk caching, so every load fetches it again.
				ImageLoader.getInstance().displayImage(
						schoolRollInfo.getPortrait(), portraitImgv, options);

				initListView();
			}

			break;
		case Globals.TaskCompeleteAction.POST_SCHOOL_ROLL:
			// 学籍信息提交完成
			WjxApp myApp = (WjxApp) getApplication();
			// Entries are maps keyed "id" and "name". Each entry whose id matches this student
			// gets the name currently in the form.
			List<Map<String, String>> studentList = myApp.getStudentList();

			for (int i = 0; i < studentList.size(); i++) {
				if (studentList.get(i).get("id").equals(studentId)) {
					studentList.get(i).put("name",
							nameEt.getText().toString());
				}
			}

			break;

		default:
			break;
		}
	}

	private void initListView() {

		// Runs on every GET_SCHOOL_ROLL callback and builds a new adapter over the current
		// relationship list each time.
		relationShiplistView = (SwipeMenuListView) findViewById(R.id.school_roll_relationship_lv);
		relationShiplistView.setOnItemLongClickListener(this);
		// set adapter
		adapter = new SchoolRoolRelationShipAdapter(this,
				R.layout.list_item_school_roll_ship,
				schoolRollInfo.getShipList());
		relationShiplistView.setAdapter(adapter);

		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			// Gives each row a single red delete item 60dp wide, so index 0 below is the only menu
			// index.
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());

				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));

				deleteItem.setWidth(UtilDensity.dp2px(mContext, 60));

				deleteItem.setIcon(R.drawable.ic_delete_sm);

				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		relationShiplistView.setMenuCreator(creator);

		// step 2. listener item click event
		relationShiplistView
				.setOnMenuItemClickListener(new OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						switch (index) {
						case 0:
							// delete
							schoolRollInfo.getShipList().remove(position);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				});

	}

	public void onSelectGenderClick(View view) {

	}

	/**
	 * Copies the form into the same object the fetch filled. The relationship list is already
	 * edited in place, so it is posted as it stands.
	 */
	public void onSaveChangedClick(View view) {
		// 把所填写信息都转换到schoolRollInfo
		schoolRollInfo.setBirthday(birthdayEt.getText().toString());
		schoolRollInfo.setFamilyAddress(familyAddressEt.getText().toString());
		schoolRollInfo.setFamilyOrigin(familyOriginEt.getText().toString());
		schoolRollInfo.setName(nameEt.getText().toString());
		schoolRollInfo.setNation(nationEt.getText().toString());
		// Stores the spinner position as a string, which is the form the GET_SCHOOL_ROLL callback
		// reads back.
		schoolRollInfo.setGender(Integer.toString(genderSp.getSelectedItemPosition()));
		schoolRollInfo.setMobile(moblieEt.getText().toString());
		schoolRollInfo.setIdCard(idCardEt.getText().toString());
		schoolRollInfo.setToSchoolTime(toSchoolTimeEt.getText().toString());
		schoolRollInfo.setPoliceStation(policeStationEt.getText().toString());

		// 提交学籍信息到服务器
		new PostSchoolRollCardTask(this, this, schoolRollInfo, studentId)
				.execute();

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {

		// The dialog is given the entry at the pressed position, presumably to prefill its fields.
		final ModifyRelationShipAlertDialog alertDialog = new ModifyRelationShipAlertDialog(
				this, schoolRollInfo.getShipList().get(position));
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "取消",
				new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "修改",
				new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Edits the existing entry in place. All four fields are overwritten,
						// blank ones included, unlike the add path.
						FamilyRelationShip familyRelationShip = schoolRollInfo
								.getShipList().get(position);

						familyRelationShip.setName(alertDialog.getNameEt()
								.getText().toString());
						familyRelationShip.setAge(alertDialog.getAgeEt()
								.getText().toString());
						familyRelationShip.setWork(alertDialog
								.getWorkPositionEt().getText().toString());
						familyRelationShip.setRaletion(alertDialog
								.getRelationShipEt().getText().toString());
						adapter.notifyDataSetChanged();

						dialog.dismiss();
					}
				});
		alertDialog.show();
		// Returns false, so the long press is not marked as consumed.
		return false;
	}
}
