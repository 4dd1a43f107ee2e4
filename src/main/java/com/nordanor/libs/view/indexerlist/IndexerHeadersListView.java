package com.nordanor.libs.view.indexerlist;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.nordanor.libs.view.stickylist.StickyListHeadersAdapter;

/**
 * 带分组头的列表：适配器实现StickyListHeadersAdapter时，每组第一行上方显示该组的头，
 * 列表顶部悬停当前组的头；适配器实现SectionIndexer时，快速滚动按其分组索引。
 * 行的position与适配器的position一致。
 */
public class IndexerHeadersListView extends ListView {

	private StickyListHeadersAdapter mStickyAdapter;
	private View mStickyHeader;

	public IndexerHeadersListView(Context context) {
		super(context);
	}

	public IndexerHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IndexerHeadersListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mStickyHeader = null;
		if (adapter instanceof StickyListHeadersAdapter) {
			mStickyAdapter = (StickyListHeadersAdapter) adapter;
			adapter = new HeaderAdapter(mStickyAdapter);
		} else {
			mStickyAdapter = null;
		}
		super.setAdapter(adapter);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mStickyAdapter == null || getChildCount() == 0) {
			return;
		}
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		if (first < 0 || first >= mStickyAdapter.getCount()) {
			return;
		}
		mStickyHeader = mStickyAdapter.getHeaderView(first, mStickyHeader, this);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		mStickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mStickyHeader.getMeasuredHeight();
		mStickyHeader.layout(0, 0, width, height);
		// 下一组的头到达顶部时把当前的头推上去
		int top = 0;
		if (getChildCount() > 1 && first + 1 < mStickyAdapter.getCount()
				&& mStickyAdapter.getHeaderId(first + 1) != mStickyAdapter.getHeaderId(first)) {
			int nextTop = getChildAt(1).getTop() - getPaddingTop();
			if (nextTop < height) {
				top = nextTop - height;
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + top);
		mStickyHeader.draw(canvas);
		canvas.restore();
	}

	private static class HeaderRow extends LinearLayout {
		View header;
		View item;

		HeaderRow(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}
	}

	private class HeaderAdapter extends BaseAdapter implements SectionIndexer {
		private final StickyListHeadersAdapter inner;

		HeaderAdapter(StickyListHeadersAdapter inner) {
			this.inner = inner;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			inner.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			inner.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return inner.getCount();
		}

		@Override
		public Object getItem(int position) {
			return inner.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return inner.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return inner.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return inner.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return inner.isEnabled(position);
		}

		@Override
		public int getViewTypeCount() {
			return inner.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return inner.getItemViewType(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HeaderRow row = convertView instanceof HeaderRow ? (HeaderRow) convertView : new HeaderRow(getContext());
			row.removeAllViews();
			if (position == 0 || inner.getHeaderId(position) != inner.getHeaderId(position - 1)) {
				row.header = inner.getHeaderView(position, row.header, row);
				row.addView(row.header);
			}
			row.item = inner.getView(position, row.item, row);
			row.addView(row.item);
			return row;
		}

		@Override
		public Object[] getSections() {
			return inner instanceof SectionIndexer ? ((SectionIndexer) inner).getSections() : null;
		}

		@Override
		public int getPositionForSection(int section) {
			return inner instanceof SectionIndexer ? ((SectionIndexer) inner).getPositionForSection(section) : 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			return inner instanceof SectionIndexer ? ((SectionIndexer) inner).getSectionForPosition(position) : 0;
		}
	}
}
