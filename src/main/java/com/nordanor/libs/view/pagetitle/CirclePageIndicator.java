/*
 * Draws one outlined dot per adapter page, spaced three radii apart and centred horizontally, and
 * fills the dot of the current page. setViewPager hooks the pager's page-change and layout
 * callbacks. onPageSelected moves the filled dot. A global layout listener redraws when the
 * adapter's count differs from the count used in the last onDraw.
 */
package com.nordanor.libs.view.pagetitle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * A row of dots under a ViewPager, one per page; the current page's dot is filled.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;
	private int mCurrentPage;
	private int mPageCount;
	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRadius;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 4 dp, for example 12 px at density 3, and the outline stroke is a third of
		// it (4 px there).
		mRadius = 4 * context.getResources().getDisplayMetrics().density;
		mPaintPage.setStyle(Paint.Style.STROKE);
		mPaintPage.setStrokeWidth(mRadius / 3);
		mPaintPage.setColor(Color.LTGRAY);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(Color.WHITE);
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		// setOnPageChangeListener replaces any listener already on the pager, so this indicator
		// must be the pager's only such listener.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		// The pager's adapter may change its count later (data loaded from the server); the
		// pager lays itself out again then, so recount the pages after each layout.
		mViewPager.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// mPageCount is updated only in onDraw, so this comparison is against the
						// count last drawn and redraws once per change.
						if (getCount() != mPageCount) {
							invalidate();
						}
					}
				});
		invalidate();
	}

	private int getCount() {
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return 0;
		}
		return mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height fits one dot diameter plus the vertical padding and 2 px of slack.
		// resolveSize lets an exact or smaller parent spec override it.
		int height = (int) (mRadius * 2 + getPaddingTop() + getPaddingBottom() + 2);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPageCount = getCount();
		if (mPageCount == 0) {
			return;
		}
		float step = mRadius * 3;
		// The dot centres are centred as a row. For example, 5 pages with a 12 px radius give a
		// step of 36, and a 1080 px view gives left = (1080 − 144) / 2 = 468, so the centres fall
		// at 468 through 612.
		float left = (getWidth() - step * (mPageCount - 1)) / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < mPageCount; i++) {
			float x = left + step * i;
			canvas.drawCircle(x, y, mRadius, i == mCurrentPage ? mPaintFill : mPaintPage);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
