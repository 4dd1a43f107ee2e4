/*
 * Builds an achartengine line chart of each day's fuel use per hundred kilometres for one month,
 * with two extra one-point series marking the highest and lowest day. A single pass over the
 * records fills the x (day of month) and y arrays and tracks the max and min records. The axis
 * ranges and label spacing follow from those values. With no records it draws one point at the
 * origin on a 10 by 10 grid and leaves the marker series empty. The interface execute returns
 * null; the overload taking the records and month date does the work.
 */
package com.nordanor.app.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.view.View;

import com.nordanor.app.ui.activity.StatisticsChartActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONArray;

public class HKMFuelLineChart extends AbstractChart {

	@Override
	public String getName() {
		return "HKMFuelLineChart";
	}

	@Override
	public String getDesc() {
		return "百公里油耗";
	}

	@Override
	public Object execute(Context context, String currentMonth, JSONArray dayJsonArray, StatisticsChartActivity.GetTextViewListener getTextViewListener) {
		return null;
	}
	
	public View execute(Context context, List<StatisticsChartActivity.StatisticData> data, Date curDate) {
		  SimpleDateFormat sdf = new SimpleDateFormat("M");
		  String curDateString = sdf.format(curDate);
		  
		  int count = data.size();
		  String title = "百公里油耗";
		  double[] dates = new double[count];
		  double[] values = new double[count];
		  double minX, maxX, minY, maxY;
		  int labelTextCount;
		  // The marker series hold one point each, or none when there are no records, so nothing
		  // is marked on an empty chart.
		  double[] maxXs = new double[count == 0 ? 0 : 1];
		  double[] maxYs = new double[count == 0 ? 0 : 1];
		  double[] minXs = new double[count == 0 ? 0 : 1];
		  double[] minYs = new double[count == 0 ? 0 : 1];
		  
		  // Three colors and point styles in series order: the daily line, the highest point and
		  // the lowest point.
		  XYMultipleSeriesRenderer renderer = buildRenderer(
				  new int[] {0xFF4F7EB9, 0xFFFF6600, 0xFF4AA102}, 
				  new PointStyle[] {PointStyle.CIRCLE, PointStyle.CIRCLE, PointStyle.CIRCLE});
		  renderer.setPointSize(3.0f);
		  renderer.setAxisTitleTextSize(16);
		  renderer.setChartTitleTextSize(16);
		  renderer.setLabelsTextSize(16);

		  renderer.setLegendTextSize(16);
		  renderer.setShowLegend(false);
		  
		  int length = renderer.getSeriesRendererCount();
		  for (int i = 0; i < length; i++) {
			  XYSeriesRenderer r = (XYSeriesRenderer) renderer.getSeriesRendererAt(i);
			  r.setFillPoints(true);
		  }
		  
		  // data must be sorted by day, because the last entry sets the x extent. With strict
		  // comparisons, ties keep the earliest day as the max or min.
		  if(count > 0){
			  StatisticsChartActivity.StatisticData maxData = data.get(0);
			  StatisticsChartActivity.StatisticData minData = data.get(0);
			  
			  for(int i=0; i<count; i++){
				  StatisticsChartActivity.StatisticData s = data.get(i);
				  
				  // x is the day of month from getDate, so records on the same day are plotted at
				  // the same x.
				  dates[i] = s.day.getDate();
				  values[i] = s.hKMFuel;
				  
				  if(s.hKMFuel > maxData.hKMFuel){
					  maxData = s;
				  }
				  if(s.hKMFuel < minData.hKMFuel){
					  minData = s;
				  }
			  }
			  minX = 0;
			  // x runs to the last day, or to at least 10. y spans from two below the minimum
			  // (floored at 0) to two above the maximum; for example min 7.5 and max 9.1 give 5.5
			  // to 11.1, while min 1.5 gives 0.
			  maxX = (dates[count - 1] > 10 ? dates[count - 1] : 10);
			  minY = (minData.hKMFuel > 2 ? (minData.hKMFuel - 2) : 0);
			  maxY = (maxData.hKMFuel + 2);
			  // Labels cover two slots past the last day; for example a last day of 25 gives 27.
			  labelTextCount = (int)(dates[count - 1] + 2);

			  maxXs[0] = maxData.day.getDate();
			  maxYs[0] = maxData.hKMFuel;
			  minXs[0] = minData.day.getDate();
			  minYs[0] = minData.hKMFuel;
		  }else{
			  // Empty data plots one point at (0,0) on a 0–10 by 0–10 grid, plus the one extra x
			  // unit added in setChartSettings.
			  minX = 0;
			  maxX = 10;
			  minY = 0;
			  maxY = 10;
			  labelTextCount = 10;
			  
			  dates = new double[1];
			  values = new double[1];
			  dates[0] = 0;
			  values[0] = 0;
		  }
		  
	      setChartSettings(renderer, curDateString + "月 百公里油耗趋势图", "日期(日)", "百公里油耗(升/百公里)",
	    		  minX, maxX + 1, minY, maxY, Color.DKGRAY, Color.DKGRAY);
		  
		  int columnNum = 10; //多少列区间
		  int step = 1;
		  // step thins labels to about ten; for example labelTextCount 27 gives step 2 and labels
		  // 2, 4, …, 26. Labels stop at 31.
		  if(labelTextCount > columnNum) {
			step = labelTextCount / columnNum;
		  }
		  for (int i = 1; i < labelTextCount + 1; i++) {
			  if(i>31){
				  break;
			  }
			  renderer.addXTextLabel(i, (i % step == 0 ? i : "") +"");
		  }
	      // Automatic x labels are off, so only the text labels added above show.
	      renderer.setXLabels(0);
		  renderer.setYLabels(10);
		  renderer.setXLabelsAlign(Align.CENTER);
	      renderer.setYLabelsAlign(Align.RIGHT);
	      renderer.setMarginsColor(Color.WHITE);
	      renderer.setBackgroundColor(Color.WHITE);
	      renderer.setAxesColor(Color.DKGRAY);
	      renderer.setLabelsColor(Color.DKGRAY);
	      renderer.setXLabelsColor(Color.DKGRAY);
	      renderer.setYLabelsColor(0, Color.DKGRAY);
		  renderer.setZoomEnabled(false, false);
		  renderer.setPanEnabled(false, false);
		  
		  //IMPLEMENT SCROLL
		  renderer.setInScroll(true);
		  renderer.setMargins(new int[] {40, 45, 20, 10});
		  
		  // These lists pair by index with the titles below: daily data, highest point, lowest
		  // point.
		  ArrayList<double[]> ds = new ArrayList<double[]>();
		  ArrayList<double[]> vs = new ArrayList<double[]>();
		  ds.add(dates);
		  ds.add(maxXs);
		  ds.add(minXs);
		  vs.add(values);
		  vs.add(maxYs);
		  vs.add(minYs);
		  return ChartFactory.getLineChartView(context, 
				  buildDataset(
						  new String[] {title, "最高点", "最低点"},
						  ds,
						  vs), 
						  
	  				  renderer);

	}
	
}
