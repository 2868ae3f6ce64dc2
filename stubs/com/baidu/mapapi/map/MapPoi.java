/*
 * Stand-in for the Baidu map SDK's MapPoi, a point of interest on the base map. The stand-in map
 * draws no base map, so it has no points of interest and never reports a tap on one; the type is
 * only the parameter of OnMapClickListener.onMapPoiClick.
 */
package com.baidu.mapapi.map;

public class MapPoi {
}
