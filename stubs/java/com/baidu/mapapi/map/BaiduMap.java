/*
 * Stand-in for the Baidu map SDK's map controller (com.baidu.mapapi.map.BaiduMap): keeps the map
 * status and the my-location data and marker, and redraws its MapView.
 */
package com.baidu.mapapi.map;

public class BaiduMap {
	private final MapView view;
	private MyLocationConfiguration configuration;
	private boolean myLocationEnabled;
	private MyLocationData locationData;
	private MapStatus mapStatus;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		this.configuration = configuration;
		view.invalidate();
	}

	public void setMyLocationEnabled(boolean enabled) {
		this.myLocationEnabled = enabled;
		view.invalidate();
	}

	public void setMapStatus(MapStatusUpdate update) {
		this.mapStatus = update.apply(mapStatus);
		view.invalidate();
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void setMyLocationData(MyLocationData data) {
		this.locationData = data;
		view.invalidate();
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	MyLocationConfiguration getLocationConfiguration() {
		return configuration;
	}

	boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	MyLocationData getLocationData() {
		return locationData;
	}
}
