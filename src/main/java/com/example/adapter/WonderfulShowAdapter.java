/*
 * Binds each WonderfulShow post to a list row: teacher name, address, description, send time and a
 * grid of thumbnails served by WonderfulShowPicAdapter. Tapping a thumbnail opens
 * ViewPagerSampleActivity with the original-size URLs of all the post's images and the tapped
 * index. When isTeacher is non-zero, a delete icon asks for confirmation and then posts the user's
 * mobile, password and the post id to the deletephoto endpoint on a background thread. On state
 * 200 the post is removed from the list that the ArrayAdapter superclass also holds, and the
 * adapter is refreshed on the UI thread.
 */
package com.example.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.base.WonderfulShow;
import com.example.util.Globals;
import com.example.util.HttpRequestUtil;
import com.example.util.UtilsToast;
import com.example.util.WjxApp;
import com.example.view.MeasuredGridView;
import com.example.weijiaxiao.R;
import com.example.weijiaxiao.ViewPagerSampleActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WonderfulShowAdapter extends ArrayAdapter<WonderfulShow> {
	private LayoutInflater inflater;
	private int mResource;
	private List<WonderfulShow> list;
	private Context mContext;
	/**
	 * 0 hides the delete icon; any other value leaves it visible. It is set only in the
	 * constructor.
	 */
	private int isTeacher = 0;
	private WjxApp myApp;

	public WonderfulShowAdapter(Activity context, int resource, List<WonderfulShow> objects, int isTeacher, WjxApp myApp) {
		super(context, resource, objects);
		inflater = LayoutInflater.from(context);
		list = objects;
		mResource = resource;
		mContext = context;
		this.isTeacher = isTeacher;
		this.myApp = myApp;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// The Holder caches the six child views once per inflated row, and recycled rows get them
		// back through the view tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(mResource, null);
			holder.teacherNameTv = (TextView) convertView.findViewById(R.id.name);
			holder.addressTv = (TextView) convertView.findViewById(R.id.position);
			holder.descriptionTv = (TextView) convertView.findViewById(R.id.description);
			holder.sendTimeTv = (TextView) convertView.findViewById(R.id.create_time);
			holder.gridView = (MeasuredGridView) convertView.findViewById(R.id.album);
			holder.deleteImgv = (ImageView) convertView.findViewById(R.id.delete_imgv);

			// This is checked only when a row is inflated, but isTeacher never changes after
			// construction, so every row ends up with the same visibility.
			if (isTeacher == 0) {
				// 非教师不显示删除按钮
				holder.deleteImgv.setVisibility(View.GONE);
			}
			convertView.setTag(holder);
		}

		holder = (Holder) convertView.getTag();
		// Final so that the click listeners below capture this row's post at bind time.
		final WonderfulShow wonderfulShow = list.get(position);
		holder.sendTimeTv.setText(wonderfulShow.getSendTime());
		holder.descriptionTv.setText(wonderfulShow.getDescrption());
		holder.addressTv.setText(wonderfulShow.getAddress());
		holder.teacherNameTv.setText(wonderfulShow.getTeacherName());

		// A fresh picture adapter is built on every bind, over the current post's image list.
		WonderfulShowPicAdapter adapter = new WonderfulShowPicAdapter(mContext, R.layout.wondershow_item_pic, wonderfulShow.getList());
		holder.gridView.setAdapter(adapter);
		// The listener is replaced on each bind so that a recycled grid opens the images of the
		// post it now shows.
		holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(mContext, ViewPagerSampleActivity.class);
				ArrayList<String> arrayList = new ArrayList<String>();
				// Collects every original-size URL. The position passed on is the tapped grid cell
				// and shadows the row position: tapping the third thumbnail of a four-image post
				// sends four URLs and position 2.
				for (int i = 0; i < wonderfulShow.getList().size(); i++) {
					arrayList.add(wonderfulShow.getList().get(i).getOrginalPic());
				}
				it.putStringArrayListExtra("orgimg", arrayList);
				it.putExtra("position", position);
				mContext.startActivity(it);
			}
		});

		holder.deleteImgv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The negative button performs the delete; the neutral one only dismisses the
				// dialog.
				new AlertDialog.Builder(mContext).setMessage("确定要删除该条相册？").setNegativeButton("删除", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Keeps the HTTP post and JSON parsing off the UI thread.
						new Thread(new Runnable() {

							@Override
							public void run() {
								String url = Globals.DOMAIN + "index.php?r=webInterface/deletephoto";
								try {
									JSONObject jsonObject = new JSONObject();
									jsonObject.put("user", myApp.getMobile());
									jsonObject.put("password", myApp.getPassword());
									jsonObject.put("picid", wonderfulShow.getId());
									String result = HttpRequestUtil.postRequest(url, jsonObject);
									JSONObject resultJson = new JSONObject(result);
									// Any state other than 200 is treated as failure, and the
									// server's state_msg is toasted instead.
									if (resultJson.getInt("state") == 200) {
										// Hops back to the UI thread, because the adapter's list
										// and notifyDataSetChanged must be touched there.
										v.post(new Runnable() {

											@Override
											public void run() {
												UtilsToast.showShortToast(mContext, "删除成功");
												// the post this row showed when tapped, even if the row
												// now shows another
												list.remove(wonderfulShow);
												notifyDataSetChanged();
											}
										});

									} else {
										final String msg = resultJson.getString("state_msg");
										v.post(new Runnable() {

											@Override
											public void run() {
												UtilsToast.showShortToast(mContext, msg);
											}
										});
									}

								} catch (JSONException e) {
									// JSON errors while building the request or parsing the reply
									// are only printed, so the user sees no toast.
									e.printStackTrace();
								}
							};
						}).start();
					}
				}).setNeutralButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
			}
		});
		return convertView;
	}

	class Holder {
		TextView addressTv;
		TextView descriptionTv;
		TextView sendTimeTv;
		TextView teacherNameTv;
		MeasuredGridView gridView;
		ImageView deleteImgv;
	}
}
