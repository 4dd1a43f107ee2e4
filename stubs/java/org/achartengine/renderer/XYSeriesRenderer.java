// Stand-in for AChartEngine's org.achartengine.renderer.XYSeriesRenderer: a series renderer with
// point markers.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
	/**
	 * Null until set; AChartEngine defaults to PointStyle.POINT.
	 */
	private PointStyle mPointStyle;
	private boolean mFillPoints;

	public PointStyle getPointStyle() {
		return mPointStyle;
	}

	public void setPointStyle(PointStyle style) {
		mPointStyle = style;
	}

	public boolean isFillPoints() {
		return mFillPoints;
	}

	public void setFillPoints(boolean fill) {
		mFillPoints = fill;
	}
}
