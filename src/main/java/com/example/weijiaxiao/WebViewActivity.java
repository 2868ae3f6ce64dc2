/*
 * Shows a web page under the title extra. If isrequest is false, the url extra is loaded directly.
 * Otherwise GetUrlTask requests it first, and onTaskCompleted loads the address it returns on
 * GET_URL. JavaScript is on and caching is off, and onDestroy blanks the WebView and then destroys
 * it.
 */
package com.example.weijiaxiao;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.interfaces.OnTaskCompletedListener;
import com.example.mytasks.GetUrlTask;
import com.example.util.Globals;

/**
 * Shows the page at the "url" extra under the "title" extra. With "isrequest" true, "url" is first
 * asked for the address of the page to show ({state:200, url}).
 */
public class WebViewActivity extends MyActivity implements OnTaskCompletedListener {
	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		Intent it = getIntent();
		String url = it.getStringExtra("url");
		((TextView) findViewById(R.id.title_content)).setText(it.getStringExtra("title"));
		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 链接在当前webview中加载
		webView.setWebViewClient(new WebViewClient());
		if (it.getBooleanExtra("isrequest", false)) {
			// The activity serves as both context and listener; the WebView stays empty until the
			// task calls back.
			new GetUrlTask(this, this).execute(url);
		} else {
			webView.loadUrl(url);
		}
	}

	public void onGoBackClick(View view) {
		finish();
	}

	@Override
	public void onTaskCompleted(int which, String result) {
		switch (which) {
		case Globals.TaskCompeleteAction.GET_URL:
			// Only GET_URL is handled; result is loaded as the page address.
			webView.loadUrl(result);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Replaces the current page before destroy(). The WebView is released before
		// super.onDestroy runs.
		webView.loadUrl("");
		webView.destroy();
		super.onDestroy();
	}
}
