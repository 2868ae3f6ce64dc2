/*
 * Stand-in for the Baidu map SDK's MapView, the map renderer. It is a plain view (a light grey
 * area) holding a BaiduMap that keeps the overlays and status; it draws no tiles or overlays. The
 * info window's view is shown as a child placed at its position. A tap (touch down and up without
 * moving past the touch slop) goes to BaiduMap, which calls the marker or map click listener.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final BaiduMap map;
	private final int touchSlop;
	private final float markerHitRadius;
	private float downX, downY;
	private View shownInfoView;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new BaiduMap(this);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		markerHitRadius = 24 * context.getResources().getDisplayMetrics().density;
		if (getBackground() == null) {
			setBackgroundColor(0xFFE8E8E8);
		}
	}

	public BaiduMap getMap() {
		return map;
	}

	/** Nothing is rendered, so there is nothing to resume. */
	public void onResume() {
	}

	/** Nothing is rendered, so there is nothing to pause. */
	public void onPause() {
	}

	/** Frees what the map holds. */
	public void onDestroy() {
		map.clear();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (Math.hypot(event.getX() - downX, event.getY() - downY) <= touchSlop) {
				map.onTap(event.getX(), event.getY(), markerHitRadius);
			}
			break;
		}
		return true;
	}

	/** Shows the map's current info window view (or none) and places it; from any thread. */
	void placeInfoWindow() {
		Runnable update = new Runnable() {
			@Override
			public void run() {
				final InfoWindow window = map.getInfoWindow();
				View view = window != null ? window.getView() : null;
				if (view != shownInfoView) {
					if (shownInfoView != null) {
						removeView(shownInfoView);
					}
					if (view != null) {
						if (view.getParent() instanceof ViewGroup) {
							((ViewGroup) view.getParent()).removeView(view);
						}
						addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT));
					}
					shownInfoView = view;
				}
				if (view != null && window.listener != null) {
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							window.listener.onInfoWindowClick();
						}
					});
				}
				requestLayout();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			update.run();
		} else {
			post(update);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		InfoWindow window = map.getInfoWindow();
		if (shownInfoView != null && window != null && window.getView() == shownInfoView) {
			Point p = map.getProjection().toScreenLocation(window.position);
			int w = shownInfoView.getMeasuredWidth();
			int h = shownInfoView.getMeasuredHeight();
			shownInfoView.layout(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
		}
	}
}
