/*
 * Shows a dialog with two wheels, grade and class, each from 1 to 16. It keeps both numbers plus a
 * combined label such as "1年级1班" for the caller. Each wheel change updates its number and rebuilds
 * the label from both.
 */
package com.example.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.example.weijiaxiao.R;

public class SelectClassAlertDialog extends AlertDialog implements NumberPicker.OnValueChangeListener {
	private Context mContext;
	private NumberPicker classSelect;
	private NumberPicker yearSelect;

	private String className = "1年级1班";
	private int yearN =1;// 年级
	private int classN = 1;

	public SelectClassAlertDialog(Context context) {
		super(context);
		mContext = context;
		setTitle("请选择班级");
		setView();
	}


	public void setView() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.select_class_alterdialog, null);
		yearSelect = (NumberPicker) view.findViewById(R.id.numberPicker1);
		yearSelect.setMinValue(1);
		yearSelect.setMaxValue(16);
		yearSelect.setOnValueChangedListener(this);
		classSelect = (NumberPicker) view.findViewById(R.id.numberPicker2);
		classSelect.setMinValue(1);
		classSelect.setMaxValue(16);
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
			yearN = newVal;
			// Both numbers go into the label so it always shows the latest pair, e.g. grade 3 with
			// class 7 gives "3年级7班".
			setClassName(yearN+"年级"+classN+"班");
			break;
		case R.id.numberPicker2:
			classN = newVal;
			setClassName(yearN+"年级"+classN+"班");
			break;
		default:
			break;
		}

	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getYearN() {
		return yearN;
	}

	/**
	 * These setters change only the number; className is rebuilt only when a wheel moves.
	 */
	public void setYearN(int yearN) {
		this.yearN = yearN;
	}

	public int getClassN() {
		return classN;
	}

	public void setClassN(int classN) {
		this.classN = classN;
	}
}
