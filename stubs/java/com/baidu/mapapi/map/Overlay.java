/*
 * Stand-in for the Baidu map SDK's overlay (com.baidu.mapapi.map.Overlay): what BaiduMap.addOverlay
 * returns; the map keeps the options it was made from.
 */
package com.baidu.mapapi.map;

public class Overlay {

	Overlay() {
	}
}
