/*
 * DatePickerDialog in the Holo light dialog theme that can hide its day column, leaving only a
 * year and a month to pick.
 */
package com.nordanor.app.ui.uview;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

/**
 * 年月选择对话框：日期选择器隐藏“日”一栏，确定后回调 onDateSet(view, 年, 月(0起), 日)
 */
public class DateMonthPickerDialog extends DatePickerDialog {

	public DateMonthPickerDialog(Context context, DatePickerDialog.OnDateSetListener callBack,
			int year, int monthOfYear, int dayOfMonth) {
		super(context, android.R.style.Theme_Holo_Light_Dialog, callBack, year, monthOfYear, dayOfMonth);
	}

	public void showDate(DateMonthPickerDialog dialog) {
		dialog.show();
		// The day column is looked up by the platform's resource name "day". If no such view is
		// found, the day column stays visible.
		View day = dialog.getDatePicker().findViewById(
				Resources.getSystem().getIdentifier("day", "id", "android"));
		if (day != null) {
			day.setVisibility(View.GONE);
		}
	}
}
