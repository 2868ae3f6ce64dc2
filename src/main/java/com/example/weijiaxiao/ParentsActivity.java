/*
 * Shows a page from Globals.DOMAIN in a WebView with JavaScript on and caching off, and turns its
 * links into app launches. Each clicked URL is matched against four host strings in order. A match
 * checks whether the paired package is installed, then either opens that app through its
 * custom-scheme URI or, through PackageInstalled, offers to download its APK into
 * /sdcard/wjx/101/. The lifecycle callbacks pause, resume and finally destroy the WebView.
 */
package com.example.weijiaxiao;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.util.Globals;
import com.example.util.PackageInstalled;

import java.util.List;

public class ParentsActivity extends MyActivity {

	private WebView webView;
	private String url101;
	private Context mContext;
	/**
	 * Package names checked for installation; each one pairs with the host string and URI that
	 * share its number.
	 */
	String strV1 = "com.cedu.dayi";
	String strV2 = "com.cedu.chinaedu101.sxzzl";
	String strV3 = "com.chinaedu.sxddt";
	String strV4 = "com.chinaedu.sxztk";

	/**
	 * Host substrings looked for in clicked links. The first one contained wins, so their order
	 * matters if a link contains several.
	 */
	String strUrlV1 = "www.prcedu.com";
	String strUrlV2 = "www.101sx.com";
	String strUrlV3 = "sxddt.chinaedu.com";
	String strUrlV4 = "sxtk.chinaedu.com";

	// com.cedu.dayi
	String strUriV1 = "dayi://dayi101.com/open";
	// com.cedu.chinaedu101.sxzzl
	String strUriV2 = "xszzl://dayi101.com/open";
	// com.chinaedu.sxddt
	String strUriV3 = "xsddt://dayi101.com/open";
	// com.chinaedu.sxztk
	String strUriV4 = "xsztk://dayi101.com/open";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bang);

		// Kept for the WebViewClient below, where this would refer to the client instead of the
		// activity.
		mContext = this;

		overridePendingTransition(R.anim.enter, R.anim.exit);
		((TextView) findViewById(R.id.title_content)).setText("家长帮");

		ImageView goBack = (ImageView) findViewById(R.id.goBack);
		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webView = (WebView) findViewById(R.id.bang_web_view);
		format101Url();
		webView.getSettings().setJavaScriptEnabled(true);
		// LOAD_NO_CACHE fetches the page from the network on every load.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// A link matching none of the four hosts does nothing at all, since true is still
				// returned.
				if (url.contains(strUrlV1)) {
					// Each app has a fixed APK name and download folder, and its download URL is
					// built from Globals.DOMAIN.
					PackageInstalled packageInstalled = new PackageInstalled(
							mContext, "HongChengDayiIM_Phone_Student_WJX.apk",
							"/sdcard/wjx/101/", Globals.DOMAIN
									+ "101/HongChengDayiIM_Phone_Student_WJX.apk");
					if (packageInstalled.isAppInstalled(mContext, strV1)) {
						startAPP(mContext, strUriV1);
					} else {
						packageInstalled.showDownloadDialog();
					}
				} else if (url.contains(strUrlV2)) {
					PackageInstalled packageInstalled = new PackageInstalled(
							mContext, "sxzzl_wjx.apk", "/sdcard/wjx/101/",
							Globals.DOMAIN + "101/sxzzl_wjx.apk");
					if (packageInstalled.isAppInstalled(mContext, strV2)) {
						startAPP(mContext, strUriV2);
					} else {
						packageInstalled.showDownloadDialog();
					}
				} else if (url.contains(strUrlV3)) {
					PackageInstalled packageInstalled = new PackageInstalled(
							mContext, "sxddt_wjx.apk", "/sdcard/wjx/101/",
							Globals.DOMAIN + "101/sxddt_wjx.apk");
					if (packageInstalled.isAppInstalled(mContext, strV3)) {
						startAPP(mContext, strUriV3);
					} else {
						packageInstalled.showDownloadDialog();
					}

				} else if (url.contains(strUrlV4)) {
					PackageInstalled packageInstalled = new PackageInstalled(
							mContext, "sxztk_wjx.apk", "/sdcard/wjx/101/",
							Globals.DOMAIN + "101/sxztk_wjx.apk");
					if (packageInstalled.isAppInstalled(mContext, strV4)) {
						startAPP(mContext, strUriV4);
					} else {
						packageInstalled.showDownloadDialog();
					}
				}
				// links are handled here and never loaded in the WebView
				return true;
			}
		});
		webView.loadUrl(url101);
	}

	/**
	 * The intent carries only the URI, so the system picks an activity whose filter accepts that
	 * scheme; if none does, startActivity throws ActivityNotFoundException.
	 */
	public void startAPP(Context context, String strUri) {
		Intent intent = new Intent();
		Uri data = Uri.parse(strUri);
		intent.setData(data);
		startActivity(intent);
	}

	private void doStartApplicationWithPackageName(String packagename) {
		// 通过包名获取此APP详细信息，包括Activities、services、versioncode、name等等
		PackageInfo packageinfo = null;
		try {
			// An unknown package is caught and leaves packageinfo null, which ends the method.
			packageinfo = getPackageManager().getPackageInfo(packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageinfo == null) {
			return;
		}

		// 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(packageinfo.packageName);
		// 通过getPackageManager()的queryIntentActivities方法遍历
		List<ResolveInfo> resolveinfoList = getPackageManager()
				.queryIntentActivities(resolveIntent, 0);

		ResolveInfo resolveinfo = resolveinfoList.iterator().next();
		if (resolveinfo != null) {
			// packagename = 参数packname
			String packageName = resolveinfo.activityInfo.packageName;
			// 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
			String className = resolveinfo.activityInfo.name;
			// LAUNCHER Intent
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);

			// 设置ComponentName参数1:packagename参数2:MainActivity路径
			ComponentName cn = new ComponentName(packageName, className);

			intent.setComponent(cn);
			startActivity(intent);
		}
	}

	private void format101Url() {
		url101 = Globals.DOMAIN + "/101yc.html";
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onPause() {
		// The back animation is set here so it plays as this screen leaves. webView.onPause then
		// suspends what the page can pause while hidden, and onResume undoes it.
		overridePendingTransition(R.anim.enter_back, R.anim.exit_back);
		super.onPause();
		webView.onPause();
	}

	@Override
	protected void onDestroy() {
		webView.loadUrl("");
		webView.destroy();
		webView.destroyDrawingCache();
		super.onDestroy();
	}
}
