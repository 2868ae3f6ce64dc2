/*
 * Replacement for InfiniteIndicator's InfiniteIndicatorLayout: a ViewPager of the added sliders'
 * pages with a row of dots marking the current page. Between startAutoScroll and stopAutoScroll it
 * moves to the next page every three seconds, from the last back to the first.
 */
package cn.lightsky.infiniteindicator;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.lightsky.infiniteindicator.slideview.BaseSliderView;

public class InfiniteIndicatorLayout extends FrameLayout {

	private static final long SCROLL_INTERVAL_MS = 3000;

	private final List<BaseSliderView> sliders = new ArrayList<BaseSliderView>();
	private final ViewPager pager;
	private final TextView indicator;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean autoScrolling;

	private final PagerAdapter adapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return sliders.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = sliders.get(position).getView();
			if (page.getParent() instanceof ViewGroup) {
				((ViewGroup) page.getParent()).removeView(page);
			}
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	};

	private final Runnable scrollToNext = new Runnable() {
		@Override
		public void run() {
			if (sliders.size() > 1) {
				// The modulo sends the last page back to page 0, so the smooth scroll runs
				// backwards across every page, where the library's looping pager keeps moving
				// forward.
				pager.setCurrentItem((pager.getCurrentItem() + 1) % sliders.size(), true);
			}
			handler.postDelayed(this, SCROLL_INTERVAL_MS);
		}
	};

	public InfiniteIndicatorLayout(Context context) {
		this(context, null);
	}

	public InfiniteIndicatorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator();
			}
		});
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicator = new TextView(context);
		indicator.setTextColor(0xFFFFFFFF);
		indicator.setShadowLayer(2, 0, 0, 0xFF000000);
		addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				IndicatorPosition.Center_Bottom.gravity));
	}

	public void addSlider(BaseSliderView slider) {
		sliders.add(slider);
		adapter.notifyDataSetChanged();
		showIndicator();
	}

	public void setIndicatorPosition(IndicatorPosition position) {
		LayoutParams params = (LayoutParams) indicator.getLayoutParams();
		params.gravity = position.gravity;
		indicator.setLayoutParams(params);
	}

	public void startAutoScroll() {
		if (!autoScrolling) {
			autoScrolling = true;
			handler.postDelayed(scrollToNext, SCROLL_INTERVAL_MS);
		}
	}

	public void stopAutoScroll() {
		autoScrolling = false;
		handler.removeCallbacks(scrollToNext);
	}

	private void showIndicator() {
		StringBuilder dots = new StringBuilder();
		for (int i = 0; i < sliders.size(); i++) {
			dots.append(i == pager.getCurrentItem() ? '\u25CF' : '\u25CB');
		}
		indicator.setText(dots);
	}

	public enum IndicatorPosition {
		/**
		 * Only this position exists in this stub; the library's IndicatorPosition has others.
		 */
		Center_Bottom(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

		final int gravity;

		IndicatorPosition(int gravity) {
			this.gravity = gravity;
		}
	}
}
