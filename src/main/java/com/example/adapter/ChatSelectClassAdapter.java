/*
 * Shows each GroupFriends entry's group name in a single-text row, reusing inflated rows through a
 * ViewHolder. The type given to the constructor picks the label: 1 appends 好友列表 to the name, and
 * any other value shows the bare name.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.base.GroupFriends;
import com.example.weijiaxiao.R;

import java.util.ArrayList;
import java.util.List;

public class ChatSelectClassAdapter extends ArrayAdapter<GroupFriends> {
	private List<GroupFriends> classNameList = new ArrayList<GroupFriends>();
	private LayoutInflater inflater = null;
	private int layout_item;
	private int type = 0;

	class ViewHolder {
		TextView tv;
	}

	/**
	 * @param type
	 *            （type=0:班级；type=1:好友）
	 */
	public ChatSelectClassAdapter(Context context, int resource,
			List<GroupFriends> objects, int type) {
		super(context, resource, objects);
		classNameList = objects;
		layout_item = resource;
		inflater = LayoutInflater.from(context);
		this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(layout_item, null);
			holder.tv = (TextView) convertView
					.findViewById(R.id.chat_class_select_item);
			convertView.setTag(holder);
		}
		// Read back on both paths so that a freshly inflated row and a recycled one go through the
		// same binding.
		holder = (ViewHolder) convertView.getTag();
		if (type == 1) {
			holder.tv.setText(classNameList.get(position).getGroupname()
					+ "好友列表");
		} else {
			holder.tv.setText(classNameList.get(position).getGroupname());
		}

		return convertView;
	}

}
