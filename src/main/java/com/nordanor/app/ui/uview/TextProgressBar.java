/*
 * Horizontal ProgressBar used as a labelled bar. It is fixed at full progress with a solid colour
 * fill, and setProgress(String) replaces the label drawn centred over it.
 */
package com.nordanor.app.ui.uview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 带文字的横向进度条：整条填满，宽度表示数值大小，文字写在条上
 */
public class TextProgressBar extends ProgressBar {
	private String text = "";
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TextProgressBar(Context context) {
		this(context, null);
	}

	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		setIndeterminate(false);
		setMax(100);
		// Progress equals max, so the drawable always fills the bar.
		setProgress(100);
		setProgressDrawable(new ColorDrawable(0xFF4F7EB9));
		mPaint.setColor(Color.WHITE);
		// 14 sp, converted to pixels with the scaled density so the text follows the user's font
		// scale.
		mPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setProgress(String text) {
		this.text = text;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// Centres the text vertically. Example: height 40, ascent -14 and descent 4 give y = 20 -
		// (-5) = 25.
		float y = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
		canvas.drawText(text, getWidth() / 2f, y, mPaint);
	}
}
