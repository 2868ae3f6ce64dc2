/*
 * Builds the request targets for the app's server interface without sending anything. Query-style
 * calls return one URL string made by appending a route and parameters to Globals.DOMAIN. The
 * three publish calls instead return a HashMap whose URL entry holds the endpoint and whose other
 * entries are form fields keyed by the nested classes' constants. postInviteMessage returns a
 * positional String array. Every method is static and keeps no state, so a result depends only on
 * its arguments and the current domain values; arguments are concatenated as given, and only the
 * two password arguments pass through Uri.encode.
 */
package com.example.util;

import android.net.Uri;

import java.util.Date;
import java.util.HashMap;

public class APIs {
	
	/**
	 * Form-field keys read by postHomework; getHomeworkListUrl and getSyllabus also reuse
	 * SCHOOL_ID as a query-parameter name, so changing it changes those URLs too.
	 */
	public class Homework{
		public static final String SCHOOL_ID = "schoolid";
		public static final String SEND_ID = "senduid";
		public static final String CLASS_ID = "classid";
		public static final String FINISH_TIME = "finishtime";
		public static final String TILE = "title";
		public static final String CONTENT = "content";
		public static final String COURSE_ID = "courseid";
		public static final String FLAG = "flag";
		public static final String AUDIO_URL = "audiourl";
		public static final String AUDIO_DURATION = "duration";
		
		
	}
	
	/**
	 * Keys for postNotice; getNoticeList, getNoticeList1 and getInviteCount also take their
	 * schoolid query name from SCHOOL_ID.
	 */
	public class Notice{
		public static final String SCHOOL_ID = "schoolid";
		public static final String SEND_ID = "senduid";
		public static final String CLASS_ID = "classid";
		public static final String TITLE = "title";
		public static final String CONTENT = "content";
		public static final String FLAG = "flag";
	}
	
	/**
	 * Keys for postComment, where STUDENT_ID_LIST carries the whole student list as one string
	 * under a single key; getStudentList and getCommentList reuse CLASS_ID and SCHOOL_ID as query
	 * names.
	 */
	public class Comment{
		public static final String SCHOOL_ID = "schoolid";
		public static final String SENDER_ID = "senduid";
		public static final String CLASS_ID = "classid";
		public static final String STUDENT_ID_LIST = "studentid";
		public static final String CONTENT = "content";
		public static final String FLAG = "flag";
	}
	
	/**
	 * Map key under which each publish builder stores the endpoint beside its form fields; a form
	 * field put under the same key would replace the endpoint.
	 */
	public static final String URL = "url";

	public static String getPhoneType(String imei) {
		String url = Globals.DOMAIN + "/index.php?r=web/devicetype&imei=" + imei;
		return url;
	}

	/**
	 * Each argument lands under its Notice key; HashMap accepts null values, so a missing argument
	 * still shows up as a key mapped to null.
	 */
	public static HashMap<String, String> postNotice(String title, String content, String schoolId, 
			String classId, String sendId, String flag){
		HashMap<String, String> hs = new HashMap<String, String>();
		String url = Globals.DOMAIN + "index.php?r=webInterface/publish";
		hs.put(URL, url);
		hs.put(Notice.TITLE, title);
		hs.put(Notice.CONTENT, content);
		hs.put(Notice.SCHOOL_ID, schoolId);
		hs.put(Notice.CLASS_ID, classId);
		hs.put(Notice.SEND_ID, sendId);
		hs.put(Notice.FLAG, flag);
		return hs;
	}
	
	/**
	 * Targets the same publish endpoint as postNotice and postComment; the three maps differ only
	 * in the fields they carry, here adding finishtime and courseid.
	 */
	public static HashMap<String, String> postHomework(String title, String content, String schoolid, 
			String classid, String senduid, String finishtime, String courseid, String flag){
		HashMap<String, String> hs = new HashMap<String, String>();
		String url = Globals.DOMAIN + "index.php?r=webInterface/publish";
		hs.put(URL, url);
		hs.put(Homework.TILE, title);
		hs.put(Homework.CONTENT, content);
		hs.put(Homework.SCHOOL_ID, schoolid);
		hs.put(Homework.CLASS_ID, classid);
		hs.put(Homework.SEND_ID, senduid);
		hs.put(Homework.FINISH_TIME, finishtime);
		hs.put(Homework.COURSE_ID, courseid);
		hs.put(Homework.FLAG, flag);
		return hs;
	}
	
	/**
	 * Index 0 is the URL and indexes 1 to 8 follow the parameter order, so callers read values by
	 * position; the ints become decimal text, e.g. istch_send 1 gives "1" at index 4.
	 */
	public static String[] postInviteMessage(String sendid, String sender, 
			String mobile_send, int istch_send, String student, 
			String mobile_receive, String receiver, int istch_receive){
		String url = Globals.DOMAIN + "/index.php?r=webInterface/sendmsg";
		String params[] = new String[]{url, sendid, sender, mobile_send, Integer.toString(istch_send), 
				student, mobile_receive, receiver, Integer.toString(istch_receive)};
		return params;
	}

	/**
	 * With schoolid "12", userid "34" and isTeacher 1, the text after the route reads
	 * &schoolid=12&userid=34&isteacher=1.
	 */
	public static String getHomeworkListUrl(String schoolid, String userid, int isTeacher){
		String url = Globals.DOMAIN + "index.php?r=webInterface/homework"
		+ "&" + APIs.Homework.SCHOOL_ID + "=" + schoolid
		+ "&" + "userid" + "=" + userid
		+ "&" + Globals.IntentType.IS_TEACHER + "=" + isTeacher;
		return url;
	}
	
	public static String getNoticeList(String schoolId, String userId, int isTeacher){
		String url = Globals.DOMAIN + "index.php?r=webInterface/notice"
				+"&" + Notice.SCHOOL_ID + "=" + schoolId
				+ "&" + "userid" + "=" + userId
				+ "&" + Globals.IntentType.IS_TEACHER + "=" + isTeacher;
		return url;
	}
	
	/**
	 * Takes the same arguments and builds the same query as getNoticeList, but targets the
	 * noticetest route.
	 */
	public static String getNoticeList1(String schoolId, String userId, int isTeacher){
		String url = Globals.DOMAIN + "index.php?r=webInterface/noticetest"
				+"&" + Notice.SCHOOL_ID + "=" + schoolId
				+ "&" + "userid" + "=" + userId
				+ "&" + Globals.IntentType.IS_TEACHER + "=" + isTeacher;
		return url;
	}
	
	public static String getStudentList(String classid){
		String url = Globals.DOMAIN + "index.php?r=webInterface/students"
				+ "&" + Comment.CLASS_ID + "=" + classid;
		return url;
	}
	
	public static String getInviteCount(String schoolid, String userid,
			int isteacher) {
		String url = Globals.DOMAIN + "index.php?r=webInterface/schoolcheck"
				+ "&" + Notice.SCHOOL_ID + "=" +schoolid
				+ "&" + "userid" + "=" +userid
				+ "&" + Globals.IntentType.IS_TEACHER + "=" +isteacher;
		return url;
	}
	
	public static String getCommentList(String schoolId, String teacherId, int isTeacher){
		String url = Globals.DOMAIN + "index.php?r=webInterface/comment"
				+"&" + Comment.SCHOOL_ID + "=" + schoolId
				+ "&" + "userid" + "=" + teacherId
				+ "&" + Globals.IntentType.IS_TEACHER + "=" + isTeacher;
		return url;
	}
	
	public static HashMap<String, String> postComment(String content, String schoolId, String classId, String sendId,
			String studentIdList, String flag){
		HashMap<String, String> hs = new HashMap<String, String>();
		hs.put(URL, Globals.DOMAIN + "index.php?r=webInterface/publish");
		hs.put(Comment.CONTENT, content);
		hs.put(Comment.SCHOOL_ID, schoolId);
		hs.put(Comment.CLASS_ID, classId);
		hs.put(Comment.SENDER_ID, sendId);
		hs.put(Comment.STUDENT_ID_LIST, studentIdList);
		hs.put(Comment.FLAG, flag);
		return hs;
	}
	
	public static String getSyllabus(String schoolId, String userId, int isTeacher){
		String url = Globals.DOMAIN + "index.php?r=webInterface/schedule"
				+"&" + Homework.SCHOOL_ID + "=" + schoolId
				+ "&" + "userid" + "=" + userId
				+ "&" + Globals.IntentType.IS_TEACHER + "=" + isTeacher;
		return url;
	}

	public static String getDeviceSetting(String imei) {
		String url = Globals.DOMAIN + "index.php?r=webInterface/getdevice"
				+ "&" + Globals.IntentType.IMEI + "=" + imei;
		return url;
	}
	

	public static String getChildPosition(String imei) {
		String url = Globals.DOMAIN + "index.php?r=webInterface/nowpos"
				+ "&" + Globals.IntentType.IMEI + "=" + imei;
		return url;
	}

	/**
	 * The new password is Uri-encoded so characters such as & or = cannot split the query; the
	 * mobile number is appended as given.
	 */
	public static String changePwd(String mobile, String newPwd, int isTeacher){
		String url = Globals.DOMAIN + "index.php?r=webInterface/changepass"
				+ "&" + "mobile" + "=" + mobile
				+ "&newpass=" + Uri.encode(newPwd)
				+ "&" + Globals.IntentType.IS_TEACHER + "=" + isTeacher;
		return url;
	}
	
	public static String getSchoolRoll(String studentId){
		String url = Globals.DOMAIN + "/index.php?r=webInterface/getacademic"
				+ "&" + Globals.IntentType.STUDENT_ID + "=" + studentId;
		return url;
	}

	/**
	 * Sends isTeacher under bTeacher instead of isteacher, adds bSingle, and always sets type to
	 * 1.
	 */
	public static String getRongIM(String mobile, int isTeacher, int single) {
		String url = Globals.DOMAIN + "index.php?r=webInterface/regtoken"
				+ "&" + "mobile" + "=" + mobile
				+ "&bTeacher=" + isTeacher
				+ "&bSingle=" + single
				+ "&" + "type" + "=" + "1";
		return url;
	}
	
	public static String getWonderfulShow(String classId) {
		String url = Globals.DOMAIN + "index.php?r=webInterface/childphoto"
				+ "&" + Globals.IntentType.CLASS_ID + "=" + classId;
		return url;
	}

	/**
	 * Spells the isteacher key as a literal that matches Globals.IntentType.IS_TEACHER, so the
	 * server sees the same name as in the other builders.
	 */
	public static String getAttendanceList(String schoolId, String userId,
			int isTeacher) {
		String url = Globals.DOMAIN + "index.php?r=webInterface/attence"
				+ "&" + Globals.IntentType.SCHOOL_ID + "=" + schoolId
				+ "&" + "userid" + "=" + userId
				+ "&" + "isteacher" + "=" + isTeacher;
		return url;
	}

	/**
	 * Only the password is encoded; type and imsi are appended as given, so a null imsi appears in
	 * the URL as the text null.
	 */
	public static String login(String phone_num, String phone_pwd,
			int isTeacher, int type, String imsi) {
		String loginUrl = Globals.DOMAIN + "index.php?r=webInterface/login"
				+ "&" + "mobile" + "=" + phone_num
				+ "&" + "password" + "=" + Uri.encode(phone_pwd)
				+ "&" + Globals.IntentType.IS_TEACHER + "=" + isTeacher
				+ "&" + "type" + "=" + type
				+ "&" + "imsi" + "=" + imsi;
		return loginUrl;
	}
	
	public static String getVerifyCode(String mobile, int isTeacher){
		String verifyCodeUrl = Globals.DOMAIN + "index.php?r=webInterface/getcode"
				+ "&" + "mobile" + "=" + mobile
				+ "&" + Globals.IntentType.IS_TEACHER + "=" + isTeacher;
		return verifyCodeUrl;
	}

	public static String getClassAndCourseInfo(String teacherId, int type){
		String url = Globals.DOMAIN + "index.php?r=webInterface/classlist"
				+ "&" + "userid" + "=" + teacherId
				+ "&" + "type" + "=" + type;
		return url;
	}
	
	/**
	 * The only builder based on Globals.Main_DOMAIN instead of Globals.DOMAIN, and it picks the
	 * action with act= rather than the r= route used elsewhere.
	 */
	public static String getIp(String mobile, int flag){
		String ipUrl = Globals.Main_DOMAIN + "index.php?act=select"
				+ "&" + "mobile" + "=" + mobile
				+ "&" + "flag" + "=" + flag;
		return ipUrl;
	}
	
	/**
	 * startTime and endTime are epoch milliseconds, as taken by the Date constructor; UtilTime
	 * formats each one before the space is swapped for T.
	 */
	public static String getTrajectory(String imei, long startTime,
			long endTime) {
		// times are sent as "yyyy-MM-ddTHH:mm:ss"-style values
		String url = Globals.DOMAIN + "index.php?r=webInterface/points"
				+ "&" + Globals.IntentType.IMEI + "=" + imei
				+ "&" + "start" + "=" 
				+ UtilTime.formatTimeToyyyymmddhhmmss(new Date(startTime)).replace(" ", "T")
				+ "&" + "end" + "=" + UtilTime.formatTimeToyyyymmddhhmmss(new Date(endTime)).replace(" ", "T");
		return url;
	}
	
	public static String getMonitorDeviceList(String schoolid, String mobile){
		String url = Globals.DOMAIN + "index.php?r=web/monitor"
				+ "&" + Globals.IntentType.SCHOOL_ID + "=" + schoolid
				+ "&" + "mobile" + "=" + mobile;
		return url;
	}
	
}
