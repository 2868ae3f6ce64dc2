/*
 * Backs an expandable list in which each GroupClazz is a group headed by its grade and each of its
 * Clazz items is a child row. Counts and items are read from the list on every call, so a change
 * to the list shows once the view refreshes. Group and child rows use different layouts but share
 * the one-TextView ViewHolder tag. Only a child row handles clicks, passing its Clazz to the
 * listener given to the constructor.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.example.base.Clazz;
import com.example.base.GroupClazz;
import com.example.weijiaxiao.R;

import java.util.List;

/**
 * Classes grouped by grade: each grade is a group and its classes are the children. Tapping a
 * class hands it to the OnCompleteListener.
 */
public class ClassSelectAdapter extends BaseExpandableListAdapter {
	/**
	 * No GroupClazz in here may return null from getClazzs, since child counts and lookups call
	 * size and get on it directly.
	 */
	private List<GroupClazz> list;
	private LayoutInflater inflater;
	private OnCompleteListener listener;

	/**
	 * Receives the class the user tapped.
	 */
	public interface OnCompleteListener {
		void onComplete(Clazz clazz);
	}

	class ViewHolder {
		TextView tv;
	}

	public ClassSelectAdapter(List<GroupClazz> list, Context context,
			OnCompleteListener listener) {
		this.list = list;
		this.listener = listener;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).getClazzs().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getClazzs().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions and shift whenever the data changes; hasStableIds returning
		// false matches this.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Uses the child position alone, so the first child of every group has id 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_class_select_group, null);
			holder.tv = (TextView) convertView.findViewById(R.id.class_select_grade_tv);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		// The group row shows only the grade label.
		holder.tv.setText(list.get(groupPosition).getGrade());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_class_select_child, null);
			holder.tv = (TextView) convertView.findViewById(R.id.class_select_class_tv);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		final Clazz clazz = list.get(groupPosition).getClazzs().get(childPosition);
		// Grade and class are joined with no space between them.
		holder.tv.setText(clazz.getGrade() + clazz.getClazz());
		// The listener is set on every bind, so a recycled row hands on the class it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onComplete(clazz);
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child rows take selection and clicks.
		return true;
	}
}
