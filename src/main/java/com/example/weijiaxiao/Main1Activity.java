/*
 * Home screen activity. It fills a looping banner from the app's banner list, or from four bundled
 * images when that list is empty. It relabels some tiles for teachers and connects the Rong IM
 * client, fetching a token first when none is cached. Each tile handler reads the role flag, the
 * student or class list and the partner or function-open flag from the shared WjxApp object. It
 * then starts the target screen, routes through a student or class picker, falls back to
 * ShowFunctionActivity, or shows a tip toast. Background tasks report back through
 * onTaskCompleted, which connects with a new token or opens the circle screen saved in
 * quanziIntent.
 */
package com.example.weijiaxiao;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.lightsky.infiniteindicator.InfiniteIndicatorLayout;
import cn.lightsky.infiniteindicator.slideview.BaseSliderView;
import cn.lightsky.infiniteindicator.slideview.DefaultSliderView;

import com.example.interfaces.OnTaskCompletedListener;
import com.example.mytasks.AppDownloaderTask;
import com.example.mytasks.GetFriendsTask;
import com.example.mytasks.GetInviteCountTask;
import com.example.mytasks.GetRongCloudTokenTask;
import com.example.util.APIs;
import com.example.util.Globals;
import com.example.util.RongCloudEvent;
import com.example.util.UtilStatic;
import com.example.util.UtilsToast;
import com.example.util.WjxApp;
import com.umeng.socialize.sso.UMSsoHandler;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives background task results as OnTaskCompletedListener and banner taps as the slider click
 * listener; both work because this is passed to the tasks and sliders.
 */
public class Main1Activity extends MyActivity implements OnTaskCompletedListener, BaseSliderView.OnSliderClickListener {
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; starting at zero
	 * means the first press after launch only warns.
	 */
	private long firstTime = 0;
	/**
	 * Application object holding the logged-in user's role, students, classes, flags and cached
	 * token; the tile handlers read it on every tap rather than keeping copies.
	 */
	private WjxApp myApp;
	private InfiniteIndicatorLayout mDefaultIndicator;
	/**
	 * Both this field and mContext refer to this activity; anonymous callbacks use them because
	 * this inside a callback is the callback object.
	 */
	private Main1Activity activity;
	private Context mContext;
	private String selectedSchoolId;
	/**
	 * Circle intent built by chkToStartQuanziActivity and started only when the GET_FRIENDS result
	 * arrives; it stays null until a circle tap reaches that path.
	 */
	private Intent quanziIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_1);
		myApp = (WjxApp) getApplication();
		mContext = this;
		activity = this;
		// init must follow setContentView because it looks up the tile text views in that layout.
		init();
		initCircleIndicator();
	}

	

	/**
	 * With an empty banner list, adds four bundled drawables that have no click listener.
	 * Otherwise adds one clickable slider per entry, loading its "img" value. For example, a list
	 * of two maps yields two clickable slides.
	 */
	private void initCircleIndicator() {
		mDefaultIndicator = (InfiniteIndicatorLayout) findViewById(R.id.indicator_default_circle);
		List<HashMap<String, String>> list = myApp.getBannerList();
		if(list.size()<1){
			
			HashMap<String, Integer> url_maps = new HashMap<String, Integer>();
			url_maps.put("Page A", R.drawable.banner1);
			url_maps.put("Page B", R.drawable.banner2);
			url_maps.put("Page C", R.drawable.banner3);
			url_maps.put("Page D", R.drawable.banner4);
			for (String name : url_maps.keySet()) {
				DefaultSliderView textSliderView = new DefaultSliderView(this);
				textSliderView.image(url_maps.get(name)).setScaleType(BaseSliderView.ScaleType.Fit);		
				mDefaultIndicator.addSlider(textSliderView);
			}	
		}else{
			for(int i=0;i<list.size();i++){
				DefaultSliderView textSliderView = new DefaultSliderView(this);
				 textSliderView.image(list.get(i).get("img")).
	                setScaleType(BaseSliderView.ScaleType.Fit)	                 	              
	                .setOnSliderClickListener(this);		
				 // The target link travels in the slider's own bundle under "extra", and
				 // onSliderClick reads it back under the same key.
				 textSliderView.getBundle().putString("extra", list.get(i).get("url"));
				 mDefaultIndicator.addSlider(textSliderView);
					
			}		
		}	
		mDefaultIndicator.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom); 
	}

	/**
	 * The talk title and count texts are replaced only when the app holds non-empty values, so the
	 * layout's own text stays otherwise; a role flag of 1 swaps three tile labels to their posting
	 * wording.
	 */
	private void init() {
		// 最新谈论标题
		if (!TextUtils.isEmpty(myApp.getTalkTitle())) {
			((TextView) findViewById(R.id.main1_text1)).setText(myApp
					.getTalkTitle());
		}
		// 新谈论次数
		if (!TextUtils.isEmpty(myApp.getTalkcount())) {
			((TextView) findViewById(R.id.main1_text2)).setText(myApp
					.getTalkcount());
		}
		
		if(myApp.getIsTeacher()==1){
			((TextView) findViewById(R.id.main1_homework_tv)).setText("发布作业");
			((TextView) findViewById(R.id.main1_notice_tv)).setText("发布公告");
			((TextView) findViewById(R.id.main1_personal_info_tv)).setText("个人信息");

		}
		//初始化融云即时通讯服务
		initRongCloud();
		
	}

	public void onDailyShowClick(View view) {
		startActivity(new Intent(this, DailyShowActivity.class));
	}

	/**
	 * With no cached token, a token request is started and its result is handled in
	 * onTaskCompleted. With a cached token, connects directly and requests a new token when the
	 * token is rejected or the connection fails. Only connetRongCloud stores a token, and only on
	 * success.
	 */
	private void initRongCloud() {
		if (TextUtils.isEmpty(myApp.getToken())) {
			String url = APIs.getRongIM(myApp.getMobile(), myApp.getIsTeacher(), 1);
			GetRongCloudTokenTask task = new GetRongCloudTokenTask(
					this, this);
			task.execute(new String[] { url });
		} else {
			try {
				RongIM.connect(myApp.getToken(), new RongIMClient.ConnectCallback() {

					@Override
					public void onTokenIncorrect() {
						// The cached token has expired: a fresh one is fetched, as in onError.
						String url = APIs.getRongIM(myApp.getMobile(), myApp.getIsTeacher(), 1);
						new GetRongCloudTokenTask(mContext, activity).execute(new String[] { url });
					}

					@Override
					public void onSuccess(String userId) {
						Log.d("Connect:", "融云服务器连接成功！");
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
						// Any connect error falls back to a new token request, the same request
						// that onTokenIncorrect makes.
						String url = APIs.getRongIM(myApp.getMobile(), myApp.getIsTeacher(), 1);
						GetRongCloudTokenTask task = new GetRongCloudTokenTask(
								mContext, activity);
						task.execute(new String[] { url });
						Log.d("Connect:", "Login failed.");
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	

	/**
	 * 个人信息
	 * 
	 * @param view
	 */
	public void onPersonalInfoClick(View view) {
		Intent it = new Intent();
		if (myApp.getIsTeacher() == 0) {
			if (myApp.getStudentList().size() >= 1) {
				it.setClass(this, StudentListActivity.class);
				it.putExtra("activityname", ChildInfoSettingActivity.class
						.getName());
				startActivity(it);
			} else {
				startActivity(new Intent(this, ChildInfoSettingActivity.class));
			}
		} else {
			startActivity(new Intent(this, ChildInfoSettingActivity.class));
		}
	}

	/**
	 * 设置
	 * 
	 * @param view
	 */
	public void onPersonalSettingClick(View view) {
		startActivity(new Intent(this, SettingActvity.class));
	}

	/**
	 * 邀请老师加入
	 * 
	 * @param view
	 */
	public void onInviteTeacherClick(View view) {
		Intent intent = new Intent(this, InviteTeacherOrParentsActivity.class);
		// "isteacher" tells the invite screen which role to invite: 1 here for teachers, 0 in
		// onInviteParentsClick for parents.
		intent.putExtra("isteacher", 1);
		startActivity(intent);
	}

	/**
	 * 邀请家长加入
	 * 
	 * @param view
	 */
	public void onInviteParentsClick(View view) {
		Intent intent = new Intent(this, InviteTeacherOrParentsActivity.class);
		intent.putExtra("isteacher", 0);
		startActivity(intent);
	}

	/**
	 * 邀请其他学校加入
	 * 
	 * @param view
	 */
	public void onInviteSchoolClick(View view) {
		// Resolves one school id, builds the invite-count URL from it with the user id and role,
		// and runs GetInviteCountTask. When a parent's students span two or more school names, a
		// dialog picks one and runs the task itself. Otherwise the first student's school is used,
		// and teachers read schoolid from their JSON record.
		String url = null;
		if (myApp.getIsTeacher() == 0) {
			List<Map<String, String>> list = myApp.getStudentList();
			// Maps school name to id; schools are merged by name, so two entries with the same
			// name keep the first one's id.
			final HashMap<String, String> hs = new HashMap<String, String>();
	
			if (list.size() > 1) {
				final List<String> itemList = new ArrayList<String>();
				
				for (int i = 0; i < list.size(); i++) {
					String schoolid = list.get(i).get("schoolid");
					String schoolname = list.get(i).get("schoolname");
						if(!hs.containsKey(schoolname)){
							hs.put(schoolname,schoolid);
							itemList.add(schoolname);
						}
							
					
				}
				String[] items = itemList.toArray(new String[0]);
				// For example, students at schools X, X, Y give items [X, Y] and a dialog, while
				// X, X, X give a single entry and go straight to the first student's school.
				if(hs.size()>1){
					new AlertDialog.Builder(mContext)
					.setTitle("请选择学校")
					.setSingleChoiceItems(items, -1,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// which indexes itemList, whose order is the same as items, so
									// looking up by the tapped name returns that row's school id.
									selectedSchoolId = hs.get(itemList.get(which));
									String url = APIs
											.getInviteCount(selectedSchoolId,
													myApp.getLoginUserId(),
													myApp.getIsTeacher());
									new GetInviteCountTask(mContext)
											.execute(new String[] { url });
									dialog.dismiss();
								}
							}).show();
					// Returns so the shared task call at the end does not run before a school is
					// chosen.
					return;
					}else{
						url = APIs
								.getInviteCount(list.get(0).get("schoolid"),
										myApp.getLoginUserId(),
										myApp.getIsTeacher());
					}		
				
			} else if (list.size() == 1) {
				url = APIs
						.getInviteCount(list.get(0).get("schoolid"), myApp
								.getLoginUserId(), myApp.getIsTeacher());
			} else {
				// A parent with no students gets a prompt to set up child info and no request is
				// made.
				UtilsToast.showLongToast(mContext, "请先设置孩子信息");
				return;
			}
		} else if (myApp.getIsTeacher() == 1) {
			String schoolid;
			try {
				// A missing "schoolid" in the teacher record ends the tap with a toast instead of
				// a request.
				schoolid = myApp.getJsonTeacher().getString("schoolid");
			} catch (JSONException e) {
				e.printStackTrace();
				
				UtilsToast.showShortToast(mContext, "get weijiaxiaoapp variable error");
				return;
			}
			url = APIs.getInviteCount(schoolid, myApp.getLoginUserId(), myApp
					.getIsTeacher());
		}
		// Shared by every path that did not return early: the single-school parent case and the
		// teacher case.
		new GetInviteCountTask(this).execute(new String[] { url });
	}

	public void onHappySchoolClick(View view) {
		
		startActivity(new Intent(this, HappySchoolActivity.class));
	}

	public void onShowVideosClick(View view) {
		startActivity(new Intent(this, VideoListActivity.class));
	}

	public void onParentGroupClick(View view) {
		Intent it = new Intent(this, WebViewActivity.class);
		String url = Globals.DOMAIN + "index.php?r=webInterface/babyback";
		it.putExtra("isrequest", true);
		it.putExtra("title", "家长帮");
		it.putExtra("url", url);
		startActivity(it);
	}

	public void onStoreClick(View view) {
		startActivity(new Intent(this, StoreActivity.class));
	}

	/**
	 * Parents only. With several students, the picker leads to TrajectoryPlaybackActivity. With
	 * one student, a non-empty "imei" is required. If that student's "appurl_ios" is empty, in-app
	 * playback opens at position 0. Otherwise the app named by "apppackage" is launched, or
	 * downloaded from that URL by AppDownloaderTask when it is not installed.
	 */
	public void onFindStudentClick(View view) {
		Intent it = new Intent();
		if (myApp.getIsTeacher() == 0) {
			if (myApp.getStudentList().size() > 1) {
				it.setClass(this, StudentListActivity.class);
				it.putExtra("activityname", TrajectoryPlaybackActivity.class
						.getName());
				startActivity(it);
			} else if (myApp.getStudentList().size() == 1) {
				Map<String, String> studentInfoMap = myApp.getStudentList()
						.get(0);
				if(!TextUtils.isEmpty(studentInfoMap.get("imei"))){
					 String phoneTypeUrl = studentInfoMap.get("appurl_ios");
					if(TextUtils.isEmpty(phoneTypeUrl)){
						 it.setClass(this, TrajectoryPlaybackActivity.class);
						 it.putExtra("position", 0);
						 startActivity(it);
					}else{
						//启动其他应用程序
						String appPackage = studentInfoMap.get("apppackage");
						if(UtilStatic.isAppInstalled(this, appPackage)){
							UtilStatic.startAppWithPackageName(this, appPackage);
						}else{
							AppDownloaderTask appDownloaderTask = new AppDownloaderTask(mContext);
							appDownloaderTask.execute(new String[]{phoneTypeUrl});
						}
					}
				}
				else{
						UtilsToast.showShortToast(this, "请先给孩子绑定设备");
					}
			} else {
				UtilsToast.showLongToast(mContext, "请先设置孩子信息。");
				return;
			}
		} else {
			UtilsToast.showShortToast(mContext, "老师角色不支持该功能。");
			return;
		}

	}


	
	public void onSchoolSiteClick(View view) {
		Intent it = new Intent();
		it.setClass(this, ShowFunctionActivity.class);
		it.putExtra("func_type", Globals.ShowFunctionType.SCHOOL_SITE);
		startActivity(it);

	}
	/**
	 * 顶层功能块按钮
	 * 
	 * @param view
	 */
	public void onShowFunctionClick(View view) {

		// Dispatches on the tapped view's id to one check-and-start method per tile; ids not
		// listed here do nothing.
		switch (view.getId()) {
		case R.id.main1_homework_imgv:
			chkToStartHomeWorkListActivity();
			break;
		case R.id.main1_report_imgv:
			chkToStartStudentReportActivity();
			break;
		case R.id.main1_attendence_imgv:
			chkToStartStudentAttendenceActivity();
			break;
		case R.id.main1_class_course_imgv:
			chkToStartCLassCourseActivity();
			break;
		case R.id.main1_comment_imgv:
			chkToStartStudentCommentActivity();
			break;
		case R.id.main1_notice_imgv:
			chkToStartNoticeListActivity();
			break;
		case R.id.main1_quanzi_imgv:
			chkToStartQuanziActivity();

			break;
		case R.id.main1_contact_imgv:
			chkToStartContactActivity();
			break;
		case R.id.main1_recipe_imgv:
			chkToStartCookBookActivity();
			break;

		}

	}


	/**
	 * The recipe tile has no role or list checks and always opens the COOKBOOK function page.
	 */
	private void chkToStartCookBookActivity() {
		Intent it = new Intent();
		it.putExtra("func_type", Globals.ShowFunctionType.COOKBOOK);
		it.setClass(this, ShowFunctionActivity.class);
		startActivity(it);	
	}

	// 联系人
	private void chkToStartContactActivity() {
		// Gated on the partner flag. Parents with students and a partner open the address book,
		// through the picker when there are several students. Parents with students but no partner
		// get a tip, and parents without students see the CONTACT function page. Teachers with
		// classes open the address book or get the no-partner tip; teachers without classes get
		// the set-info tip.
		Intent it = new Intent();
		if (myApp.getIsTeacher() == 0) {
			if (myApp.getStudentList().size() > 0
					&& myApp.getIsHavePartner() == 1) {
				if (myApp.getStudentList().size() > 1) {
					it.setClass(mContext, StudentListActivity.class);
					it.putExtra("activityname",
							AddressBookActivity.class.getName());
				} else if (myApp.getStudentList().size() == 1) {
					it.setClass(mContext, AddressBookActivity.class);
					it.putExtra("position", 0);
				}
			} else  {
				if(myApp.getStudentList().size() > 0
						&& myApp.getIsHavePartner() == 0){
					showOnlyOneParentsTips();
					return;
				}
				it.setClass(this, ShowFunctionActivity.class);
				it.putExtra("func_type", Globals.ShowFunctionType.CONTACT);
			}
		}
		if (myApp.getIsTeacher() == 1) {
			if (myApp.getClassList().length() > 0
					&& myApp.getIsHavePartner() == 1) {
				it.setClass(mContext, AddressBookActivity.class);
			} else {
				if (myApp.getClassList().length() > 0
						&& myApp.getIsHavePartner() == 0) {
					showOnlyOneTeacehrTips();
					return;
				}
				showSetInfoTips();
				return;
			}
		}
		startActivity(it);
	}

	// 圈子

	private void chkToStartQuanziActivity() {
		// Parents pass the first student's classid, even when they have several students, plus
		// their own user name. Teachers pass their first class's id and name. Every other outcome
		// opens the QUANZI function page or shows a tip.
		Intent it = new Intent();
		if (myApp.getIsTeacher() == 0) {

			if (myApp.getStudentList().size() > 0
					&& myApp.getIsHavePartner() == 1) {
				it.setClass(this, QuanziActivity.class);
				it.putExtra("classid", myApp.getStudentList().get(0).get(
						"classid"));
				it.putExtra("username", myApp.getUserName());
			} else {
				if(myApp.getStudentList().size() > 0
						&& myApp.getIsHavePartner() == 0){
					showOnlyOneParentsTips();
					return;
				}
				it.setClass(this, ShowFunctionActivity.class);
				it.putExtra("func_type", Globals.ShowFunctionType.QUANZI);
			}
		} else {
			if (myApp.getClassList().length() > 0
					&& myApp.getIsHavePartner() == 1) {
				it.setClass(this, QuanziActivity.class);
				JSONObject jsonObject;
				try {
					jsonObject = myApp.getClassList().getJSONObject(0);
					it.putExtra("classid", jsonObject.getString("id"));
					it.putExtra("username", jsonObject.getString("name"));
				} catch (JSONException e) {
					e.printStackTrace();
					UtilsToast.showShortToast(mContext, "get weijiaxiaoapp variable error");
					return;
				}

			} else {
				if (myApp.getClassList().length() > 0
						&& myApp.getIsHavePartner() == 0) {
					showOnlyOneTeacehrTips();
					return;
				}
				it.setClass(this, ShowFunctionActivity.class);
				it.putExtra("func_type", Globals.ShowFunctionType.QUANZI);
			}
		}

		// getComponent is set on every path that reaches this line, because each branch above
		// either calls setClass or returns.
		if (QuanziActivity.class.getName().equals(it.getComponent().getClassName())) {
			// the circle needs the friend groups: GetFriendsTask loads them, GET_FRIENDS opens it
			quanziIntent = it;
			new GetFriendsTask(myApp, mContext, activity).execute();
		} else {
			startActivity(it);
		}

	}

	// 公告
	private void chkToStartNoticeListActivity() {
		// Gated on the function-open flag rather than the partner flag. Parents open
		// NoticeListActivity, through the picker when there are several students, or directly with
		// the single student's "id". Teachers with classes open NoticePostActivity.
		Intent it = new Intent();

		if (myApp.getIsTeacher() == 0) {
			if (myApp.getStudentList().size() > 0
					&& myApp.getIsFuncOpen() == 1) {
				if (myApp.getStudentList().size() > 1) {
					it.setClass(this, StudentListActivity.class);
					it.putExtra("activityname", NoticeListActivity.class
							.getName());
				} else if (myApp.getStudentList().size() == 1) {
					it.setClass(this, NoticeListActivity.class);
					it.putExtra("studentid", myApp.getStudentList().get(0)
							.get("id"));
				}
			} else {
				if(myApp.getStudentList().size() > 0
						&& myApp.getIsFuncOpen() == 0){
					showNoTeacherTips();
					return;
				}
				
				it.setClass(this, ShowFunctionActivity.class);
				it.putExtra("func_type", Globals.ShowFunctionType.NOTICE);
			}
		}
		if (myApp.getIsTeacher() == 1) {
			if (myApp.getClassList().length() > 0
					&& myApp.getIsFuncOpen() == 1) {
				// Runs only on the path that opens the post screen, so the teacher preferences are
				// rewritten each time a teacher starts a post from here.
				initTeacherinfo();
				it.setClass(this, NoticePostActivity.class);
			} else {
				if(myApp.getClassList().length() > 0
						&& myApp.getIsFuncOpen() == 0){
					showNoParentsTips();
					return;
				}
				it.setClass(this, ShowFunctionActivity.class);
				it.putExtra("func_type", Globals.ShowFunctionType.NOTICE_POST);
			}
		}
		startActivity(it);

	}

	// 学生评语
	private void chkToStartStudentCommentActivity() {
		// Same gating as notices. Parents reach CommentListActivity, and teachers with classes
		// reach CommentPostActivity; unlike notices and homework, the teacher path does not call
		// initTeacherinfo first.
		Intent it = new Intent();

		if (myApp.getIsTeacher() == 0) {
			if (myApp.getStudentList().size() > 0
					&& myApp.getIsFuncOpen() == 1) {
				if (myApp.getStudentList().size() > 1) {
					it.setClass(this, StudentListActivity.class);
					it.putExtra("activityname", CommentListActivity.class
							.getName());
				} else if (myApp.getStudentList().size() == 1) {
					it.setClass(this, CommentListActivity.class);
					it.putExtra("studentid", myApp.getStudentList().get(0)
							.get("id"));
				}
			} else {
				if(myApp.getStudentList().size() > 0
						&& myApp.getIsFuncOpen() == 0){
					showNoTeacherTips();
					return;
				}
				it.setClass(this, ShowFunctionActivity.class);
				it.putExtra("func_type", Globals.ShowFunctionType.COMMMENT);
			}
		}
		if (myApp.getIsTeacher() == 1) {
			if (myApp.getClassList().length() > 0
					&& myApp.getIsFuncOpen() == 1) {
				it.setClass(this, CommentPostActivity.class);
			} else {
				if(myApp.getClassList().length() > 0
						&& myApp.getIsFuncOpen() == 0){
					showNoParentsTips();
					return;
				}
				it.setClass(this, ShowFunctionActivity.class);
				it.putExtra("func_type", Globals.ShowFunctionType.COMMENT_POST);
			}

		}
		startActivity(it);
	}

	// 课程表
	private void chkToStartCLassCourseActivity() {
		// Parents with one student pass both the student id and the schoolid. Teachers with
		// several classes choose one in ClassSelectActivity; with exactly one class, they open the
		// syllabus for that class id. Teachers without classes get the set-info tip rather than a
		// function page.
		Intent it = new Intent();
	
		if (myApp.getIsTeacher() == 0) {
			if (myApp.getStudentList().size() > 0
					&& myApp.getIsFuncOpen() == 1) {
				if (myApp.getStudentList().size() > 1) {
					it.setClass(this, StudentListActivity.class);
					it.putExtra("activityname", SyllabusActivity.class
							.getName());
				} else if (myApp.getStudentList().size() == 1) {
					it.setClass(this, SyllabusActivity.class);
					it.putExtra("studentid", myApp.getStudentList().get(0)
							.get("id"));
					it.putExtra("schoolid", myApp.getStudentList().get(0).get(
							"schoolid"));
				}
			} else {
				if(myApp.getStudentList().size() > 0
						&& myApp.getIsFuncOpen() == 0){
					showNoTeacherTips();
					return;
				}
				it.setClass(this, ShowFunctionActivity.class);
				it.putExtra("func_type", Globals.ShowFunctionType.CLASS_COURSE);
			}
		}
		if (myApp.getIsTeacher() == 1) {
			// A JSONException from the teacher record or a class entry ends the tap after printing
			// the stack trace, with no toast.
			try {
				if (myApp.getClassList().length() > 0
						&& myApp.getIsFuncOpen() == 1) {
					if (myApp.getClassList().length() > 1) {
						it.setClass(this, ClassSelectActivity.class);
						it.putExtra("activityname", SyllabusActivity.class
								.getName());
						it.putExtra("schoolid", myApp.getJsonTeacher()
								.getString("schoolid"));
					} else if (myApp.getClassList().length() == 1) {
						it.setClass(this, SyllabusActivity.class);
						JSONObject jsonObject = myApp.getJsonTeacher();
						it.putExtra("classid", myApp.getClassList()
								.getJSONObject(0).getString("id"));
						it.putExtra("schoolid", jsonObject.getString("schoolid"));

					}
				} else {
					if(myApp.getClassList().length() > 0
							&& myApp.getIsFuncOpen() == 0){
						showNoParentsTips();
						return;
					}
					showSetInfoTips();
					return;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
		}
		startActivity(it);

	}

	// 考勤详情
	private void chkToStartStudentAttendenceActivity() {
		// Parents follow the same student-list pattern as the other tiles. Teachers with classes
		// also need "isheader" equal to 1 in their record, or they get a toast. A missing key
		// throws JSONException, which ends the tap.
		Intent it = new Intent();
		if (myApp.getIsTeacher() == 0) {
			if (myApp.getStudentList().size() > 0
					&& myApp.getIsFuncOpen() == 1) {
				if (myApp.getStudentList().size() > 1) {
					it.setClass(this, StudentListActivity.class);
					it.putExtra("activityname",
							StudentAttendanceActivity.class.getName());
				} else if (myApp.getStudentList().size() == 1) {
					it.setClass(this, StudentAttendanceActivity.class);
					it.putExtra("studentid", myApp.getStudentList().get(0)
							.get("id"));
				}
			} else {
				if(myApp.getStudentList().size() > 0
						&& myApp.getIsFuncOpen() == 0){
					showNoTeacherTips();
					return;
				}
				it.setClass(this, ShowFunctionActivity.class);
				it.putExtra("func_type", Globals.ShowFunctionType.ATTENDENCE);
			}
		} else {
			try {
				if (myApp.getClassList().length() > 0
						&& myApp.getIsFuncOpen() == 1) {
					if (myApp.getJsonTeacher().getInt("isheader") == 1) {
						it.setClass(this, AttendancListeActivity.class);
					} else {
						UtilsToast.showShortToast(this, "只有班主任才有权限查看考勤");
						return;
					}
				} else {
					if(myApp.getClassList().length() > 0
							&& myApp.getIsFuncOpen() == 0){
						showNoParentsTips();
						return;
					}
					showSetInfoTips();
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}

		}
		startActivity(it);
	}

	private void chkToStartStudentReportActivity() {
		// Parents with one student open StudentMarkActivity at list position 0; parents with
		// several students choose one through the picker.
		Intent it = new Intent();
		if (myApp.getIsTeacher() == 0) {
			if (myApp.getStudentList().size() > 0
					&& myApp.getIsFuncOpen() == 1) {
				if (myApp.getStudentList().size() > 1) {
					it.setClass(this, StudentListActivity.class);
					it.putExtra("activityname", StudentMarkActivity.class
							.getName());
				} else if (myApp.getStudentList().size() == 1) {
					it.setClass(this, StudentMarkActivity.class);
					it.putExtra("position", 0);
				}
			} else {
				if(myApp.getStudentList().size() > 0
						&& myApp.getIsFuncOpen() == 0){
					showNoTeacherTips();
					return;
				}
				it.setClass(this, ShowFunctionActivity.class);
				it.putExtra("func_type", Globals.ShowFunctionType.REPORT);
			}
			startActivity(it);
		}

	}
	

	// HomeWorkList
	private void chkToStartHomeWorkListActivity() {

		// Parents open HomeworkListActivity with the student id, through the picker when there are
		// several students. Teachers with classes and open functions open HomeworkPostActivity
		// after their info is written to preferences.
		Intent it = new Intent();
		if (myApp.getIsTeacher() == 0) {
			if (myApp.getStudentList().size() > 0
					&& myApp.getIsFuncOpen() == 1) {
				if (myApp.getStudentList().size() > 1) {
					it.setClass(this, StudentListActivity.class);
					it.putExtra("activityname", HomeworkListActivity.class
							.getName());
				} else if (myApp.getStudentList().size() == 1) {
					it.setClass(this, HomeworkListActivity.class);
					it.putExtra("studentid", myApp.getStudentList().get(0)
							.get("id"));
				}
			} else {
				if(myApp.getStudentList().size() > 0
						&& myApp.getIsFuncOpen() == 0){
					showNoTeacherTips();
					return;
				}
				it.setClass(this, ShowFunctionActivity.class);
				it.putExtra("func_type", Globals.ShowFunctionType.HOMEWORK);
			}
		}
		if (myApp.getIsTeacher() == 1) {
			if (myApp.getClassList().length() > 0
					&& myApp.getIsFuncOpen() == 1) {
				initTeacherinfo();
				it.setClass(this, HomeworkPostActivity.class);
			} else {
				if(myApp.getClassList().length() > 0
						&& myApp.getIsFuncOpen() == 0){
					showNoParentsTips();
					return;
				}
				it.setClass(this, ShowFunctionActivity.class);
				it.putExtra("func_type", Globals.ShowFunctionType.HOMEWORK_POST);
			}
		}

		startActivity(it);

	}

	/** Writes the teacher's info that the post screens read, as MainActivity and Main2Activity do, and resets their first-load flag and picture count. */
	private void initTeacherinfo() {
		JSONObject jsonTeacher = myApp.getJsonTeacher();
		SharedPreferences.Editor editor = getSharedPreferences("teacherinfo", Context.MODE_PRIVATE).edit();
		// A missing key stops the remaining puts, but isFirst and the commit below still run, so
		// any values put before the failure are still saved.
		try {
			editor.putString("teacherid", jsonTeacher.getString("id"));
			editor.putString("schoolid", jsonTeacher.getString("schoolid"));
			editor.putString("teachername", jsonTeacher.getString("name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		editor.putBoolean("isFirst", true);
		// commit writes synchronously, so the values are stored before the caller starts the post
		// screen.
		editor.commit();
		// The picture count lives in a separate preferences file and is reset to 0 on each call.
		getSharedPreferences("cameraimage", Context.MODE_PRIVATE).edit().putInt("count", 0).commit();
	}

	/**
	 * Tip toasts shared by the tile checks: the no-parents and only-one-teacher tips speak to
	 * teachers, while the no-teacher and only-one-parent tips speak to parents.
	 */
	private void showSetInfoTips() {
		UtilsToast.showShortToast(mContext, "请先设置个人信息");
	}

	private void showNoParentsTips() {

		UtilsToast.showLongToast(mContext, "亲爱的老师，你所在的班级目前没有学生，请邀请家长加入。");
	}
	private void showNoTeacherTips() {

		UtilsToast.showLongToast(mContext, "您孩子所在的班级目前无老师，请邀请老师加入，亲。");
	}
	private void showOnlyOneParentsTips() {
		
		UtilsToast.showLongToast(mContext, "您孩子所在的班级目前只有您一个人，请邀请老师或家长加入，亲。");
	}
	private void showOnlyOneTeacehrTips() {

		UtilsToast.showLongToast(mContext, "亲爱的老师，目前你所在的班级只有您一人，请邀请其他老师或家长加入，亲。");
	}
	/**
	 * Connects with a newly fetched token, caching it in the app on success and clearing it on
	 * error, so the next initRongCloud call requests a fresh token instead of reusing a failed
	 * one.
	 */
	private void connetRongCloud(final String token) {
		try {
			RongIM.connect(token, new RongIMClient.ConnectCallback() {

				@Override
				public void onTokenIncorrect() {
				}

				@Override
				public void onSuccess(String userId) {
					myApp.setToken(token);
					Log.d("Connect:", "融云服务器连接成功！");
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					myApp.setToken("");
					Log.d("Connect:", "Login failed.");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTaskCompleted(int which, String result) {
		// 11 is the Rong token task, 34 the friend groups before the circle; other codes are ignored.
		switch (which) {
		// 融云 token 获取完成
		case Globals.TaskCompeleteAction.GET_TOKEN:
			// result is passed on as the token string to connect with.
			connetRongCloud(result);
			break;
		case Globals.TaskCompeleteAction.GET_FRIENDS:
			// Sets up RongCloudEvent with the app and its other listener before the circle opens;
			// quanziIntent was stored by chkToStartQuanziActivity just before the friend task ran.
			RongCloudEvent.init(myApp);
			RongCloudEvent.getInstance().setOtherListener();
			startActivity(quanziIntent);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		// Removes the app's floating window view when this screen is destroyed.
		myApp.getfLoatWindow().removeWindowMangerView();
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled;
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK: {
			// For example, a press at t=10000 shows the toast and stores 10000. A press at 11500,
			// 1500 ms later, ends the process, while a press at 12500 only warns again and stores
			// 12500.
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 2000) {
				// 如果两次按键时间间隔大于2000毫秒，则不退出
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				firstTime = secondTime;// 更新firstTime
				handled = true;
			} else {// 两次按键小于2000毫秒，退出程序
				System.exit(0);
				handled = true;
			}
			break;
		}

		default:
			// Keys other than back go to the default handling, and its return value is passed on.
			handled = super.onKeyUp(keyCode, event);
			break;
		}
		return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Passes the result to the social-sharing SSO handler registered for this request code, if
		// there is one; results with no matching handler are not handled here.
		UMSsoHandler ssoHandler = WjxApp.mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

	}

	@Override
	protected void onPause() {
		// Auto-scroll stops while the screen is hidden and restarts in onResume; the indicator is
		// always set in onCreate before either call.
		mDefaultIndicator.stopAutoScroll();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mDefaultIndicator.startAutoScroll();
		super.onResume();

	}


	@Override
	public void onSliderClick(BaseSliderView slider) {
		// Only slides built from the banner list carry the "extra" link and this listener, and an
		// empty link leads to no screen.
		Bundle bundle = slider.getBundle();
		if(!TextUtils.isEmpty(bundle.getString("extra"))){
			 Intent it = new Intent(this,WebViewActivity.class);
			 it.putExtra("url", bundle.getString("extra"));
			 it.putExtra("title", "精彩内容");
			 startActivity(it);
		}
	}
}
