/*
 * Shows a small overlay window above other apps that fades in on demand, hides itself after about
 * four seconds and can be dragged up and down. The constructor builds the layout and adds it to
 * the WindowManager hidden. showWindow then makes it visible and starts a one-second Timer whose
 * Task counts timeCount down and, at zero, posts a fade-out to the main thread. isVisiably blocks
 * a second countdown while one is running. Tapping the text starts a share from the app's current
 * activity context.
 */
package com.example.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.util.UtilDensity;
import com.example.util.WjxApp;
import com.example.weijiaxiao.R;
import com.example.weijiaxiao.UMShare;

import java.util.Timer;
import java.util.TimerTask;

public class FLoatWindow implements AnimationListener {
	private LinearLayout mFloatLayout;
	private TextView mFloatView;
	private Context mContext;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams wmParams;
	/**
	 * True from showWindow until the countdown ends; while it is true, further showWindow calls do
	 * nothing.
	 */
	private boolean isVisiably = false;
	private WjxApp myApp;
	private Timer timer;
	private Handler handler;

	private int initTimeCount = 4;// 消失时间约为initTimeCount秒
	/**
	 * Ticks left before the fade-out; Task resets it to initTimeCount at zero so the next
	 * showWindow gets a full countdown.
	 */
	private int timeCount = initTimeCount;

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	public FLoatWindow(Context mContext, WjxApp app) {
		this.myApp = app;
		this.mContext = mContext;
		wmParams = new WindowManager.LayoutParams();
		mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		setWmParams();
		timer = new Timer();
		// Bound to the main looper because Task runs on the Timer thread and must not change views
		// itself.
		handler = new Handler(Looper.getMainLooper());
	}

	public void showWindow() {
		if (!isVisiably) {
			isVisiably = true;
			AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
			alphaAnimation.setDuration(1000);
			alphaAnimation.setAnimationListener(this);
			mFloatLayout.setVisibility(LinearLayout.VISIBLE);
			mFloatView.startAnimation(alphaAnimation);
			// The first tick runs at once. With initTimeCount 4, the ticks at 0, 1, 2 and 3 s
			// bring timeCount to 0, and the tick at 4 s starts the one-second fade-out.
			timer.schedule(new Task(), 0, 1000);
		}
	}

	/**
	 * @Description:设定WindowManager的布局
	 */

	private void setWmParams() {
		// TYPE_SYSTEM_ALERT with FLAG_NOT_FOCUSABLE keeps the overlay above other windows without
		// taking key input from them.
		wmParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		// With LEFT|TOP gravity, x and y are offsets from the top-left corner; x is set to the
		// full screen width in pixels and y to 200 px.
		wmParams.x = dm.widthPixels;
		wmParams.y = 200;
		wmParams.width = LayoutParams.WRAP_CONTENT;
		wmParams.height = LayoutParams.WRAP_CONTENT;
		mFloatLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.float_window, null);
		mFloatView = (TextView) mFloatLayout.findViewById(R.id.float_window_tv);
		mFloatLayout.measure(MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED));
		// Added hidden here; showWindow is what reveals it.
		mFloatLayout.setVisibility(LinearLayout.GONE);
		mFloatView.setOnTouchListener(new OnTouchListener() {
			int lastX, lastY;
			int paramY;

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					// Records the finger and window positions at touch-down, so each move is
					// applied relative to where the drag began.
					paramY = wmParams.y;
					break;
				case MotionEvent.ACTION_MOVE:
					int dy = (int) event.getRawY() - lastY;
					int pos_y = paramY + dy;
					int bar_height=UtilDensity.dp2px(mContext, 45);
					// Clamps to 45 dp from the top. For example, a start of 200 and a drag of -300
					// give pos_y -100, so the window is held at the 45 dp bar height instead.
					if(pos_y<bar_height){
						wmParams.y =bar_height;
					}else{
						wmParams.y = pos_y;
					}
					
					mWindowManager.updateViewLayout(mFloatLayout, wmParams);
					break;
				case MotionEvent.ACTION_UP:
					break;
				}
				// Returning false lets the view's own touch handling run, so a tap still reaches
				// the click listener below.
				return false;
			}
		});
		mWindowManager.addView(mFloatLayout, wmParams);

		// 设置悬浮按钮的点击事件
		mFloatView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Context context=myApp.getActivityContext();
				UMShare share = new UMShare(context, WjxApp.mController);
				share.ShareContent();
			}
		});
	}

	/**
	 * Puts the window back at its starting spot, reading the display width again.
	 */
	public void updateWindowPosition() {
		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		wmParams.x = dm.widthPixels;
		wmParams.y = 200;
		mWindowManager.updateViewLayout(mFloatLayout, wmParams);
	}

	public void removeWindowMangerView() {
		mWindowManager.removeView(mFloatLayout);
	}

	class Task extends TimerTask {

		@Override
		public void run() {
			// Runs on the Timer thread once a second; only the fade-out itself is posted to the
			// main thread.
			if (timeCount != 0) {
				--timeCount;
			} else {
				handler.post(new Runnable() {

					@Override
					public void run() {
						AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
						alphaAnimation.setDuration(1000);
						alphaAnimation
								.setAnimationListener(new AnimationListener() {

									@Override
									public void onAnimationStart(
											Animation animation) {

									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {

									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										// Hidden only once the fade completes, so the layout stops
										// covering the screen after it turns transparent.
										mFloatLayout
												.setVisibility(LinearLayout.GONE);

									}
								});
						mFloatView.startAnimation(alphaAnimation);
					}
				});
				// The count is reset and the flag cleared on this thread, then the task cancels
				// itself, so ticking stops until showWindow schedules a new Task.
				timeCount = initTimeCount;
				isVisiably = false;
				cancel();
			}
		}
	}
}
