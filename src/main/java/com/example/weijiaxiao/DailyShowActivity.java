/*
 * Shows the page at the application's talk URL in a WebView with JavaScript on and caching off.
 * Each page start is checked for a type=share parameter. When it is found, a UMShare built from
 * the app's talk title, count and share URL runs its share action, standing in for a share-button
 * tap. Links open inside the WebView, and Back steps through its history before closing the
 * screen.
 */
package com.example.weijiaxiao;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.util.UtilStatic;
import com.example.util.WjxApp;

import java.util.HashMap;

public class DailyShowActivity extends MyActivity {

	private WebView wb;

	private WjxApp myApp;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_daily_show);
		myApp = (WjxApp) getApplication();
		mContext= this;
		wb =(WebView)findViewById(R.id.daily_show_wv);
		wb.getSettings().setJavaScriptEnabled(true);
		wb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		//判断url是否为空
		if(!TextUtils.isEmpty(myApp.getTalkUrl()))
			wb.loadUrl(myApp.getTalkUrl());
		
		//重写WebViewClient来捕获url中的分享消息
		wb.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				
				// hs holds the parameters UtilStatic extracts from the URL that is starting; only
				// the type key is checked.
				HashMap<String,String> hs = UtilStatic.getParamersFromUrl(url);
				//需要在此处捕获分享消息，模拟点击分享按钮事件
				if(hs.size()>0&&hs.containsKey("type")){
					if(hs.get("type").equals("share")){
						UMShare mShare = new UMShare(mContext, 
								WjxApp.mController, myApp.getTalkTitle(), myApp.getTalkcount(),myApp.getShareUrl());
						mShare.ShareContent();
						super.onPageStarted(view, "", favicon);
					}
				}
				
				
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				
				super.onPageFinished(view, url);
				
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				// The base class returns false, so the WebView loads every link itself instead of
				// handing it to another app.
				return super.shouldOverrideUrlLoading(view, "");
				
			}

			
		});
		
		
		
	}

	public void onGoBackClick(View view) {
		finish();
	}
	

	// 重写取消按钮响应事件
	@Override
	public void onBackPressed() {
		// Back first steps through pages visited in the WebView; the screen closes only when no
		// history is left.
		if (wb.canGoBack()) {
			wb.goBack();
		} else {
			finish();
		}
	}


}
