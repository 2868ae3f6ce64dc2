/*
 * Shows a titled web page in landscape, taking the page address and title from the "url" and
 * "name" extras of the launching intent. onCreate turns on JavaScript in the WebView and loads the
 * page. onResume and onPause pass the activity's state on to the WebView so its playback follows
 * the screen. onDestroy blanks and destroys the WebView before the superclass teardown.
 */
package com.example.weijiaxiao;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

public class PromotionVideoActivity extends MyActivity {
	private WebView videoView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotion_video);
		overridePendingTransition(R.anim.enter, R.anim.exit);
		Intent it = getIntent();
		String url = it.getStringExtra("url");
		String name = it.getStringExtra("name");
		
		TextView titleTv = (TextView) findViewById(R.id.title_content);
		titleTv.setText(name);
		
		ImageView goBack = (ImageView) findViewById(R.id.goBack);
		goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		
		videoView = (WebView) findViewById(R.id.web_view_video);
        WebSettings localWebSettings = videoView.getSettings();
        localWebSettings.setJavaScriptEnabled(true);
        videoView.loadUrl(url);
	}
	
	protected void onRestart(){
		super.onRestart();
	}
	
	protected void onResume(){
		videoView.onResume();
		// setRequestedOrientation is called only when the orientation is not already landscape, so
		// a resume in landscape changes nothing.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onResume();
	}
	
	protected void onStop(){
		super.onStop();
	}
	
	protected void onPause(){
		// Setting the back transition here means the leaving animation plays whenever the activity
		// pauses.
		overridePendingTransition(R.anim.enter_back, R.anim.exit_back);
		super.onPause();
		videoView.onPause();
	}
	
	protected void onDestroy(){
		// Loading an empty address drops the current page before destroy(); videoView must not be
		// used after destroy().
		videoView.loadUrl("");
		videoView.destroy();
		videoView.destroyDrawingCache();
		super.onDestroy();
	}
}
