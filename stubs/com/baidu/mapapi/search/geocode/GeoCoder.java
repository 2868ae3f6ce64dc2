/*
 * Stand-in for the Baidu map SDK's GeoCoder, a search server. A reverse geocode is handed on to
 * android.location.Geocoder (one for the context given to SDKInitializer.initialize, which
 * getPlatformGeocoder returns); the answer is posted on the main looper to the listener set at
 * that time, with the first address line, or with error RESULT_NOT_FOUND when the platform finds
 * no address.
 */
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GeoCoder {

	private static Geocoder platformGeocoder;
	private static Context platformContext;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = lookUp(option.location);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
	}

	/** The platform geocoder that lookups are handed to. */
	public static synchronized Geocoder getPlatformGeocoder() {
		Context context = SDKInitializer.getContext();
		if (platformGeocoder == null || platformContext != context) {
			platformGeocoder = new Geocoder(context);
			platformContext = context;
		}
		return platformGeocoder;
	}

	/** Drops the listener; answers still on their way are not delivered. */
	public void destroy() {
		listener = null;
	}

	private static ReverseGeoCodeResult lookUp(LatLng position) {
		List<Address> found = null;
		if (position != null && Geocoder.isPresent()) {
			try {
				found = getPlatformGeocoder().getFromLocation(position.latitude, position.longitude, 5);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		if (found == null || found.isEmpty() || found.get(0).getMaxAddressLineIndex() < 0) {
			return new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null,
					new ArrayList<String>());
		}
		List<String> places = new ArrayList<String>();
		for (Address address : found) {
			if (address.getFeatureName() != null) {
				places.add(address.getFeatureName());
			}
		}
		return new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR,
				found.get(0).getAddressLine(0), places);
	}
}
