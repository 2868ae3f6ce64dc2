/*
 * Shows one image, given by the "url" extra, in a zoomable view, loading it through Universal
 * Image Loader's shared ImageLoader. A progress bar is shown when loading starts and hidden on
 * completion, failure or cancellation, so it is hidden however the load ends.
 */
package com.example.weijiaxiao;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.example.view.ZoomImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class OneImageViewDetail extends Activity
{

	private ProgressBar pBar;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_image_detail);
		ZoomImageView zoomImageView = (ZoomImageView) findViewById(R.id.zoomImageView);
		pBar = (ProgressBar) findViewById(R.id.progressBar);

		String url = getIntent().getStringExtra("url");
		

		// Images are cached in memory and on disk, so reopening the same url skips the download.
		// EXIF orientation is applied, and RGB_565 stores two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		ImageLoader.getInstance().displayImage(url, zoomImageView, options,
				new ImageLoadingListener()
				{
					@Override
					public void onLoadingStarted(String s, View view)
					{
						pBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String s, View view,
							FailReason failReason)
					{
						pBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String s, View view,
							Bitmap bitmap)
					{
						pBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String s, View view)
					{
						pBar.setVisibility(View.GONE);
					}
				});
	}
}
