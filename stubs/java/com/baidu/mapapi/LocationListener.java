/*
 * Stand-in for the Baidu map SDK's location listener (the real SDK is not served by any registry).
 */
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
