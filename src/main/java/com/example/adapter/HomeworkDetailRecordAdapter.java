/*
 * Lists voice-recording entries, each a map of strings. A row shows the entry's "time" value, a
 * numbered label and a speaker icon chosen by its "mark" value. Rows are reused through a
 * ViewHolder kept in the view's tag.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.weijiaxiao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeworkDetailRecordAdapter extends
		ArrayAdapter<HashMap<String, String>> {
	private LayoutInflater inflater;
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private int mResource;

	class ViewHolder {
		TextView recordTime;
		TextView recordInfo;
		ImageView recordTrumpet;
	}

	public HomeworkDetailRecordAdapter(Context context, int resource,
			List<HashMap<String, String>> objects) {
		super(context, resource, objects);
		inflater = LayoutInflater.from(context);
		this.mResource = resource;
		this.list = objects;
	}

	@Override
	public View getView(int position, View cView, ViewGroup parent) {
		ViewHolder holder;
		if (cView == null) {
			cView = inflater.inflate(mResource, null);
			holder = new ViewHolder();
			holder.recordInfo = (TextView) cView.findViewById(R.id.tv_record_info);
			holder.recordTime = (TextView) cView.findViewById(R.id.tv_record_time);
			holder.recordTrumpet = (ImageView) cView
					.findViewById(R.id.imgv_record_trumpet);
			cView.setTag(holder);
		}
		holder = (ViewHolder) cView.getTag();
		HashMap<String, String> hs = list.get(position);
		holder.recordTime.setText(hs.get("time"));
		// "on" shows the volume icon, "off" the transparent colour and "stop" the _1 volume icon.
		// Any other mark sets nothing, so a recycled row keeps its previous image.
		if (hs.get("mark").equals("on")) {
			holder.recordTrumpet
					.setImageResource(R.drawable.check_homework_voice_volume);
		} else if (hs.get("mark").equals("off")) {
			holder.recordTrumpet.setImageResource(R.color.transparent_null);
		} else if (hs.get("mark").equals("stop")) {
			holder.recordTrumpet
					.setImageResource(R.drawable.check_homework_voice_volume_1);
		}
		// Numbering is one-based: position 0 reads 1.语音信息作业.
		holder.recordInfo.setText((position + 1) + "."+ "语音信息作业");
		return cView;
	}
}
