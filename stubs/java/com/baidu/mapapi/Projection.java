/*
 * Stand-in for the Baidu map SDK's projection (the real SDK is not served by any registry):
 * turns points into screen pixels of a map view and back.
 */
package com.baidu.mapapi;

import android.graphics.Point;

public interface Projection {
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
