/*
 * Builds a translucent wait dialog in code, with a spinner above a loading text. The static show
 * method is the usual way to open it with a cancel policy. showCompleteHud swaps the spinner for a
 * completion text and closes the dialog after one second.
 */
package com.nordanor.libs.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zhengtong.app.R;

/**
 * 网络请求时显示的等待框
 */
public class ProgressHUD extends Dialog {
	private TextView mMessage;
	private ProgressBar mProgress;

	public ProgressHUD(Context context) {
		super(context, R.style.ThemeTranslucentDialog);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundResource(R.color.trans);
		layout.setPadding(30, 30, 30, 30);
		mProgress = new ProgressBar(context);
		mMessage = new TextView(context);
		mMessage.setTextColor(0xffffffff);
		mMessage.setText(R.string.loading);
		layout.addView(mProgress);
		layout.addView(mMessage);
		setContentView(layout);
	}

	/**
	 * The cancelListener runs only when cancelable allows a back press or an outside touch to
	 * cancel the dialog. A plain dismiss does not call it.
	 */
	public static ProgressHUD show(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		ProgressHUD dialog = new ProgressHUD(context);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}

	/**
	 * 提示完成，片刻后关闭
	 */
	public void showCompleteHud() {
		mProgress.setVisibility(ProgressBar.GONE);
		mMessage.setText(R.string.complete);
		// new Handler() binds to the looper of the calling thread, so this method has to be called
		// on a thread with a looper, such as the main thread. The isShowing check skips the
		// dismiss when the dialog was already closed during that second.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isShowing()) {
					dismiss();
				}
			}
		}, 1000);
	}
}
