/*
 * Baidu map overlay holding exactly one OverlayItem. Both the item's title and its snippet are the
 * given title, and the marker is drawn with its bottom centre on the point.
 */
package com.nordanor.app.ui.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.OverlayItem;

/**
 * Overlay with one marker at the given point, titled with the given title.
 */
public class OverItemT extends ItemizedOverlay<OverlayItem> {

	private OverlayItem item;

	public OverItemT(Drawable marker, Context context, GeoPoint point, String title) {
		super(boundCenterBottom(marker));
		item = new OverlayItem(point, title, title);
		// populate() must run after item is set, because it asks createItem for each of the size()
		// items, here only index 0.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return item;
	}

	@Override
	public int size() {
		return 1;
	}
}
