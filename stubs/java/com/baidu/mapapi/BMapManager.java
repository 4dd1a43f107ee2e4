/*
 * Stand-in for the Baidu map SDK's manager (the real SDK is not served by any registry).
 * Its key check is a licence check: init always refuses, the listener hears 300 (bad key).
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	public static final int PERMISSION_REFUSED = 300;
	private Context mContext;
	private MKLocationManager mLocationManager;

	public BMapManager(Context context) {
		mContext = context;
		mLocationManager = new MKLocationManager(context);
	}

	public boolean init(String key, MKGeneralListener listener) {
		if (listener != null) {
			listener.onGetPermissionState(PERMISSION_REFUSED);
		}
		return false;
	}

	/** Starts the engine: location fixes reach the location manager's listeners. */
	public boolean start() {
		mLocationManager.start();
		return true;
	}

	public boolean stop() {
		mLocationManager.stop();
		return true;
	}

	public MKLocationManager getLocationManager() {
		return mLocationManager;
	}

	public void destroy() {
		mLocationManager.stop();
	}
}
