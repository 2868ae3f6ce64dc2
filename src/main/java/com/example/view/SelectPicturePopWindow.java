/*
 * Shows a full-screen menu for getting a picture, from a picker or from the camera. The chosen
 * activity is started on the owning Activity, so the result comes back to its onActivityResult.
 * The menu slides in with an enter animation. Cancel and both choices play an exit animation, and
 * the popup disappears only when onAnimationEnd sees that animation finish. Tapping the dimmed
 * area above the menu closes it at once without the exit animation.
 */
package com.example.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.example.util.FileUtils;
import com.example.util.PhotoUtils;
import com.zhy.imageloader.MainActivity;

import io.rong.imkit.R;

import java.io.File;

public class SelectPicturePopWindow extends PopupWindow implements Animation.AnimationListener,View.OnClickListener {
	private View mMenuView;
	private Context mContext;
	private Animation animExit;
	private LinearLayout linearLayout;
	/**
	 * Layout id the menu was inflated from; pickPhoto uses it to choose which picker to open.
	 */
	private int mResource;
	private Activity activity;
	private Uri uri;
	
	
	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}
	/**
	 * Path passed to FileUtils.createNewFile for the camera's output file.
	 */
	private String temppath;

	public SelectPicturePopWindow(Activity context, int resource,String tempPath) {
		super(context);
		mContext = context;
		activity = context;
		mResource = resource;
		temppath = tempPath;
		mMenuView = LayoutInflater.from(context).inflate(resource, null);
		// The cancel id comes from the imported library R class while the other ids come from the
		// app's R, so the inflated layout must contain all of them; a missing id makes
		// findViewById return null here.
		mMenuView.findViewById(R.id.btn_cancel).setOnClickListener(this);
		mMenuView.findViewById(com.example.weijiaxiao.R.id.pick_pic_tv).setOnClickListener(this);
		mMenuView.findViewById(com.example.weijiaxiao.R.id.take_photo_tv).setOnClickListener(this);
		linearLayout = (LinearLayout) mMenuView.findViewById(com.example.weijiaxiao.R.id.pop_container_ll);
		Animation popupEnter = AnimationUtils.loadAnimation(mContext, com.example.weijiaxiao.R.anim.popup_enter);
		linearLayout.setAnimation(popupEnter);
		this.setContentView(mMenuView);
		this.setFocusable(true);
		this.setWindowLayoutMode(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);

		this.setAnimationStyle(com.example.weijiaxiao.R.style.popupWindowAnimation);// 设置弹出窗体动画效果

		ColorDrawable dw = new ColorDrawable(0x80000000);// 实例化一个ColorDrawable颜色为半透明

		this.setBackgroundDrawable(dw);// 设置弹出窗体的背景
		// 点击弹出内容以上的区域时关闭窗口
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Top edge of the menu panel inside the full-screen root; a release above it
				// counts as a tap on the background, e.g. with the panel at y 900 a release at y
				// 400 dismisses.
				int height = mMenuView.findViewById(com.example.weijiaxiao.R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true claims the whole gesture, which is what lets the ACTION_UP that
				// follows reach this listener.
				return true;
			}
		});


	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only the exit animation closes the popup; dismiss is posted so it runs after this
		// animation callback returns rather than inside it.
		if (animation.equals(animExit)) {
			linearLayout.post(new Runnable() {
				public void run() {
					dismiss();
				}
			});
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			dismissPopWindow();
			break;
		case com.example.weijiaxiao.R.id.pick_pic_tv:
			dismissPopWindow();
			selectPicFromLocal();
			break;
		case com.example.weijiaxiao.R.id.take_photo_tv:
			takePicture();
			dismissPopWindow();
			break;
		default:
			break;
		}
	}

	/**
	 * 从本地选择图片
	 */
	public void selectPicFromLocal() {
		PhotoUtils.selectPhoto(activity);
	}
	
	public void selectPicFromCamera(){
		PhotoUtils.takePicture(activity);
	}
	
	public void takePicture(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = FileUtils.createNewFile(temppath);
       
            // Without EXTRA_OUTPUT the camera app returns only a small bitmap in the result data
            // instead of writing the full image to the file.
            if (file != null) {
            	 intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            } 
       
        // The request code must match the caller's onActivityResult. The picker path uses
        // REQUEST_ALBUM.
        activity.startActivityForResult(intent, PhotoUtils.REQUEST_CAMERA);	
	}
	

	
	private void fromCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		activity.startActivityForResult(intent, PhotoUtils.REQUEST_CAMERA);
	}



	private void pickPhoto() {
		// The first layout opens any app that can supply an openable image, the second opens
		// MainActivity; both report back with REQUEST_ALBUM.
		switch (mResource) {
		case com.example.weijiaxiao.R.layout.img_select_popup:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			activity.startActivityForResult(intent, PhotoUtils.REQUEST_ALBUM);
			break;
		case com.example.weijiaxiao.R.layout.img_select_popup_1:
			Intent it = new Intent(mContext, MainActivity.class);
			activity.startActivityForResult(it, PhotoUtils.REQUEST_ALBUM);
			break;
		default:
			break;
		}
		dismissPopWindow();
	}

	private void dismissPopWindow() {
		// A fresh animation is loaded on each call and kept in animExit, which onAnimationEnd
		// compares against to tell it from the enter animation.
		animExit = AnimationUtils.loadAnimation(mContext, com.example.weijiaxiao.R.anim.popup_exit);
		animExit.setAnimationListener(this);
		linearLayout.startAnimation(animExit);
	}

}
