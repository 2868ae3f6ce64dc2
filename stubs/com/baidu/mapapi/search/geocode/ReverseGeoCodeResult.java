/*
 * Stand-in for the Baidu map SDK's ReverseGeoCodeResult: the address found for a position, and the
 * names of the places found there.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {

	private final String address;
	private final List<String> poiList;

	ReverseGeoCodeResult(ERRORNO error, String address, List<String> poiList) {
		super(error);
		this.address = address;
		this.poiList = poiList;
	}

	public String getAddress() {
		return address;
	}

	public List<String> getPoiList() {
		return poiList;
	}
}
