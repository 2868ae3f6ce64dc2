/*
 * Application subclass that holds the logged-in user's session data in memory: ids, role flags,
 * token, student, class and course JSON, and banner, talk and share settings. Other code reads and
 * writes these through plain getters and setters on the one application instance. In onCreate it
 * registers itself as its own activity lifecycle listener, so it records each created activity in
 * activityList and keeps the most recently created or resumed one as activityContext. onCreate
 * also sets up the image loader, the crash handler, the share controller, RongIM and MyContext.
 * Nothing in this class writes these values to storage.
 */
package com.example.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.example.base.GroupFriends;
import com.example.base.Homework;
import com.example.view.FLoatWindow;
import com.example.weijiaxiao.MyContext;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WjxApp extends Application implements Application.ActivityLifecycleCallbacks {

	private FLoatWindow fLoatWindow;

	/**
	 * interfaceType 0:微家校 1:地推
	 */
	private int interfaceType;
	private int isFuncOpen;
	private int isHavePartner;
	/**
	 * Points at whichever activity was most recently created or resumed. It is set by the
	 * lifecycle callbacks or by setActivityContext, and destroying that activity leaves it in
	 * place until the next create or resume.
	 */
	private Context activityContext;

	public List<HashMap<String, String>> getBannerList() {
		return bannerList;
	}

	public void setBannerList(List<HashMap<String, String>> bannerList) {
		this.bannerList = bannerList;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public int getOpenAllClass() {
		return openAllClass;
	}

	public void setOpenAllClass(int openAllClass) {
		this.openAllClass = openAllClass;
	}

	public String getTalkUrl() {
		return talkUrl;
	}

	public void setTalkUrl(String talkUrl) {
		this.talkUrl = talkUrl;
	}

	public String getTalkTitle() {
		return talkTitle;
	}

	public void setTalkTitle(String talkTitle) {
		this.talkTitle = talkTitle;
	}

	public String getTalkcount() {
		return talkcount;
	}

	public void setTalkcount(String talkcount) {
		this.talkcount = talkcount;
	}

	public FLoatWindow getfLoatWindow() {
		return fLoatWindow;
	}

	public void setfLoatWindow(FLoatWindow fLoatWindow) {
		this.fLoatWindow = fLoatWindow;
	}

	/**
	 * Boxes the int field, so callers always get a non-null Integer. The default is 0, which is
	 * WEIJIAXIAO.
	 */
	public Integer getInterfaceType() {
		return interfaceType;
	}

	/**
	 * The Integer is unboxed into the int field, so passing null throws NullPointerException.
	 */
	public void setInterfaceType(Integer interfaceType) {
		this.interfaceType = interfaceType;
	}

	public int getIsFuncOpen() {
		return isFuncOpen;
	}

	public void setIsFuncOpen(int isFuncOpen) {
		this.isFuncOpen = isFuncOpen;
	}

	public int getIsHavePartner() {
		return isHavePartner;
	}

	public void setIsHavePartner(int isHavePartner) {
		this.isHavePartner = isHavePartner;
	}

	public class InterfaceType {
		public static final int WEIJIAXIAO = 0;
		public static final int DITUI = 1;
	}

	/**
	 * Unlike interfaceType, isTeacher is boxed and stays null until setIsTeacher runs, so a caller
	 * that compares it as an int must check for null first.
	 */
	private Integer isTeacher;
	private String student;
	private String userId, userName, mobile;
	private List<Map<String, String>> studentList;
	private JSONObject jsonTeacher;
	private JSONArray classList;
	private JSONArray courseList;
	private JSONArray myCourseList;
	private String token;

	private int schoolGrade;
	private int isguangdong;
	/**
	 * Stays null until setArrayList_Homework is called; the getter hands out the same list object
	 * it was given.
	 */
	private List<Homework> arrayList_Homework = null;

	/**
	 * onActivityCreated adds to this list and onActivityDestroyed removes from it, so it holds the
	 * activities created but not yet destroyed, in creation order. It is public, so other code can
	 * also change it directly.
	 */
	public List<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		// Setting the context on create as well as on resume means a new activity is reachable
		// through getActivityContext before it reaches onResume.
		setActivityContext(activity);
		activityList.add(activity);
	}

	@Override
	public void onActivityStarted(Activity activity) {

	}

	@Override
	public void onActivityResumed(Activity activity) {
		setActivityContext(activity);
	}

	@Override
	public void onActivityPaused(Activity activity) {

	}

	@Override
	public void onActivityStopped(Activity activity) {

	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// remove on an empty list would just return false, so the guard only skips the call. An
		// activity that is not in the list leaves it unchanged.
		if (!activityList.isEmpty()) {
			activityList.remove(activity);
		}
	}

	public Context getActivityContext() {
		return activityContext;
	}

	public void setActivityContext(Context activityContext) {
		this.activityContext = activityContext;
	}

	public JSONArray getMyCourseList() {
		return myCourseList;
	}

	public void setMyCourseList(JSONArray myCourseList) {
		this.myCourseList = myCourseList;
	}

	/**
	 * Starts at 0 until setOpenAllCourse assigns another value.
	 */
	private int openAllCourse = 0;

	public int getOpenAllCourse() {
		return openAllCourse;
	}

	public void setOpenAllCourse(int openAllCourse) {
		this.openAllCourse = openAllCourse;
	}

	public int getIsguangdong() {
		return isguangdong;
	}

	public void setIsguangdong(int isguangdong) {
		this.isguangdong = isguangdong;
	}

	public int getSchoolGrade() {
		return schoolGrade;
	}

	public void setSchoolGrade(int schoolGrade) {
		this.schoolGrade = schoolGrade;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * 老师所有课程件
	 */
	private JSONObject classCourse;
	/**
	 * Null until setStatus is called, and toString prints it as "null".
	 */
	private String status;

	public JSONObject getClassCourse() {
		return classCourse;
	}

	public void setClassCourse(JSONObject classCourse) {
		this.classCourse = classCourse;
	}

	public JSONArray getClassList() {
		return classList;
	}

	public void setClassList(JSONArray classList) {
		this.classList = classList;
	}

	public JSONArray getCourseList() {
		return courseList;
	}

	public void setCourseList(JSONArray courseList) {
		this.courseList = courseList;
	}

	public JSONObject getJsonTeacher() {
		return jsonTeacher;
	}

	public void setJsonTeacher(JSONObject jsonTeacher) {
		this.jsonTeacher = jsonTeacher;
	}

	public List<Map<String, String>> getStudentList() {
		return studentList;
	}

	/**
	 * Returns true only when no list has been set. A list that has been set but has no entries
	 * gives false, so a caller that needs real emptiness must also check its size.
	 */
	public boolean isStudentListEmpty() {
		if (studentList == null) {
			return true;
		} else {
			return false;
		}
	}

	public void setStudentList(List<Map<String, String>> studentList) {
		this.studentList = studentList;
	}

	/**
	 * The value stored by setUserId; Context already has a getUserId() of its own.
	 */
	public String getLoginUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public Integer getIsTeacher() {
		return isTeacher;
	}

	public void setIsTeacher(Integer isTeacher) {
		this.isTeacher = isTeacher;
	}

	public String getStudent() {
		return student;
	}

	public void setStudent(String student) {
		this.student = student;
	}

	/**
	 * Prints the role, student, user identity, teacher, class, course and status fields, with JSON
	 * values shown through their own toString. Token, password, banner and talk settings are left
	 * out.
	 */
	@Override
	public String toString() {
		return "WeijiaxiaoApp [isTeacher=" + isTeacher + ", student=" + student + ", userId=" + userId + ", userName=" + userName + ", mobile=" + mobile + ", studentList="
				+ studentList + ", jsonTeacher=" + jsonTeacher + ", classList=" + classList + ", courseList=" + courseList + ", classCourse=" + classCourse + ", status="
				+ status + "]";
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Null until setGroup_Friends is called.
	 */
	private List<GroupFriends> group_Friends = null;

	public List<GroupFriends> getGroup_Friends() {
		return group_Friends;
	}

	public void setGroup_Friends(List<GroupFriends> group_Friends) {
		this.group_Friends = group_Friends;
	}

	public List<Homework> getArrayList_Homework() {
		return arrayList_Homework;
	}

	public void setArrayList_Homework(List<Homework> arrayList_Homework) {
		this.arrayList_Homework = arrayList_Homework;
	}

	private JSONArray renk_classList;

	public JSONArray getRenk_classList() {
		return renk_classList;
	}

	public void setRenk_classList(JSONArray renk_classList) {
		this.renk_classList = renk_classList;
	}

	private String password;

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Because of these defaults, getOpenAllClass returns 0 and the talk and share getters return
	 * empty strings, not null, before any setter runs. bannerUrl and bannerList stay null until
	 * they are set.
	 */
	private int openAllClass = 0;

	private String talkUrl = "";

	private String talkTitle = "";

	private String talkcount = "";

	private String shareUrl = "";

	private String bannerUrl;

	public String getBannerUrl() {
		return bannerUrl;
	}

	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

	private List<HashMap<String, String>> bannerList;

	public class UserInfoKey {

		public static final String IS_FUNC_OPEN = "isopen";

		public static final String INTERFACE_TYPE = "interface";

		public static final String IS_HAVE_PARTNER = "ishave_partner";

		public static final String IS_TEACHER = "isteacher";

		public static final String USER_ID = "userid";

		public static final String USER_NAME = "name";

		public static final String SCHOOL_GRADE = "school_grade";

	}

	public class StudentInfoKey {

		public static final String MONITOR_OPEN = "monitoropen";

		public static final String PHONE_TYPE_URL = "appurl_ios";

		public static final String PHONE_TYPE_PACKAGE = "apppackage";

		public static final String DEVICE_TEL = "devicetel";

		public static final String CLASS_ID = "classid";

		public static final String ID = "id";

		public static final String IMEI = "imei";

		public static final String NAME = "name";

		public static final String PHONE_TYPE = "devicetype";

		public static final String SCHOOL_ID = "schoolid";

		public static final String SCHOOL_SITE_URL = "siteurl";

		public static final String SCHOOL_NAME = "schoolname";

	}

	public class TeacherInfoKey {

		public static final String ID = "id";

		public static final String SCHOOL_ID = "schoolid";

		/**
		 * CLASS_ID uses the same key, "id", as ID, so both constants read the same entry of
		 * whatever JSON object they are applied to.
		 */
		public static final String CLASS_ID = "id";

		public static final String CLASS_NAME = "name";

		public static final String SCHOOL_SITE_URL = "siteurl";

	}

	/**
	 * Static, so code can reach the share controller without an application reference. It is null
	 * until onCreate assigns it.
	 */
	public static UMSocialService mController;

	@Override
	public void onCreate() {
		// Registering here, in Application.onCreate, puts the callbacks in place before this
		// process creates its first activity, so activityList and activityContext see every
		// activity.
		this.registerActivityLifecycleCallbacks(this);
		super.onCreate();
		Context context = this.getApplicationContext();
		// ImageLoader must be configured before any image load is requested, so this runs once at
		// process start.
		initImageLoader(context);

		CrashHandler handler = CrashHandler.getInstance();
		handler.init(this.getApplicationContext());

		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		// RongIM and MyContext are both given the application instance itself, not an activity, as
		// their context.
		RongIM.init(this);

		MyContext.init(this);
		if ("io.rong.app".equals(getCurProcessName(getApplicationContext()))) {
		}
	}

	/**
	 * Finds the current process's name by matching its pid against the running app processes
	 * reported by ActivityManager. It returns null when no entry matches.
	 */
	public static String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {

			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}

		return null;
	}

	/**
	 * 创建AutoLaoadImage实例
	 * 
	 * @param context
	 */
	public static void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		// Thread.NORM_PRIORITY is 5, so the image loading threads run at priority 3, below normal.
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		// Keeps at most one decoded size per image URI in the memory cache. When a different size
		// of an image is cached, the earlier bitmap for that URI is removed first.
		config.denyCacheImageMultipleSizesInMemory();
		// Disk cache files are named by the MD5 hash of the image URI, which gives every file a
		// fixed-length name.
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		// The limit is 50 × 1024 × 1024 = 52,428,800 bytes.
		config.diskCacheSize(50 * 1024 * 1024); // 50 Mb sd卡(本地)缓存的最大值
		// With LIFO, the most recently queued display request is loaded first.
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		config.writeDebugLogs(); // Remove for release app

		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config.build());
	}

}
