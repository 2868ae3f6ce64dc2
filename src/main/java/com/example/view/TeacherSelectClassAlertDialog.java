/*
 * Shows a dialog with three wheels, grade, class and course, and keeps the chosen values as
 * strings for the caller. The course wheel is filled from courseList, whose maps hold a display
 * name under "courscename" and an id under "id". When tCourseAClass is given its course is
 * preselected, otherwise a default course is chosen. setView sets the course fields directly, and
 * afterwards onValueChange keeps all fields in step with the wheels.
 */
package com.example.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.example.base.TCourseAClass;
import com.example.weijiaxiao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TeacherSelectClassAlertDialog extends AlertDialog implements NumberPicker.OnValueChangeListener {
	private Context mContext;
	private NumberPicker classSelect;
	private NumberPicker yearSelect;
	private String[] data;
	private NumberPicker courseSelectPicker;
	private String courseId ="";    //课程ID。
	private String courseName ="";
	/**
	 * Equals what onValueChange produces for grade index 0, so the default looks like a scrolled
	 * value.
	 */
	private String yearN = "小年级";// 年级
	private String classN = "1班";

	private List<HashMap<String, String>>  courselist = new ArrayList<HashMap<String,String>>();
	private TCourseAClass tCourseAClass;


	public TeacherSelectClassAlertDialog(Context context,List<HashMap<String, String>>  courseList,TCourseAClass tCourseAClass) {
		super(context);
		mContext = context;
		this.courselist = courseList;
		this.tCourseAClass = tCourseAClass;
		setTitle("请选择班级");
		setView();
	}


	public void setView() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.select_class_alterdialog, null);
		yearSelect = (NumberPicker) view.findViewById(R.id.numberPicker1);
		// 83 labels: three fixed names at indexes 0 to 2, then numbers, e.g. i = 3 gives "1" and i
		// = 82 gives "80".
		String[] yearData = new String[83];
		yearData[0] = "小";
		yearData[1] = "中";
		yearData[2] = "大";
		for (int i = 3; i < yearData.length; i++) {
			yearData[i] = Integer.toString(i-2);
		}
		yearSelect.setMaxValue(yearData.length-1);
		yearSelect.setDisplayedValues(yearData);
		yearSelect.setOnValueChangedListener(this);
		classSelect = (NumberPicker) view.findViewById(R.id.numberPicker2);
		classSelect.setMinValue(1);
		classSelect.setMaxValue(80);

		courseSelectPicker = (NumberPicker)view.findViewById(R.id.numberPicker3);
		courseSelectPicker.setMinValue(0);
		courseSelectPicker.setOnValueChangedListener(this);
		if(courselist.size()>0){
			courseSelectPicker.setMaxValue(courselist.size()-1);
		}
		// Stops the course wheel from wrapping from the last course back to the first.
		courseSelectPicker.setWrapSelectorWheel(false);
		data = new String[courselist.size()];
		for(int i = 0; i < data.length; i++){
			data[i] = courselist.get(i).get("courscename");
			// setValue does not fire the value-change listener, so name and id are copied here by
			// hand; if several courses share the name, the last match wins.
			if(tCourseAClass!=null && data[i].equals(tCourseAClass.getCourseName())){
				courseSelectPicker.setValue(i);
				setCourseName(data[i]);
				setCourseId(courselist.get(i).get("id"));
			}
		}

		if(tCourseAClass==null && courselist.size()>0){
			// A new entry starts on the second course, or on the only one. A change starts on the
			// entry's own course (set in the loop).
			int first = Math.min(1, courselist.size()-1);
			courseSelectPicker.setValue(first);
			setCourseName(courselist.get(first).get("courscename"));
			setCourseId(courselist.get(first).get("id"));
		}
		// NumberPicker requires at least max minus min plus 1 labels. Here data has exactly
		// courselist.size() entries; an empty list (not loaded yet) keeps the plain numbers.
		if(data.length>0){
			courseSelectPicker.setDisplayedValues(data);
		}
		classSelect.setOnValueChangedListener(this);
		super.setView(view);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
	}


	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		switch (picker.getId()) {
		case R.id.numberPicker1:
			// The minimum is 0, so newVal indexes the labels, e.g. 0 gives "小年级" and 5 gives
			// "3年级".
			setYearN(picker.getDisplayedValues()[newVal]+"年级");
			break;
		case R.id.numberPicker2:
			setClassN(newVal+"班");
			break;
		case R.id.numberPicker3:
			// With a minimum of 0 and one label per course, newVal is directly the list index of
			// the chosen course.
			String name = courselist.get(newVal).get("courscename");
			setCourseName(name);
			setCourseId(courselist.get(newVal).get("id"));
			break;
		default:
			break;
		}

	}

	public String getYearN() {
		return yearN;
	}

	public void setYearN(String yearN) {
		this.yearN = yearN;
	}

	public String getClassN() {
		return classN;
	}


	public void setClassN(String classN) {
		this.classN = classN;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}
	public String getCourseId() {
		return courseId;
	}


	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}
}
