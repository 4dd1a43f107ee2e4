/*
 * Radio button used as one tab: it hides the stock round button and shows its label under one of
 * two icons chosen by the checked state.
 */
package com.nordanor.libs.tab;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RadioButton;

import com.zhengtong.app.R;

public class TabBarButton extends RadioButton {
	Context context ;
	
	public TabBarButton(Context context)
	{
		super(context);
		this.context = context;
	}
	public void setImageDrawables(String label,int iconIdnormal, int iconIdpress) {
		Resources resource = this.getResources();
		Drawable normalDrawable = resource.getDrawable(iconIdnormal);
		Drawable pressDrawable = resource.getDrawable(iconIdpress);

		StateListDrawable drawables = new StateListDrawable();
		// A StateListDrawable uses the first entry whose states all match, so the focused pairs
		// are tried first and the last two entries cover every remaining state.
		drawables.addState(new int[] { android.R.attr.state_checked,android.R.attr.state_focused }, pressDrawable);
		drawables.addState(new int[] { -android.R.attr.state_checked,android.R.attr.state_focused }, normalDrawable);
		drawables.addState(new int[] { android.R.attr.state_checked }, pressDrawable);
		drawables.addState(new int[] { -android.R.attr.state_checked }, normalDrawable);
		

		// 将radiobutton默认图像设为透明
		this.setButtonDrawable(android.R.color.transparent);

		// The state icon goes in the top slot at its intrinsic size, with the text centred below.
		this.setCompoundDrawablesWithIntrinsicBounds(null, drawables, null,null);// 设置radiobutton的Drawable
		this.setGravity(Gravity.CENTER);
        int pad = (int) context.getResources().getDimension(R.dimen.bottomtab_pad);
		this.setPadding(0, pad, 0, pad);

		
		this.setText(label);
		this.setTextColor(Color.WHITE);
		// The size is given in raw pixels because getDimension already returns the resource in
		// pixels.
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.bottomtab_font));// 字体大小
	}
}
