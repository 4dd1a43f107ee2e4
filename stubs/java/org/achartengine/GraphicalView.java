// Stand-in for AChartEngine's org.achartengine.GraphicalView: a plain View that keeps its chart
// (with the series and renderers it was given) and draws it over its whole area.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.chart.XYChart;

public class GraphicalView extends View {
	private final XYChart mChart;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicalView(Context context, XYChart chart) {
		super(context);
		mChart = chart;
	}

	/**
	 * Only draws here; AChartEngine's view also handles zoom and pan.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mChart.draw(canvas, 0, 0, getWidth(), getHeight(), mPaint);
	}
}
