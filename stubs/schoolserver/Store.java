/*
 * Part of the school server replacement (a small working stand-in for the school server, for the
 * tests and the start): the in-memory store, seeded from seed.json, and the work of every
 * interface the app calls. Each method answers in the shape the app's callers read; everything it
 * answers comes from the store, and what the app posts is kept in it. All methods are synchronized
 * on the store.
 */
package schoolserver;

import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Store {

	private static final DateTimeFormatter FULL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");

	private final long loadTime = System.currentTimeMillis();
	private final JSONArray schools, classes, courses, teachers, parents, students, devices, positions, attendance,
			homework, notices, comments, albums, rollcards, scores, templates, cookbook, monitors, videos, posts,
			provinces, cities, areas;
	private final JSONArray invites = new JSONArray();
	private final JSONObject images, pages, version, apps;
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, Long> remindSeen = new HashMap<>();
	private final Map<String, Long> attenceSeen = new HashMap<>();
	private final Random random = new Random();
	private long seq;
	private final long loadSeq;
	private int uploadCount;

	Store(String seedText) throws JSONException {
		JSONObject seed = new JSONObject(seedText);
		schools = seed.getJSONArray("schools");
		classes = seed.getJSONArray("classes");
		courses = seed.getJSONArray("courses");
		teachers = seed.getJSONArray("teachers");
		parents = seed.getJSONArray("parents");
		students = seed.getJSONArray("students");
		devices = seed.getJSONArray("devices");
		positions = seed.getJSONArray("positions");
		attendance = seed.getJSONArray("attendance");
		homework = seed.getJSONArray("homework");
		notices = seed.getJSONArray("notices");
		comments = seed.getJSONArray("comments");
		albums = seed.getJSONArray("albums");
		rollcards = seed.getJSONArray("rollcards");
		scores = seed.getJSONArray("scores");
		templates = seed.getJSONArray("templates");
		cookbook = seed.getJSONArray("cookbook");
		monitors = seed.getJSONArray("monitors");
		videos = seed.getJSONArray("videos");
		posts = seed.getJSONArray("posts");
		provinces = seed.getJSONArray("provinces");
		cities = seed.getJSONArray("cities");
		areas = seed.getJSONArray("areas");
		images = seed.getJSONObject("images");
		apps = seed.getJSONObject("apps");
		pages = seed.getJSONObject("pages");
		version = seed.getJSONObject("version");
		for (JSONArray t : new JSONArray[] { attendance, homework, notices, comments, albums, posts }) {
			for (int i = 0; i < t.length(); i++) {
				JSONObject o = t.getJSONObject(i);
				o.put("id", i + 1);
				o.put("at", seedTime(o));
				o.put("seq", ++seq);
			}
		}
		for (int i = 0; i < homework.length(); i++) {
			JSONObject h = homework.getJSONObject(i);
			h.put("finish", fmt(h.getLong("at") + h.optInt("finishDaysAfter", 1) * 86400000L));
			h.put("imgs", new JSONArray());
			h.put("audios", new JSONArray());
		}
		for (int i = 0; i < notices.length(); i++) {
			notices.getJSONObject(i).put("imgs", new JSONArray());
		}
		for (int i = 0; i < comments.length(); i++) {
			JSONObject c = comments.getJSONObject(i);
			c.put("classid", find(students, "id", c.getString("studentid")).getInt("classid"));
		}
		for (int i = 0; i < positions.length(); i++) {
			JSONObject p = positions.getJSONObject(i);
			p.put("at", loadTime - p.getLong("minutesAgo") * 60000L);
		}
		loadSeq = seq;
	}

	// ---------------------------------------------------------------- read access for tests

	/** The verification code last made for this mobile number (either role), or null. */
	public synchronized String lastCode(String mobile) {
		String c = codes.get("1:" + mobile);
		return c != null ? c : codes.get("0:" + mobile);
	}

	/**
	 * A copy of one table of the store: schools, classes, courses, teachers, parents, students,
	 * devices, positions, attendance, homework, notices, comments, albums, rollcards, invites, posts.
	 */
	public synchronized JSONArray table(String name) throws JSONException {
		JSONArray t;
		switch (name) {
		case "schools": t = schools; break;
		case "classes": t = classes; break;
		case "courses": t = courses; break;
		case "teachers": t = teachers; break;
		case "parents": t = parents; break;
		case "students": t = students; break;
		case "devices": t = devices; break;
		case "positions": t = positions; break;
		case "attendance": t = attendance; break;
		case "homework": t = homework; break;
		case "notices": t = notices; break;
		case "comments": t = comments; break;
		case "albums": t = albums; break;
		case "rollcards": t = rollcards; break;
		case "invites": t = invites; break;
		case "posts": t = posts; break;
		default: throw new IllegalArgumentException(name);
		}
		return new JSONArray(t.toString());
	}

	// ---------------------------------------------------------------- main domain

	/** version.php?act=select&type=1 */
	synchronized JSONObject version(String base) throws JSONException {
		return new JSONObject().put("number", version.getString("number")).put("status", version.getString("status"))
				.put("url", url(base, version.getString("url")));
	}

	/** index.php?act=select&mobile=&flag= : the school hosts the number belongs to. */
	synchronized JSONArray hostList(String mobile, String flag) throws JSONException {
		boolean teacher = "1".equals(flag.replaceAll("[^0-9]", ""));
		Set<String> schoolIds = new LinkedHashSet<>();
		JSONObject user = find(teacher ? teachers : parents, "mobile", mobile);
		if (user != null) {
			if (teacher) {
				schoolIds.add(user.getString("schoolid"));
			} else {
				for (JSONObject st : childrenOf(user)) {
					schoolIds.add(schoolOfStudent(st).getString("id"));
				}
			}
		}
		JSONArray out = new JSONArray();
		for (String id : schoolIds) {
			JSONObject s = find(schools, "id", id);
			out.put(new JSONObject().put("name", s.getString("name")).put("host", s.getString("host")));
		}
		return out;
	}

	// ---------------------------------------------------------------- accounts

	synchronized JSONObject login(Map<String, String> q, String base) throws JSONException {
		boolean teacher = "1".equals(q.get("isteacher"));
		JSONObject user = find(teacher ? teachers : parents, "mobile", q.get("mobile"));
		if (user == null) {
			return state(202, "该用户不存在").put("error", "noexist");
		}
		if (user.optString("password").isEmpty()) {
			return state(203, "该用户尚未注册").put("error", "noregister");
		}
		if (!user.getString("password").equals(q.get("password"))) {
			return state(201, "密码不正确").put("error", "password");
		}
		List<JSONObject> children = teacher ? new ArrayList<JSONObject>() : childrenOf(user);
		JSONObject school = teacher ? find(schools, "id", user.getString("schoolid"))
				: children.isEmpty() ? schools.getJSONObject(0) : schoolOfStudent(children.get(0));
		JSONObject r = state(200, "登录成功");
		r.put("isteacher", teacher ? 1 : 0);
		JSONArray logoarr = new JSONArray();
		JSONArray logos = school.getJSONArray("logoarr");
		for (int i = 0; i < logos.length(); i++) {
			JSONObject l = logos.getJSONObject(i);
			logoarr.put(new JSONObject().put("img", url(base, l.getString("img"))).put("url", url(base, l.getString("url"))));
		}
		r.put("logoarr", logoarr);
		r.put("logourl", url(base, "site/" + school.getString("id") + ".html"));
		for (String k : new String[] { "isguangdong", "interface", "isopen", "ishave_partner" }) {
			r.put(k, school.getInt(k));
		}
		JSONObject talk = pages.getJSONObject("talk");
		r.put("talktitle", talk.getString("title"));
		r.put("talkcount", text(talk.getJSONArray("text")));
		r.put("talkurl", url(base, "page/talk.html"));
		r.put("shareurl", url(base, "page/talk.html"));
		if (teacher) {
			r.put("id", user.getString("id"));
			r.put("name", user.getString("name"));
			r.put("mobile", user.getString("mobile"));
			r.put("rctoken", token(true, user));
			r.put("schoolid", school.getString("id"));
			r.put("schoolname", school.getString("name"));
			r.put("isheader", headClassOf(user) != null ? 1 : 0);
			r.put("siteurl", url(base, "site/" + school.getString("id") + ".html"));
			r.put("school_grade", school.getString("grade"));
			r.put("ads", ads(school, base));
		} else {
			r.put("parents", new JSONObject().put("mobile", user.getString("mobile")).put("id", user.getString("id"))
					.put("name", user.getString("name")).put("status", "1").put("rctoken", token(false, user)));
			JSONArray list = new JSONArray();
			for (JSONObject st : children) {
				list.put(studentInfo(st, base));
			}
			r.put("student", list.toString());
		}
		return r;
	}

	private JSONObject studentInfo(JSONObject st, String base) throws JSONException {
		JSONObject cls = classOf(st);
		JSONObject school = find(schools, "id", cls.getString("schoolid"));
		JSONObject dev = find(devices, "studentid", st.getString("id"));
		JSONObject o = new JSONObject();
		o.put("id", st.getString("id"));
		o.put("name", st.getString("name"));
		o.put("gender", st.getString("gender"));
		o.put("classid", cls.getString("id"));
		o.put("classname", cls.getString("name"));
		o.put("schoolid", school.getString("id"));
		o.put("schoolname", school.getString("name"));
		o.put("siteurl", url(base, "site/" + school.getString("id") + ".html"));
		o.put("imei", dev == null ? "" : dev.getString("imei"));
		o.put("devicetel", dev == null ? "" : dev.getString("devicetel"));
		o.put("devicetype", dev == null ? "0" : dev.getString("devicetype"));
		o.put("appurl_ios", dev == null ? "" : dev.getString("appurl_ios"));
		o.put("apppackage", dev == null ? "" : dev.getString("apppackage"));
		o.put("monitoropen", school.getString("monitoropen"));
		o.put("school_grade", school.getString("grade"));
		o.put("headimg", portrait(st, base));
		o.put("ads", ads(school, base));
		return o;
	}

	private JSONArray ads(JSONObject school, String base) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray ads = school.getJSONArray("ads");
		for (int i = 0; i < ads.length(); i++) {
			out.put(new JSONObject().put("imgurl", url(base, ads.getJSONObject(i).getString("imgurl"))));
		}
		return out;
	}

	private static String token(boolean teacher, JSONObject user) throws JSONException {
		return "rc-" + (teacher ? "t" : "p") + user.getString("id") + "-" + user.getString("mobile");
	}

	/** register&mobile=&password=&isteacher= : sets the password of a user the school has entered. */
	synchronized JSONObject register(Map<String, String> q) throws JSONException {
		String mobile = q.get("mobile"), password = q.get("password");
		if (mobile == null || mobile.isEmpty() || password == null || password.isEmpty()) {
			return state(201, "注册失败");
		}
		JSONObject user = find("1".equals(q.get("isteacher")) ? teachers : parents, "mobile", mobile);
		if (user == null) {
			return state(202, "当前学校的该用户不存在");
		}
		if (!user.optString("password").isEmpty()) {
			return state(203, "该用户已被注册");
		}
		user.put("password", password);
		return state(200, "注册成功");
	}

	/** getcode&mobile=&isteacher= : a fresh code, kept for the number and answered. */
	synchronized JSONObject getcode(Map<String, String> q) throws JSONException {
		String role = "1".equals(q.get("isteacher")) ? "1" : "0";
		if (find("1".equals(role) ? teachers : parents, "mobile", q.get("mobile")) == null) {
			return state(202, "该用户不存在");
		}
		int code = 1000 + random.nextInt(9000);
		codes.put(role + ":" + q.get("mobile"), String.valueOf(code));
		return new JSONObject().put("state", 200).put("code", code);
	}

	/** modifypass&mobile=&newpass=&isteacher=&name= (forgotten password; name of the teacher or of a child). */
	synchronized JSONObject modifypass(Map<String, String> q) throws JSONException {
		boolean teacher = "1".equals(q.get("isteacher"));
		JSONObject user = find(teacher ? teachers : parents, "mobile", q.get("mobile"));
		String name = q.get("name") == null ? "" : q.get("name").trim();
		String newpass = q.get("newpass");
		JSONObject r = new JSONObject();
		if (user == null) {
			return r.put("state_code", 202).put("state_str", "该用户不存在");
		}
		boolean match = teacher && user.getString("name").equals(name);
		for (JSONObject st : teacher ? new ArrayList<JSONObject>() : childrenOf(user)) {
			match |= st.getString("name").equals(name);
		}
		if (!match) {
			return r.put("state_code", 201).put("state_str", teacher ? "姓名与账号不符" : "孩子姓名与账号不符");
		}
		if (newpass == null || newpass.isEmpty()) {
			return r.put("state_code", 203).put("state_str", "新密码不能为空");
		}
		user.put("password", newpass);
		return r.put("state_code", 200).put("state_str", "密码修改成功");
	}

	/** changepass&mobile=&newpass=&isteacher= */
	synchronized JSONObject changepass(Map<String, String> q) throws JSONException {
		JSONObject user = find("1".equals(q.get("isteacher")) ? teachers : parents, "mobile", q.get("mobile"));
		if (user == null) {
			return state(202, "该用户不存在");
		}
		if (q.get("newpass") == null || q.get("newpass").isEmpty()) {
			return state(201, "新密码不能为空");
		}
		user.put("password", q.get("newpass"));
		return state(200, "密码修改成功");
	}

	/** regtoken&mobile=&bTeacher=&bSingle=&type= */
	synchronized JSONObject regtoken(Map<String, String> q) throws JSONException {
		boolean teacher = "1".equals(q.get("bTeacher"));
		JSONObject user = find(teacher ? teachers : parents, "mobile", q.get("mobile"));
		if (user == null) {
			return state(202, "该用户不存在");
		}
		return new JSONObject().put("token", token(teacher, user));
	}

	/** POST bind {studentid:[..], loginuser, loginpassword, mobile, name}: a second guardian account for the children. */
	synchronized JSONObject bind(JSONObject body) throws JSONException {
		String mobile = body.optString("mobile"), password = body.optString("loginpassword");
		JSONArray ids = body.optJSONArray("studentid");
		if (mobile.isEmpty() || password.isEmpty() || ids == null || ids.length() == 0
				|| find(parents, "mobile", mobile) != null) {
			return new JSONObject().put("success", false);
		}
		JSONObject binder = null;
		JSONArray children = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			if (find(students, "id", ids.getString(i)) == null) {
				return new JSONObject().put("success", false);
			}
			children.put(ids.getInt(i));
			for (int p = 0; p < parents.length() && binder == null; p++) {
				JSONObject parent = parents.getJSONObject(p);
				if (contains(parent.getJSONArray("children"), ids.getString(i)) && !parent.has("boundby")) {
					binder = parent;
				}
			}
		}
		JSONObject account = new JSONObject().put("id", nextId(parents)).put("mobile", mobile).put("password", password)
				.put("name", body.optString("name")).put("children", children).put("loginuser", body.optString("loginuser"));
		if (binder != null) {
			account.put("boundby", binder.getString("id"));
		}
		parents.put(account);
		return new JSONObject().put("success", true);
	}

	/** bindlist&userid= : the accounts bound by this parent. */
	synchronized JSONArray bindlist(String userid) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject p : all(parents, "boundby", userid)) {
			out.put(new JSONObject().put("name", p.getString("name")).put("mobile", p.getString("mobile")));
		}
		return out;
	}

	// ---------------------------------------------------------------- classes, courses, people

	/** classlist&userid=<teacher>&type= */
	synchronized JSONObject classlist(String userid) throws JSONException {
		JSONObject t = find(teachers, "id", userid);
		if (t == null) {
			return state(202, "该老师不存在");
		}
		String schoolid = t.getString("schoolid");
		JSONObject r = new JSONObject();
		r.put("classlist", idNames(all(classes, "schoolid", schoolid), "name"));
		r.put("courselist", idNames(all(courses, "schoolid", schoolid), "name"));
		List<JSONObject> mine = new ArrayList<>();
		JSONArray ids = t.getJSONArray("classes");
		for (int i = 0; i < ids.length(); i++) {
			mine.add(find(classes, "id", ids.getString(i)));
		}
		r.put("teacherlist", idNames(mine, "name"));
		List<JSONObject> myCourses = new ArrayList<>();
		ids = t.getJSONArray("courses");
		for (int i = 0; i < ids.length(); i++) {
			myCourses.add(find(courses, "id", ids.getString(i)));
		}
		r.put("teachercourse", idNames(myCourses, "name"));
		return r;
	}

	/** getcourse : [{id, title}] */
	synchronized JSONArray getcourse() throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < courses.length(); i++) {
			JSONObject c = courses.getJSONObject(i);
			out.put(new JSONObject().put("id", c.getString("id")).put("title", c.getString("name")));
		}
		return out;
	}

	/** students&classid= : [{id, name, gender, img}] */
	synchronized JSONArray students(String classid, String base) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject st : all(students, "classid", classid)) {
			out.put(new JSONObject().put("id", st.getString("id")).put("name", st.getString("name"))
					.put("gender", st.getString("gender")).put("img", portrait(st, base)));
		}
		return out;
	}

	/** POST getclassfreinds {clsid:[..]} : parents and teachers of each class. */
	synchronized JSONArray classFriends(JSONObject body) throws JSONException {
		JSONArray ids = body.optJSONArray("clsid");
		JSONArray out = new JSONArray();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			String classid = ids.getString(i);
			if (find(classes, "id", classid) == null) {
				continue;
			}
			JSONArray ps = new JSONArray();
			for (JSONObject st : all(students, "classid", classid)) {
				for (int p = 0; p < parents.length(); p++) {
					JSONObject parent = parents.getJSONObject(p);
					if (contains(parent.getJSONArray("children"), st.getString("id"))) {
						ps.put(new JSONObject().put("mobile", parent.getString("mobile")).put("name", st.getString("name"))
								.put("pname", parent.getString("name")));
					}
				}
			}
			JSONArray ts = new JSONArray();
			for (int t = 0; t < teachers.length(); t++) {
				JSONObject teacher = teachers.getJSONObject(t);
				if (contains(teacher.getJSONArray("classes"), classid)) {
					ts.put(new JSONObject().put("mobile", teacher.getString("mobile")).put("name", teacher.getString("name")));
				}
			}
			out.put(new JSONObject().put("id", classid).put("parents", ps).put("teacher", ts));
		}
		return out;
	}

	// ---------------------------------------------------------------- homework, notices, comments

	/** homework&schoolid=&userid=&isteacher= : a class's homework (parent: userid is the child) or what a teacher posted. */
	synchronized JSONArray homeworkList(Map<String, String> q, String base) throws JSONException {
		List<JSONObject> list = listFor(homework, q);
		JSONArray out = new JSONArray();
		for (JSONObject h : list) {
			JSONArray imgs = urls(h.getJSONArray("imgs"), base);
			JSONArray audios = new JSONArray();
			JSONArray a = h.getJSONArray("audios");
			for (int i = 0; i < a.length(); i++) {
				audios.put(new JSONObject().put("audiourl", url(base, a.getJSONObject(i).getString("path")))
						.put("duration", a.getJSONObject(i).getString("duration")));
			}
			JSONObject course = find(courses, "id", h.optString("courseid"));
			out.put(common(h).put("title", h.getString("title")).put("finish", h.getString("finish"))
					.put("thumb", imgs.length() > 0 ? imgs.getString(0) : "").put("orgimg", imgs).put("orgaudio", audios)
					.put("course", course == null ? "" : course.getString("name")));
		}
		return out;
	}

	/** noticetest / notice &schoolid=&userid=&isteacher= */
	synchronized JSONArray noticeList(Map<String, String> q, String base) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject n : listFor(notices, q)) {
			JSONArray imgs = urls(n.getJSONArray("imgs"), base);
			out.put(common(n).put("title", n.getString("title")).put("thumb", imgs).put("orgimg", imgs));
		}
		return out;
	}

	/** comment&schoolid=&userid=&isteacher= : a child's comments, or those a teacher sent. */
	synchronized JSONArray commentList(Map<String, String> q) throws JSONException {
		boolean teacher = "1".equals(q.get("isteacher"));
		List<JSONObject> list = all(comments, teacher ? "teacherid" : "studentid", q.get("userid"));
		sortNewestFirst(list);
		JSONArray out = new JSONArray();
		for (JSONObject c : list) {
			JSONObject st = find(students, "id", c.getString("studentid"));
			out.put(common(c).put("student_name", st == null ? "" : st.getString("name")));
		}
		return out;
	}

	private List<JSONObject> listFor(JSONArray table, Map<String, String> q) throws JSONException {
		List<JSONObject> list;
		if ("1".equals(q.get("isteacher"))) {
			list = all(table, "teacherid", q.get("userid"));
		} else {
			JSONObject st = find(students, "id", q.get("userid"));
			list = st == null ? new ArrayList<JSONObject>() : all(table, "classid", st.getString("classid"));
		}
		sortNewestFirst(list);
		return list;
	}

	/** The fields every list row shares: class, school, sender, content, create. */
	private JSONObject common(JSONObject rec) throws JSONException {
		JSONObject cls = find(classes, "id", rec.getString("classid"));
		JSONObject school = find(schools, "id", cls.getString("schoolid"));
		JSONObject t = find(teachers, "id", rec.getString("teacherid"));
		return new JSONObject().put("id", rec.getString("id")).put("class", cls.getString("name"))
				.put("school", school.getString("name")).put("senduser", t == null ? "" : t.getString("name"))
				.put("content", rec.getString("content")).put("create", fmt(rec.getLong("at")));
	}

	/**
	 * POST publish, body {homework:{..}}, {classInform:{..}} or {comment:{..}}. The one reply shape
	 * satisfies all three callers: success and id for homework and notices, error [] for comments.
	 */
	synchronized JSONObject publish(JSONObject body) throws JSONException {
		JSONObject r = new JSONObject();
		String kind = body.has("homework") ? "homework" : body.has("classInform") ? "classInform" : body.has("comment") ? "comment" : null;
		JSONObject p = kind == null ? null : body.getJSONObject(kind);
		JSONObject teacher = p == null ? null : find(teachers, "id", p.optString("senduid"));
		JSONObject cls = p == null ? null : find(classes, "id", p.optString("classid"));
		String problem = p == null ? "未知的发布类型" : teacher == null ? "发送人不存在" : cls == null ? "班级不存在"
				: p.optString("content").isEmpty() ? "内容不能为空" : null;
		if (problem != null) {
			return r.put("success", false).put("id", 0).put("error", new JSONArray().put(problem));
		}
		long now = System.currentTimeMillis();
		JSONObject rec = new JSONObject().put("classid", cls.getInt("id")).put("teacherid", teacher.getInt("id"))
				.put("content", p.getString("content")).put("at", now);
		int id;
		if (kind.equals("homework")) {
			id = nextId(homework);
			rec.put("id", id).put("title", p.optString("title")).put("courseid", p.optString("courseid"))
					.put("finish", p.optString("finishtime")).put("imgs", new JSONArray()).put("audios", new JSONArray())
					.put("seq", ++seq);
			homework.put(rec);
		} else if (kind.equals("classInform")) {
			id = nextId(notices);
			rec.put("id", id).put("title", p.optString("title")).put("imgs", new JSONArray()).put("seq", ++seq);
			notices.put(rec);
		} else {
			JSONArray ids = p.optJSONArray("studentid");
			List<String> to = new ArrayList<>();
			for (int i = 0; ids != null && i < ids.length(); i++) {
				JSONObject st = find(students, "id", ids.getString(i));
				if (st == null || !st.getString("classid").equals(cls.getString("id"))) {
					return r.put("success", false).put("id", 0).put("error", new JSONArray().put("学生不在该班级"));
				}
				to.add(st.getString("id"));
			}
			if (to.isEmpty() && "1".equals(p.optString("flag"))) {
				for (JSONObject st : all(students, "classid", cls.getString("id"))) {
					to.add(st.getString("id"));
				}
			}
			if (to.isEmpty()) {
				return r.put("success", false).put("id", 0).put("error", new JSONArray().put("请选择学生"));
			}
			id = nextId(comments);
			for (int i = 0; i < to.size(); i++) {
				comments.put(new JSONObject(rec.toString()).put("id", id + i).put("studentid", Integer.parseInt(to.get(i)))
						.put("seq", ++seq));
			}
		}
		return r.put("success", true).put("id", id).put("error", new JSONArray());
	}

	/**
	 * POST multimedia: the raw file in the body, headers type (homework, notice, childphoto),
	 * filetype (jpg, aac), id, teacherid and, for audio, duration. The file is kept and attached.
	 */
	synchronized JSONObject multimedia(Map<String, String> h, byte[] data, String base) throws JSONException {
		String type = h.get("type"), id = h.get("id");
		boolean audio = "aac".equals(h.get("filetype")) || "amr".equals(h.get("filetype"));
		JSONObject target = "homework".equals(type) ? find(homework, "id", id) : "notice".equals(type) ? find(notices, "id", id)
				: "childphoto".equals(type) ? find(albums, "id", id) : null;
		if (target == null || data.length == 0 || (audio && !"homework".equals(type))) {
			return new JSONObject().put("success", false);
		}
		String path = keep(data, h.get("filetype"));
		if ("childphoto".equals(type)) {
			target.getJSONArray("pics").put(path);
		} else if (audio) {
			String d = h.get("duration");
			target.getJSONArray("audios").put(new JSONObject().put("path", path).put("duration", d == null ? "0" : d));
		} else {
			target.getJSONArray("imgs").put(path);
		}
		return new JSONObject().put("success", true).put("url", url(base, path));
	}

	// ---------------------------------------------------------------- timetable, scores, templates

	/** schedule&schoolid=&userid=&isteacher= : teacher sends the class id, parent the child's id. */
	synchronized JSONArray schedule(Map<String, String> q) throws JSONException {
		JSONObject cls;
		if ("1".equals(q.get("isteacher"))) {
			cls = find(classes, "id", q.get("userid"));
		} else {
			JSONObject st = find(students, "id", q.get("userid"));
			cls = st == null ? null : classOf(st);
		}
		JSONArray out = new JSONArray();
		if (cls == null) {
			return out;
		}
		String school = find(schools, "id", cls.getString("schoolid")).getString("name");
		JSONArray days = cls.getJSONArray("timetable");
		for (int w = 0; w < days.length(); w++) {
			String[] lessons = days.getString(w).trim().split("\\s+");
			for (int l = 0; l < lessons.length; l++) {
				out.put(new JSONObject().put("class", cls.getString("name")).put("school", school).put("lesson", l + 1)
						.put("week", w + 1).put("course", lessons[l]));
			}
		}
		return out;
	}

	/** score&schoolid=&userid=&isteacher= : the score tables of the child's class (or the teacher's classes). */
	synchronized JSONArray score(Map<String, String> q) throws JSONException {
		Set<String> classIds = new LinkedHashSet<>();
		if ("1".equals(q.get("isteacher"))) {
			JSONObject t = find(teachers, "id", q.get("userid"));
			for (int i = 0; t != null && i < t.getJSONArray("classes").length(); i++) {
				classIds.add(t.getJSONArray("classes").getString(i));
			}
		} else {
			JSONObject st = find(students, "id", q.get("userid"));
			if (st != null) {
				classIds.add(st.getString("classid"));
			}
		}
		JSONArray out = new JSONArray();
		for (int i = 0; i < scores.length(); i++) {
			JSONObject table = scores.getJSONObject(i);
			if (!classIds.contains(table.getString("classid"))) {
				continue;
			}
			JSONObject cls = find(classes, "id", table.getString("classid"));
			JSONObject byStudent = table.getJSONObject("scores");
			Map<String, double[]> stats = new LinkedHashMap<>(); // course -> {sum, count, top}
			for (Iterator<String> it = byStudent.keys(); it.hasNext();) {
				JSONObject marks = byStudent.getJSONObject(it.next());
				for (Iterator<String> c = marks.keys(); c.hasNext();) {
					String course = c.next();
					double v = marks.getDouble(course);
					double[] s = stats.get(course);
					if (s == null) {
						stats.put(course, new double[] { v, 1, v });
					} else {
						s[0] += v;
						s[1]++;
						s[2] = Math.max(s[2], v);
					}
				}
			}
			JSONArray studentlist = new JSONArray();
			for (Iterator<String> it = byStudent.keys(); it.hasNext();) {
				String sid = it.next();
				JSONObject marks = byStudent.getJSONObject(sid);
				JSONArray scorelist = new JSONArray();
				for (Iterator<String> c = marks.keys(); c.hasNext();) {
					String course = c.next();
					double[] s = stats.get(course);
					scorelist.put(new JSONObject().put("course", course).put("score", number(marks.getDouble(course)))
							.put("avg", String.valueOf(s[0] / s[1])).put("top", number(s[2])));
				}
				studentlist.put(new JSONObject().put("studentid", sid).put("scorelist", scorelist));
			}
			out.put(new JSONObject().put("title", table.getString("title"))
					.put("school", find(schools, "id", cls.getString("schoolid")).getString("name"))
					.put("class", cls.getString("name")).put("studentlist", studentlist));
		}
		return out;
	}

	/** Commentmodel : the comment templates, one {type:"title", title} row per group followed by its {type:"content", content} rows. */
	synchronized JSONArray templates() throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < templates.length(); i++) {
			JSONObject g = templates.getJSONObject(i);
			out.put(new JSONObject().put("type", "title").put("title", g.getString("title")));
			JSONArray items = g.getJSONArray("items");
			for (int j = 0; j < items.length(); j++) {
				out.put(new JSONObject().put("type", "content").put("content", items.getString(j)));
			}
		}
		return out;
	}

	/** cookbook&schoolid= : [{week, breakfast, lunch, dinner}] */
	synchronized JSONArray cookbook(String schoolid) throws JSONException {
		JSONArray out = new JSONArray();
		JSONObject c = find(cookbook, "schoolid", schoolid);
		JSONArray week = c == null ? new JSONArray() : c.getJSONArray("week");
		for (int i = 0; i < week.length(); i++) {
			JSONObject d = week.getJSONObject(i);
			out.put(new JSONObject().put("week", i + 1).put("breakfast", d.getString("breakfast")).put("lunch", d.getString("lunch"))
					.put("dinner", d.getString("dinner")));
		}
		return out;
	}

	// ---------------------------------------------------------------- attendance

	/**
	 * attence&schoolid=&userid=&isteacher= . Teacher: today's records of the class he heads, one row
	 * per in/out event ({id, name, inout, time in epoch seconds}), and a row with null inout and time
	 * for a student with none. Parent (userid is the child): this week's events {weekday, inout, recordtime}.
	 */
	synchronized JSONArray attence(Map<String, String> q) throws JSONException {
		JSONArray out = new JSONArray();
		if ("1".equals(q.get("isteacher"))) {
			JSONObject t = find(teachers, "id", q.get("userid"));
			JSONObject cls = t == null ? null : headClassOf(t);
			if (cls == null) {
				return out;
			}
			long from = startOf(LocalDate.now());
			for (JSONObject st : all(students, "classid", cls.getString("id"))) {
				List<JSONObject> events = eventsOf(st.getString("id"), from);
				if (events.isEmpty()) {
					out.put(new JSONObject().put("id", st.getString("id")).put("name", st.getString("name"))
							.put("inout", JSONObject.NULL).put("time", JSONObject.NULL));
				}
				for (JSONObject e : events) {
					out.put(new JSONObject().put("id", st.getString("id")).put("name", st.getString("name"))
							.put("inout", e.getString("inout")).put("time", String.valueOf(e.getLong("at") / 1000)));
				}
			}
		} else {
			long from = startOf(LocalDate.now().with(DayOfWeek.MONDAY));
			for (JSONObject e : eventsOf(q.get("userid"), from)) {
				LocalDateTime t = local(e.getLong("at"));
				out.put(new JSONObject().put("weekday", String.valueOf(t.getDayOfWeek().getValue())).put("inout", e.getString("inout"))
						.put("recordtime", t.format(HM)));
			}
		}
		return out;
	}

	/** POST attencesign {teacherid, stuid:[..]} : checks the students in now. */
	synchronized JSONObject attencesign(JSONObject body) throws JSONException {
		if (find(teachers, "id", body.optString("teacherid")) == null) {
			return state(201, "老师不存在");
		}
		JSONArray ids = body.optJSONArray("stuid");
		JSONArray signed = new JSONArray();
		int asked = ids == null ? 0 : ids.length();
		long today = startOf(LocalDate.now());
		for (int i = 0; i < asked; i++) {
			String sid = ids.getString(i);
			if (find(students, "id", sid) == null) {
				continue;
			}
			boolean in = false;
			for (JSONObject e : eventsOf(sid, today)) {
				in |= "0".equals(e.getString("inout"));
			}
			if (!in) {
				attendance.put(new JSONObject().put("id", nextId(attendance)).put("studentid", Integer.parseInt(sid))
						.put("inout", "0").put("at", System.currentTimeMillis()).put("seq", ++seq));
				signed.put(sid);
			}
		}
		if (asked > 0 && signed.length() == asked) {
			return state(200, "签到成功");
		}
		if (signed.length() > 0) {
			return state(202, "部分学生签到成功").put("state_success", signed.toString());
		}
		return state(201, "没有可签到的学生");
	}

	/** newattence&mobile= : the oldest in/out event of this parent's children not yet handed out. */
	synchronized JSONArray newattence(String mobile) throws JSONException {
		JSONArray out = new JSONArray();
		JSONObject parent = find(parents, "mobile", mobile);
		if (parent == null) {
			return out;
		}
		long seen = attenceSeen.containsKey(mobile) ? attenceSeen.get(mobile) : loadSeq;
		JSONObject next = null;
		for (int i = 0; i < attendance.length(); i++) {
			JSONObject e = attendance.getJSONObject(i);
			if (e.getLong("seq") > seen && contains(parent.getJSONArray("children"), e.getString("studentid"))
					&& (next == null || e.getLong("seq") < next.getLong("seq"))) {
				next = e;
			}
		}
		if (next != null) {
			attenceSeen.put(mobile, next.getLong("seq"));
			JSONArray kids = new JSONArray();
			for (JSONObject st : childrenOf(parent)) {
				kids.put(new JSONObject().put("id", st.getString("id")).put("name", st.getString("name")));
			}
			JSONObject st = find(students, "id", next.getString("studentid"));
			out.put(new JSONObject().put("id", st.getString("id")).put("name", st.getString("name"))
					.put("inout", next.getString("inout")).put("recordtime", local(next.getLong("at")).format(HM))
					.put("student", kids.toString()));
		}
		return out;
	}

	/** remind&parentid= : per child, what was posted since this parent's last poll. */
	synchronized JSONArray remind(String parentid) throws JSONException {
		JSONArray out = new JSONArray();
		JSONObject parent = find(parents, "id", parentid);
		if (parent == null) {
			return out;
		}
		long seen = remindSeen.containsKey(parentid) ? remindSeen.get(parentid) : loadSeq;
		for (JSONObject st : childrenOf(parent)) {
			String sid = st.getString("id"), cid = st.getString("classid");
			out.put(new JSONObject().put("id", sid).put("homework", countSince(homework, "classid", cid, seen))
					.put("notice", countSince(notices, "classid", cid, seen)).put("comment", countSince(comments, "studentid", sid, seen))
					.put("attence", countSince(attendance, "studentid", sid, seen)));
		}
		remindSeen.put(parentid, seq);
		return out;
	}

	/** homeworknew / noticenew &userid=&schoolid=&time= : {new} when the child's class got one after time. */
	synchronized JSONObject newSince(boolean ofHomework, String userid, String time) throws JSONException {
		JSONObject st = find(students, "id", userid);
		long since = 0;
		try {
			since = LocalDateTime.parse(time.trim(), FULL).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		} catch (RuntimeException e) {
			// no time yet: everything counts as new
		}
		boolean isNew = false;
		for (JSONObject r : st == null ? new ArrayList<JSONObject>() : all(ofHomework ? homework : notices, "classid", st.getString("classid"))) {
			isNew |= r.getLong("at") > since;
		}
		return new JSONObject().put("new", isNew);
	}

	/** now : the server time as text. */
	String now() {
		return fmt(System.currentTimeMillis());
	}

	// ---------------------------------------------------------------- invites

	/** POST sendmsg {sendid, sender, mobile_send, istch_send, student, mobile_receive, receiver, istch_receive} */
	synchronized JSONObject sendmsg(JSONObject body) throws JSONException {
		String receiver = body.optString("mobile_receive");
		boolean teacher = "1".equals(body.optString("istch_send"));
		JSONObject sender = find(teacher ? teachers : parents, "id", body.optString("sendid"));
		if (sender == null) {
			return state(202, "邀请人不存在");
		}
		if (receiver.isEmpty()) {
			return state(201, "请填写被邀请人的手机号");
		}
		String schoolid = teacher ? sender.getString("schoolid")
				: childrenOf(sender).isEmpty() ? "" : schoolOfStudent(childrenOf(sender).get(0)).getString("id");
		JSONObject invite = new JSONObject(body.toString()).put("id", invites.length() + 1).put("schoolid", schoolid)
				.put("at", System.currentTimeMillis());
		invites.put(invite);
		return state(200, "邀请已发送给" + body.optString("receiver"));
	}

	/** schoolcheck&schoolid=&userid=&isteacher= : how many invites the school's people sent. */
	synchronized JSONObject schoolcheck(String schoolid) throws JSONException {
		if (find(schools, "id", schoolid) == null) {
			return state(202, "学校不存在");
		}
		return new JSONObject().put("state", 200).put("count", all(invites, "schoolid", schoolid).size());
	}

	// ---------------------------------------------------------------- watch

	/** web/devicetype&imei= */
	synchronized JSONObject devicetype(String imei) throws JSONException {
		JSONObject d = find(devices, "imei", imei);
		if (d == null) {
			return state(202, "该设备号不存在");
		}
		return new JSONObject().put("state", 200).put("devicetype", d.getInt("devicetype")).put("appurl_ios", d.getString("appurl_ios"))
				.put("apppackage", d.getString("apppackage"));
	}

	/** getdevice&imei= : ["noexist"], ["nobind"] or {state:200, sos, qin, white} with string values. */
	synchronized Object getdevice(String imei) throws JSONException {
		JSONObject d = find(devices, "imei", imei);
		if (d == null) {
			return new JSONArray().put("noexist");
		}
		if (d.getInt("studentid") == 0) {
			return new JSONArray().put("nobind");
		}
		JSONObject sos = new JSONObject(), qin = new JSONObject(), white = new JSONObject();
		JSONArray s = d.getJSONArray("sos");
		for (int i = 0; i < 3; i++) {
			sos.put("number" + (i + 1), s.optString(i, ""));
		}
		JSONArray qa = d.getJSONArray("qin");
		for (int i = 0; i < 3; i++) {
			JSONObject e = qa.optJSONObject(i);
			qin.put("name" + (i + 1), e == null ? "" : e.getString("name"));
			qin.put("number" + (i + 1), e == null ? "" : e.getString("number"));
		}
		JSONArray wa = d.getJSONArray("white");
		for (int i = 0; i < wa.length(); i++) {
			white.put("name" + (i + 1), wa.getJSONObject(i).getString("name"));
			white.put("number" + (i + 1), wa.getJSONObject(i).getString("number"));
		}
		return new JSONObject().put("state", 200).put("sos", sos).put("qin", qin).put("white", white)
				.put("devicetel", d.getString("devicetel")).put("fixed", String.valueOf(d.getInt("fixed")))
				.put("alarm", String.valueOf(d.getInt("alarm")));
	}

	/**
	 * POST device {imei, devicetel, sos:[..], qin:[{name:number}], fixed, studentid, white:[{name, number}] or
	 * [{name:number}], alarm} : binds the watch to the child and keeps its settings. The answer is
	 * matched as text by the app: [] ok, ["reged"], ["noexist"], ["noline"].
	 */
	synchronized String device(JSONObject body) throws JSONException {
		JSONObject d = find(devices, "imei", body.optString("imei"));
		String sid = body.optString("studentid");
		if (d == null || find(students, "id", sid) == null) {
			return "[\"noexist\"]";
		}
		if (d.getInt("studentid") != 0 && !d.getString("studentid").equals(sid)) {
			return "[\"reged\"]";
		}
		if (!d.getBoolean("online")) {
			return "[\"noline\"]";
		}
		for (JSONObject other : all(devices, "studentid", sid)) {
			if (other != d) {
				other.put("studentid", 0);
			}
		}
		d.put("studentid", Integer.parseInt(sid));
		d.put("devicetel", body.optString("devicetel"));
		JSONArray sos = body.optJSONArray("sos");
		d.put("sos", sos == null ? new JSONArray() : sos);
		d.put("qin", pairs(body.optJSONArray("qin")));
		d.put("white", pairs(body.optJSONArray("white")));
		d.put("fixed", body.optInt("fixed", d.getInt("fixed")));
		d.put("alarm", body.optInt("alarm", d.getInt("alarm")));
		return "[]";
	}

	/** [{name, number}] or [{<name>: <number>}] to [{name, number}], leaving out entries with neither. */
	private static JSONArray pairs(JSONArray in) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; in != null && i < in.length(); i++) {
			JSONObject e = in.getJSONObject(i);
			String name, number;
			if (e.has("number")) {
				name = e.optString("name");
				number = e.getString("number");
			} else if (e.length() == 1) {
				name = e.keys().next();
				number = e.getString(name);
			} else {
				continue;
			}
			if (!name.isEmpty() || !number.isEmpty()) {
				out.put(new JSONObject().put("name", name).put("number", number));
			}
		}
		return out;
	}

	/** nowpos&imei= : the watch's latest position. */
	synchronized JSONObject nowpos(String imei) throws JSONException {
		JSONObject last = null;
		for (JSONObject p : all(positions, "imei", imei)) {
			if (last == null || p.getLong("at") > last.getLong("at")) {
				last = p;
			}
		}
		if (last == null) {
			return state(202, find(devices, "imei", imei) == null ? "该设备号不存在" : "暂无定位信息");
		}
		return new JSONObject().put("state", 200).put("lat", String.valueOf(last.getDouble("lat")))
				.put("lng", String.valueOf(last.getDouble("lng"))).put("power", last.getString("power"))
				.put("signal", last.getString("signal")).put("datetime", fmt(last.getLong("at")))
				.put("datatype", last.getString("datatype"));
	}

	/** points&imei=&start=&end= (yyyy-MM-ddTHH:mm:ss) : the track within the span, oldest first. */
	synchronized JSONArray points(String imei, String start, String end) throws JSONException {
		JSONArray out = new JSONArray();
		long from, to;
		try {
			from = epoch(LocalDateTime.parse(start.trim().replace(' ', 'T')));
			to = epoch(LocalDateTime.parse(end.trim().replace(' ', 'T')));
		} catch (RuntimeException e) {
			return out;
		}
		List<JSONObject> list = all(positions, "imei", imei);
		Collections.sort(list, byAt());
		for (JSONObject p : list) {
			long at = p.getLong("at");
			if (at >= from && at <= to) {
				out.put(new JSONObject().put("lat", String.valueOf(p.getDouble("lat"))).put("lng", String.valueOf(p.getDouble("lng")))
						.put("datetime", fmt(at)));
			}
		}
		return out;
	}

	// ---------------------------------------------------------------- school roll card

	/** getacademic&studentid= */
	synchronized JSONObject getacademic(String studentid, String base) throws JSONException {
		JSONObject st = find(students, "id", studentid);
		if (st == null) {
			return state(202, "学生不存在");
		}
		JSONObject card = find(rollcards, "studentid", studentid);
		JSONObject r = state(200, "");
		for (String k : new String[] { "birthday", "mobile", "idcard", "familyaddress", "originaddress", "inschool", "nation", "police" }) {
			r.put(k, card == null ? "" : card.getString(k));
		}
		r.put("name", st.getString("name"));
		r.put("gender", card == null ? st.getString("gender") : card.getString("gender"));
		r.put("headimg", portrait(st, base));
		r.put("family", card == null ? new JSONArray() : card.getJSONArray("family"));
		return r;
	}

	/** POST setacademic {studentid, name, idcard, inschool, familyaddress, mobile, birthday, originaddress, police, nation, gender, family:[..]} */
	synchronized JSONObject setacademic(JSONObject body) throws JSONException {
		String sid = body.optString("studentid");
		JSONObject st = find(students, "id", sid);
		if (st == null) {
			return state(202, "学生不存在").put("state_success", new JSONArray());
		}
		if (body.optString("name").trim().isEmpty()) {
			return state(201, "姓名不能为空").put("state_success", new JSONArray());
		}
		JSONObject card = find(rollcards, "studentid", sid);
		if (card == null) {
			card = new JSONObject().put("studentid", Integer.parseInt(sid));
			rollcards.put(card);
		}
		for (String k : new String[] { "name", "birthday", "mobile", "idcard", "familyaddress", "originaddress", "inschool", "nation", "police", "gender" }) {
			card.put(k, body.optString(k));
		}
		JSONArray family = new JSONArray();
		JSONArray in = body.optJSONArray("family");
		for (int i = 0; in != null && i < in.length(); i++) {
			JSONObject f = in.getJSONObject(i);
			family.put(new JSONObject().put("name", f.optString("name")).put("age", f.optString("age"))
					.put("relation", f.optString("relation")).put("work", f.optString("work")));
		}
		card.put("family", family);
		st.put("name", body.optString("name"));
		st.put("gender", body.optString("gender"));
		return state(200, "保存成功").put("state_success", new JSONArray().put("stu").put("stuinfo"));
	}

	/** POST setheadimg: the photo in the body, header studentid. */
	synchronized JSONObject setheadimg(Map<String, String> h, byte[] data, String base) throws JSONException {
		JSONObject st = find(students, "id", h.get("studentid"));
		if (st == null || data.length == 0) {
			return new JSONObject().put("success", false);
		}
		String path = keep(data, h.get("filetype"));
		st.put("headimg", path);
		return new JSONObject().put("success", true).put("url", url(base, path));
	}

	// ---------------------------------------------------------------- class album

	/** childphoto&classid= */
	synchronized JSONArray childphoto(String classid, String base) throws JSONException {
		List<JSONObject> list = all(albums, "classid", classid);
		sortNewestFirst(list);
		JSONArray out = new JSONArray();
		for (JSONObject a : list) {
			JSONObject t = find(teachers, "id", a.getString("teacherid"));
			JSONArray pics = new JSONArray();
			JSONArray p = a.getJSONArray("pics");
			for (int i = 0; i < p.length(); i++) {
				String u = url(base, p.getString(i));
				pics.put(new JSONObject().put("pic", u).put("thumpic", u));
			}
			out.put(new JSONObject().put("teacherid", a.getString("teacherid")).put("teachername", t == null ? "" : t.getString("name"))
					.put("address", a.optString("address")).put("sendtime", fmt(a.getLong("at"))).put("descrip", a.getString("descrip"))
					.put("albumid", a.getString("id")).put("pic", pics));
		}
		return out;
	}

	/** POST albumsadd {teacherid, classid, descrip, address} */
	synchronized JSONObject albumsadd(JSONObject body) throws JSONException {
		JSONObject t = find(teachers, "id", body.optString("teacherid"));
		JSONObject cls = find(classes, "id", body.optString("classid"));
		if (t == null || cls == null) {
			return state(202, t == null ? "老师不存在" : "班级不存在");
		}
		int id = nextId(albums);
		albums.put(new JSONObject().put("id", id).put("classid", cls.getInt("id")).put("teacherid", t.getInt("id"))
				.put("descrip", body.optString("descrip")).put("address", body.optString("address")).put("at", System.currentTimeMillis())
				.put("pics", new JSONArray()).put("seq", ++seq));
		return state(200, "").put("id", id);
	}

	/** POST deletephoto {user:<mobile>, password, picid:<album id>} : the posting teacher removes the album. */
	synchronized JSONObject deletephoto(JSONObject body) throws JSONException {
		JSONObject t = find(teachers, "mobile", body.optString("user"));
		if (t == null || !t.getString("password").equals(body.optString("password"))) {
			return state(201, "账号或密码错误");
		}
		JSONObject a = find(albums, "id", body.optString("picid"));
		if (a == null) {
			return state(202, "相册不存在");
		}
		if (!a.getString("teacherid").equals(t.getString("id"))) {
			return state(203, "只能删除自己发布的相册");
		}
		remove(albums, a);
		return state(200, "删除成功");
	}

	// ---------------------------------------------------------------- school picker, cameras, videos, pages

	/** getarea[&proviceid=[&cityid=]] */
	synchronized JSONArray getarea(Map<String, String> q) throws JSONException {
		if (q.containsKey("cityid")) {
			return strip(all(areas, "cityid", q.get("cityid")), "areaid");
		}
		if (q.containsKey("proviceid")) {
			return strip(all(cities, "proviceid", q.get("proviceid")), "cityid");
		}
		return strip(all(provinces, null, null), "proviceid");
	}

	/** getschool&grade=&proviceid=&cityid=&areaid= : grade 0 preschool, otherwise primary and up. */
	synchronized JSONArray getschool(Map<String, String> q) throws JSONException {
		JSONArray out = new JSONArray();
		boolean preschool = "0".equals(q.get("grade"));
		for (JSONObject s : all(schools, "areaid", q.get("areaid"))) {
			if ((s.getInt("grade") == 0) == preschool) {
				out.put(new JSONObject().put("id", s.getString("id")).put("name", s.getString("name")));
			}
		}
		return out;
	}

	/** web/monitor&schoolid=&mobile= : the cameras of a school that has monitoring open. */
	synchronized JSONArray monitor(String schoolid) throws JSONException {
		JSONArray out = new JSONArray();
		JSONObject s = find(schools, "id", schoolid);
		if (s == null || s.getInt("monitoropen") != 1) {
			return out;
		}
		for (JSONObject m : all(monitors, "schoolid", schoolid)) {
			out.put(new JSONObject().put("ip", m.getString("ip")).put("port", m.getString("port")).put("user", m.getString("user"))
					.put("psd", m.getString("psd")).put("camera_name", m.getString("camera_name")));
		}
		return out;
	}

	/** videolist : [{name, url}], each url a page of this server. */
	synchronized JSONArray videolist(String base) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < videos.length(); i++) {
			JSONObject v = videos.getJSONObject(i);
			out.put(new JSONObject().put("name", v.getString("name")).put("url", url(base, "video/" + v.getString("id") + ".html")));
		}
		return out;
	}

	/** store, babyback, easychildcare : {state:200, url} of the page the web view loads. */
	synchronized JSONObject pageUrl(String page, String base) throws JSONException {
		return pages.has(page) ? state(200, "").put("url", url(base, "page/" + page + ".html")) : state(202, "页面不存在");
	}

	synchronized JSONObject page(String name) {
		return pages.optJSONObject(name);
	}

	synchronized JSONObject video(String id) throws JSONException {
		return find(videos, "id", id);
	}

	synchronized JSONObject school(String id) throws JSONException {
		return find(schools, "id", id);
	}

	synchronized JSONObject classById(String id) throws JSONException {
		return find(classes, "id", id);
	}

	/** The newest notices of a school's classes, for its site page. */
	synchronized List<JSONObject> schoolNotices(String schoolid) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject c : all(classes, "schoolid", schoolid)) {
			list.addAll(all(notices, "classid", c.getString("id")));
		}
		sortNewestFirst(list);
		return list;
	}

	/** The class forum's posts, oldest first. */
	synchronized List<JSONObject> posts(String classid) throws JSONException {
		List<JSONObject> list = all(posts, "classid", classid);
		Collections.sort(list, byAt());
		return list;
	}

	synchronized void addPost(String classid, String author, String content) throws JSONException {
		posts.put(new JSONObject().put("id", nextId(posts)).put("classid", Integer.parseInt(classid))
				.put("author", author == null || author.trim().isEmpty() ? "匿名" : author.trim()).put("content", content)
				.put("at", System.currentTimeMillis()).put("seq", ++seq));
	}

	synchronized String time(JSONObject rec) throws JSONException {
		return fmt(rec.getLong("at"));
	}

	/** A seed image (solid colour PNG) by file name, or null. */
	synchronized byte[] image(String name) throws JSONException {
		JSONObject i = images.optJSONObject(name);
		return i == null ? null : Png.solid(i.getString("color"), i.getInt("w"), i.getInt("h"));
	}

	/** A partner app's download by file name (its seed text: a stand-in, not an installable APK), or null. */
	synchronized byte[] app(String name) {
		return apps.has(name) ? apps.optString(name).getBytes(StandardCharsets.UTF_8) : null;
	}

	/** An uploaded file by its path (upload/N.ext), or null. */
	synchronized byte[] upload(String path) {
		return uploads.get(path);
	}

	// ---------------------------------------------------------------- helpers

	private String keep(byte[] data, String filetype) {
		String ext = filetype == null || !filetype.matches("[a-z0-9]{1,5}") ? "bin" : filetype;
		String path = "upload/" + (++uploadCount) + "." + ext;
		uploads.put(path, data);
		return path;
	}

	private String portrait(JSONObject st, String base) throws JSONException {
		String p = st.optString("headimg");
		return url(base, !p.isEmpty() ? p : "0".equals(st.getString("gender")) ? "images/boy.png" : "images/girl.png");
	}

	private JSONObject classOf(JSONObject st) throws JSONException {
		return find(classes, "id", st.getString("classid"));
	}

	private JSONObject schoolOfStudent(JSONObject st) throws JSONException {
		return find(schools, "id", classOf(st).getString("schoolid"));
	}

	private JSONObject headClassOf(JSONObject teacher) throws JSONException {
		return find(classes, "headteacher", teacher.getString("id"));
	}

	private List<JSONObject> childrenOf(JSONObject parent) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		JSONArray ids = parent.getJSONArray("children");
		for (int i = 0; i < ids.length(); i++) {
			JSONObject st = find(students, "id", ids.getString(i));
			if (st != null) {
				list.add(st);
			}
		}
		return list;
	}

	private List<JSONObject> eventsOf(String studentid, long from) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject e : all(attendance, "studentid", studentid)) {
			if (e.getLong("at") >= from) {
				list.add(e);
			}
		}
		Collections.sort(list, byAt());
		return list;
	}

	private int countSince(JSONArray table, String key, String value, long seen) throws JSONException {
		int n = 0;
		for (JSONObject r : all(table, key, value)) {
			if (r.getLong("seq") > seen) {
				n++;
			}
		}
		return n;
	}

	private long seedTime(JSONObject o) throws JSONException {
		if (o.has("minutesAgo")) {
			return loadTime - o.getLong("minutesAgo") * 60000L;
		}
		LocalDate day = LocalDate.now().minusDays(o.optInt("daysAgo", 0));
		return epoch(LocalDateTime.of(day, LocalTime.parse(o.optString("time", "08:00"))));
	}

	/** The paragraphs of a seed page as one text. */
	private static String text(JSONArray paragraphs) throws JSONException {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < paragraphs.length(); i++) {
			b.append(i > 0 ? "\n" : "").append(paragraphs.getString(i));
		}
		return b.toString();
	}

	private static JSONObject state(int state, String msg) throws JSONException {
		return new JSONObject().put("state", state).put("state_msg", msg);
	}

	private static String url(String base, String path) {
		return path == null || path.isEmpty() || path.startsWith("http") ? path : base + path;
	}

	private static JSONArray urls(JSONArray paths, String base) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < paths.length(); i++) {
			out.put(url(base, paths.getString(i)));
		}
		return out;
	}

	private static JSONArray idNames(List<JSONObject> list, String nameKey) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject o : list) {
			out.put(new JSONObject().put("id", o.getString("id")).put("name", o.getString(nameKey)));
		}
		return out;
	}

	private static JSONArray strip(List<JSONObject> list, String idKey) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject o : list) {
			out.put(new JSONObject().put(idKey, o.getString(idKey)).put("name", o.getString("name")));
		}
		return out;
	}

	private static String number(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
	}

	private static JSONObject find(JSONArray table, String key, Object value) throws JSONException {
		List<JSONObject> l = all(table, key, value);
		return l.isEmpty() ? null : l.get(0);
	}

	/** The rows whose key, as text, equals value (all rows when key is null). */
	private static List<JSONObject> all(JSONArray table, String key, Object value) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < table.length(); i++) {
			JSONObject o = table.getJSONObject(i);
			if (key == null || (value != null && o.has(key) && o.getString(key).equals(String.valueOf(value)))) {
				list.add(o);
			}
		}
		return list;
	}

	private static boolean contains(JSONArray a, String value) throws JSONException {
		for (int i = 0; i < a.length(); i++) {
			if (a.getString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	private static void remove(JSONArray a, JSONObject o) {
		for (int i = 0; i < a.length(); i++) {
			if (a.opt(i) == o) {
				a.remove(i);
				return;
			}
		}
	}

	private static int nextId(JSONArray table) throws JSONException {
		int max = 0;
		for (int i = 0; i < table.length(); i++) {
			max = Math.max(max, table.getJSONObject(i).optInt("id"));
		}
		return max + 1;
	}

	private static Comparator<JSONObject> byAt() {
		return new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(a.optLong("at"), b.optLong("at"));
			}
		};
	}

	private static void sortNewestFirst(List<JSONObject> list) {
		Collections.sort(list, Collections.reverseOrder(byAt()));
	}

	private static long startOf(LocalDate day) {
		return epoch(day.atStartOfDay());
	}

	private static long epoch(LocalDateTime t) {
		return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	private static LocalDateTime local(long millis) {
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault());
	}

	private static String fmt(long millis) {
		return local(millis).format(FULL);
	}
}
