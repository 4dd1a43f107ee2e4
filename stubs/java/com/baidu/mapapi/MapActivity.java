/*
 * Stand-in for the Baidu map SDK's MapActivity (the real SDK is not served by any registry):
 * a plain Activity that is told which map manager its map views use.
 */
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	private BMapManager mMapManager;

	public boolean initMapActivity(BMapManager mapManager) {
		mMapManager = mapManager;
		return mapManager != null;
	}

	protected abstract boolean isRouteDisplayed();
}
