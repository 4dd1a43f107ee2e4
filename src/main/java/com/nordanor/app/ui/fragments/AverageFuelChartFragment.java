/*
 * Draws a month's per-day fuel-consumption line chart and shows the month's average in a label.
 * onActivityCreated copies the current month and the last JSON result from the hosting
 * StatisticsChartActivity into static fields, which every instance shares. It then calls
 * showAverageFuelChart, which turns the result's dayList into StatisticData points and adds the
 * view built by HKMFuelLineChart to the container. Any failure while reading the result falls back
 * to an empty chart for the same month.
 */
package com.nordanor.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordanor.app.chart.HKMFuelLineChart;
import com.nordanor.app.ui.activity.StatisticsChartActivity;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.view.ProgressHUD;
import com.zhengtong.app.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 平均燃油消耗图表界面
 */
public class AverageFuelChartFragment extends BaseFragment{
	
	int type;

	private ArrayList<StatisticsChartActivity.StatisticData> datas;
	private LinearLayout hkmFuelChartContainer;
	private ProgressHUD mProgressHUD;
	View kmFuelChart;
	
	private TextView tv_AverageFuel;
	double avgHKMFuel = 0;
	public final static String RESULT_FILTER = "com.nordanor.app.ui.fragments.AverageFuelChartFragment.RESULT_FILTER";
	static String month;
	static JsonResult rj;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.statistics_charts1, container, false);
		
		hkmFuelChartContainer = (LinearLayout) v.findViewById(R.id.hkmFuelChartContainer);
		
		tv_AverageFuel = (TextView) v.findViewById(R.id.agv_fuelconsumption);
		
		return v;

	} 

	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Drops the chart view left by an earlier call, so running onActivityCreated again on the
		// same view does not stack a second chart.
		if (hkmFuelChartContainer != null) {
    		hkmFuelChartContainer.removeView(kmFuelChart);
    	}
		
		// The host must be a StatisticsChartActivity; any other host throws ClassCastException
		// here.
		StatisticsChartActivity activity = (StatisticsChartActivity)getActivity();
		month = activity.getCurrentMonth();
		rj = activity.getJsonResult();
		
		showAverageFuelChart();
		
	}

	/**
	 * 平均燃油消耗图表
	 */
	public void showAverageFuelChart() {
		
		SimpleDateFormat	formater = null;

		try {
			
			formater = new SimpleDateFormat("yyyy-MM-dd");
			
			JSONArray dayJsonArray = rj.detail.getJSONArray("dayList");
			// One decimal place, so an average of 8.46 prints as 8.5 before " L/100KM" is
			// appended.
			DecimalFormat decimalFormater = new DecimalFormat("########0.0");
			
			datas = new ArrayList<StatisticsChartActivity.StatisticData>();
			
			// Starts as the unknown text and is replaced only when dayList has entries, so an
			// empty month keeps it.
			tv_AverageFuel.setText(R.string.unknow2);
			try{
				// A missing or non-numeric hKMFuel becomes 0 instead of aborting the chart.
				avgHKMFuel = rj.detail.getDouble("hKMFuel");
			}catch(Exception e){
				avgHKMFuel = 0;
			}
			
			for(int i = 0; i <dayJsonArray.length(); i++){
				
				JSONObject jd = dayJsonArray.getJSONObject(i);
				StatisticsChartActivity.StatisticData data = new StatisticsChartActivity.StatisticData();
				
				// A day not in yyyy-MM-dd form throws here, which sends the whole method to the
				// catch below and discards the points read so far.
				data.day = formater.parse(jd.getString("day"));
				
				try{
					data.hKMFuel = jd.getDouble("hKMFuel");
				}catch(Exception e){
					data.hKMFuel = 0;
				}
				
				datas.add(data); 
				
			}
			
			// An empty month still draws a chart with no points; only the label and the toast
			// differ.
			if(dayJsonArray.length() > 0){
				tv_AverageFuel.setText(decimalFormater.format(avgHKMFuel)+" L/100KM");
			}else{
				Toast.makeText(getActivity(), "暂无该月份统计数据", Toast.LENGTH_SHORT).show();
			}
			
			HKMFuelLineChart hkmFuelLineChart = new HKMFuelLineChart();
			// The chart starts on the first day of the month, so month must be in yyyy-MM form:
			// appending -01 has to give a yyyy-MM-dd string.
			kmFuelChart = hkmFuelLineChart.execute(getActivity(), datas, formater.parse(month + "-01"));
			hkmFuelChartContainer.addView(kmFuelChart, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			
		} catch (Exception e) {
			
			// The fallback parses only the yyyy-MM prefix of the same string, so it still yields
			// the month's first day; if even that fails, date stays null and is passed to the
			// chart as is.
			formater = new SimpleDateFormat("yyyy-MM");
			
			HKMFuelLineChart hkmFuelLineChart = new HKMFuelLineChart();
			datas = new ArrayList<StatisticsChartActivity.StatisticData>();
			Date date = null;
			
			try {
				date = formater.parse(month + "-01");
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			
			kmFuelChart = hkmFuelLineChart.execute(getActivity(), datas, date);
			hkmFuelChartContainer.addView(kmFuelChart, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		}
	}

}
