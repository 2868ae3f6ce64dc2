/*
 * Stand-in for the Baidu map SDK's SearchResult, the base of the search answers: error tells
 * whether the search found something.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

	public final ERRORNO error;

	protected SearchResult(ERRORNO error) {
		this.error = error;
	}

	public enum ERRORNO {
		NO_ERROR,
		RESULT_NOT_FOUND
	}
}
