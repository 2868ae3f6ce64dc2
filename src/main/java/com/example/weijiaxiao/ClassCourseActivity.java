/*
 * Lists the lessons for one week. The title comes from the "week_title" extra and the Syllabus
 * items from the "course" parcelable list extra. The items are shown in a ListView through
 * LessonCourseAdapter, one activity_lessonllist_item row per item.
 */
package com.example.weijiaxiao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.LessonCourseAdapter;
import com.example.base.Syllabus;

import java.util.ArrayList;

public class ClassCourseActivity extends MyActivity {
	String week = "";
	ArrayList<Syllabus> syllabuslist = new ArrayList<Syllabus>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_course);
		Intent intent = getIntent();
		week = intent.getStringExtra("week_title");
		TextView titleTv = (TextView) findViewById(R.id.title_content);
		titleTv.setText(week);
		// The empty list the field starts with is replaced by the list carried in the Intent, and
		// that list is what the adapter displays.
		syllabuslist = intent.getParcelableArrayListExtra("course");
		ListView lView = (ListView) findViewById(R.id.lessonlist_lv);
		LessonCourseAdapter lessonCourseAdapter = new LessonCourseAdapter(this, R.layout.activity_lessonllist_item, syllabuslist);
		lView.setAdapter(lessonCourseAdapter);
	}
	
	public void onGoBackClick(View v){
		finish();
	}
	
	
	

}
