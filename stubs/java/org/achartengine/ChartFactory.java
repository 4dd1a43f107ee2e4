// Stand-in for AChartEngine's org.achartengine.ChartFactory (the chart library is not served by
// any registry here): builds a GraphicalView that keeps and draws the given chart.
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.chart.LineChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		// Unchecked here; AChartEngine throws IllegalArgumentException if the dataset or renderer
		// is null or their series counts differ.
		return new GraphicalView(context, new BarChart(dataset, renderer, type));
	}

	public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		return new GraphicalView(context, new LineChart(dataset, renderer));
	}
}
