/*
 * Shows a dialog with a date picker and a 24-hour time picker, keeps the chosen date and time in
 * five fields, and copies them into one Calendar whenever either picker changes. The constructor
 * builds the view first, so both pickers start from the Calendar's time at creation. It then fills
 * the fields from the clock and sets the title. Each change retitles the dialog, and the two
 * getters read the choice back as a string or as epoch milliseconds.
 */
package com.example.view;

import android.app.AlertDialog;
import android.content.Context;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.example.weijiaxiao.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimePickerAlertDialog extends AlertDialog implements TimePicker.OnTimeChangedListener,
		DatePicker.OnDateChangedListener {
	/**
	 * Month is zero-based, as in Calendar, Time and DatePicker; each picker callback updates only
	 * its own fields, then all five are reapplied together.
	 */
	private int y;
	private int m;
	private int d;
	private int h;
	private int mi;
	private Calendar calendar;
	private String outTime;
	private Context mContext;
	private SimpleDateFormat sdf;

	public Calendar getCalendar() {
		return calendar;
	}

	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}

	public TimePickerAlertDialog(Context context) {
		super(context);
		mContext = context;
		sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		calendar = Calendar.getInstance();
		setView();
		initTitle();
	}

	private void initTitle() {
		Time t = new Time();
		t.setToNow();
		y = t.year;
		m = t.month;
		d = t.monthDay;
		h = t.hour;
		mi = t.minute;
		calendar.set(y, m, d, h, mi);
		String dateTime = sdf.format(calendar.getTime());
		super.setTitle(dateTime);
	}

	private void setView() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.time_picker, null);
		TimePicker timePicker = (TimePicker) v.findViewById(R.id.timePicker1);
		timePicker.setIs24HourView(true);
		timePicker.setOnTimeChangedListener(this);
		DatePicker datePicker = (DatePicker) v.findViewById(R.id.datePicker1);
		datePicker.setCalendarViewShown(false);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
				this);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		super.setView(v);
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		h = hourOfDay;
		mi = minute;
		calendar.set(y, m, d, h, mi);
		String dateTime = sdf.format(calendar.getTime());
		setTitle(dateTime);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		y = year;
		m = monthOfYear;
		d = dayOfMonth;
		calendar.set(y, m, d, h, mi);
		String dateTime = sdf.format(calendar.getTime());
		setTitle(dateTime);
	}

	/**
	 * Reapplies the fields first, so the string matches the last picker choice even after
	 * setCalendar swapped the Calendar; hour 9 and minute 5 give a time part of 09:05.
	 */
	public String getOutTime() {
		calendar.set(y, m, d, h, mi);// 给日历设置时据
		SimpleDateFormat mft = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String dateTime = mft.format(calendar.getTime());
		outTime = dateTime;
		return outTime;
	}
	/**
	 * Reads the Calendar as it is, without reapplying the fields; calendar.set leaves the seconds
	 * and milliseconds from when the Calendar was created.
	 */
	public long getMillTime(){
		return calendar.getTimeInMillis();
	}
}
