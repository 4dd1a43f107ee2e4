/*
 * Stand-in for the Baidu map SDK's map controller (the real SDK is not served by any registry):
 * moves and zooms the map view it belongs to.
 */
package com.baidu.mapapi;

public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	/**
	 * Jumps straight to the point here; the SDK's animateTo pans there smoothly.
	 */
	public void animateTo(GeoPoint point) {
		mMapView.setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		mMapView.setCenter(point);
	}

	public boolean zoomIn() {
		return mMapView.setZoom(mMapView.getZoomLevel() + 1);
	}

	public boolean zoomOut() {
		return mMapView.setZoom(mMapView.getZoomLevel() - 1);
	}

	public int setZoom(int zoomLevel) {
		mMapView.setZoom(zoomLevel);
		return mMapView.getZoomLevel();
	}

	/** Zooms so that the given spans (microdegrees) fit in the view. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		mMapView.zoomToSpan(latSpanE6, lonSpanE6);
	}
}
