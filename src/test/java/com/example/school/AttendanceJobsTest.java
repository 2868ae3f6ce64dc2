/*
 * Runs the attendance screens as a parent and as teachers against the test school server. A
 * parent's week view clears its badge. A head teacher checks students in one at a time, several at
 * once on a scrolled list, or all at once on a list another session has changed. A teacher who is
 * not head teacher is refused. openTeacherList is the common start, waiting until the daily list
 * shows its three students.
 */
package com.example.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.example.weijiaxiao.AttendancListeActivity;
import com.example.weijiaxiao.R;
import com.example.weijiaxiao.StudentAttendanceActivity;

import schoolserver.SchoolServer;

public class AttendanceJobsTest extends SchoolTestBase {

	@Test
	public void parentSeesTheWeekAndTheBadgeClears() {
		Activity main = login("13800000001");
		// The unread mark is set after login, so opening the screen is what must reset it to 0.
		main.getSharedPreferences("message_mark", Context.MODE_PRIVATE).edit().putInt("attence_notif_mark", 2).commit();
		main.findViewById(R.id.student_attendance).performClick();
		StudentAttendanceActivity screen = follow(StudentAttendanceActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.student_attendance_list);
		waitFor(() -> list.getChildCount() > 0);
		// The week list must include the 07:45 record; the whole list text serves as the failure
		// message.
		assertTrue(texts(list), texts(list).contains("07:45"));
		assertEquals(0, main.getSharedPreferences("message_mark", Context.MODE_PRIVATE).getInt("attence_notif_mark", -1));
	}

	@Test
	public void headTeacherChecksOneStudentIn() throws Exception {
		AttendancListeActivity screen = openTeacherList();
		ListView list = (ListView) screen.findViewById(R.id.attendance_list);
		assertTrue(texts(rowWith(list, "张小明")).contains("07:45"));
		rowWith(list, "陈小雨").findViewById(R.id.check_in_tv).performClick();
		assertEquals("给\"陈小雨\"签到吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// In this dialog the negative button confirms the check-in.
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		// The list reloads to its three rows with the student now checked in, and the server's
		// attendance table grows to 6 entries.
		waitFor(() -> "已签到".equals(ShadowToast.getTextOfLatestToast()) && list.getChildCount() == 3
				&& texts(rowWith(list, "陈小雨")).contains("已签到"));
		assertTrue(texts(rowWith(list, "孙小宝")).contains("未签到"));
		assertEquals(6, SchoolServer.store().table("attendance").length());
	}

	/** 多选 on a list scrolled after a reload: the map then holds only the rows bound since. */
	@Test
	public void multiSelectChecksTheTickedStudentsOfAScrolledList() throws Exception {
		AttendancListeActivity screen = openTeacherList();
		ListView list = (ListView) screen.findViewById(R.id.attendance_list);
		int rowHeight = list.getChildAt(0).getHeight();
		// Shrinking the list to one row's height and scrolling means only the rows shown since
		// then are bound, which the multi-select must cope with.
		list.setLayoutParams(new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
		list.setSelection(2);
		settle();
		multiSelect(screen, list, "孙小宝");
		waitFor(() -> texts(rowWith(list, "孙小宝")).contains("已签到"));

		list.setSelection(1);
		settle();
		multiSelect(screen, list, "陈小雨");
		waitFor(() -> texts(rowWith(list, "陈小雨")).contains("已签到"));
		// A further press of the right button then reports that all students are checked in.
		screen.findViewById(R.id.rightBtn).performClick();
		assertEquals("全部学生已签到", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The first right-button press enters selection mode, the ticked checkbox marks the student,
	 * and the second press asks to confirm with the student's name.
	 */
	private static void multiSelect(AttendancListeActivity screen, ListView list, String name) {
		screen.findViewById(R.id.rightBtn).performClick();
		settle();
		rowWith(list, name).findViewById(R.id.muti_cbox).performClick();
		screen.findViewById(R.id.rightBtn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("给 " + name + " 签到吗？", shadowOf(dialog).getMessage().toString());
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
	}

	@Test
	public void selectAllOnAStaleListSaysItWasPartlyDone() {
		AttendancListeActivity stale = openTeacherList();
		Activity main = login("13900000001");
		main.findViewById(R.id.student_attendance).performClick();
		// A second session opens the same list and checks one student in, leaving the first screen
		// with stale rows.
		AttendancListeActivity other = follow(AttendancListeActivity.class);
		ListView list = (ListView) other.findViewById(R.id.attendance_list);
		rowWith(list, "陈小雨").findViewById(R.id.check_in_tv).performClick();
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		waitFor(() -> texts(rowWith(list, "陈小雨")).contains("已签到"));

		byText(stale.getWindow().getDecorView(), "全部签到").performClick();
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		ListView staleList = (ListView) stale.findViewById(R.id.attendance_list);
		// Select-all on the stale screen reports a partial earlier check-in and then reloads; the
		// list text must split on 已签到 into 4 parts, as a已签到b已签到c已签到d does.
		waitFor(() -> "部分已签到".equals(ShadowToast.getTextOfLatestToast()) && staleList.getChildCount() == 3
				&& texts(staleList).split("已签到").length == 4);
	}

	@Test
	public void onlyAHeadTeacherOpensTheDailyList() {
		Activity main = login("13900000004");
		main.findViewById(R.id.student_attendance).performClick();
		assertEquals("班主任有权限查看。", ShadowToast.getTextOfLatestToast());
		// A teacher who is not head teacher gets a toast, and no screen is started.
		assertNull(nextStarted());
	}

	private static AttendancListeActivity openTeacherList() {
		Activity main = login("13900000001");
		main.findViewById(R.id.student_attendance).performClick();
		AttendancListeActivity screen = follow(AttendancListeActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.attendance_list);
		// Waits until all three students of the class are bound.
		waitFor(() -> list.getChildCount() == 3);
		return screen;
	}
}
