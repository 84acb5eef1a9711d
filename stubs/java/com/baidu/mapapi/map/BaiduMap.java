/*
 * Stand-in for the Baidu map SDK's map controller (com.baidu.mapapi.map.BaiduMap): keeps the map
 * status, the my-location data and marker and the overlays added, and redraws its MapView.
 * Test hook: getOverlays(), the options of the overlays added, in order.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final MapView view;
	private MyLocationConfiguration configuration;
	private boolean myLocationEnabled;
	private MyLocationData locationData;
	private MapStatus mapStatus;
	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();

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

	/**
	 * The change is applied at once here, with no animation, whereas the SDK moves the map there
	 * gradually.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void setMyLocationData(MyLocationData data) {
		this.locationData = data;
		view.invalidate();
	}

	public Overlay addOverlay(OverlayOptions options) {
		overlays.add(options);
		return new Overlay();
	}

	public List<OverlayOptions> getOverlays() {
		return overlays;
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
