/*
 * Stand-in for the Baidu map SDK's route overlay (the real SDK is not served by any registry):
 * draws a route as a line with a marker at each step; item i is step i (title = what the driver is
 * told there, snippet = the step's number).
 */
package com.baidu.mapapi;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public class RouteOverlay extends ItemizedOverlay<OverlayItem> {
	private MKRoute mRoute;
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RouteOverlay(Activity activity, MapView mapView) {
		super(stepMarker());
		mLinePaint.setColor(Color.rgb(0x30, 0x60, 0xE0));
		mLinePaint.setStrokeWidth(6);
		mLinePaint.setStyle(Paint.Style.STROKE);
		populate();
	}

	private static ShapeDrawable stepMarker() {
		ShapeDrawable d = new ShapeDrawable(new OvalShape());
		d.getPaint().setColor(Color.rgb(0xE0, 0x40, 0x30));
		d.setIntrinsicWidth(16);
		d.setIntrinsicHeight(16);
		d.setBounds(-8, -8, 8, 8);
		return d;
	}

	public void setData(MKRoute route) {
		mRoute = route;
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		MKStep step = mRoute.getStep(i);
		return new OverlayItem(step.getPoint(), step.getContent(), String.valueOf(i));
	}

	@Override
	public int size() {
		return mRoute == null ? 0 : mRoute.getNumSteps();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Step points are joined by straight lines here; the SDK's route overlay draws the route's
		// road shape.
		if (!shadow && size() > 1) {
			Point prev = mapView.getProjection().toPixels(getItem(0).getPoint(), null);
			for (int i = 1; i < size(); i++) {
				Point p = mapView.getProjection().toPixels(getItem(i).getPoint(), null);
				canvas.drawLine(prev.x, prev.y, p.x, p.y, mLinePaint);
				prev = p;
			}
		}
		super.draw(canvas, mapView, shadow);
	}
}
