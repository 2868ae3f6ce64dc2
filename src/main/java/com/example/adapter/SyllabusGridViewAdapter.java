package com.example.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The cells of one timetable row: day names or course names. The row layout is a single
 * TextView, which ArrayAdapter fills with each string.
 */
public class SyllabusGridViewAdapter extends ArrayAdapter<String> {

	public SyllabusGridViewAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);
	}
}
