/*
 * Builds a one-series achartengine bar chart of daily fuel or daily mileage for a month, with one
 * bar slot per day up to the last recorded day. Records are placed by day of month. The y range
 * runs from zero to two above the largest value, and x labels are thinned to about ten. The
 * interface execute returns null; the overload taking StatisticData records, the month date and a
 * BarType does the work.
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
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONArray;

public class BarChart extends AbstractChart {
	
	public enum BarType{Fuel, Mile};
	
	@Override
	public String getName() {
		return "BarChart";
	}

	@Override
	public String getDesc() {
		return "里程、耗油统计柱图";
	}

	@Override
	public Object execute(Context context, String currentMonth, JSONArray dayJsonArray, StatisticsChartActivity.GetTextViewListener getTextViewListener) {
		return null;
	}
	
	public View execute(Context context, List<StatisticsChartActivity.StatisticData> data, Date curDate, BarType type) {
		  // Only the month number goes into the titles; for example a date in March gives 3.
		  SimpleDateFormat sdf = new SimpleDateFormat("M");
		  String curDateString = sdf.format(curDate);
		  
		  String title = "日耗油量";
		  if(type == BarType.Fuel){
			  title = "日耗油量";
		  }else if(type == BarType.Mile){
			  title = "日总里程";			  
		  }
		  
		  List<double[]> values = new ArrayList<double[]>();
		  int count;
		  double maxY, minY;
		  double[] dayValues;
		  // With no records the chart falls back to ten empty slots and a y range of 0 to 12.
		  if(data.size() <= 0){
			  count = 10;
			  maxY = 10;
			  dayValues = new double[count];
		  }else{	
			  // one bar slot per day up to the last recorded day
			  count = data.get(data.size() - 1).day.getDate() + 1;
			  // Day d is written at index d-1; for example a last record on day 20 gives count 21,
			  // with that day at index 19. Records must not fall after the last record's day, and
			  // a later record on the same day overwrites an earlier one.
			  if(type == BarType.Fuel){
				  maxY = data.get(0).dayFuel;
				  minY = data.get(0).dayFuel;
				  dayValues = new double[count];
				  for(int i=0; i<data.size(); i++){
					int day = data.get(i).day.getDate() - 1;
					dayValues[day] = data.get(i).dayFuel;
					// maxY starts at the first record and rises with each larger value; it sets
					// the top of the y axis.
					if (maxY <= dayValues[day]) {
						maxY = dayValues[day];
					}
					if (minY >= dayValues[day]) {
						minY = dayValues[day];
					}
				  }
			  }else if(type == BarType.Mile){
				  maxY = data.get(0).dayMile;
				  minY = data.get(0).dayMile;
				  dayValues = new double[count];
				  for(int i=0; i<data.size(); i++){
					int day = data.get(i).day.getDate() - 1;
					dayValues[day] = data.get(i).dayMile;
					if (maxY <= dayValues[day]) {
						maxY = dayValues[day];
					}
					if (minY >= dayValues[day]) {
						minY = dayValues[day];
					}
				  }
			  }else{
				  // BarType has only Fuel and Mile, so only a null type reaches here; it reuses
				  // the empty-data defaults.
				  count = 10;
				  maxY = 10;
				  dayValues = new double[count];
			  }
	  	  }
		  values.add(dayValues);
		  
		  int[] colors = new int[] {0xFF4F7EB9};
		  XYMultipleSeriesRenderer renderer = buildBarRenderer(colors);

		  String chartTitle = "";
		  String xAxisTitle = "";
		  String yAxisTitle = "";
		  if(type == BarType.Fuel){
			  chartTitle = curDateString + "月 日耗油量统计柱图";
			  xAxisTitle = "日期(日)";
			  yAxisTitle = "日耗油量(升)";
		  }else if(type == BarType.Mile){
			  chartTitle = curDateString + "月 日里程统计柱图";
			  xAxisTitle = "日期(日)";
			  yAxisTitle = "日里程(公里)";
		  }

		  // The x range leaves half a slot after the last bar, and the y range ends two units
		  // above maxY; for example maxY 8.3 gives 10.3.
		  setChartSettings(renderer, chartTitle, xAxisTitle, yAxisTitle, 0.0, count + 0.5, 0.0, (maxY + 2.0), Color.GRAY, Color.DKGRAY);
		  renderer.setAxisTitleTextSize(16);
		  renderer.setChartTitleTextSize(16);
		  renderer.setLabelsTextSize(16);
		  renderer.setLegendTextSize(16);
		  renderer.setBarSpacing(0.4);
		  renderer.setXLabelsAlign(Align.CENTER);
	      renderer.setYLabelsAlign(Align.RIGHT);
		  // Automatic x labels are turned off, so only the text labels added below are drawn.
		  renderer.setXLabels(0);
		  renderer.setShowLegend(false);
		  renderer.setInScroll(true);
		  int columnNum = 10; //多少列区间
		  int step = 1;
		  // Every step-th day number is shown and the rest are blank; for example count 31 gives
		  // step 3 and labels 3, 6, …, 30. No label goes past 31.
		  if(count > columnNum) {
			step = count / columnNum;
		  }
		  for (int i = 1; i < count + 1; i++) {
			  if(i>31){
				  break;
			  }
			  renderer.addXTextLabel(i, (i % step == 0 ? i : "") +"");
		  }
		  renderer.setYLabels(10);
		  renderer.setMargins(new int[] {40, 45, 20, 10});
		  renderer.setShowGrid(false);
		  renderer.setMarginsColor(Color.WHITE);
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
		  
		  int length = renderer.getSeriesRendererCount();
		  for (int i = 0; i < length; i++) {
			  SimpleSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(i);
			  seriesRenderer.setDisplayChartValues(false);
		  }
		
		// The single series is named by title and holds the dayValues array.
		return ChartFactory.getBarChartView(context, buildBarDataset(new String[] {title}, values), renderer, org.achartengine.chart.BarChart.Type.DEFAULT);
	}
}
