/*
 * Stand-in for the Baidu map SDK's my-location overlay (the real SDK is not served by any
 * registry): while enabled it shows the platform's last known fix as a dot.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;

public class MyLocationOverlay extends Overlay {
	private final Context mContext;
	private boolean mMyLocationEnabled;
	private boolean mCompassEnabled;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyLocationOverlay(Context context, MapView mapView) {
		mContext = context;
		mPaint.setColor(Color.BLUE);
	}

	public boolean enableMyLocation() {
		mMyLocationEnabled = true;
		return true;
	}

	public void disableMyLocation() {
		mMyLocationEnabled = false;
	}

	/**
	 * Only the flag is set; no compass is drawn here, unlike the SDK's overlay, which shows one
	 * while it is enabled.
	 */
	public boolean enableCompass() {
		mCompassEnabled = true;
		return true;
	}

	public void disableCompass() {
		mCompassEnabled = false;
	}

	/** My position while enabled, or null when it is off or unknown. */
	public GeoPoint getMyLocation() {
		if (!mMyLocationEnabled) {
			return null;
		}
		Location l = MKLocationManager.lastKnown(mContext);
		return l == null ? null : new GeoPoint((int) (l.getLatitude() * 1e6), (int) (l.getLongitude() * 1e6));
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		GeoPoint me = getMyLocation();
		if (shadow || me == null) {
			return;
		}
		Point p = mapView.getProjection().toPixels(me, null);
		canvas.drawCircle(p.x, p.y, 8, mPaint);
	}
}
