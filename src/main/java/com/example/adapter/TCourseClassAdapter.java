/*
 * Shows each TCourseAClass as a single line of text in a row made from the layout passed to the
 * constructor. The row's TextView is found once, when the row is created, and cached in a
 * ViewHolder tag. Every bind rebuilds the line from the item at that position.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.base.TCourseAClass;

import java.util.ArrayList;

/**
 * A teacher's course and class pairs, one line each, such as "3年级5班  语文". The row layout must
 * hold a TextView with the id android.R.id.text1.
 */
public class TCourseClassAdapter extends ArrayAdapter<TCourseAClass> {
	private LayoutInflater inflater;
	private ArrayList<TCourseAClass> list;
	private int mResource;

	class ViewHolder {
		TextView tv;
	}

	public TCourseClassAdapter(Context context, int resource,
			ArrayList<TCourseAClass> objects) {
		super(context, resource, objects);
		inflater = LayoutInflater.from(context);
		mResource = resource;
		list = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflates only when there is no recycled row.
			convertView = inflater.inflate(mResource, null);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView.findViewById(android.R.id.text1);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		TCourseAClass course = list.get(position);
		// Grade and class are joined with no gap and the course name follows after two spaces; the
		// course id is not shown.
		holder.tv.setText(course.getClassGrade() + course.getClazz() + "  "
				+ course.getCourseName());
		return convertView;
	}
}
