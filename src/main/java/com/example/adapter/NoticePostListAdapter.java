/*
 * Lists notices with only their title, content and creation time, reusing row views through a
 * Holder kept in the view tag. An attachment icon is shown when the notice's thumb string parses
 * as a JSON array with at least one entry.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.base.Notice;
import com.example.weijiaxiao.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NoticePostListAdapter extends ArrayAdapter<Notice> {
	private List<Notice> noticelist;

	/**
	 * Row layout to inflate; it must contain the four view ids read in getView.
	 */
	private int mResources;

	private LayoutInflater inflater;

	public NoticePostListAdapter(Context context, int textViewResourceId,
			List<Notice> list) {
		super(context, textViewResourceId, list);
		this.noticelist = list;
		this.mResources = textViewResourceId;
		inflater = LayoutInflater.from(context);
	}

	class Holder {
		public TextView tile;
		public TextView txtcontent;
		public TextView txtTu;
		public TextView txtCreateTime;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// findViewById runs only for newly inflated rows; later binds read the Holder back from
		// the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(mResources, null);

			holder.tile = (TextView) convertView
					.findViewById(R.id.notice_title);
			holder.txtcontent = (TextView) convertView
					.findViewById(R.id.notice_content);
			holder.txtTu = (TextView) convertView
					.findViewById(R.id.notice_icon_img);
			holder.txtCreateTime = (TextView) convertView
					.findViewById(R.id.notice_create_time_tv);

			convertView.setTag(holder);
		}
		holder = (Holder) convertView.getTag();

		try {
			// Example: a thumb of "[]" gives length 0 and hides the icon while keeping its space;
			// any entry shows it.
			JSONArray jsonArray = new JSONArray(noticelist.get(position)
					.getThumb());
			if (jsonArray.length() > 0) {
				holder.txtTu.setVisibility(View.VISIBLE);
			} else {
				holder.txtTu.setVisibility(View.INVISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Texts are set on every bind, overwriting whatever a recycled row held.
		holder.tile.setText(noticelist.get(position).getTitle());
		holder.txtcontent.setText(noticelist.get(position).getContent());
		holder.txtCreateTime.setText(noticelist.get(position).getCreate());
		return convertView;
	}

}
