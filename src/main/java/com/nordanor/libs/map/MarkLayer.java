/*
 * Baidu map overlay that draws a path and a set of marks. On every frame, draw projects each path
 * point and each mark to screen pixels, joins consecutive path points with line segments, then
 * paints the marks on top in insertion order. onTap walks the marks in reverse, so the top-most
 * one wins. The map view last seen in draw or onTap is kept so that addPath can request a redraw.
 */
package com.nordanor.libs.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Overlay of marks (kept by key) and one path drawn as a line through its points. A tap on a mark
 * goes to the tap listener.
 */
public class MarkLayer extends Overlay {
	/**
	 * Insertion order is drawing order. Re-adding an existing key replaces its mark but keeps its
	 * original place.
	 */
	private final LinkedHashMap<String, Mark> pois = new LinkedHashMap<String, Mark>();
	private final List<PathPoint> path = new ArrayList<PathPoint>();
	private boolean showPath = true;
	/**
	 * Index of the first path point drawn. Points before it are kept but not shown.
	 */
	private int pathStart;
	private onTapListener tapListener;
	private MapView lastMapView;
	private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MarkLayer(Context context) {
		pathPaint.setColor(Color.rgb(0x20, 0x90, 0x20));
		pathPaint.setStrokeWidth(5);
		pathPaint.setStyle(Paint.Style.STROKE);
		markPaint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
	}

	public void addPoi(String key, Mark mark) {
		pois.put(key, mark);
	}

	public Mark getPoi(String key) {
		return pois.get(key);
	}

	public void clearPoi() {
		pois.clear();
	}

	public void clearPath() {
		path.clear();
	}

	/** Removes every mark and the path. */
	public void clearPoiPath() {
		clearPoi();
		clearPath();
	}

	/** Adds a point at the end of the path; refresh redraws the map at once. */
	public void addPath(PathPoint point, boolean refresh) {
		path.add(point);
		// Before the first draw or tap, no map view is known, so refresh has no effect.
		if (refresh && lastMapView != null) {
			lastMapView.invalidate();
		}
	}

	/** Shows the path from its point start on. */
	public void setShowPath(int start) {
		setShowPath(start, true);
	}

	public void setShowPath(int start, boolean show) {
		pathStart = start;
		showPath = show;
	}

	public void setOnTapListener(onTapListener listener) {
		tapListener = listener;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		lastMapView = mapView;
		if (shadow) {
			return;
		}
		Point prev = null;
		Point p = new Point();
		if (showPath) {
			// Segments run from point i-1 to point i starting at pathStart, so a line needs at
			// least two points from pathStart on.
			for (int i = pathStart; i < path.size(); i++) {
				PathPoint pp = path.get(i);
				mapView.getProjection().toPixels(new GeoPoint(pp.latitudeE6, pp.longitudeE6), p);
				if (prev != null) {
					canvas.drawLine(prev.x, prev.y, p.x, p.y, pathPaint);
				}
				// toPixels reuses p, so the previous point has to be copied.
				prev = new Point(p);
			}
		}
		// Iterates over a copy of the marks rather than the map itself.
		for (Mark mark : new ArrayList<Mark>(pois.values())) {
			mapView.getProjection().toPixels(mark.getPosition(), p);
			mark.draw(canvas, p, markPaint);
		}
	}

	/** The top-most mark whose icon holds the tap goes to the listener. */
	@Override
	public boolean onTap(GeoPoint geo, MapView mapView) {
		lastMapView = mapView;
		Point tap = mapView.getProjection().toPixels(geo, null);
		List<Mark> marks = new ArrayList<Mark>(pois.values());
		Point p = new Point();
		for (int i = marks.size() - 1; i >= 0; i--) {
			Mark mark = marks.get(i);
			mapView.getProjection().toPixels(mark.getPosition(), p);
			if (mark.bounds(p).contains(tap.x, tap.y)) {
				if (tapListener != null) {
					tapListener.spriteTap(mark);
				}
				return true;
			}
		}
		return false;
	}

	public interface onTapListener {
		void spriteTap(Mark mark);
	}
}
