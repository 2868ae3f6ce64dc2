/*
 * Shows each image of a single post as a grid cell, loading the thumbnail URL through Universal
 * Image Loader. One set of display options is built per adapter. It shows a placeholder while
 * loading or for an empty URI and an error drawable on failure, caches in memory and on disk, and
 * honours EXIF orientation. WonderfulShowAdapter creates one of these for every row it binds.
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

public class WonderfulShowPicAdapter extends ArrayAdapter<WonderfulShow.Img> {
	private LayoutInflater inflater;
	private int mRescource;
	private List<WonderfulShow.Img> list;
	private DisplayImageOptions options;

	public WonderfulShowPicAdapter(Context context, int resource, List<WonderfulShow.Img> objects) {
		super(context, resource, objects);
		inflater = LayoutInflater.from(context);
		mRescource = resource;
		list = objects;
		// RGB_565 stores 2 bytes per pixel instead of 4, halving bitmap memory at the cost of
		// alpha.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.placeholderimage)
		.showImageForEmptyUri(R.drawable.placeholderimage)
		.showImageOnFail(R.drawable.ic_error)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Only newly inflated cells look up the ImageView; recycled cells reuse the Holder stored
		// in the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(mRescource, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.pic_item);
			convertView.setTag(holder);
		}

		holder = (Holder) convertView.getTag();

		// Loads asynchronously, so a recycled cell first shows the placeholder and is then
		// refilled. ImageLoader must already be initialised.
		ImageLoader.getInstance().displayImage(list.get(position).getThumPic(), holder.imageView, options);
	
		return convertView;
	}

	class Holder {
		ImageView imageView;
	}
}
