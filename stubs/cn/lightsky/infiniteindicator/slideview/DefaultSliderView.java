/*
 * Replacement for InfiniteIndicator's DefaultSliderView: a page that is just its image.
 */
package cn.lightsky.infiniteindicator.slideview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class DefaultSliderView extends BaseSliderView {

	public DefaultSliderView(Context context) {
		super(context);
	}

	@Override
	protected View createView() {
		ImageView image = new ImageView(mContext);
		bindImage(image, image);
		return image;
	}
}
