/*
 * Builds a vertical column holding a DatePicker with its calendar view off, a 24-hour TimePicker
 * and a confirm button. Callers load a value with setTimeInMillis, may narrow the year range with
 * setyearSetAdapter and may hide the time part. When the user confirms, the handler gets message
 * 1, and the handler then reads the getters.
 */
package com.nordanor.libs.view.date;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.zhengtong.app.R;

import java.util.Calendar;

/**
 * Date picker with an optional time picker and a confirm button. Confirming sends message 1 to
 * the handler given at construction; the getters then give the picked values.
 */
public class CalendarWidget extends LinearLayout {
	/**
	 * The handler must be non-null before the first click, because it is used without a check.
	 */
	private Handler mHandler;
	private DatePicker datePicker;
	private TimePicker timePicker;

	public CalendarWidget(Context context, Handler handler) {
		super(context);
		mHandler = handler;
		setOrientation(LinearLayout.VERTICAL);

		datePicker = new DatePicker(context);
		datePicker.setCalendarViewShown(false);
		addView(datePicker);

		timePicker = new TimePicker(context);
		timePicker.setIs24HourView(true);
		addView(timePicker);

		Button ok = new Button(context);
		ok.setText(R.string.confirm);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing focus commits any value still being typed into a picker's text field,
				// so the getters read by the handler see it.
				datePicker.clearFocus();
				timePicker.clearFocus();
				mHandler.sendEmptyMessage(1);
			}
		});
		addView(ok);
	}

	public void setShowTimePicker(boolean show) {
		// GONE removes the time picker from the layout, but getHour and getMinute still return
		// whatever it holds.
		timePicker.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Year range for the vehicle's own dates (production, registration, insurance, sale): from
	 * 1980 to ten years ahead.
	 */
	public void setyearSetAdapter() {
		// The current year is read before c is overwritten, so the upper bound follows today's
		// year. In 2024, for example, the range would be 1 January 1980 to 31 December 2034.
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		c.set(1980, Calendar.JANUARY, 1, 0, 0, 0);
		datePicker.setMinDate(c.getTimeInMillis());
		c.set(year + 10, Calendar.DECEMBER, 31, 23, 59, 59);
		datePicker.setMaxDate(c.getTimeInMillis());
	}

	/**
	 * Milliseconds are read in the device's default time zone, so the fields shown are local time.
	 */
	public void setTimeInMillis(long milliseconds) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(milliseconds);
		datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		timePicker.setHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(c.get(Calendar.MINUTE));
	}

	public int getYear() {
		return datePicker.getYear();
	}

	/** 0-based, as Calendar.set takes it. */
	public int getMonth() {
		return datePicker.getMonth();
	}

	public int getDay() {
		return datePicker.getDayOfMonth();
	}

	public int getHour() {
		return timePicker.getHour();
	}

	public int getMinute() {
		return timePicker.getMinute();
	}
}
