/*
 * Exercises the student comment screens against the test school server. A teacher posts a comment
 * by picking a class, students and a template, and a parent reads, refreshes and opens comments.
 * Student screens started with no student or an unknown one show their error toast, and the post
 * screen reports each missing input. Picker screens are started from the intent the caller queued,
 * and their results are handed back with returnResult.
 */
package com.example.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.example.util.Globals;
import com.example.util.HttpRequestUtil;
import com.example.weijiaxiao.ClassSelectActivity;
import com.example.weijiaxiao.CommentDetailActivity;
import com.example.weijiaxiao.CommentListActivity;
import com.example.weijiaxiao.CommentPostActivity;
import com.example.weijiaxiao.NoticeListActivity;
import com.example.weijiaxiao.R;
import com.example.weijiaxiao.StudentAttendanceActivity;
import com.example.weijiaxiao.StudentSelectActivity;
import com.example.weijiaxiao.TemplateListActivity;

import schoolserver.SchoolServer;

public class CommentJobsTest extends SchoolTestBase {

	@Test
	public void teacherCommentsOnTwoStudentsWithATemplate() throws Exception {
		CommentPostActivity post = openPost();
		pickClass(post);
		assertEquals("一年级1班", ((TextView) post.findViewById(R.id.select_class)).getText().toString());

		post.findViewById(R.id.select_student).performClick();
		Intent asked = nextStarted();
		StudentSelectActivity select = start(asked);
		ListView students = (ListView) select.findViewById(R.id.student_list_lv);
		// Each row shows the student's gender; tapping rows 1 and 2 ticks the second and third
		// students.
		waitFor(() -> students.getChildCount() == 3);
		assertTrue(texts(rowWith(students, "陈小雨")).contains("性别：女"));
		assertTrue(texts(rowWith(students, "张小明")).contains("性别：男"));
		tapRow(students, 1);
		tapRow(students, 2);
		byText(select.getWindow().getDecorView(), "确定").performClick();
		returnResult(post, asked, select);
		// The chosen names come back joined, each followed by a semicolon.
		assertEquals("陈小雨;孙小宝;", ((TextView) post.findViewById(R.id.select_student)).getText().toString());

		byText(post.getWindow().getDecorView(), "选择模板").performClick();
		asked = nextStarted();
		TemplateListActivity templates = start(asked);
		ListView rows = (ListView) templates.findViewById(R.id.template_list);
		waitFor(() -> rows.getChildCount() == 6);
		tapRow(rows, 0);
		// Tapping the first template row leaves the picker open; row 4 picks a template, whose
		// text fills the content box.
		assertTrue(!templates.isFinishing());
		tapRow(rows, 4);
		returnResult(post, asked, templates);
		assertEquals("团结同学，乐于助人。", ((EditText) post.findViewById(R.id.content)).getText().toString());

		byText(post.getWindow().getDecorView(), "发布").performClick();
		ListView sent = (ListView) post.findViewById(R.id.comment_post_lv);
		// Publishing to two ticked students adds to the one comment already listed for 3 rows,
		// matching the 3 comments stored on the server.
		waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()) && sent.getAdapter().getCount() == 3);
		assertTrue(texts(sent).contains("团结同学，乐于助人。"));
		assertEquals(3, SchoolServer.store().table("comments").length());
	}

	@Test
	public void parentReadsRefreshesAndOpensComments() throws Exception {
		Activity main = login("13800000001");
		main.getSharedPreferences("message_mark", Context.MODE_PRIVATE).edit().putInt("comment_notif_mark", 1).commit();
		main.findViewById(R.id.student_comment).performClick();
		CommentListActivity screen = follow(CommentListActivity.class);
		// Opening the list resets the comment mark that was set to 1.
		assertEquals(0, main.getSharedPreferences("message_mark", Context.MODE_PRIVATE).getInt("comment_notif_mark", -1));
		ListView list = (ListView) screen.findViewById(R.id.comment_lv);
		waitFor(() -> list.getChildCount() == 1);

		JSONObject body = new JSONObject().put("comment", new JSONObject().put("content", "按时完成作业。").put("schoolid", "1")
				.put("classid", "101").put("senduid", "1").put("flag", "1").put("studentid", new org.json.JSONArray().put(1)));
		// Publishes a second comment for student 1 straight to the server, which only the refresh
		// below brings onto the screen.
		HttpRequestUtil.postRequest(Globals.DOMAIN + "index.php?r=webInterface/publish", body);
		screen.onRefresh();
		waitFor(() -> list.getChildCount() == 2);

		// Row 1 is the earlier comment, so the detail shows its teacher, student and text.
		tapRow(list, 1);
		CommentDetailActivity detail = follow(CommentDetailActivity.class);
		String shown = texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("王丽") && shown.contains("张小明") && shown.contains("上课认真听讲，积极举手发言。"));
	}

	@Test
	public void studentScreensOpenedWithoutTheirStudentSayWhatIsWrong() {
		Context app = RuntimeEnvironment.getApplication();
		String[] said = { "argument for request is not correct", "argument for request is not correct", "get weijiaxiaoapp variable error" };
		List<Class<? extends Activity>> screens = Arrays.asList(CommentListActivity.class, NoticeListActivity.class, StudentAttendanceActivity.class);
		// The screens run first without login, then logged in as a parent with the unknown student
		// id 99; the attendance screen gives its own message in both cases.
		for (int i = 0; i < screens.size(); i++) {
			// as from a notification on a fresh start: no students in the app and none stored
			start(new Intent(app, screens.get(i)).putExtra("studentid", "1"));
			assertEquals(said[i], ShadowToast.getTextOfLatestToast());
		}
		login("13800000001");
		for (int i = 0; i < screens.size(); i++) {
			// Clearing toasts makes sure the checked message came from this screen.
			ShadowToast.reset();
			start(new Intent(app, screens.get(i)).putExtra("studentid", "99")); // no such child
			assertEquals(said[i], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void missingClassStudentsOrContentGiveTheirMessage() {
		CommentPostActivity post = openPost();
		post.findViewById(R.id.select_student).performClick();
		// Choosing students before a class only shows a dialog and starts nothing.
		assertEquals("请选择班级！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(nextStarted());

		byText(post.getWindow().getDecorView(), "发布").performClick();
		// Content is checked before students: empty content fails first, then content without
		// students.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) post.findViewById(R.id.content)).setText("很棒");
		byText(post.getWindow().getDecorView(), "发布").performClick();
		assertEquals("请选择点评学生", ShadowToast.getTextOfLatestToast());

		pickClass(post);
		post.findViewById(R.id.select_student).performClick();
		StudentSelectActivity select = start(nextStarted());
		waitFor(() -> ((ListView) select.findViewById(R.id.student_list_lv)).getChildCount() == 3);
		byText(select.getWindow().getDecorView(), "确定").performClick();
		assertTrue("nothing ticked keeps the picker open", !select.isFinishing());
	}

	private static CommentPostActivity openPost() {
		Activity main = login("13900000001");
		main.findViewById(R.id.student_comment).performClick();
		CommentPostActivity post = follow(CommentPostActivity.class);
		// The teacher's one earlier comment must be listed before a test goes on.
		waitFor(() -> ((ListView) post.findViewById(R.id.comment_post_lv)).getAdapter().getCount() == 1);
		return post;
	}

	private static void pickClass(CommentPostActivity post) {
		post.findViewById(R.id.select_class).performClick();
		Intent asked = nextStarted();
		ClassSelectActivity classes = start(asked);
		// Picks the class by its label in the picker, then hands the picker's result back to the
		// post screen.
		pickClass(classes, "一年级1班");
		returnResult(post, asked, classes);
	}
}
