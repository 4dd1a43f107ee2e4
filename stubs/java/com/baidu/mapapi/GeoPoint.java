/*
 * Stand-in for the Baidu map SDK's GeoPoint (the real SDK is not served by any registry):
 * a point held in microdegrees (degrees * 1E6).
 */
package com.baidu.mapapi;

public class GeoPoint {
	private final int mLatitudeE6;
	private final int mLongitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLatitudeE6 = latitudeE6;
		mLongitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return mLatitudeE6;
	}

	public int getLongitudeE6() {
		return mLongitudeE6;
	}
}
