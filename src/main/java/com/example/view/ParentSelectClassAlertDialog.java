/*
 * Shows a dialog with a grade wheel and a class wheel and keeps the current choice as two strings
 * for the caller to read. Every wheel change goes through onValueChange, so the getters return the
 * last value scrolled to, or the defaults if a wheel never moved.
 */
package com.example.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.example.weijiaxiao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ParentSelectClassAlertDialog extends AlertDialog implements NumberPicker.OnValueChangeListener {
	private Context mContext;
	private NumberPicker classSelect;
	private NumberPicker yearSelect;

	private String yearN = "早教";// 年级
	private String classN = "1班";

	private List<HashMap<String, String>>  courselist = new ArrayList<HashMap<String,String>>();


	public ParentSelectClassAlertDialog(Context context) {
		super(context);
		mContext = context;
		setTitle("请选择班级");
		setView();
	}


	public void setView() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.select_class_parent_alterdialog, null);
		yearSelect = (NumberPicker) view.findViewById(R.id.numberPicker1);
		// Twenty labels: indexes 0 to 3 hold fixed names and 4 to 19 become numbered grades, e.g.
		// i = 4 gives "1年级" and i = 19 gives "16年级".
		String[] yearData = new String[20];
		yearData[0] = "早教";
		yearData[1] = "幼小";
		yearData[2] = "幼中";
		yearData[3] = "幼大";
		for (int i = 4; i < yearData.length; i++) {
			yearData[i] = Integer.toString(i-3) + "年级";
		}
		// The minimum stays at the NumberPicker default of 0, so a wheel value is directly an
		// index into these labels.
		yearSelect.setMaxValue(yearData.length-1);
		yearSelect.setDisplayedValues(yearData);
		yearSelect.setOnValueChangedListener(this);
		classSelect = (NumberPicker) view.findViewById(R.id.numberPicker2);
		classSelect.setMinValue(1);
		classSelect.setMaxValue(80);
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
			// newVal is the wheel index, so the label is read back from the displayed values, e.g.
			// index 2 gives "幼中".
			yearN = picker.getDisplayedValues()[newVal];
			setYearN(yearN);
			break;
		case R.id.numberPicker2:
			classN = Integer.toString(newVal);
			// The stored value gets the "班" suffix, so wheel value 5 makes getClassN return "5班".
			setClassN(classN+"班");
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

}
