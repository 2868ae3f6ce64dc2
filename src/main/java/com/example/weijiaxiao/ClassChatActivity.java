/*
 * Shows a class discussion page in a WebView, loading the server page for the "classId" passed in
 * the Intent. A link tapped inside the page opens in the same WebView and switches the title to
 * the reply heading. The first Back press after that reloads the post list instead of closing the
 * screen. The WebView is paused, resumed and destroyed along with the activity.
 */
package com.example.weijiaxiao;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.util.Globals;
import com.example.util.WjxApp;

public class ClassChatActivity extends MyActivity {
	private WebView talk;
	private WjxApp myApp;
	private Intent it;
	TextView titleTv;
	/**
	 * 0 while the post list is shown and 1 after a link inside the page was followed.
	 * shouldOverrideUrlLoading sets it to 1 and onKeyDown resets it to 0.
	 */
	int replyMode = 0;
	String url ="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_chat);
		overridePendingTransition(R.anim.enter, R.anim.exit);
		myApp = (WjxApp) getApplication();
		it = getIntent();
		titleTv = (TextView) findViewById(R.id.title_content);
		init();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
	  // Only the first Back event is handled, so a held Back key does not trigger the reply-mode
	  // reset more than once.
	  if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
		  if(replyMode == 1){
			  talk.loadUrl(url);	  
			  titleTv.setText("发帖");
			  replyMode = 0;
			  return true;
		  }else {
			 return  super.onKeyDown(keyCode, event);
		}
	  }else{
		  return super.onKeyDown(keyCode, event); 
	  }
	}

	/**
	 * 初始化
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		talk = (WebView) findViewById(R.id.talk);
		titleTv.setText("发帖");
		ImageView goBack = (ImageView) findViewById(R.id.goBack);
		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// For example, classId "12" gives DOMAIN + "index.php?r=circle/index&classid=12". The URL
		// is kept in the field so that Back can return to it from reply mode.
		url = Globals.DOMAIN
				+ "index.php?r=circle/index&classid="
				+ it.getStringExtra("classId");
		talk.getSettings().setJavaScriptEnabled(true);
		talk.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		talk.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				replyMode =1;
				// Loading the URL here and returning true keeps every link inside this WebView
				// rather than handing it to another app.
				talk.loadUrl(url);
				titleTv.setText("回帖");
				return true;
			}

		});
		talk.loadUrl(url);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		talk.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		// The back animation is set in onPause, so it also plays whenever the screen is left, not
		// only when finish is called.
		overridePendingTransition(R.anim.enter_back, R.anim.exit_back);
		super.onPause();
		talk.onPause();
	}

	@Override
	protected void onDestroy() {
		talk.loadUrl("");
		talk.destroy();
		talk.destroyDrawingCache();
		super.onDestroy();
	}
}
