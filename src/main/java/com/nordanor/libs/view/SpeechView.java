/*
 * Stacks a clickable title bar over a caller-supplied content view. Each tap on the title flips
 * the content between VISIBLE and GONE, and the constructor's collapsed flag sets the first state.
 */
package com.nordanor.libs.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可折叠的分组视图：标题在上，内容在下，点击标题展开或收起内容
 */
public class SpeechView extends LinearLayout {
	private TextView mTitle;
	private View mContent;

	public SpeechView(Context context, String title, View content, boolean collapsed) {
		super(context);
		setOrientation(VERTICAL);
		mTitle = new TextView(context);
		mTitle.setText(title);
		mTitle.setTextSize(16);
		mTitle.setTypeface(Typeface.DEFAULT_BOLD);
		mTitle.setTextColor(Color.WHITE);
		mTitle.setBackgroundColor(0xFF4F7EB9);
		// Converts 8 dp to pixels, for example 16 px at density 2. The cast drops any fraction.
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		mTitle.setPadding(pad, pad, pad, pad);
		addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mContent = content;
		// content is attached here and so must not already have a parent.
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mContent.setVisibility(collapsed ? View.GONE : View.VISIBLE);
		mTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// GONE rather than INVISIBLE, so a collapsed group gives its space back to the
				// parent layout.
				mContent.setVisibility(mContent.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
	}
}
