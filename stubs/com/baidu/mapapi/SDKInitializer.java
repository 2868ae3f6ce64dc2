/*
 * Stand-in for the Baidu map SDK's SDKInitializer. The real one loads the map engine; this one only
 * keeps the application context, which GeoCoder (made with no context of its own) needs to reach
 * android.location.Geocoder. The screens call initialize in onCreate before they use the map.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context appContext;

	public static void initialize(Context context) {
		appContext = context.getApplicationContext();
	}

	/** The context given to the last initialize call, or null before the first. */
	public static Context getContext() {
		return appContext;
	}
}
