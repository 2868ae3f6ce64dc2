/*
 * Stand-in for the Baidu map SDK's BaiduMap, the map held by a MapView. It keeps what the screens
 * put on the map (overlays, status, own-location data, info window) and their listeners; it draws
 * none of it. A tap on the MapView reaches the marker click listener when it lands on a marker,
 * else the map click listener with the tapped position. Screens add overlays and set the status
 * from worker threads too, so the state is guarded and view work goes to the main thread.
 * getOverlays, getMapStatus and getInfoWindow read back what is on the map.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	private final MapView mapView;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	// A map of China is centred on Beijing until a screen sets a status.
	private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private InfoWindow infoWindow;
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public synchronized void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public synchronized void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public void setMapStatus(MapStatusUpdate update) {
		synchronized (this) {
			MapStatus next = update.status;
			status = new MapStatus(next.target != null ? next.target : status.target,
					Float.isNaN(next.zoom) ? status.zoom : next.zoom);
		}
		mapView.placeInfoWindow();
	}

	/** The stand-in does not animate: the status is set at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public synchronized Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlay.map = this;
		overlays.add(overlay);
		return overlay;
	}

	synchronized void removeOverlay(Overlay overlay) {
		if (overlays.remove(overlay)) {
			overlay.map = null;
		}
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		synchronized (this) {
			for (Overlay overlay : overlays) {
				overlay.map = null;
			}
			overlays.clear();
		}
		hideInfoWindow();
	}

	public void showInfoWindow(InfoWindow window) {
		synchronized (this) {
			infoWindow = window;
		}
		mapView.placeInfoWindow();
	}

	public void hideInfoWindow() {
		showInfoWindow(null);
	}

	public synchronized Projection getProjection() {
		return new Projection(status, mapView.getWidth(), mapView.getHeight());
	}

	public synchronized void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public synchronized void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** The overlays on the map, oldest first. */
	public synchronized List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(overlays);
	}

	public synchronized MapStatus getMapStatus() {
		return status;
	}

	/** The info window shown, or null. */
	public synchronized InfoWindow getInfoWindow() {
		return infoWindow;
	}

	/** A tap at (x, y) on the MapView: the topmost marker within hitRadius px, else the map. */
	void onTap(float x, float y, float hitRadius) {
		Projection projection;
		List<Overlay> current;
		OnMarkerClickListener markerListener;
		OnMapClickListener mapListener;
		synchronized (this) {
			projection = getProjection();
			current = new ArrayList<Overlay>(overlays);
			markerListener = markerClickListener;
			mapListener = mapClickListener;
		}
		if (markerListener != null) {
			for (int i = current.size() - 1; i >= 0; i--) {
				if (current.get(i) instanceof Marker) {
					Marker marker = (Marker) current.get(i);
					Point p = projection.toScreenLocation(marker.getPosition());
					if (Math.hypot(p.x - x, p.y - y) <= hitRadius) {
						markerListener.onMarkerClick(marker);
						return;
					}
				}
			}
		}
		if (mapListener != null) {
			mapListener.onMapClick(projection.fromScreenLocation(
					new Point(Math.round(x), Math.round(y))));
		}
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng position);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}
}
