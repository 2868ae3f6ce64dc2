/*
 * Stand-in for the Baidu map SDK's Circle overlay: a centre and a radius in metres, made from
 * CircleOptions (fill colour and stroke are kept, not drawn).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Circle extends Overlay {

	private final LatLng center;
	private final int radius;
	final int fillColor;
	final Stroke stroke;

	Circle(LatLng center, int radius, int fillColor, Stroke stroke) {
		this.center = center;
		this.radius = radius;
		this.fillColor = fillColor;
		this.stroke = stroke;
	}

	public LatLng getCenter() {
		return center;
	}

	public int getRadius() {
		return radius;
	}
}
