/*
 * Stand-in for the Baidu location SDK's BDLocation: one fix of the device, made from an Android
 * Location (coordinates as the device gives them, accuracy radius in metres). Without a fix,
 * getLocType() is TypeNone and the coordinates are 0.
 */
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

public class BDLocation {

	/** No fix was available. */
	public static final int TypeNone = 0;
	/** A fix from the GPS provider. */
	public static final int TypeGpsLocation = 1;
	/** A fix from the network or passive provider. */
	public static final int TypeNetWorkLocation = 2;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final float radius;

	BDLocation(Location fix) {
		if (fix == null) {
			locType = TypeNone;
			latitude = 0;
			longitude = 0;
			radius = 0;
		} else {
			locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? TypeGpsLocation
					: TypeNetWorkLocation;
			latitude = fix.getLatitude();
			longitude = fix.getLongitude();
			radius = fix.getAccuracy();
		}
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}
}
