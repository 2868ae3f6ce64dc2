/*
 * Shows a swipeable gallery of web images: the "orgimg" extra is parsed as a JSON array of URL
 * strings, one WebView per URL is built and starts loading in onCreate, and the inner pager
 * adapter hands those prebuilt views to the ViewPager by position. If parsing stops with an error,
 * the URLs read before it are kept.
 */
package com.example.weijiaxiao;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ImageListActivity extends MyActivity implements ViewPager.OnPageChangeListener {
	private ViewPager viewPager;
	private WebView[] webImage;
	private List<String> url = new ArrayList<String>();
	
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState){
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_list);
		overridePendingTransition(R.anim.enter,R.anim.exit);
		viewPager = (ViewPager)findViewById(R.id.viewPager);
		// Gap of 80 pixels between neighbouring pages.
		viewPager.setPageMargin(80);
		String orgimg = getIntent().getStringExtra("orgimg");
		
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(orgimg);
			for(int i = 0 ; i < jsonArray.length() ; i++){
				url.add(jsonArray.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Views are made for every URL up front, so all images begin loading at once rather than
		// as pages are reached.
		webImage = new WebView[url.size()];
		for(int i = 0 ; i < url.size() ; i++){
			WebView wv = new WebView(this);
			webImage[i] = wv;
			wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			
			WebSettings ws = wv.getSettings();
			ws.setJavaScriptEnabled(true);
			
			wv.getSettings().setSupportZoom(true);
			wv.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
			wv.getSettings().setBuiltInZoomControls(true);
			ws.setDisplayZoomControls(false);
			
			// Wide viewport with overview mode zooms out to fit the image width; pinch zoom still
			// works with the on-screen buttons hidden.
			ws.setUseWideViewPort(true);
			ws.setLoadWithOverviewMode(true);
			wv.loadUrl(url.get(i));
		}
		viewPager.setAdapter(new MyAdapter());
		viewPager.setCurrentItem(0);

	}
	
	
	/**
	 * Pages are the prebuilt WebViews themselves: instantiateItem adds the one for the position
	 * and returns it as its key, isViewFromObject compares by identity, and destroyItem only
	 * detaches the view so it can be added again.
	 */
	public class MyAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			return webImage.length;
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		@Override
		public void destroyItem(View container , int position , Object object){
			((ViewPager)container).removeView(webImage[position]);
		}
		
		@Override
		public Object instantiateItem(View container , int position){
			Log.i("info", "posotion=" + position);
			((ViewPager)container).addView(webImage[position] , 0);
			
			return webImage[position];
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
	}

}
