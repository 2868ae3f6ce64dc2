/*
 * Drives the notice screens end to end against the test school server. A teacher reaches the post
 * screen through openPost, picks a class, adds camera pictures through addPicture and submits. A
 * parent opens the notice list, refreshes it after seed posts a notice with two pictures, and
 * opens the picture pager. Tasks caught by holdTasks are released by letGo, so a test can look at
 * a list while its reload is still pending, and the asserts read sent notices back from the server
 * store.
 */
package com.example.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.example.weijiaxiao.NoticeDetailActivity;
import com.example.weijiaxiao.NoticeListActivity;
import com.example.weijiaxiao.NoticePostActivity;
import com.example.weijiaxiao.R;
import com.example.weijiaxiao.ViewPagerSampleActivity;

import schoolserver.SchoolServer;

public class NoticeTest extends HomeworkTestSupport {

	@Test
	public void teacherPostsNoticeWithPicture() throws Exception {
		NoticePostActivity post = openPost();
		post.onSelectClassClick((View) post.findViewById(R.id.notice_post_class).getParent());
		// tapClass(pick, 1, 0) taps the first class of the second grade group, and answer feeds
		// the picker's result back so the class label updates.
		answer(post, pick -> tapClass(pick, 1, 0));
		assertEquals("二年级2班", text(post, R.id.notice_post_class));
		((EditText) post.findViewById(R.id.notice_post_title)).setText("运动会");
		((EditText) post.findViewById(R.id.notice_post_content)).setText("周四举行运动会。");
		GridView grid = addPicture(post);
		// One camera picture plus the trailing add cell gives 2 grid cells.
		assertEquals(2, grid.getAdapter().getCount());
		ListView posted = (ListView) post.findViewById(R.id.notice_post_lv);
		// The teacher's earlier notices must already be listed, or the empty list checked after
		// sending would prove nothing.
		assertTrue(posted.getChildCount() > 0);
		List<Runnable> held = holdTasks();
		post.onSubmitNoticeClick(null);
		// The first held task (the send) runs on its own thread and its result is shown on the
		// main looper, while the list reload it starts stays held until letGo.
		sentWhileTheReloadIsHeld(held);
		assertEquals(0, posted.getChildCount()); // no stale row while the list reloads
		letGo(held);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		JSONArray notices = SchoolServer.store().table("notices");
		JSONObject n = notices.getJSONObject(notices.length() - 1);
		assertEquals("运动会", n.getString("title"));
		// The newest notice row is the one just sent; the class picked above must be stored as
		// 102, with the single camera picture.
		assertEquals("102", n.getString("classid"));
		assertEquals(1, n.getJSONArray("imgs").length());
		// After the released reload the first row must show the new notice's title.
		waitFor(() -> posted.getAdapter().getCount() > 0);
		assertEquals("运动会", text(posted.getAdapter().getView(0, null, posted), R.id.notice_title));
	}

	@Test
	public void recreatedPostScreenShowsTheTeachersNoticesAgain() {
		Activity main = login("13900000001", true);
		main.findViewById(R.id.notice).performClick();
		ActivityController<NoticePostActivity> screen = Robolectric.buildActivity(NoticePostActivity.class, started(main)).setup();
		waitFor(() -> ((ListView) screen.get().findViewById(R.id.notice_post_lv)).getAdapter().getCount() > 0);
		int shown = ((ListView) screen.get().findViewById(R.id.notice_post_lv)).getAdapter().getCount();
		// Recreating the screen, which was built from the main screen's intent, must reload the
		// list to the same row count.
		screen.recreate(); // as when the phone is turned
		waitFor(() -> ((ListView) screen.get().findViewById(R.id.notice_post_lv)).getAdapter().getCount() == shown);
	}

	@Test
	public void deletingAPictureInThePreviewDropsTheTappedOne() throws Exception {
		NoticePostActivity post = openPost();
		addPicture(post);
		GridView grid = addPicture(post);
		// Position 1 is the second picture; the add cell is last, at position 2.
		tapRow(grid, 1);
		Intent asked = shadowOf(post).peekNextStartedActivityForResult().intent;
		// The preview is started for a result with the tapped position and that picture's file
		// path.
		assertEquals(1, asked.getIntExtra("position", -1));
		String second = asked.getStringExtra("image_path");
		answer(post, detail -> detail.findViewById(R.id.imgs_delete).performClick());
		assertEquals(2, grid.getAdapter().getCount());
		// Deleting drops the second picture's cell and file, while the first picture's file,
		// 0.jpg, survives.
		assertFalse(new File(second).exists());
		assertTrue(new File("/sdcard/myImage/0.jpg").exists());
	}

	@Test
	public void parentReadsNoticesAndOpensTheTappedPicture() throws Exception {
		SharedPreferences marks = RuntimeEnvironment.getApplication().getSharedPreferences("message_mark", 0);
		marks.edit().putInt("notice_notif_mark", 3).commit();
		Activity main = login("13800000001", false);
		main.findViewById(R.id.notice).performClick();
		NoticeListActivity list = follow(main, NoticeListActivity.class);
		// Opening the notice list clears the unread mark that was set to 3 before login.
		assertEquals(0, marks.getInt("notice_notif_mark", -1));
		ListView lv = (ListView) list.findViewById(R.id.notice_list);
		waitFor(() -> lv.getAdapter().getCount() == 1);

		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		File a = new File(dir, "a.jpg"), b = new File(dir, "b.jpg");
		writeJpeg(a, 20, 20);
		writeJpeg(b, 30, 20);
		seed("classInform", new JSONObject().put("title", "秋游").put("content", "下周秋游。").put("schoolid", "1")
				.put("classid", "101").put("senduid", "1").put("flag", "1"), a, b);
		// Seeding goes straight to the server, so the shown list still has its one row.
		assertEquals(1, lv.getChildCount());
		List<Runnable> held = holdTasks();
		list.onRefresh();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, lv.getChildCount()); // no stale row to tap while the list reloads
		letGo(held);
		// Once the held reload runs, the seeded notice joins the earlier one.
		waitFor(() -> lv.getAdapter().getCount() == 2);

		// Row 0 is the seeded notice, as the detail title then shows.
		tapRow(lv, 0);
		NoticeDetailActivity detail = follow(list, NoticeDetailActivity.class);
		assertEquals("秋游", text(detail, R.id.detail_notice_title));
		Gallery gallery = (Gallery) detail.findViewById(R.id.detail_notice_gallery);
		assertEquals(2, gallery.getAdapter().getCount());
		// Tapping the second gallery picture starts the pager with both picture URLs under orgimg,
		// and the pager opens on page 1.
		tapRow(gallery, 1);
		Intent pictures = started(detail);
		assertEquals(2, pictures.getStringArrayListExtra("orgimg").size());
		ViewPagerSampleActivity pager = (ViewPagerSampleActivity) start(pictures);
		assertEquals(1, ((ViewPager) pager.findViewById(R.id.view_pager)).getCurrentItem());
	}

	static NoticePostActivity openPost() {
		Activity main = login("13900000001", true);
		main.findViewById(R.id.notice).performClick();
		// Logs in as a teacher and taps the notice entry, expecting the post screen to start.
		return follow(main, NoticePostActivity.class);
	}

	/** Taps the add cell (the grid's last) and takes a picture with the camera. */
	static GridView addPicture(NoticePostActivity post) throws Exception {
		GridView grid = (GridView) post.findViewById(R.id.add_pic);
		// Tapping the last cell opens the add popup; popupView finds its take-photo item in the
		// newest window, and answerCamera writes a 40 by 40 JPEG to the camera's output path.
		tapRow(grid, grid.getAdapter().getCount() - 1);
		popupView(R.id.take_photo_tv).performClick();
		answerCamera(post, 40);
		return grid;
	}
}
