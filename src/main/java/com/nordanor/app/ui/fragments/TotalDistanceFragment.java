/*
 * Shows one month's mileage: onActivityCreated copies the month string and the JsonResult from the
 * host StatisticsChartActivity into static fields, then showTotalDistance turns detail.dayList
 * into StatisticData entries and adds a BarChart of them to mileChartContainer. The total and
 * daily average come from detail.mile and detail.dayMile and are shown only when dayList has
 * entries. If the JSON or a date cannot be read, an empty chart for the month is drawn instead.
 * Because month and rj are static, every instance reads the values last stored by any of them.
 */
package com.nordanor.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordanor.app.chart.BarChart;
import com.nordanor.app.ui.activity.StatisticsChartActivity;
import com.nordanor.libs.net.JsonResult;
import com.zhengtong.app.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class TotalDistanceFragment extends BaseFragment {
	
	LinearLayout mileChartContainer;
	View mileChart;
	
	private TextView tv_MonthTotalMileage;
	private TextView tv_DayAvgMileage;

	private ArrayList<StatisticsChartActivity.StatisticData> datas;
	
	double avgMile = 0;
	double totalMile = 0;
	
	/**
	 * Both are set in onActivityCreated before showTotalDistance runs.
	 */
	static String month;
	static JsonResult rj;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.statistics_charts2, container, false);
		mileChartContainer = (LinearLayout) v.findViewById(R.id.mileChartContainer);

		tv_MonthTotalMileage = (TextView) v.findViewById(R.id.month_total_mileage);
		tv_DayAvgMileage = (TextView) v.findViewById(R.id.day_avg_mileage);

		tv_DayAvgMileage = (TextView) v.findViewById(R.id.day_avg_mileage);

		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Removing the earlier chart first keeps a repeated onActivityCreated on the same view
		// from stacking a second chart.
		if (mileChartContainer != null)
			mileChartContainer.removeView(mileChart);
		
		// The host must be StatisticsChartActivity or this cast throws.
		StatisticsChartActivity activity = (StatisticsChartActivity) getActivity();
		month = activity.getCurrentMonth();
		rj = activity.getJsonResult();
		showTotalDistance();
	}
	
	public void showTotalDistance() {
		SimpleDateFormat formater;
		try {
			JSONArray dayJsonArray = rj.detail.getJSONArray("dayList");
			formater = new SimpleDateFormat("yyyy-MM-dd");
			// One decimal with at least one integer digit: 1234.56 shows as 1234.6 and 0.04 as
			// 0.0.
			DecimalFormat decimalFormater = new DecimalFormat("########0.0");
			StatisticsChartActivity.StatisticData data;
			datas = new ArrayList<StatisticsChartActivity.StatisticData>();

			// Placeholder text stays if dayList is empty or a later step throws.
			tv_MonthTotalMileage.setText(R.string.unknow2);
			tv_DayAvgMileage.setText(R.string.unknow2);
			
			// A missing or non-numeric total falls back to 0 instead of aborting the chart.
			try {
				totalMile = rj.detail.getDouble("mile");
			} catch (Exception e) {
				totalMile = 0;
			}
			try {
				avgMile = rj.detail.getDouble("dayMile");
			} catch (Exception e) {
				avgMile = 0;
			}
			
			for (int i = 0; i < dayJsonArray.length() ;i++) {
				JSONObject jd = dayJsonArray.getJSONObject(i);
				data = new StatisticsChartActivity.StatisticData();
				// A day that is missing or not yyyy-MM-dd throws, which drops every day and moves
				// to the empty chart in the outer catch.
				data.day = formater.parse(jd.getString("day"));
				
				try {
					data.dayMile = jd.getDouble("dayMile");
				} catch (Exception e) {
					data.dayMile = 0;
				}
				
				datas.add(data);
			}
			
			// An empty dayList keeps the placeholders and shows a no-data toast, yet the chart is
			// still drawn with no bars.
			if (dayJsonArray.length() > 0) {
				tv_MonthTotalMileage.setText(decimalFormater.format(totalMile) + " KM");
				tv_DayAvgMileage.setText(decimalFormater.format(avgMile) + " KM");
			}
			else
				Toast.makeText(getActivity(), "暂无该月份统计数据", Toast.LENGTH_SHORT).show();
			
			BarChart mileBarChart = new BarChart();
			// The month string in yyyy-MM form gets -01 appended so it parses as the first day of
			// that month.
			mileChart = mileBarChart.execute(getActivity(), datas, formater.parse(month + "-01"), BarChart.BarType.Mile);
			mileChartContainer.addView(mileChart, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		} catch (Exception e) {
			// The fallback parses month plus -01 with a yyyy-MM pattern; if month cannot be read
			// either, date stays null and is passed to the chart as null.
			formater = new SimpleDateFormat("yyyy-MM");
			BarChart mileBarChart = new BarChart();
			datas = new ArrayList<StatisticsChartActivity.StatisticData>();
			Date date = null;
			try {
				date = formater.parse(month + "-01");
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			mileChart = mileBarChart.execute(getActivity(), datas, date, BarChart.BarType.Mile);
			mileChartContainer.addView(mileChart, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		}
	}
}
