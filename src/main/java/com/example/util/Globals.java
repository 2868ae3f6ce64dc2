/*
 * Holds app-wide settings and constant tables. DOMAIN and Main_DOMAIN are mutable statics that the
 * APIs builders read on each call, Main_DOMAIN only in getIp and DOMAIN in all the others, so
 * reassigning them at runtime redirects every URL built afterwards. The nested classes group int
 * codes and string keys by purpose: screen function types, task-completion action codes, intent
 * extra keys, message types and file extensions. Several IntentType keys double as query-parameter
 * names in APIs, so renaming one changes the requests as well.
 */
package com.example.util;

public class Globals {
	
	/**
	 * Not final: APIs reads it each time a URL is built, so a URL built before a change keeps the
	 * old value.
	 */
	public static String DOMAIN = "";
	
	public static String Main_DOMAIN = "http://app.campus-link.example/";
	
	public static final String ACTION_BDFENCE = "bdfence";
	
	public static final String ACTION_NOTICE = "notice";
	
	public static final String ACTION_UPDATE_TIME = "update_time";
	
	/** Signature permission that the app's own broadcasts (fences, the attendance relay) are sent and heard with. */
	public static final String PERMISSION_BROADCAST = "com.example.weijiaxiao.permission.BROADCAST";
	
	public static final int ANDROID = 1;
	
	/**
	 * Paired with MONIOTR_CLOSED as 1 and 0, so one int field can hold the monitor state.
	 */
	public static final int MONITOR_OPENED = 1;
	
	public static final int MONIOTR_CLOSED = 0;
	
	public static final int NOTIF_TYPE_HOMEWORK = 0;
	
	public static final int NOTIF_TYPE_NOTICE = 1;
	
	/**
	 * Codes 0 to 13 are consecutive and NONE is -1, outside that range, so the sentinel cannot
	 * collide with a real function.
	 */
	public class ShowFunctionType{
		public static final int CLASS_COURSE = 0;
		public static final int FIND_STUDENT = 1;
		public static final int NOTICE = 2;
		public static final int HOMEWORK = 3;
		public static final int REPORT = 4;
		public static final int COMMMENT = 5;
		public static final int ATTENDENCE = 6;
		public static final int CONTACT = 7;
		public static final int QUANZI = 8;
		public static final int HOMEWORK_POST = 9;
		public static final int NOTICE_POST = 10;
		public static final int COMMENT_POST = 11;
		public static final int COOKBOOK = 12;
		public static final int SCHOOL_SITE = 13;
		public static final int NONE = -1;
	}
	
	public class RequestCode{
		public static final int PICK_CONTACT = 0;
	}
	
	public class ActivityRequestCode{
		
	}
	
	/**
	 * PreSchool and UnPreSchool are the strings "0" and "1", not ints, so compare them with
	 * equals.
	 */
	public class NingXiaRRT{
		public static final String PreSchool = "0";
		public static final String UnPreSchool = "1";
	}
	
	/**
	 * Codes run without gaps from 0 to 36, each value used once, so any of them can serve as a
	 * distinct switch case or message code.
	 */
	public class TaskCompeleteAction{
		
		public static final int GET_VERTIFYCODE = 0;
		public static final int GET_CLASS_AND_COURSE = 1;
		public static final int GET_IP = 2;
		public static final int ANCTION_CANCEL = 3;
		public static final int GLOBAL_OK = 4;
		public static final int GLOBAL_FAILED = 5;
		public static final int GET_UPDATE = 6;
		public static final int LOGIN = 7;
		public static final int GET_IP_FOR_LOGIN = 8;
		public static final int REGIST = 9;
		public static final int GET_SYLLABUS = 10;
	    public static final int GET_TOKEN = 11;
	    public static final int POST_HOMEWORK = 12;
	    public static final int GET_HOMEWORK = 13;
	    public static final int GET_NOTICE = 14;
	    public static final int POST_NOTICE = 15;
	    public static final int GET_STUDENT_LIST = 16;
	    public static final int GET_POST_HOMEWORK = 17;
	    public static final int GET_COMMENT = 18;
	    public static final int POST_COMMENT = 19;
	    public static final int GET_DEVICE_SETTING = 20;
	    public static final int GET_CHILD_POSITION = 21;
	    public static final int CHANGE_PWD = 22;
	    public static final int GET_SCHOOL_ROLL = 23;
	    public static final int POST_SCHOOL_ROLL = 24;
	    public static final int POST_FILE = 25;
	    public static final int GET_WONDERFUL_SHOW = 26;
	    public static final int POST_WONDERFUL_SHOW = 27;
	    public static final int GET_ATTENDANCE_LIST = 28;
	    public static final int POST_ATTENDANCE_LIST = 29;
	    public static final int ACTION_OK = 30;
	    public static final int GET_URL = 31;
	    public static final int GET_DATA_FAILED = 32;
	    public static final int GET_PHONE_TYPE = 33;
	    public static final int GET_FRIENDS = 34;
	    public static final int GET_MONITOR_LIST = 35;
	    public static final int POST_DEVICE_SETTING = 36;
	}
	
	/**
	 * IS_TEACHER, IMEI, SCHOOL_ID, STUDENT_ID and CLASS_ID also name query parameters in APIs, and
	 * URL holds the same "url" string as APIs.URL.
	 */
	public class IntentType{
		public static final String CLASS_ID = "classid";
		public static final String CLASS_NAME = "classname";
		public static final String USER_NAME = "username";
		public static final String SCHOOL_ID = "schoolid";
		public static final String SERVER_VERIFYCODE = "servercode";
		public static final String IS_TEACHER = "isteacher";
		public static final String PHONE_NUMBER = "phone";
		public static final String COMMENT = "comment";
		public static final String TITLE = "title";
		public static final String IMEI = "imei";
		public static final String POSITION = "position";
		public static final String PHONE_TYPE = "phonetype";
		public static final String PHONE_TYPE_URL = "phonetypeurl";
		public static final String PHONE_TYPE_PACKAGE = "phonetypepackage";
		public static final String SHOW_FUNC_TYPE = "func_type";
		public static final String NOTICE_ITEM = "noticeitem";
		public static final String HOMEWORK_ITEM = "homeworkitem";
		public static final String IS_REQUEST = "isrequest";
		public static final String STUDENT_ID = "studentid";
		public static final String URL = "url";
		public static final String HOST = "host";
		public static final String SCHOOL_SITE_URL = "siteurl";
		public static final String STUDENT_LIST = "studentlist";
		public static final String ACTIVITY_CLASS_NAME = "activityname";
	}
	
	public class MessageType{
		public static final String SCHOOL_ROLL_PORTRAIT = "stucard";
		public static final String HOMEWORK = "homework";
		public static final String NOTICE = "notice";
	}
	/**
	 * Extensions are stored without a leading dot, so a caller adds the dot when building a file
	 * name.
	 */
	public class FileType{
		public static final String JPEG = "jpg";
		public static final String AAC = "aac";
		public static final String AMR = "amr";
	}
	
	public class PhoneType{
		public static final int A1 = 1;
		public static final int A2 = 2;
		public static final int A3 = 3;
	}
}
