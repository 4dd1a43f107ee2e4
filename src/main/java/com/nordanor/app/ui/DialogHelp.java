/*
 * Shows a date picker opened on today's date, read from Calendar so the month is zero-based, and
 * passes the picked date to the given listener.
 */
package com.nordanor.app.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;

import java.util.Calendar;

public class DialogHelp {

	 public static void showDateDialog(Context context,DatePickerDialog.OnDateSetListener callBack){
	        Calendar c = Calendar.getInstance();
	        Dialog dialog = new DatePickerDialog(context, callBack, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	        dialog.show();
	    }
}
