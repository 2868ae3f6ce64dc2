/*
 * Stand-in for the Baidu map SDK's Overlay: something added to a BaiduMap (a Marker, Circle or
 * Polyline) that stays on it until removed or the map is cleared.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {

	BaiduMap map;

	public void remove() {
		if (map != null) {
			map.removeOverlay(this);
		}
	}
}
