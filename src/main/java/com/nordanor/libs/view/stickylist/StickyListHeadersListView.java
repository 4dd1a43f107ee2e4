/*
 * Makes grouped rows in two places. setAdapter wraps a StickyListHeadersAdapter in WrapperAdapter,
 * whose rows are WrapperViews that put the group header above the item on each group's first row.
 * After each frame, dispatchDraw paints one extra copy of the top group's header over the list and
 * slides it up as the next group arrives. Because the wrapper keeps the adapter's count, ids and
 * positions, ListView positions map one to one to the adapter's positions. Both paths rely on
 * isGroupStart, which compares neighbouring header ids.
 */
package com.nordanor.libs.view.stickylist;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A ListView whose rows are grouped under headers: each group's first row shows its header above
 * it, and the header of the group at the top stays pinned to the top while the group scrolls.
 * Positions (clicks, getItemAtPosition, setSelection) are the adapter's own positions. An adapter
 * that is also a SectionIndexer keeps its index for fast scrolling.
 */
public class StickyListHeadersListView extends ListView {

	/**
	 * Null when the current adapter is not a StickyListHeadersAdapter, which turns off wrapping
	 * and the pinned header.
	 */
	private StickyListHeadersAdapter mStickyAdapter;
	/**
	 * The pinned header view, created by the adapter on first draw and then passed back to
	 * getHeaderView as its convertView.
	 */
	private View mHeader;

	public StickyListHeadersListView(Context context) {
		super(context);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Dropping the cached header stops a view built by the previous adapter from being handed
		// to the new one as a convertView.
		mHeader = null;
		if (adapter instanceof StickyListHeadersAdapter) {
			mStickyAdapter = (StickyListHeadersAdapter) adapter;
			super.setAdapter(new WrapperAdapter(mStickyAdapter));
		} else {
			mStickyAdapter = null;
			super.setAdapter(adapter);
		}
	}

	/**
	 * True when the row at this adapter position starts a new group.
	 */
	private boolean isGroupStart(int position) {
		// For example, with header ids A, A, B, position 1 matches position 0 and returns false,
		// while position 2 differs from position 1 and returns true. Position 0 always starts a
		// group.
		return position == 0
				|| mStickyAdapter.getHeaderId(position) != mStickyAdapter.getHeaderId(position - 1);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mStickyAdapter == null || getChildCount() == 0) {
			return;
		}
		// Fixed header views added through addHeaderView shift the list's positions away from the
		// adapter's. Subtracting them gives the adapter position, and while such a header is still
		// on screen first is negative and nothing is pinned.
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		if (first < 0 || first >= mStickyAdapter.getCount()) {
			return;
		}
		mHeader = mStickyAdapter.getHeaderView(first, mHeader, this);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// The pinned header is measured and laid out by hand because it is never added as a child,
		// with its width limited to the padded content area.
		mHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeader.layout(0, 0, width, mHeader.getMeasuredHeight());
		// The next group's header pushes the pinned one up as it reaches the top.
		int offset = 0;
		// The search looks for the first visible row after the top one that starts a group. Only
		// that row can push the pinned header.
		for (int i = 1; i < getChildCount(); i++) {
			int position = first + i;
			if (position >= mStickyAdapter.getCount()) {
				break;
			}
			if (isGroupStart(position)) {
				int top = getChildAt(i).getTop();
				if (top < mHeader.getMeasuredHeight()) {
					// For example, with a 60 px header and the next group starting at top 40, the
					// offset is −20, so the pinned header is drawn 20 px higher and its lower part
					// meets the incoming header. Once that row's top is at 60 or below, the header
					// stays in place.
					offset = top - mHeader.getMeasuredHeight();
				}
				break;
			}
		}
		// The translate is wrapped in save and restore so that the shift does not leak into later
		// drawing on this canvas.
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		mHeader.draw(canvas);
		canvas.restore();
	}

	/**
	 * A row: the group header (shown only on a group's first row) above the adapter's item view.
	 */
	private static class WrapperView extends LinearLayout {
		/**
		 * header and item hold the views currently attached, so the next getView can pass them
		 * back as convertViews and tell whether the delegate returned new ones.
		 */
		View header;
		View item;

		WrapperView(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}
	}

	private class WrapperAdapter implements ListAdapter, SectionIndexer {
		private final StickyListHeadersAdapter mDelegate;

		WrapperAdapter(StickyListHeadersAdapter delegate) {
			mDelegate = delegate;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused only when it is a WrapperView. The recycler passes rows
			// back by getItemViewType, which is the delegate's own type, so the item inside
			// matches the type the delegate expects.
			WrapperView wrapper = convertView instanceof WrapperView ? (WrapperView) convertView
					: new WrapperView(getContext());
			View item = mDelegate.getView(position, wrapper.item, wrapper);
			// Only a group's first row asks for a header. Other rows keep any header they already
			// hold, but it is hidden below.
			View header = isGroupStart(position)
					? mDelegate.getHeaderView(position, wrapper.header, wrapper) : null;
			// A header view that is new to this row is detached from any previous parent first,
			// because addView fails on a view that already has one. It then replaces the old
			// header at index 0, above the item.
			if (header != null && header != wrapper.header) {
				if (wrapper.header != null) {
					wrapper.removeView(wrapper.header);
				}
				if (header.getParent() != null) {
					((ViewGroup) header.getParent()).removeView(header);
				}
				wrapper.addView(header, 0, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				wrapper.header = header;
			}
			if (wrapper.header != null) {
				// GONE on rows that do not start a group, so a recycled row does not show a stale
				// header or keep its height.
				wrapper.header.setVisibility(header != null ? View.VISIBLE : View.GONE);
			}
			// The item is swapped the same way as the header, but always appended after the header
			// slot.
			if (item != wrapper.item) {
				if (wrapper.item != null) {
					wrapper.removeView(wrapper.item);
				}
				if (item.getParent() != null) {
					((ViewGroup) item.getParent()).removeView(item);
				}
				wrapper.addView(item, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				wrapper.item = item;
			}
			return wrapper;
		}

		@Override
		public int getCount() {
			return mDelegate.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mDelegate.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mDelegate.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mDelegate.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mDelegate.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mDelegate.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mDelegate.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mDelegate.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mDelegate.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mDelegate.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mDelegate.unregisterDataSetObserver(observer);
		}

		@Override
		public Object[] getSections() {
			// Fast-scroll sections come from the delegate when it is a SectionIndexer. Otherwise
			// there are no sections, and every lookup gives 0.
			return mDelegate instanceof SectionIndexer ? ((SectionIndexer) mDelegate).getSections() : null;
		}

		@Override
		public int getPositionForSection(int section) {
			return mDelegate instanceof SectionIndexer ? ((SectionIndexer) mDelegate).getPositionForSection(section) : 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			return mDelegate instanceof SectionIndexer ? ((SectionIndexer) mDelegate).getSectionForPosition(position) : 0;
		}
	}
}
