/*
 * Builds pressed-state backgrounds for views. Each setter loads the given drawable as the normal
 * look and, for the pressed look, stacks a fixed overlay drawable over it in a LayerDrawable, then
 * installs both looks through a StateListDrawable. One shared instance holds the Context used for
 * resource lookups; the first getInstance call sets that Context, and later calls ignore their
 * argument.
 */
package com.nordanor.app.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.zhengtong.app.R;

public class DrawableHelp {
	/**
	 * Stays null until the first getInstance call; after that, every caller gets this same object
	 * and its Context.
	 */
	public static DrawableHelp instance;
	private Context mContext;

	private DrawableHelp(Context context) {
		mContext = context;
	}

	public static DrawableHelp getInstance(Context context) {
		if (instance == null)
			instance = new DrawableHelp(context);
		return instance;
	}

	public void setBackground(View view, int drawid) {
		Resources r = mContext.getResources();
		// Layer 0 is drawn first, so the overlay in layer 1 paints over the normal drawable.
		Drawable normalDrawable = mContext.getResources().getDrawable(drawid);
		Drawable pressDrawable = r.getDrawable(R.drawable.home_btn_press);

		Drawable[] layers = new Drawable[2];
		layers[0] = normalDrawable;
		layers[1] = pressDrawable;
		LayerDrawable layerDrawable = new LayerDrawable(layers);

		StateListDrawable drawables = new StateListDrawable();
		drawables.addState(new int[] { android.R.attr.state_pressed },
				layerDrawable);
		// The negated pressed attribute matches whenever the view is not pressed, so that state
		// shows the plain drawable without the overlay.
		drawables.addState(new int[] { -android.R.attr.state_pressed },
				normalDrawable);
		view.setBackgroundDrawable(drawables);
	}

	/**
	 * Works like setBackground, but the pressed state uses a different overlay resource.
	 */
	public void setRoundBackground(View view, int drawid) {
		Resources r = mContext.getResources();
		Drawable normalDrawable = mContext.getResources().getDrawable(drawid);
		Drawable pressDrawable = r.getDrawable(R.drawable.home_roundbtn_p);

		Drawable[] layers = new Drawable[2];
		layers[0] = normalDrawable;
		layers[1] = pressDrawable;
		LayerDrawable layerDrawable = new LayerDrawable(layers);

		StateListDrawable drawables = new StateListDrawable();
		drawables.addState(new int[] { android.R.attr.state_pressed },
				layerDrawable);
		drawables.addState(new int[] { -android.R.attr.state_pressed },
				normalDrawable);
		view.setBackgroundDrawable(drawables);
	}

}
