package com.example.view;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Locale;

/**
 * A dialog holding one DatePicker that starts on today. The caller adds the buttons and the
 * title, and reads the picked day with getSelectDate.
 */
public class DatePickerAlertDialog extends AlertDialog {

	private DatePicker datePicker;

	public DatePickerAlertDialog(Context context) {
		super(context);
		datePicker = new DatePicker(context);
		setView(datePicker);
	}

	/**
	 * The picked day as "yyyy-MM-dd", for example "2015-03-07".
	 */
	public String getSelectDate() {
		return String.format(Locale.US, "%04d-%02d-%02d", datePicker.getYear(),
				datePicker.getMonth() + 1, datePicker.getDayOfMonth());
	}
}
