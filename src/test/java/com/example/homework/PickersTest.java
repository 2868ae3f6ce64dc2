/*
 * Starts picker and viewer screens directly with hand-built intents and checks what they show or
 * return. Covered are the course and class pair editor with its dialogs, the class and course
 * pickers whose counts follow the app's open-all flags, and the lesson list and image viewers fed
 * only by extras. Tests that skip login set Globals.DOMAIN to HOST themselves.
 */
package com.example.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.example.base.Syllabus;
import com.example.base.TCourseAClass;
import com.example.util.Globals;
import com.example.util.WjxApp;
import com.example.weijiaxiao.ClassCourseActivity;
import com.example.weijiaxiao.ClassSelectActivity;
import com.example.weijiaxiao.CourseSelectActivity;
import com.example.weijiaxiao.HomeworkPostActivity;
import com.example.weijiaxiao.ImageListActivity;
import com.example.weijiaxiao.OneImageViewDetail;
import com.example.weijiaxiao.R;
import com.example.weijiaxiao.SelectCourseActivity;

public class PickersTest extends HomeworkTestSupport {

	/**
	 * Base URL put in Globals.DOMAIN by tests that skip login, and the prefix of the image URLs
	 * given to the viewers.
	 */
	private static final String HOST = "http://www.regional-platform.example/";

	@Test
	public void teacherAddsChangesAndDeletesCourseClassPairs() {
		Globals.DOMAIN = HOST; // as the login sets it
		ArrayList<TCourseAClass> courses = new ArrayList<TCourseAClass>();
		courses.add(new TCourseAClass("3", "英语", "3年级", "2班"));
		SelectCourseActivity edit = (SelectCourseActivity) start(new Intent(RuntimeEnvironment.getApplication(),
				SelectCourseActivity.class).putParcelableArrayListExtra("courses", courses));
		// The progress view goes GONE once the editor has loaded its data.
		waitFor(() -> edit.findViewById(R.id.prog).getVisibility() == View.GONE);
		ListView lv = (ListView) edit.findViewById(R.id.select_list);

		tapRow(lv, 0);
		// Tapping a row opens its change dialog, whose course picker starts on the row's course.
		AlertDialog change = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("英语", ((NumberPicker) change.findViewById(R.id.numberPicker3)).getDisplayedValues()[
				((NumberPicker) change.findViewById(R.id.numberPicker3)).getValue()]);
		change.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// Confirming keeps the course, but the row then shows the grade and class the dialog's
		// pickers hold, 小年级1班, not the passed 3年级2班.
		assertEquals("小年级1班  英语", text(lv.getAdapter().getView(0, null, lv), android.R.id.text1));

		edit.findViewById(R.id.add_course).performClick();
		// Adding with the dialog's default values appends a second pair.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(2, lv.getAdapter().getCount());
		tapRow(lv, 0);
		// The negative button of a row's dialog deletes that row, here the first pair.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();

		edit.findViewById(R.id.goBack).performClick();
		// Going back returns the remaining pairs in the courses extra; only the added pair, whose
		// default course is 数学, is left.
		ArrayList<TCourseAClass> back = shadowOf(edit).getResultIntent().getParcelableArrayListExtra("courses");
		assertEquals(1, back.size());
		assertEquals("数学", back.get(0).getCourseName());
	}

	@Test
	public void aPairIsAddedWithoutAPassedListBeforeTheCoursesHaveLoaded() {
		Globals.DOMAIN = HOST;
		// With the course load held and no courses extra, an add must still produce one row; letGo
		// releases the load at the end.
		List<Runnable> held = holdTasks();
		SelectCourseActivity edit = (SelectCourseActivity) start(new Intent(RuntimeEnvironment.getApplication(), SelectCourseActivity.class));
		edit.findViewById(R.id.add_course).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(1, ((ListView) edit.findViewById(R.id.select_list)).getAdapter().getCount());
		letGo(held);
	}

	@Test
	public void pickersListOnlyTheTeachersOwnUnlessOpenToAll() {
		login("13900000004", true);
		WjxApp app = (WjxApp) RuntimeEnvironment.getApplication();
		// The course list loads in the background after login, so the pickers are opened only once
		// it is set.
		waitFor(() -> app.getMyCourseList() != null);
		// Limited to the teacher's own, the pickers show one grade group and one course.
		assertEquals("[1, 1]", classesAndCourses());
		app.setOpenAllClass(1);
		app.setOpenAllCourse(1);
		// With both open-all flags set to 1, the pickers list 2 grade groups and 6 courses.
		assertEquals("[2, 6]", classesAndCourses());
	}

	/** How many grades ClassSelectActivity groups and how many courses CourseSelectActivity lists. */
	static String classesAndCourses() {
		Activity classes = start(new Intent(RuntimeEnvironment.getApplication(), ClassSelectActivity.class)
				.putExtra("activityname", HomeworkPostActivity.class.getName()));
		Activity course = start(new Intent(RuntimeEnvironment.getApplication(), CourseSelectActivity.class));
		// Gives [grades, courses], such as [1, 1] for a teacher limited to their own.
		return "[" + ((ExpandableListView) classes.findViewById(R.id.expand_lv)).getExpandableListAdapter().getGroupCount()
				+ ", " + ((ListView) course.findViewById(R.id.select_course)).getAdapter().getCount() + "]";
	}

	@Test
	public void lessonsAndImageViewersShowWhatTheirExtrasGive() {
		ArrayList<Syllabus> lessons = new ArrayList<Syllabus>();
		lessons.add(new Syllabus("1", "语文"));
		lessons.add(new Syllabus("2", "数学"));
		Activity day = start(new Intent(RuntimeEnvironment.getApplication(), ClassCourseActivity.class)
				.putExtra("week_title", "星期一").putParcelableArrayListExtra("course", lessons));
		assertEquals("星期一", text(day, R.id.title_content));
		ListView lv = (ListView) day.findViewById(R.id.lessonlist_lv);
		// The lesson list shows the Syllabus entries in order, so row 1 holds the second lesson.
		assertEquals("数学", text(lv.getAdapter().getView(1, null, lv), R.id.course_tv));

		Activity pages = start(new Intent(RuntimeEnvironment.getApplication(), ImageListActivity.class)
				.putExtra("orgimg", "[\"" + HOST + "images/banner1.png\",\"" + HOST + "images/banner2.png\"]"));
		assertEquals(2, ((ViewPager) pages.findViewById(R.id.viewPager)).getAdapter().getCount());

		Activity one = start(new Intent(RuntimeEnvironment.getApplication(), OneImageViewDetail.class)
				.putExtra("url", HOST + "images/banner1.png"));
		// The single-image viewer hides its progress bar once the image at the URL has loaded into
		// the zoom view.
		waitFor(() -> one.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		assertNotNull(((ImageView) one.findViewById(R.id.zoomImageView)).getDrawable());
	}
}
