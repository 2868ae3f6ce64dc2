/*
 * Binds each Syllabus to a row from the layout passed to the constructor, which must hold
 * TextViews lesson_tv and course_tv. Both views are found once for each new row and cached in a
 * ViewHolder tag. Every bind, for a new or a recycled row, sets both texts from the item at that
 * position.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.base.Syllabus;
import com.example.weijiaxiao.R;

import java.util.ArrayList;

/**
 * The lessons of one day, each row with the lesson and its course.
 */
public class LessonCourseAdapter extends ArrayAdapter<Syllabus> {
	private LayoutInflater inflater;
	private ArrayList<Syllabus> list;
	private int mResource;

	class ViewHolder {
		TextView lesson;
		TextView course;
	}

	public LessonCourseAdapter(Context context, int resource,
			ArrayList<Syllabus> objects) {
		super(context, resource, objects);
		inflater = LayoutInflater.from(context);
		mResource = resource;
		list = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflates only when there is no recycled row to reuse.
			convertView = inflater.inflate(mResource, null);
			holder = new ViewHolder();
			holder.lesson = (TextView) convertView.findViewById(R.id.lesson_tv);
			holder.course = (TextView) convertView.findViewById(R.id.course_tv);
			convertView.setTag(holder);
		}
		// Reads the cached views for new and recycled rows alike.
		holder = (ViewHolder) convertView.getTag();
		Syllabus syllabus = list.get(position);
		holder.lesson.setText(syllabus.getLesson());
		holder.course.setText(syllabus.getCourse());
		return convertView;
	}
}
