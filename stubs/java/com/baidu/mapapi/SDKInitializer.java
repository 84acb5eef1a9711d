/*
 * Stand-in for the Baidu map SDK's initialiser (com.baidu.mapapi.SDKInitializer). The map engine is
 * not rebuilt, so there is nothing to initialise.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
