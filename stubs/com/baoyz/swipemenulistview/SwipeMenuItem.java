/*
 * Replacement for SwipeMenuListView's SwipeMenuItem: one menu button, an icon on a background,
 * width in pixels.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class SwipeMenuItem {

	private final Context context;
	private Drawable background;
	private int width = LinearLayout.LayoutParams.WRAP_CONTENT;
	private int icon;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	/** A new view of this item for one row's menu. */
	View createView() {
		ImageView view = new ImageView(context);
		view.setScaleType(ImageView.ScaleType.CENTER);
		if (icon != 0) {
			view.setImageResource(icon);
		}
		if (background != null) {
			Drawable.ConstantState state = background.getConstantState();
			view.setBackground(state != null ? state.newDrawable() : background);
		}
		view.setFocusable(false);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		view.setLayoutParams(params);
		return view;
	}
}
