/*
 * Shows a short toast whose top-left corner sits at the view's left edge, just under the view's
 * bottom, using its position on screen.
 */
package com.nordanor.libs;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * A short hint shown as a toast just below the given view (e.g. a long-pressed row).
 */
public class CheatSheet {

	public static void showCheatSheet(View view, CharSequence text) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		Toast toast = Toast.makeText(view.getContext(), text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.LEFT, location[0],
				location[1] + view.getHeight());
		toast.show();
	}
}
