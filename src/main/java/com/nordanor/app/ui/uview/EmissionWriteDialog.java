/*
 * Shows the custom_emissions layout as a centered dialog with a translucent theme, no dimmed
 * background and a zoom animation; it adds no behavior beyond this setup.
 */
package com.nordanor.app.ui.uview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.zhengtong.app.R;

public class EmissionWriteDialog extends Dialog{

	public EmissionWriteDialog(Context context) {
		super(context,R.style.ThemeTranslucentDialog);
		this.setContentView(R.layout.custom_emissions);
		
		Window dialogWindow = this.getWindow();
		dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);//去背景阴影
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.CENTER;
		// The changed attributes are written back so that the centering takes effect.
		dialogWindow.setAttributes(lp);
		dialogWindow.setWindowAnimations(R.style.AlertDialogAnimationZoom);
	}
}
