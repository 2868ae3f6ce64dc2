package com.example.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A ListView that lays out all its rows, for lists inside a scrolling page (the measuring of
 * ListViewForScrollView). It is a plain ListView, not a SwipeMenuListView: HomeworkPostActivity
 * tells its lists apart by type.
 */
public class MeasuredListView extends ListViewForScrollView {

	public MeasuredListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
