// Stand-in for AChartEngine's org.achartengine.chart.LineChart: joins each series' points with
// lines and marks them with their point style.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class LineChart extends XYChart {

	public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(dataset, renderer);
	}

	@Override
	protected void drawSeries(Canvas canvas, Paint paint) {
		for (int s = 0; s < mDataset.getSeriesCount(); s++) {
			XYSeries series = mDataset.getSeriesAt(s);
			XYSeriesRenderer r = (XYSeriesRenderer) mRenderer.getSeriesRendererAt(s);
			paint.setColor(r.getColor());
			for (int i = 0; i < series.getItemCount(); i++) {
				float px = toX(series.getX(i)), py = toY(series.getY(i));
				if (i > 0) {
					canvas.drawLine(toX(series.getX(i - 1)), toY(series.getY(i - 1)), px, py, paint);
				}
				// Only CIRCLE gets a marker here; AChartEngine's LineChart also draws its other
				// point styles.
				if (r.getPointStyle() == PointStyle.CIRCLE) {
					paint.setStyle(r.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
					canvas.drawCircle(px, py, mRenderer.getPointSize(), paint);
				}
			}
		}
	}
}
