/*
 * Lays out two children in one frame. The first fills the full width at x = 0. The second is
 * narrower by a fixed strip and sits either at x = actionsSpacing, covering all but that strip of
 * the first, or at x = width, off screen. showActions and showContent only flip contentShown and
 * request a layout, so the move happens without animation. Children beyond the second are measured
 * and placed like the second.
 */
package com.nordanor.libs.view.actioncontent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 左右两层的滑动视图：第一个子视图为操作层(actions)，铺满全宽；第二个子视图为内容层(content)，
 * showContent()时从右侧滑入并盖住操作层，只在左边留出一条操作层；showActions()时滑出屏幕。
 */
public class ActionsContentView extends ViewGroup {

	private static final int ACTIONS_SPACING_DIP = 72;

	private boolean contentShown = false;

	private final int actionsSpacing;

	public ActionsContentView(Context context) {
		this(context, null);
	}

	public ActionsContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Rounds 72 dp to whole pixels, for example 72 × 2.0 + 0.5 = 144.5, which becomes 144.
		actionsSpacing = (int) (ACTIONS_SPACING_DIP * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public void showActions() {
		contentShown = false;
		requestLayout();
	}

	public void showContent() {
		contentShown = true;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The spec sizes are taken as they are, whatever the mode, so the view always fills the
		// size its parent offers.
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			// The content width is clamped at 0, so a view narrower than the strip still gets a
			// valid spec. For example, width 100 with a spacing of 144 gives 0.
			int childWidth = i == 0 ? width : Math.max(0, width - actionsSpacing);
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The content's left edge is actionsSpacing when shown and width when hidden, which
			// puts it just past the right edge.
			int left = i == 0 ? 0 : (contentShown ? actionsSpacing : width);
			child.layout(left, 0, left + child.getMeasuredWidth(), height);
		}
	}
}
