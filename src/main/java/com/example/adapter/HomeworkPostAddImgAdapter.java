/*
 * Shows one bitmap per row, taken from each map's "imageView" entry, and reuses inflated rows
 * through a ViewHolder kept in the view's tag.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.example.weijiaxiao.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeworkPostAddImgAdapter extends ArrayAdapter<Map<String, Bitmap>>{
	private List<Map<String,Bitmap>> imgList = new ArrayList<Map<String,Bitmap>>();
	private LayoutInflater inflater;
	private int mRescource;

	public HomeworkPostAddImgAdapter(Context context, int resource,List<Map<String,Bitmap>> objects) {  
		super(context, resource, objects);
		this.inflater = LayoutInflater.from(context);
		this.imgList = objects;
		this.mRescource = resource;
    }  
	
	class ViewHolder{
		ImageView mImageView;
	}
	
	public View getView(int position, View cView, ViewGroup parent) {
		ViewHolder holder;
		if (cView == null) {
			holder = new ViewHolder();
			cView = inflater.inflate(mRescource, null);
			holder.mImageView = (ImageView) cView.findViewById(R.id.my_img);
			cView.setTag(holder);
		}
		holder = (ViewHolder) cView.getTag();
		// The bitmap is set on each bind, so a recycled row shows its current entry's image rather
		// than the one it held before.
		holder.mImageView.setImageBitmap(imgList.get(position).get("imageView"));
		return cView;
	}
}
