/*
 * Drives the main screens that a login opens, for parents and for teachers. Each test logs in with
 * a seeded account, starts the screen that login returns, then taps tiles, banner slides or list
 * rows. After each tap it checks which screen the app tried to open and, where it matters, the
 * extras that were sent with it. The tiles helper takes a flat list of (tap target, expected
 * screen name) pairs, so many tiles can be checked in one call. The badge test writes its counts
 * to shared preferences after login but before the screen is built, so the counts are already in
 * place when the screen first draws.
 */
package com.example.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.example.weijiaxiao.HomeActivity;
import com.example.weijiaxiao.LoginActivity;
import com.example.weijiaxiao.Main2Activity;
import com.example.weijiaxiao.R;
import com.example.weijiaxiao.ShowFunctionActivity;
import com.example.weijiaxiao.WebViewActivity;


public class MainScreensTest extends LoginTestBase {

	/** Taps each tile (a view id, or the layout's onClick handler) and checks the screen it opens. */
	private static void tiles(Activity a, Object... tileAndScreen) throws Exception {
		for (int i = 0; i < tileAndScreen.length; i += 2) {
			// An Integer is treated as a view id and is clicked like a user tap. Any other value
			// must be a String naming a public method that takes a View, which the method calls by
			// reflection as a layout onClick attribute would.
			if (tileAndScreen[i] instanceof Integer) {
				a.findViewById((Integer) tileAndScreen[i]).performClick();
			} else {
				// getMethod only finds public methods, so a handler with a wrong name or a
				// non-public handler fails the test with NoSuchMethodException. The View argument
				// is null because the handlers are expected not to read it.
				a.getClass().getMethod((String) tileAndScreen[i], View.class).invoke(a, (View) null);
			}
			// The tap target is the assertion message, so a failure names the tile that opened the
			// wrong screen. Adding an empty string turns an Integer id into text for the message.
			assertEquals(tileAndScreen[i] + "", tileAndScreen[i + 1], target(started()));
		}
	}

	@Test
	public void parentWithOneChildReachesEveryTileAndTheBanner() throws Exception {
		// The false flag logs in on the parent side. This account has a single child, which the
		// homework check below relies on.
		Activity main = start(login("13800000001", "123456", false));
		// The banner's ViewPager is taken as the first child of the indicator container rather
		// than by its own id.
		ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.indicator_default_circle)).getChildAt(0);
		assertEquals(2, banner.getAdapter().getCount());
		// Tapping the first slide should open the web view screen with a url extra pointing at the
		// seeded site page.
		banner.getChildAt(0).performClick();
		Intent slide = started();
		assertEquals("WebViewActivity", target(slide));
		assertTrue(slide.getStringExtra("url").endsWith("site/1.html"));

		// With only one child there is no child picker: the homework tile starts its screen
		// directly with that child's id. The next test covers the account with several children.
		main.findViewById(R.id.assign_homework).performClick();
		assertEquals("1", started().getStringExtra("studentid"));
		tiles(main, R.id.class_course, "SyllabusActivity", R.id.notice, "NoticeListActivity", R.id.promotion_video, "VideoListActivity",
				R.id.student_attendance, "StudentAttendanceActivity", R.id.student_comment, "CommentListActivity",
				R.id.student_mark, "StudentMarkActivity", R.id.trajectory_playback, "TrajectoryPlaybackActivity",
				R.id.happy_school, "HappySchoolActivity", R.id.address_book, "AddressBookActivity", R.id.talk, "QuanziActivity",
				R.id.store, "StoreActivity", R.id.home_but, "HomeActivity", R.id.bang, "VideoMonotorActivity", R.id.setting, "SettingActvity");
	}

	@Test
	public void parentWithSeveralChildrenPicksTheChildFirst() throws Exception {
		Activity main = start(login("13800000003", "123456", false));
		main.findViewById(R.id.assign_homework).performClick();
		// The homework tile first opens a list of the children, which is started here from the
		// intent it sent.
		Activity list = start(started());
		ListView students = (ListView) list.findViewById(R.id.student_list);
		assertEquals(2, students.getAdapter().getCount());
		// Position 1 picks the second child. The homework screen must then receive that child's
		// id, "5", rather than the first child's id.
		students.performItemClick(null, 1, 1);
		Intent homework = started();
		assertEquals("HomeworkListActivity", target(homework));
		assertEquals("5", homework.getStringExtra("studentid"));
	}

	@Test
	public void teacherTilesOpenThePostAndClassScreens() throws Exception {
		Activity main = start(login("13900000001", "123456", true));
		// Tiles are tapped only once the class list has arrived on the application object, so the
		// class-dependent tiles are not tapped before the login data is in.
		waitFor(() -> app().getClassList() != null);
		tiles(main, R.id.assign_homework, "HomeworkPostActivity", R.id.notice, "NoticePostActivity", R.id.class_course, "ClassSelectActivity",
				R.id.student_attendance, "AttendancListeActivity", R.id.student_comment, "CommentPostActivity", R.id.talk, "QuanziActivity",
				R.id.home_but, "HomeActivity");
		// For a teacher, the marks tile opens no screen and shows a toast instead.
		main.findViewById(R.id.student_mark).performClick();
		assertEquals("老师角色该服务不提供。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void preschoolScreenTilesForAParentAndATeacher() throws Exception {
		// typeLogin only fills in and submits the form. This parent has children in two editions,
		// so the test waits for the choice dialog that appears instead of a main screen.
		typeLogin("13800000002", "123456", false);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Item 0, confirmed with the positive button, chooses the edition whose main screen is
		// Main2Activity.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Main2Activity parent = start(started());
		// This screen's tiles have no ids to click, so they are reached through their onClick
		// handler names.
		tiles(parent, "onKnowAllClick", "VideoListActivity", "onMonitoringClick", "VideoMonotorActivity", "onEasyBringUpClick", "WebViewActivity",
				"onWonderfulTimeClick", "WonderfulShowActivity", "onClassCourseClick", "SyllabusActivity", "onAttendanceClick", "StudentAttendanceActivity",
				"onNoticeClick", "NoticeListActivity", "onCookBookClick", "CookBookActivity", "onCommentClick", "CommentListActivity",
				"onGetContactsClick", "AddressBookActivity", "onQuanZiClick", "QuanziActivity", "onSchoolSiteClick", "HomeActivity",
				"onStoreClick", "StoreActivity", "onPersonalSettingClick", "SettingActvity");

		Main2Activity teacher = start(login("13900000003", "123456", true));
		// The teacher's handlers need both class lists, so the test waits for both before any tap.
		waitFor(() -> app().getClassList() != null && app().getRenk_classList() != null);
		tiles(teacher, "onWonderfulTimeClick", "WonderfulShowActivity", "onNoticeClick", "NoticePostActivity", "onAttendanceClick", "AttendancListeActivity");
	}

	@Test
	public void badgesShowTheNoticeAndUnreadCounts() {
		Intent it = login("13800000001", "123456", false);
		// Mode 0 is MODE_PRIVATE. The stored mobile is the number that logs in, and the notice
		// count of 150 is larger than the badge can show.
		app().getSharedPreferences("message_mark", 0).edit().putString("mobile", "13800000001").putInt("homework_notif_mark", 3)
				.putInt("notice_notif_mark", 150).commit();
		Activity main = start(it);
		assertEquals("+3", ((TextView) main.findViewById(R.id.homework_mark)).getText().toString());
		// A count of 3 is shown as "+3", while 150 is capped and shown as "+99". The attendance
		// badge, which has no stored count, stays hidden.
		assertEquals("+99", ((TextView) main.findViewById(R.id.notice_mark)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.attence_mark).getVisibility());
	}

	@Test
	public void schoolSiteIntroAndSupportPagesOpenWithTheirPage() {
		Intent site = new Intent(app(), HomeActivity.class).putExtra("siteurl", "http://www.regional-platform.example/site/1.html");
		// The school site screen is built directly from its extra, and the test checks that the
		// URL it loads equals that extra unchanged.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, site).setup().get();
		assertEquals("http://www.regional-platform.example/site/1.html", shadowOf((WebView) home.findViewById(R.id.web_view_home)).getLastLoadedUrl());

		// A func_type of 13 should make the intro screen show the school-site picture.
		Intent intro = new Intent(app(), ShowFunctionActivity.class).putExtra("func_type", 13);
		ShowFunctionActivity show = Robolectric.buildActivity(ShowFunctionActivity.class, intro).setup().get();
		assertEquals(R.drawable.show_func_school_site, shadowOf(((ImageView) show.findViewById(R.id.show_func_imgv)).getDrawable()).getCreatedFromResId());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The support link on the login screen opens a web view screen, which is started from the
		// next started intent.
		login.onTechSupportClick(null);
		WebViewActivity support = start(nextStarted());
		assertEquals("微家校", ((TextView) support.findViewById(R.id.title_content)).getText().toString());
		assertNotNull(shadowOf((WebView) support.findViewById(R.id.web_view)).getLastLoadedUrl());
	}
}
