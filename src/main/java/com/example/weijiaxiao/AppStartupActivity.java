/*
 * Splash screen that reads the guideShowed flag from shared preferences. If it is set, the screen
 * waits 2000 ms on a Handler and then opens the login screen; otherwise it opens the welcome guide
 * at once. Either way this activity finishes, so Back does not return to it.
 */
package com.example.weijiaxiao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.example.util.UtilsSP;
import com.lidroid.xutils.ViewUtils;

public class AppStartupActivity extends Activity {
	private final long delayMillis = 2000;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_startup_activity);
		ViewUtils.inject(this);
		
		// 是否显示过引导页面
		boolean isShowed = (boolean) UtilsSP.get(this, "guideShowed", false);
		if (isShowed) {
			// 已经显示过直接进入登陆界面
			handler.postDelayed(runnable, delayMillis);
		} else {
			// 显示引导页面
			Intent it = new Intent(this, WelcomePageFragmentActivity.class);
			startActivity(it);
			finish();
		}

	}

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			Intent it = new Intent(AppStartupActivity.this, LoginActivity.class);
			startActivity(it);
			finish();
		}
	};
}
