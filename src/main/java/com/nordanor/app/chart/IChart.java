/*
 * Declares a chart's name, description and an execute call taking a month string, a JSON day array
 * and a text-view listener; NAME and DESC are string keys.
 */
package com.nordanor.app.chart;

import android.content.Context;

import com.nordanor.app.ui.activity.StatisticsChartActivity;

import org.json.JSONArray;

public interface IChart {

	public abstract String getName();
	public abstract String getDesc();
	public abstract Object execute(Context context, String currentMonth, JSONArray dayJsonArray, StatisticsChartActivity.GetTextViewListener getTextViewListener);
	
	public static final String  NAME = "name";
	public static final String  DESC = "desc";
	
}
