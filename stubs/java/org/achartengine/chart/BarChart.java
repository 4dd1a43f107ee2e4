// Stand-in for AChartEngine's org.achartengine.chart.BarChart: one bar per point, centred on its
// x value, from the x axis up to its y value.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class BarChart extends XYChart {

	public enum Type {
		DEFAULT
	}

	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
		// The type is ignored and only DEFAULT exists here; AChartEngine's BarChart also draws
		// STACKED bars.
		super(dataset, renderer);
	}

	@Override
	protected void drawSeries(Canvas canvas, Paint paint) {
		paint.setStyle(Paint.Style.FILL);
		float slot = toX(mRenderer.getXAxisMin() + 1) - toX(mRenderer.getXAxisMin());
		float half = (float) (slot / (1 + mRenderer.getBarSpacing()) / 2);
		float base = toY(Math.max(mRenderer.getYAxisMin(), 0));
		for (int s = 0; s < mDataset.getSeriesCount(); s++) {
			XYSeries series = mDataset.getSeriesAt(s);
			paint.setColor(mRenderer.getSeriesRendererAt(s).getColor());
			for (int i = 0; i < series.getItemCount(); i++) {
				float px = toX(series.getX(i));
				canvas.drawRect(px - half, toY(series.getY(i)), px + half, base, paint);
			}
		}
	}
}
