/*
 * Builds a horizontally scrollable row of equal-width TextView tabs, one per adapter page. Taps
 * move the pager, and pager changes recolour the tabs. setViewPager takes over the pager's single
 * page-change listener, so other code that wants page events registers with
 * setOnPageChangeListener here and receives them forwarded. notifyDataSetChanged must follow any
 * change to the adapter's pages, because tabs are built only there.
 */
package com.nordanor.libs.view.pagetitle;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 页签条：每页一个标签（标题取自适配器的 getPageTitle），点击标签翻到该页，
 * 翻页时标签跟着选中，并把翻页事件转给 setOnPageChangeListener 设的监听器
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
	private static final int COLOR_SELECTED = 0xFF1565C0;
	private static final int COLOR_NORMAL = 0xFF666666;
	private final LinearLayout mTabLayout;
	/**
	 * Must be set by setViewPager before notifyDataSetChanged or setCurrentItem is called, because
	 * both use it without a check.
	 */
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Fill-viewport lets the weighted tabs stretch across the full width when they fit. When
		// they do not fit, the row scrolls.
		setFillViewport(true);
		mTabLayout = new LinearLayout(context);
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager view) {
		mViewPager = view;
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		// Every tab is rebuilt from the adapter, so titles and count always match the adapter's
		// state at the time of this call.
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each listener keeps its own final copy of the loop index, so a tab always opens the
			// page it was built for.
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(16);
			tab.setPadding(pad, pad, pad, pad);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			// Width 0 with weight 1 gives all tabs the same share of the row.
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		setCurrentItem(mViewPager.getCurrentItem());
	}

	public void setCurrentItem(int item) {
		// Moving the pager makes it report onPageSelected, which calls back here with the same
		// item. Every tab's selected state, text colour and background is then set again from the
		// item index.
		mViewPager.setCurrentItem(item);
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			TextView tab = (TextView) mTabLayout.getChildAt(i);
			tab.setSelected(i == item);
			tab.setTextColor(i == item ? COLOR_SELECTED : COLOR_NORMAL);
			tab.setBackgroundColor(i == item ? Color.WHITE : 0xFFE0E0E0);
		}
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
