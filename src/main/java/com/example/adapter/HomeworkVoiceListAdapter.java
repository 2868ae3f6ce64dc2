package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.weijiaxiao.R;

import java.util.HashMap;
import java.util.List;

/**
 * Recordings attached to a homework post. Each item is a map with the file path under "audiourl"
 * and the length in milliseconds under "duration"; a row shows the speaker icon and the length
 * in seconds.
 */
public class HomeworkVoiceListAdapter extends
		ArrayAdapter<HashMap<String, String>> {
	private LayoutInflater inflater;
	private List<HashMap<String, String>> list;
	private int mResource;

	class ViewHolder {
		ImageView trumpet;
		TextView duration;
	}

	public HomeworkVoiceListAdapter(Context context, int resource,
			List<HashMap<String, String>> objects) {
		super(context, resource, objects);
		inflater = LayoutInflater.from(context);
		mResource = resource;
		list = objects;
	}

	@Override
	public View getView(int position, View cView, ViewGroup parent) {
		ViewHolder holder;
		if (cView == null) {
			cView = inflater.inflate(mResource, null);
			holder = new ViewHolder();
			holder.trumpet = (ImageView) cView.findViewById(R.id.trumpet_imgv);
			holder.duration = (TextView) cView.findViewById(R.id.voice_duration_tv);
			cView.setTag(holder);
		}
		holder = (ViewHolder) cView.getTag();
		// A recycled row may still show the playing animation of another recording.
		holder.trumpet.setImageResource(R.drawable.volume_on);
		long millis = Long.parseLong(list.get(position).get("duration"));
		holder.duration.setText((millis / 1000) + "\"");
		return cView;
	}
}
