/*
 * Stand-in for the Baidu map SDK's my-location layer settings (com.baidu.mapapi.map.MyLocationConfiguration).
 */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
	final LocationMode mode;
	final boolean enableDirection;
	final BitmapDescriptor icon;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor icon) {
		this.mode = mode;
		this.enableDirection = enableDirection;
		this.icon = icon;
	}

	public enum LocationMode {
		NORMAL, FOLLOWING, COMPASS
	}
}
