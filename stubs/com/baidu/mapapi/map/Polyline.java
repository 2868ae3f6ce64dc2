/*
 * Stand-in for the Baidu map SDK's Polyline overlay: a line through points, made from
 * PolylineOptions (the width is kept, not drawn).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.Collections;
import java.util.List;

public class Polyline extends Overlay {

	private final List<LatLng> points;
	final int width;

	Polyline(List<LatLng> points, int width) {
		this.points = Collections.unmodifiableList(points);
		this.width = width;
	}

	public List<LatLng> getPoints() {
		return points;
	}
}
