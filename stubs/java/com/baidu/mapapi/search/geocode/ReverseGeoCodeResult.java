/*
 * Stand-in for the Baidu map SDK's reverse geocoding result
 * (com.baidu.mapapi.search.geocode.ReverseGeoCodeResult): only named by the listener interface;
 * reverse geocoding is not asked for, so none is made.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
}
