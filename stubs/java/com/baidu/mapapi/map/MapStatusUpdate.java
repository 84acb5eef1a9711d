/*
 * Stand-in for the Baidu map SDK's map status change (com.baidu.mapapi.map.MapStatusUpdate): a new
 * status, or a new centre keeping the zoom.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	private final MapStatus status;
	private final LatLng center;

	MapStatusUpdate(MapStatus status, LatLng center) {
		this.status = status;
		this.center = center;
	}

	MapStatus apply(MapStatus current) {
		if (status != null) {
			return status;
		}
		return new MapStatus(center, current != null ? current.zoom : 12);
	}
}
