/*
 * Stand-in for the Baidu map SDK's route step (the real SDK is not served by any registry):
 * where a step starts and what the driver is told there.
 */
package com.baidu.mapapi;

public class MKStep {
	private final GeoPoint mPoint;
	private final String mContent;

	MKStep(GeoPoint point, String content) {
		mPoint = point;
		mContent = content;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getContent() {
		return mContent;
	}
}
