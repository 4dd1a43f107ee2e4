// Stand-in for AChartEngine's org.achartengine.chart.XYChart: keeps the dataset and renderer and
// places the plot inside the renderer's margins; subclasses draw the series there.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public abstract class XYChart {
	protected final XYMultipleSeriesDataset mDataset;
	protected final XYMultipleSeriesRenderer mRenderer;
	private int left, top, right, bottom;

	protected XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		mDataset = dataset;
		mRenderer = renderer;
	}

	/**
	 * Only sets the plot area, then calls drawSeries; AChartEngine's draw also paints axes, labels
	 * and legend and fills unset ranges from the data.
	 */
	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		int[] margins = mRenderer.getMargins();
		left = x + margins[1];
		top = y + margins[0];
		right = x + width - margins[3];
		bottom = y + height - margins[2];
		drawSeries(canvas, paint);
	}

	protected abstract void drawSeries(Canvas canvas, Paint paint);

	protected float toX(double value) {
		double min = mRenderer.getXAxisMin(), max = mRenderer.getXAxisMax();
		return (float) (left + (right - left) * (max > min ? (value - min) / (max - min) : 0));
	}

	protected float toY(double value) {
		double min = mRenderer.getYAxisMin(), max = mRenderer.getYAxisMax();
		return (float) (bottom - (bottom - top) * (max > min ? (value - min) / (max - min) : 0));
	}
}
