/*
 * Helpers for IChart implementations that turn plain arrays into AChartEngine datasets and
 * renderers. Line and point charts pair x and y arrays, and bar charts place values at x = 1, 2, 3
 * and so on. setChartSettings fills the titles, axis ranges and colours on a renderer. Series and
 * renderers are matched by index, so the i-th colour goes with the i-th title.
 */
package com.nordanor.app.chart;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.List;

/**
 * 图表基类：组装数据集与渲染器
 */
public abstract class AbstractChart implements IChart {

	/**
	 * One series per title; series i takes its points from xValues.get(i) and yValues.get(i).
	 */
	protected XYMultipleSeriesDataset buildDataset(String[] titles, List<double[]> xValues,
			List<double[]> yValues) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		// titles drives the loop. xValues and yValues need at least titles.length arrays, and each
		// yV must be at least as long as its xV, or get or the array index throws.
		for (int i = 0; i < titles.length; i++) {
			XYSeries series = new XYSeries(titles[i]);
			double[] xV = xValues.get(i);
			double[] yV = yValues.get(i);
			for (int k = 0; k < xV.length; k++) {
				series.add(xV[k], yV[k]);
			}
			dataset.addSeries(series);
		}
		return dataset;
	}

	/**
	 * One XYSeriesRenderer per colour, with the point style of the same index.
	 */
	protected XYMultipleSeriesRenderer buildRenderer(int[] colors, PointStyle[] styles) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		// styles needs at least colors.length entries.
		for (int i = 0; i < colors.length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			r.setPointStyle(styles[i]);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	/**
	 * Sets only the fields given and leaves the renderer's other settings alone. The axis bounds
	 * are set explicitly rather than fitted to the data.
	 */
	protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle,
			String yTitle, double xMin, double xMax, double yMin, double yMax, int axesColor,
			int labelsColor) {
		renderer.setChartTitle(title);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
	}

	/**
	 * One series per title; value k of a series is the bar at x = k + 1 (day k + 1 of the month).
	 */
	protected XYMultipleSeriesDataset buildBarDataset(String[] titles, List<double[]> values) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		for (int i = 0; i < titles.length; i++) {
			XYSeries series = new XYSeries(titles[i]);
			double[] v = values.get(i);
			for (int k = 0; k < v.length; k++) {
				// Example: values {5, 8} gives the bars (1, 5) and (2, 8).
				series.add(k + 1, v[k]);
			}
			dataset.addSeries(series);
		}
		return dataset;
	}

	protected XYMultipleSeriesRenderer buildBarRenderer(int[] colors) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		for (int color : colors) {
			// Each colour gets a plain SimpleSeriesRenderer with no point style. Renderers match
			// series by index.
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(color);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}
}
