/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor: a marker icon, kept as its drawable resource
 * id (the stand-in map draws no icons).
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
