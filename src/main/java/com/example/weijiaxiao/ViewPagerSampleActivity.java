/*
 * Full-screen image viewer. A ViewPager's adapter creates one ImageView per URL from the orgimg
 * extra, and Universal Image Loader fills each view using one shared set of display options. The
 * pager opens on the page given by the position extra.
 */
package com.example.weijiaxiao;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Pages through the image URLs of the "orgimg" extra, starting at the "position" extra.
 */
public class ViewPagerSampleActivity extends MyActivity {
	private ArrayList<String> urls;
	/**
	 * Built once in onCreate and used for every page. It shows a placeholder while loading or for
	 * an empty URI and an error image on failure, caches in memory and on disk, and decodes to
	 * RGB_565, two bytes per pixel instead of four.
	 */
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pager_sample);
		urls = getIntent().getStringArrayListExtra("orgimg");
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.placeholderimage)
				.showImageForEmptyUri(R.drawable.placeholderimage)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(new ImagePagerAdapter());
		// Called after setAdapter so the index can be checked against getCount; ViewPager clamps
		// an out-of-range index to the existing pages.
		viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}

	public void onGoBackClick(View view) {
		finish();
	}

	class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// urls comes straight from the intent extra, so the pager needs that extra to be
			// present.
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so an identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ViewPagerSampleActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ImageLoader.getInstance().displayImage(urls.get(position), imageView, options);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view added in instantiateItem when the pager drops a page outside its
			// kept range.
			container.removeView((View) object);
		}
	}
}
