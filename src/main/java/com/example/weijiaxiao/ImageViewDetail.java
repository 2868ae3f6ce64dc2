/*
 * Shows one photo full screen on black and, when the delete icon is tapped, finishes with result
 * code 3 carrying the photo's position, which HomeworkPostActivity's onActivityResult uses to
 * remove that photo. Leaving with back sends no code 3, so nothing is removed.
 */
package com.example.weijiaxiao;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

public class ImageViewDetail extends MyActivity implements
		View.OnClickListener {

	private com.example.view.ZoomImageView zoomImageView;// 自定义的控件显示大图
	/**
	 * Index of the photo in the caller's lists, echoed back on delete.
	 */
	private int pos = 0;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全屏显示,黑色背景
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    		 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);  
	    getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK)); 
		setContentView(R.layout.image_view_detail);		
	
		Intent intent = getIntent();
		pos = intent.getIntExtra("position", 0);
		String pathString = intent.getStringExtra("image_path");				
		zoomImageView = (com.example.view.ZoomImageView)findViewById(R.id.zoomImageView);
		zoomImageView.setImageBitmap(BitmapFactory.decodeFile(pathString));
		ImageView imageView = (ImageView) findViewById(R.id.imgs_delete);
		imageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the delete icon is registered with this listener here.
		if (v instanceof ImageView) {
			// The Intent only carries the position back to the caller; setResult does not start
			// HomeworkPostActivity.
			Intent intent = new Intent(this, HomeworkPostActivity.class);
			intent.putExtra("position", pos);
			setResult(3, intent);
			finish();
		}
	}
}
