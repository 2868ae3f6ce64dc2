/*
 * Grid view that measures itself tall enough to show every row at once, instead of fitting a fixed
 * height and scrolling.
 */
package com.example.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.GridView;

import com.example.util.UtilDensity;

public class MeasuredGridView extends GridView {
  
public MeasuredGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
}

private void setMyColumnWidth() {
	WindowManager manager=(WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
	DisplayMetrics dm = new DisplayMetrics();
	manager.getDefaultDisplay().getMetrics(dm);
	@SuppressWarnings("unused")
	int screenWidth = dm.widthPixels;
	int columnWidth = UtilDensity.dp2px(getContext(), 40);
}
@Override
public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	
 // 让高度按内容全部展开
 int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
 super.onMeasure(widthMeasureSpec, expandSpec);

	}
}
