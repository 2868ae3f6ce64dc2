package com.example.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that lays out all its rows, for lists inside a scrolling page. It is a plain
 * ListView, not a SwipeMenuListView: HomeworkPostActivity tells its lists apart by type.
 */
public class MeasuredListView extends ListView {

	public MeasuredListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The height spec is AT_MOST with the largest size a MeasureSpec holds (MAX_VALUE >> 2), so
	 * the list is as tall as all its rows and never scrolls by itself.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
