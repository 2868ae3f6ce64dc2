/*
 * Loads the store page, whose address comes from the server, in a WebView that keeps every link
 * inside itself. onCreate sets up the WebView and starts GetTask. The task fetches JSON and, when
 * state is 200, returns its url for onPostExecute to load; otherwise it returns a message that is
 * shown as a toast.
 */
package com.example.weijiaxiao;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.util.Globals;
import com.example.util.HttpRequestUtil;
import com.example.util.UtilsToast;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreActivity extends MyActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store);
		TextView title = (TextView) findViewById(R.id.title_content);
		title.setText("商城");
		webView = (WebView) findViewById(R.id.store);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 链接在当前webview中加载
				webView.loadUrl(url);
				// Returning true after loading the URL here keeps navigation in this WebView
				// instead of handing it to another app.
				return true;
			}
			
		});
		
		new GetTask().execute();
	}

	/** 点击，返回上层activity */
	public void onGoBackClick(View view) {
		this.finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}
	
	@Override
	protected void onDestroy() {
		webView.loadUrl("");
		webView.destroy();
		webView.destroyDrawingCache();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Back first steps through the WebView's history and only finishes when there is none
		// left.
		if(webView.canGoBack()) {
			webView.goBack();
		}else {
			this.finish();
		}
	}
	
	class GetTask extends AsyncTask<String, Void, String> {
		/**
		 * Set in doInBackground and read in onPostExecute, which runs after it on the main thread.
		 * It decides whether result is a URL or a message.
		 */
		private boolean isOk = false;

		@Override
		protected String doInBackground(String... params) {
			String url = Globals.DOMAIN + "/index.php?r=webInterface/store";
			String response = HttpRequestUtil.getRequest(url);
			if(!TextUtils.isEmpty(response)) {
				  try {
					JSONObject jsonObject = new JSONObject(response);
					if(jsonObject.getInt("state") == 200) {
						isOk = true;
						return jsonObject.getString("url");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return "analysis server data error";
				}
				 
			}else {
				return "repsonse data is empty";
			}
			// Reached when state is not 200, so onPostExecute passes a null result to the toast.
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(isOk) {
				webView.loadUrl(result);
			}else {
				UtilsToast.showShortToast(StoreActivity.this, result);
			}
		}
		
	}

}
