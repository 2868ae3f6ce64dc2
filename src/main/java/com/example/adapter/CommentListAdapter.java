/*
 * Binds Comment objects to rows showing creation time, sender, student name, content, and school
 * and class joined by two spaces. Rows are reused through a Holder stored as the view's tag, and
 * each row's styling alternates with the parity of its position.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.base.Comment;
import com.example.weijiaxiao.R;

import java.util.ArrayList;

public class CommentListAdapter extends ArrayAdapter<Comment> {
	private ArrayList<Comment> commentList;
	private LayoutInflater inflater;
	private int mRescoureId;

	class Holder {
		TextView tvTime;
		TextView tvSender;
		TextView tvName;
		TextView tvContent;
		TextView tvSchoolClass;
		View vLine;
		LinearLayout llBorderStyle;
	}

	public CommentListAdapter(Context context, int resourceId,
			ArrayList<Comment> objects) {
		super(context, resourceId, objects);
		commentList = objects;
		mRescoureId = resourceId;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			Holder holder = new Holder();
			v = inflater.inflate(mRescoureId, null);
			holder.tvTime = (TextView) v.findViewById(R.id.comment_time);
			holder.tvSender = (TextView) v.findViewById(R.id.comment_sender);
			holder.tvName = (TextView) v.findViewById(R.id.comment_reciver);
			holder.tvContent = (TextView) v.findViewById(R.id.comment_content);
			holder.tvSchoolClass = (TextView) v
					.findViewById(R.id.comment_school_class);
			holder.vLine = v.findViewById(R.id.line_style);
			holder.llBorderStyle = (LinearLayout) v
					.findViewById(R.id.style_border);
			v.setTag(holder);
		}
		// The holder is fetched after the null check so new and recycled rows are filled the same
		// way.
		Comment comment = commentList.get(position);
		Holder holder = (Holder) v.getTag();
		holder.tvTime.setText(comment.getCreate());
		holder.tvSender.setText(comment.getSenduser());
		holder.tvName.setText(comment.getStudent_name());
		holder.tvContent.setText(comment.getContent());
		holder.tvSchoolClass.setText(comment.getSchool() + "  "
				+ comment.getClazz());
		// Both branches set the divider colour and the border drawable, so a recycled row never
		// keeps the other parity's look. For example, position 0 gets a #e2e2e2 line and the
		// drawable named _odd, while position 1 gets a white line and the _even one.
		if (position % 2 == 0) {
			holder.vLine.setBackgroundColor(Color.parseColor("#e2e2e2"));
			holder.llBorderStyle
					.setBackgroundResource(R.drawable.list_item_homework_corner_bg_odd);
		} else {
			holder.vLine.setBackgroundColor(Color.WHITE);
			holder.llBorderStyle
					.setBackgroundResource(R.drawable.list_item_homework_corner_bg_even);
		}
		return v;
	}
}
