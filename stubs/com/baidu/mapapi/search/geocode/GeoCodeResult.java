/*
 * Stand-in for the Baidu map SDK's GeoCodeResult, the answer to an address-to-position search.
 * The screens only reverse-geocode, so the stand-in GeoCoder never makes one; the type is the
 * parameter of OnGetGeoCoderResultListener.onGetGeoCodeResult.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

	GeoCodeResult(ERRORNO error) {
		super(error);
	}
}
