// Stand-in for AChartEngine's org.achartengine.chart.PointStyle: the marker drawn at each point.
package org.achartengine.chart;

public enum PointStyle {
	/**
	 * Only CIRCLE here; AChartEngine also defines X, TRIANGLE, SQUARE, DIAMOND and POINT.
	 */
	CIRCLE
}
