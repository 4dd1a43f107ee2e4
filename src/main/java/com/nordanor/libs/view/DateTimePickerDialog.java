/*
 * Dialog holding a calendar widget for picking a date and optionally a time; it opens on the
 * current time and reads the chosen fields back as formatted strings. The widget is given
 * mHandler, and a message with what equal to 1 calls the cancel listener passed to the
 * constructor.
 */
package com.nordanor.libs.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.nordanor.app.MyApplication;
import com.nordanor.app.utils.Utils;
import com.nordanor.libs.view.date.CalendarWidget;
import com.zhengtong.app.R;

public class DateTimePickerDialog extends Dialog{
	CalendarWidget mView = null;
	/**
	 * Handler created without a looper uses the constructing thread's looper, so messages run on
	 * that thread.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				cancelListener.onCancel(DateTimePickerDialog.this);
				break;

			default:
				break;
			}
		};
	};
	
	private DialogInterface.OnCancelListener cancelListener;
	public DateTimePickerDialog(Context context,boolean cancelable,DialogInterface.OnCancelListener cancelListener) {
		// null goes to the superclass, so the caller's listener runs only through the handler
		// message, not on the dialog's own cancel.
		super(context,cancelable,(DialogInterface.OnCancelListener) null);
		this.cancelListener = cancelListener;
		this.setTitle( MyApplication.appContext.getResources().getString(R.string.set_time));
		mView = new CalendarWidget(context,mHandler);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(mView);
		this.setContentView(layout);
	}
	

	public void showOnlyPickDate()
	{
		mView.setShowTimePicker(false);
		this.setTimeInMillis(System.currentTimeMillis());
		super.show();
	}
	
	public void showOwnPickDate()
	{
		mView.setShowTimePicker(false);
		// Same as showOnlyPickDate except for this call to the widget before showing.
		mView.setyearSetAdapter();
		this.setTimeInMillis(System.currentTimeMillis());
		super.show();
	}
	
	public String getSetDateTime()
	{
		
		// Reads the widget's fields at call time, so the result reflects the user's current picks.
		return Utils.formatTime( mView.getYear(),mView.getMonth(),mView.getDay(),mView.getHour(),mView.getMinute());
	}
	
	public String getSetDate()
	{
		return Utils.formatDate(mView.getYear(),mView.getMonth(),mView.getDay());
	}
	
	public void setTimeInMillis(long milliseconds)
	{
		mView.setTimeInMillis(milliseconds);
	}
}
