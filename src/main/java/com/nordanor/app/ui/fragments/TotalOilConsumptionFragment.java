/*
 * Shows one month's fuel use: onActivityCreated copies the month string and the JsonResult from
 * the host StatisticsChartActivity into static fields, then showTotalOilConsumption turns
 * detail.dayList into StatisticData entries holding dayFuel and adds a fuel BarChart of them to
 * fuelChartContainer. The total, daily average and cost come from detail.fuel, detail.dayFuel and
 * detail.fuelCost and are shown only when dayList has entries. Any failure to read the JSON or a
 * date falls back to an empty chart for the month. The static month and rj are shared by all
 * instances of this fragment.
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

public class TotalOilConsumptionFragment extends BaseFragment {
	
	LinearLayout fuelChartContainer;
	View fuelChart;
	
	private TextView tv_MonthTotalOil;
	private TextView tv_DayAvgOil;
	private TextView tv_MonthTotalCost;

	private ArrayList<StatisticsChartActivity.StatisticData> datas;
	
	double totalFuel = 0;
	double avgFuel = 0;
	double fuelCost = 0;
	
	static String month;
	/**
	 * Filled in onActivityCreated, which must run before showTotalOilConsumption reads them.
	 */
	static JsonResult rj;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.statistics_charts3, container, false);
		fuelChartContainer = (LinearLayout) v.findViewById(R.id.fuelChartContainer);

		tv_MonthTotalOil = (TextView) v.findViewById(R.id.month_total_oil);
		tv_DayAvgOil = (TextView) v.findViewById(R.id.day_avg_oil);
		tv_MonthTotalCost = (TextView) v.findViewById(R.id.month_total_cost);

		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Drops a chart left by an earlier pass so only one is ever in the container.
		if (fuelChartContainer != null)
			fuelChartContainer.removeView(fuelChart);
		
		// The host must be StatisticsChartActivity or this cast throws.
		StatisticsChartActivity activity = (StatisticsChartActivity) getActivity();
		month = activity.getCurrentMonth();
		rj = activity.getJsonResult();
		showTotalOilConsumption();
	}

	private void showTotalOilConsumption() {
		SimpleDateFormat formater;
		try {
			JSONArray dayJsonArray = rj.detail.getJSONArray("dayList");
			formater = new SimpleDateFormat("yyyy-MM-dd");
			// Rounds to one decimal place, so a total of 45.25 litres shows as 45.2 under the
			// default half-even rounding.
			DecimalFormat decimalFormater = new DecimalFormat("########0.0");
			StatisticsChartActivity.StatisticData data;
			datas = new ArrayList<StatisticsChartActivity.StatisticData>();

			// These placeholders remain when there are no days or when parsing fails below.
			tv_MonthTotalOil.setText(R.string.unknow2);
			tv_DayAvgOil.setText(R.string.unknow2);
			tv_MonthTotalCost.setText(R.string.unknow2);
			
			// Each summary value is read on its own, so a missing total, average or cost becomes 0
			// without affecting the others.
			try {
				totalFuel = rj.detail.getDouble("fuel");
			} catch (Exception e) {
				totalFuel = 0;
			}
			try {
				avgFuel = rj.detail.getDouble("dayFuel");
			} catch (Exception e) {
				avgFuel = 0;
			}
			try {
				fuelCost = rj.detail.getDouble("fuelCost");
			} catch (Exception e) {
				fuelCost = 0;
			}
			
			for (int i = 0; i < dayJsonArray.length() ;i++) {
				JSONObject jd = dayJsonArray.getJSONObject(i);
				data = new StatisticsChartActivity.StatisticData();
				// A bad or absent day string throws and discards the whole list in favour of the
				// empty chart below.
				data.day = formater.parse(jd.getString("day"));
				
				try {
					// A missing dayFuel only zeroes that day's bar.
					data.dayFuel = jd.getDouble("dayFuel");
				} catch (Exception e) {
					data.dayFuel = 0;
				}
				
				datas.add(data);
			}
			
			// With no days the labels keep their placeholders and a no-data toast appears, but an
			// empty chart is still added.
			if (dayJsonArray.length() > 0) {
				tv_MonthTotalOil.setText(decimalFormater.format(totalFuel) + " L");
				tv_DayAvgOil.setText(decimalFormater.format(avgFuel) + " L");
				tv_MonthTotalCost.setText(decimalFormater.format(fuelCost) + " 元");
			}
			else
				Toast.makeText(getActivity(), "暂无该月份统计数据", Toast.LENGTH_SHORT).show();
			
			BarChart fuelBarChart = new BarChart();
			// Appending -01 to the yyyy-MM month gives the first day of the month for the chart.
			fuelChart = fuelBarChart.execute(getActivity(), datas, formater.parse(month + "-01"), BarChart.BarType.Fuel);
			fuelChartContainer.addView(fuelChart, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		} catch (Exception e) {
			// Fallback path: the month is parsed with a yyyy-MM pattern; when that also fails the
			// date stays null and the chart receives null.
			formater = new SimpleDateFormat("yyyy-MM");
			BarChart fuelBarChart = new BarChart();
			datas = new ArrayList<StatisticsChartActivity.StatisticData>();
			Date date = null;
			try {
				date = formater.parse(month + "-01");
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			fuelChart = fuelBarChart.execute(getActivity(), datas, date, BarChart.BarType.Fuel);
			fuelChartContainer.addView(fuelChart, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		}
	}
}
