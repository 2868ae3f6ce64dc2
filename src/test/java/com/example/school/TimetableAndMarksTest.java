/*
 * Checks the timetable grid and the exam-score table against the seeded server data, reaching each
 * screen from the main screen's buttons after a real login. timetable() waits until the grid has
 * laid out the standard day's eight rows. The ten-lesson test instead changes the server's class
 * store by reflection before logging in and builds the last row by hand.
 */
package com.example.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import com.example.weijiaxiao.ClassSelectActivity;
import com.example.weijiaxiao.R;
import com.example.weijiaxiao.StudentMarkActivity;
import com.example.weijiaxiao.SyllabusActivity;

import schoolserver.SchoolServer;

public class TimetableAndMarksTest extends SchoolTestBase {

	@Test
	public void parentSeesTheChildsTimetable() {
		Activity main = login("13800000001");
		main.findViewById(R.id.class_course).performClick();
		// Row 0 is the weekday header, rows 1-4 the morning lessons, row 5 the afternoon divider,
		// rows 6-7 the afternoon lessons.
		ListView grid = timetable(follow(SyllabusActivity.class));
		// class 101: Monday 语文 数学 英语 体育 | 音乐 语文, Tuesday starts with 数学
		assertTrue(texts(grid.getChildAt(0)), texts(grid.getChildAt(0)).startsWith("日期|星期一|星期二|星期三|星期四|星期五|"));
		assertEquals("第一节|语文|数学|语文|数学|英语|", texts(grid.getChildAt(1)));
		assertEquals("第四节|体育|英语|音乐|英语|美术|", texts(grid.getChildAt(4)));
		assertEquals("下午|", texts(grid.getChildAt(5)));
		assertEquals("第五节|音乐|数学|语文|数学|体育|", texts(grid.getChildAt(6)));
		assertEquals("第六节|语文|体育|美术|语文|音乐|", texts(grid.getChildAt(7)));
	}

	@Test
	public void aDayOfTenLessonsShowsTheTenth() throws Exception {
		// The server's class list is reached by reflection so the change shows on the next
		// request.
		JSONArray classes = ReflectionHelpers.getField(SchoolServer.store(), "classes");
		JSONArray days = classes.getJSONObject(0).getJSONArray("timetable");
		for (int d = 0; d < days.length(); d++) {
			// Each day is a space-separated list; appending four subjects turns six lessons into
			// ten, and the tenth is the fourth appended, so every day shows the same subject
			// there.
			days.put(d, days.getString(d) + " 语文 数学 英语 体育");
		}
		Activity main = login("13800000001");
		main.findViewById(R.id.class_course).performClick();
		SyllabusActivity screen = follow(SyllabusActivity.class);
		ListView grid = (ListView) screen.findViewById(R.id.syllabus_lv);
		waitFor(() -> grid.getAdapter() != null);
		// Header + ten lessons + divider = 12 rows.
		assertEquals(12, grid.getAdapter().getCount()); // the days, ten lessons and the afternoon divider
		// Row 11 lies beyond the laid-out children, so the adapter builds it, and it is measured
		// at the grid's width and laid out to have a row's size before its texts are read.
		View tenth = grid.getAdapter().getView(11, null, grid);
		tenth.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		tenth.layout(0, 0, tenth.getMeasuredWidth(), tenth.getMeasuredHeight());
		assertEquals("第十节|体育|体育|体育|体育|体育|", texts(tenth));
	}

	@Test
	public void teacherPicksOneOfHisClassesForTheTimetable() {
		Activity main = login("13900000001");
		main.findViewById(R.id.class_course).performClick();
		// A teacher has several classes, so the timetable first goes through the class picker.
		pickClass(follow(ClassSelectActivity.class), "二年级2班");
		ListView grid = timetable(follow(SyllabusActivity.class));
		assertEquals("第一节|数学|语文|英语|语文|数学|", texts(grid.getChildAt(1)));
	}

	@Test
	public void parentSeesEachExamsScoresWithAverageAndTop() {
		Activity main = login("13800000001");
		main.findViewById(R.id.student_mark).performClick();
		StudentMarkActivity marks = follow(StudentMarkActivity.class);
		View table = marks.findViewById(R.id.score_table);
		// The hidden progress bar marks the scores as loaded.
		waitFor(() -> marks.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		String shown = texts(table);
		assertTrue(shown, shown.contains("期中考试|银川市实验小学  一年级 1班|科目|分数|平均分|最高分|"));
		// Per subject: the child's score, the class average to two decimals, and the top score.
		assertTrue(shown, shown.contains("语文|95|89.00|95|") && shown.contains("数学|88|88.00|97|"));
	}

	private static ListView timetable(SyllabusActivity screen) {
		ListView grid = (ListView) screen.findViewById(R.id.syllabus_lv);
		// Eight children cover the header, four morning rows, the divider and two afternoon rows.
		waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 8);
		return grid;
	}
}
