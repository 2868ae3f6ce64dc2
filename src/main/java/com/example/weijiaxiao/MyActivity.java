/*
 * Base activity that plays custom transition animations on create and on pause. When the
 * application holds a floating window, it also watches every touch before normal dispatch. startX
 * and startY, set on ACTION_DOWN, are compared with the ACTION_UP position, and a long enough
 * gesture calls showWindow. Touches are always passed on to the superclass.
 */
package com.example.weijiaxiao;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import com.example.util.WjxApp;

public class MyActivity extends FragmentActivity {

	private WjxApp myApp;

	float startX = 0, startY = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (WjxApp) getApplication();
		
		// 设置Activity的切换动画
		overridePendingTransition(R.anim.enter, R.anim.exit);
		
	}
	
	//触摸监控 
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (null != myApp.getfLoatWindow()) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startX = ev.getRawX();
				startY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				float curX = ev.getRawX();
				float curY = ev.getRawY();
				// Straight-line distance in raw pixels. For example, a down at (0,0) and an up at
				// (150,200) measure exactly 250, so nothing is shown; (200,200) measures about
				// 283, so the window is shown.
				if (Math.sqrt(Math.pow((curX - startX), 2) + Math.pow(curY - startY, 2)) > 250) {
					myApp.getfLoatWindow().showWindow();
				}
				break;
			}
		}
		return super.dispatchTouchEvent(ev);

	}

	
	@Override
	protected void onPause() {
		super.onPause();
		//设置activity切换的动画
		overridePendingTransition(R.anim.enter_back, R.anim.exit_back);
	
	}

}
