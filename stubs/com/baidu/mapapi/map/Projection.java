/*
 * Stand-in for the Baidu map SDK's Projection: converts between positions and points on the
 * MapView. It is a Web Mercator projection of a world 256 * 2^zoom pixels wide, with the map
 * status target at the centre of the view. It is a snapshot of the status and view size at the
 * time BaiduMap.getProjection was called.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

	private static final double MAX_SIN_LAT = 0.9999;

	private final double centerWorldX;
	private final double centerWorldY;
	private final double worldSize;
	private final int viewCenterX;
	private final int viewCenterY;

	Projection(MapStatus status, int viewWidth, int viewHeight) {
		worldSize = 256 * Math.pow(2, status.zoom);
		centerWorldX = worldX(status.target.longitude);
		centerWorldY = worldY(status.target.latitude);
		viewCenterX = viewWidth / 2;
		viewCenterY = viewHeight / 2;
	}

	public Point toScreenLocation(LatLng position) {
		double x = viewCenterX + worldX(position.longitude) - centerWorldX;
		double y = viewCenterY + worldY(position.latitude) - centerWorldY;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	public LatLng fromScreenLocation(Point point) {
		double wx = centerWorldX + point.x - viewCenterX;
		double wy = centerWorldY + point.y - viewCenterY;
		double lng = wx / worldSize * 360 - 180;
		double n = Math.PI - 2 * Math.PI * wy / worldSize;
		double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
		return new LatLng(lat, lng);
	}

	private double worldX(double longitude) {
		return (longitude + 180) / 360 * worldSize;
	}

	private double worldY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		sin = Math.max(-MAX_SIN_LAT, Math.min(MAX_SIN_LAT, sin));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
	}
}
