/*
 * Replacement for InfiniteIndicator's BaseSliderView: one page of an InfiniteIndicatorLayout, an
 * image given by URL (loaded with Universal Image Loader) or by drawable resource, a bundle the
 * app keeps its own data in, and a listener for a tap on the page. Subclasses make the page view.
 */
package cn.lightsky.infiniteindicator.slideview;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseSliderView {

	protected final Context mContext;
	private final Bundle bundle = new Bundle();
	private String url;
	private int res;
	private ScaleType scaleType = ScaleType.Fit;
	private OnSliderClickListener onSliderClickListener;
	private View view;

	protected BaseSliderView(Context context) {
		mContext = context;
	}

	public BaseSliderView image(String url) {
		this.url = url;
		this.res = 0;
		return this;
	}

	public BaseSliderView image(int res) {
		this.res = res;
		this.url = null;
		return this;
	}

	public BaseSliderView setScaleType(ScaleType scaleType) {
		this.scaleType = scaleType;
		return this;
	}

	public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
		onSliderClickListener = listener;
		return this;
	}

	public Bundle getBundle() {
		return bundle;
	}

	/** The page view, made on first use. */
	public View getView() {
		if (view == null) {
			view = createView();
		}
		return view;
	}

	protected abstract View createView();

	/** Shows the image in target and makes a tap on page call the listener. */
	protected void bindImage(View page, ImageView target) {
		target.setScaleType(scaleType.imageScaleType);
		if (url != null) {
			ImageLoader.getInstance().displayImage(url, target);
		} else if (res != 0) {
			target.setImageResource(res);
		}
		page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onSliderClickListener != null) {
					onSliderClickListener.onSliderClick(BaseSliderView.this);
				}
			}
		});
	}

	public enum ScaleType {
		Fit(ImageView.ScaleType.FIT_XY);

		final ImageView.ScaleType imageScaleType;

		ScaleType(ImageView.ScaleType imageScaleType) {
			this.imageScaleType = imageScaleType;
		}
	}

	public interface OnSliderClickListener {
		void onSliderClick(BaseSliderView slider);
	}
}
