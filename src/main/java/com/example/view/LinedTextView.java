package com.example.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that draws a thin line under each of its text lines, like ruled paper.
 */
public class LinedTextView extends TextView {

	private final Paint linePaint = new Paint();

	public LinedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(Color.parseColor("#d7d7d7"));
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	/**
	 * Each line is drawn a little below the baseline of its text line and spans the padded
	 * width, so it follows the text when the content wraps.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		int below = (int) (getPaint().descent() / 2) + 1;
		for (int i = 0; i < getLineCount(); i++) {
			int y = getLineBounds(i, null) + below;
			canvas.drawLine(left, y, right, y, linePaint);
		}
		super.onDraw(canvas);
	}
}
