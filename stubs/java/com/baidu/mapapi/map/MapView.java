/*
 * Stand-in for the Baidu map SDK's map view (com.baidu.mapapi.map.MapView). The map engine is not
 * rebuilt: a plain View holding the map state (centre, zoom, my-location marker, overlays) of its
 * BaiduMap, drawing the my-location icon in the middle once a location is set.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * These lifecycle calls do nothing here, whereas the SDK's map view uses them to pause, resume
	 * and release its map engine.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		MyLocationConfiguration config = map.getLocationConfiguration();
		if (map.isMyLocationEnabled() && map.getLocationData() != null && config != null
				&& config.icon != null) {
			Drawable icon = getResources().getDrawable(config.icon.resourceId);
			int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 48;
			int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 48;
			int left = (getWidth() - w) / 2;
			int top = (getHeight() - h) / 2;
			icon.setBounds(left, top, left + w, top + h);
			icon.draw(canvas);
		}
	}
}
