/*
 * Displays each image of a post as a grid cell, with the same code and display options as
 * WonderfulShowPicAdapter. Each cell's thumbnail URL goes to Universal Image Loader. It shows a
 * placeholder while loading or for an empty URI and an error drawable on failure, caches to memory
 * and disk, and decodes in RGB_565.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.example.base.WonderfulShow;
import com.example.weijiaxiao.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class WonderfulShowPostPicAdapter extends ArrayAdapter<WonderfulShow.Img> {
	private LayoutInflater inflater;
	private int mRescource;
	private List<WonderfulShow.Img> list;
	private DisplayImageOptions options;

	public WonderfulShowPostPicAdapter(Context context, int resource, List<WonderfulShow.Img> objects) {
		super(context, resource, objects);
		inflater = LayoutInflater.from(context);
		mRescource = resource;
		list = objects;
		// Built once per adapter, so all cells share the same options. RGB_565 uses half the
		// memory of ARGB_8888.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.placeholderimage)
				.showImageForEmptyUri(R.drawable.placeholderimage).showImageOnFail(R.drawable.ic_error)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// The ImageView is found once per inflation and kept in the Holder attached as the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(mRescource, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.pic_item);
			convertView.setTag(holder);
		}

		holder = (Holder) convertView.getTag();

		// Loads asynchronously, so a recycled cell shows the placeholder until its own thumbnail
		// arrives.
		ImageLoader.getInstance().displayImage(list.get(position).getThumPic(), holder.imageView, options);

		return convertView;
	}

	class Holder {
		ImageView imageView;
	}
}
