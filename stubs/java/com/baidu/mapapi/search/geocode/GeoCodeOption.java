/*
 * Stand-in for the Baidu map SDK's geocoding request (com.baidu.mapapi.search.geocode.GeoCodeOption):
 * the address.
 */
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {
	String address;

	public GeoCodeOption address(String address) {
		this.address = address;
		return this;
	}
}
