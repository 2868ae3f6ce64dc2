/*
 * Shows a school site in a WebView, loading the "siteurl" extra or a fixed default when that extra
 * is missing or empty. JavaScript is enabled, caching is off, and followed links open in the same
 * view.
 */
package com.example.weijiaxiao;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.util.WjxApp;

@SuppressLint("SetJavaScriptEnabled")
public class HomeActivity extends MyActivity {
    	private WebView webView;
    	private WjxApp myApp;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
		        super.onCreate(savedInstanceState);
		        setContentView(R.layout.home);
			myApp = (WjxApp) getApplication();
			Intent it = getIntent();

			String siteUrl = it.getStringExtra("siteurl");
			if(TextUtils.isEmpty(siteUrl))
				siteUrl = "http://school.example/mobile.php?act=channel&name=index&weid=79&styleid=22";
			((TextView) findViewById(R.id.title_content)).setText("校官网");
			webView = (WebView) findViewById(R.id.web_view_home);
			webView.getSettings().setJavaScriptEnabled(true); // 启用js
			webView.getSettings().setCacheMode(
					WebSettings.LOAD_NO_CACHE);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Loading the link here and returning true keeps navigation inside this
					// WebView instead of handing it to another app.
					webView.loadUrl(url);
					return true;
				}
			});
			webView.loadUrl(siteUrl); // 加载url
	    }
	    public void onGoBackClick(View view) {
		    finish();
	    }
		
		/**
		 * 加载空页面至WebView
		 */
		@Override
		protected void onDestroy() {
			// The WebView is torn down before super.onDestroy and must not be used after destroy.
			webView.loadUrl("");
			webView.destroy();
			webView.destroyDrawingCache();
			super.onDestroy();
		}
	
}
