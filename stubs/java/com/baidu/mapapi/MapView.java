/*
 * Stand-in for the Baidu map SDK's MapView (the real SDK is not served by any registry): a view
 * with no map tiles that holds a centre, a zoom level and its overlays, draws the overlays, offers
 * taps to them, and places its child views at the points of their MapView.LayoutParams.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	static final int MIN_ZOOM = 3;
	static final int MAX_ZOOM = 19;

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private GeoPoint mCenter = new GeoPoint(39915000, 116404000);
	private int mZoom = 12;
	private int mPendingLatSpan = -1;
	private int mPendingLonSpan = -1;
	private boolean mBuiltInZoomControls;
	private boolean mDrawOverlayWhenZooming;
	private float mDownX;
	private float mDownY;

	private final Projection mProjection = new Projection() {
		@Override
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			double k = pixelsPerE6();
			out.x = (int) Math.round(getWidth() / 2.0 + (in.getLongitudeE6() - mCenter.getLongitudeE6()) * k);
			out.y = (int) Math.round(getHeight() / 2.0 - (in.getLatitudeE6() - mCenter.getLatitudeE6()) * k);
			return out;
		}

		@Override
		public GeoPoint fromPixels(int x, int y) {
			double k = pixelsPerE6();
			return new GeoPoint((int) Math.round(mCenter.getLatitudeE6() - (y - getHeight() / 2.0) / k),
					(int) Math.round(mCenter.getLongitudeE6() + (x - getWidth() / 2.0) / k));
		}
	};

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setClickable(true);
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public MapController getController() {
		return mController;
	}

	public Projection getProjection() {
		return mProjection;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	public int getZoomLevel() {
		return mZoom;
	}

	/**
	 * The flag is only stored and no zoom buttons appear, unlike the SDK's map view, which shows
	 * built-in zoom controls when it is on.
	 */
	public void setBuiltInZoomControls(boolean on) {
		mBuiltInZoomControls = on;
	}

	public void setDrawOverlayWhenZooming(boolean on) {
		mDrawOverlayWhenZooming = on;
	}

	void setCenter(GeoPoint center) {
		if (center != null) {
			mCenter = center;
			refresh();
		}
	}

	boolean setZoom(int zoom) {
		int z = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		boolean changed = z != mZoom;
		mZoom = z;
		mPendingLatSpan = -1;
		refresh();
		return changed;
	}

	void zoomToSpan(int latSpanE6, int lonSpanE6) {
		if (getWidth() == 0 || getHeight() == 0) {
			// not laid out yet: fitted once the size is known
			mPendingLatSpan = latSpanE6;
			mPendingLonSpan = lonSpanE6;
			return;
		}
		int z = MAX_ZOOM;
		while (z > MIN_ZOOM && (Math.abs(latSpanE6) * scale(z) > getHeight() || Math.abs(lonSpanE6) * scale(z) > getWidth())) {
			z--;
		}
		setZoom(z);
	}

	private void refresh() {
		requestLayout();
		invalidate();
	}

	/** Pixels per microdegree at zoom z: the whole 360 degrees are 256 * 2^z pixels wide. */
	private static double scale(int z) {
		return 256.0 * (1 << z) / 360e6;
	}

	private double pixelsPerE6() {
		return scale(mZoom);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mPendingLatSpan >= 0 && w > 0 && h > 0) {
			zoomToSpan(mPendingLatSpan, mPendingLonSpan);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point p = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if (lp.point != null) {
				mProjection.toPixels(lp.point, p);
			} else {
				p.set(0, 0);
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int x = p.x + lp.x;
			int y = p.y + lp.y;
			switch (lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) {
			case Gravity.CENTER_HORIZONTAL:
				x -= w / 2;
				break;
			case Gravity.RIGHT:
				x -= w;
				break;
			}
			switch (lp.alignment & Gravity.VERTICAL_GRAVITY_MASK) {
			case Gravity.CENTER_VERTICAL:
				y -= h / 2;
				break;
			case Gravity.BOTTOM:
				y -= h;
				break;
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Only a flat background and the overlays are drawn here; the SDK's map view draws map
		// tiles under them.
		canvas.drawColor(Color.rgb(0xE8, 0xE4, 0xD8));
		for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
			overlay.draw(canvas, this, false);
		}
	}

	/** A tap (down and up at one spot) is offered to the overlays, the top one first. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only taps are handled: a drag neither pans the map nor zooms it here, while the SDK's
		// map view pans and zooms by touch.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - mDownX) <= slop && Math.abs(event.getY() - mDownY) <= slop) {
				GeoPoint p = mProjection.fromPixels((int) event.getX(), (int) event.getY());
				List<Overlay> overlays = new ArrayList<Overlay>(mOverlays);
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(p, this)) {
						break;
					}
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, LayoutParams.TOP_LEFT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, null, LayoutParams.TOP_LEFT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(getContext(), attrs);
		return new LayoutParams(p.width, p.height, null, LayoutParams.TOP_LEFT);
	}

	/**
	 * Where a child view sits: at a point of the map (or at x, y of the view when point is null),
	 * moved by x, y pixels, with its alignment (Gravity bits) on that spot.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int TOP_LEFT = Gravity.TOP | Gravity.LEFT;
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			this(width, height, point, 0, 0, alignment);
		}

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}
