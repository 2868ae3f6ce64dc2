/*
 * Tests Main1Activity against the school server replacement after a normal login. A @Before step
 * edits the store's data: school 1 gets interface 1 with partners, a second school takes the
 * second class, and parent 13800000003 gets a third child. main1 copies the login reply's flags
 * into WjxApp and builds the activity. Each test taps tiles and checks the screen started and the
 * state left in WjxApp or the preferences.
 */
package com.example.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import com.example.util.APIs;
import com.example.util.HttpRequestUtil;
import com.example.view.FLoatWindow;
import com.example.weijiaxiao.Main1Activity;
import com.example.weijiaxiao.R;

/** Main1Activity, the main screen the other edition's login opens for schools with interface 1. */
public class Main1ActivityTest extends LoginTestBase {

	/** School 1 uses interface 1 and has partners; parent 13800000003 has a third child, and class 102 is in a second school. */
	@Before
	public void schools() throws Exception {
		// serverData returns the live arrays, so the puts below change what the server answers.
		JSONArray schools = serverData("schools");
		schools.getJSONObject(0).put("interface", 1).put("ishave_partner", 1);
		// @Before runs before every test, but this branch runs only while there are two schools.
		// The first test adds school 3, making three, and later tests skip the branch; school 1's
		// flags are set each time.
		if (schools.length() == 2) {
			// Copied through its JSON text, so school 3 shares school 1's interface and partner
			// flags but has its own id and name.
			schools.put(new JSONObject(schools.getJSONObject(0).toString()).put("id", 3).put("name", "银川市第二小学"));
			JSONArray classes = serverData("classes");
			// Moving the second class to school 3 puts the parent's children in two schools.
			classes.getJSONObject(1).put("schoolid", 3);
			JSONArray parents = serverData("parents");
			// Adds child id 1 to the third parent row.
			parents.getJSONObject(2).getJSONArray("children").put(1);
		}
	}

	/** Logs in, then fills WjxApp with the fields the other edition's login reads, and starts Main1Activity as it does. */
	private static Main1Activity main1(String mobile, boolean teacher) throws Exception {
		login(mobile, "123456", teacher);
		// A second login request is made directly because the fields below come from its raw
		// reply; a teacher is sent as 1, a parent as 0.
		JSONObject reply = new JSONObject(HttpRequestUtil.getRequest(APIs.login(mobile, "123456", teacher ? 1 : 0, 1, "")));
		app().setIsguangdong(reply.getInt("isguangdong"));
		app().setInterfaceType(reply.getInt("interface"));
		app().setIsFuncOpen(reply.getInt("isopen"));
		app().setIsHavePartner(reply.getInt("ishave_partner"));
		app().setTalkTitle(reply.getString("talktitle"));
		app().setTalkcount(reply.getString("talkcount"));
		app().setfLoatWindow(new FLoatWindow(app(), app()));
		return Robolectric.buildActivity(Main1Activity.class, new Intent(app(), Main1Activity.class)).setup().get();
	}

	@Test
	public void parentOpensTheCircleAfterItsGroupsAndPicksEachSchoolOnce() throws Exception {
		Main1Activity main = main1("13800000003", false);
		// Three children, counting the one added in @Before.
		assertEquals(3, app().getStudentList().size());
		main.findViewById(R.id.main1_homework_imgv).performClick();
		assertEquals("StudentListActivity", target(started()));

		main.findViewById(R.id.main1_quanzi_imgv).performClick();
		assertEquals("QuanziActivity", target(started()));
		// The circle screen starts once two groups are in WjxApp.
		assertEquals(2, app().getGroup_Friends().size());

		main.onInviteSchoolClick(null);
		// One item per school of the parent's children, each school listed once.
		assertArrayEquals(new CharSequence[] { "银川市实验小学", "银川市第二小学" }, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
	}

	@Test
	public void teacherPostScreensGetTheTeacherInfo() throws Exception {
		Main1Activity main = main1("13900000001", true);
		waitFor(() -> app().getClassList() != null && app().getRenk_classList() != null);
		SharedPreferences info = app().getSharedPreferences("teacherinfo", 0);
		// The count is set to 5 so that its reset to 0 on opening the homework post screen shows.
		app().getSharedPreferences("cameraimage", 0).edit().putInt("count", 5).commit();
		main.findViewById(R.id.main1_homework_imgv).performClick();
		assertEquals("HomeworkPostActivity", target(started()));
		assertEquals("1", info.getString("teacherid", ""));
		assertEquals("1", info.getString("schoolid", ""));
		assertTrue(info.getBoolean("isFirst", false));
		assertEquals(0, app().getSharedPreferences("cameraimage", 0).getInt("count", -1));

		// Cleared so the next check shows that opening the notice post screen sets isFirst again.
		info.edit().putBoolean("isFirst", false).commit();
		main.findViewById(R.id.main1_notice_imgv).performClick();
		assertEquals("NoticePostActivity", target(started()));
		assertTrue(info.getBoolean("isFirst", false));

		main.findViewById(R.id.main1_quanzi_imgv).performClick();
		assertEquals("QuanziActivity", target(started()));
	}
}
