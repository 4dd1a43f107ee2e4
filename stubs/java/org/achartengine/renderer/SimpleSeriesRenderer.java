// Stand-in for AChartEngine's org.achartengine.renderer.SimpleSeriesRenderer: how one series is drawn.
package org.achartengine.renderer;

public class SimpleSeriesRenderer {
	/**
	 * Starts at 0 here; AChartEngine's default is Color.BLUE.
	 */
	private int mColor;
	private boolean mDisplayChartValues;

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public void setDisplayChartValues(boolean display) {
		mDisplayChartValues = display;
	}
}
