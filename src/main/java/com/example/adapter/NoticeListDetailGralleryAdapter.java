/*
 * Feeds a Gallery one ImageView per URL in the list, creating each view in code rather than from a
 * layout. A new view is a 100 dp square that center-crops its image. On each bind the URL at that
 * position goes to the shared ImageLoader. The options show a placeholder while loading and for an
 * empty URI, an error icon on failure, and cache results in memory and on disk.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.example.util.UtilDensity;
import com.example.weijiaxiao.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Thumbnails of a notice's pictures for the detail screen's Gallery, one square image per URL.
 */
public class NoticeListDetailGralleryAdapter extends BaseAdapter {
	private List<String> list;
	private Context mContext;
	private DisplayImageOptions options;

	public NoticeListDetailGralleryAdapter(List<String> list, Context context) {
		this.list = list;
		this.mContext = context;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.placeholderimage)
				.showImageForEmptyUri(R.drawable.placeholderimage)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view came from this method and so is an ImageView; it is null on first use.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mContext);
			// Converts 100 dp to pixels for the screen density; the parent is a Gallery, so
			// Gallery.LayoutParams is used.
			int size = UtilDensity.dp2px(mContext, 100);
			imageView.setLayoutParams(new Gallery.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		ImageLoader.getInstance().displayImage(list.get(position), imageView, options);
		return imageView;
	}
}
