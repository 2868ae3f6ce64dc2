/*
 * Guide pager of full-screen images. The start button shows only on the last page. Tapping it
 * stores guideShowed=true, opens LoginActivity and finishes this screen. Both the page count and
 * the button's visibility rule come from the pages array, so adding a drawable there lengthens the
 * guide without other changes.
 */
package com.example.weijiaxiao;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.util.UtilsSP;

/**
 * 引导页面：第一次启动时显示，最后一页进入登录界面，并记下已经显示过。
 */
public class WelcomePageFragmentActivity extends FragmentActivity {
	/**
	 * Array order is page order; the last index, 2 with three images, is the only one that shows
	 * the start button.
	 */
	private final int[] pages = { R.drawable.welcome_page_1, R.drawable.welcome_page_2, R.drawable.welcome_page_3 };
	private View startBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_page_activity);
		ViewPager pager = (ViewPager) findViewById(R.id.welcome_pager);
		startBtn = findViewById(R.id.welcome_start_btn);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(WelcomePageFragmentActivity.this);
				// FIT_XY stretches each image to the pager size without keeping its aspect ratio.
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setImageResource(pages[position]);
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With three pages, only position 2 shows the button; swiping back to 0 or 1 hides
				// it again.
				startBtn.setVisibility(position == pages.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
		// 离开最后一页：记下引导页已显示，进入登录界面
		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is stored before LoginActivity starts, so it is saved even if the login
				// is then abandoned.
				UtilsSP.put(WelcomePageFragmentActivity.this, "guideShowed", true);
				startActivity(new Intent(WelcomePageFragmentActivity.this, LoginActivity.class));
				finish();
			}
		});
	}
}
