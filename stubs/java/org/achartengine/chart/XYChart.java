// Stand-in for AChartEngine's org.achartengine.chart.XYChart: keeps the dataset and renderer and
// draws the frame every XY chart shares (background, axes, titles, labels); subclasses draw the
// series themselves.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.Map;

public abstract class XYChart {
	protected final XYMultipleSeriesDataset mDataset;
	protected final XYMultipleSeriesRenderer mRenderer;
	private int left, top, right, bottom;

	protected XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		mDataset = dataset;
		mRenderer = renderer;
	}

	public XYMultipleSeriesDataset getDataset() {
		return mDataset;
	}

	public XYMultipleSeriesRenderer getRenderer() {
		return mRenderer;
	}

	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		int[] margins = mRenderer.getMargins();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(mRenderer.getMarginsColor());
		canvas.drawRect(x, y, x + width, y + height, paint);
		left = x + margins[1];
		top = y + margins[0];
		right = x + width - margins[3];
		bottom = y + height - margins[2];
		paint.setColor(mRenderer.getBackgroundColor());
		canvas.drawRect(left, top, right, bottom, paint);

		paint.setColor(mRenderer.getLabelsColor());
		paint.setTextSize(mRenderer.getChartTitleTextSize());
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(mRenderer.getChartTitle(), x + width / 2f, y + mRenderer.getChartTitleTextSize(), paint);
		paint.setTextSize(mRenderer.getAxisTitleTextSize());
		canvas.drawText(mRenderer.getXTitle(), (left + right) / 2f, y + height - 2, paint);
		canvas.save();
		canvas.rotate(-90, x + mRenderer.getAxisTitleTextSize(), (top + bottom) / 2f);
		canvas.drawText(mRenderer.getYTitle(), x + mRenderer.getAxisTitleTextSize(), (top + bottom) / 2f, paint);
		canvas.restore();

		paint.setTextSize(mRenderer.getLabelsTextSize());
		paint.setColor(mRenderer.getXLabelsColor());
		paint.setTextAlign(mRenderer.getXLabelsAlign());
		for (Map.Entry<Double, String> label : mRenderer.getXTextLabels().entrySet()) {
			canvas.drawText(label.getValue(), toX(label.getKey()), bottom + mRenderer.getLabelsTextSize(), paint);
		}
		paint.setColor(mRenderer.getYLabelsColor(0));
		paint.setTextAlign(mRenderer.getYLabelsAlign());
		int yLabels = mRenderer.getYLabels();
		double yMin = mRenderer.getYAxisMin(), yMax = mRenderer.getYAxisMax();
		for (int i = 0; i <= yLabels && yLabels > 0; i++) {
			double value = yMin + (yMax - yMin) * i / yLabels;
			float py = toY(value);
			canvas.drawText(String.valueOf(Math.round(value * 10) / 10.0), left - 4, py, paint);
			if (mRenderer.isShowGrid()) {
				canvas.drawLine(left, py, right, py, paint);
			}
		}

		paint.setColor(mRenderer.getAxesColor());
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);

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
