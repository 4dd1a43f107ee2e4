/*
 * Adds nothing to StickyListHeadersListView but its three constructors, so header grouping and
 * SectionIndexer handling come from there.
 */
package com.nordanor.libs.view.indexerlist;

import android.content.Context;
import android.util.AttributeSet;

import com.nordanor.libs.view.stickylist.StickyListHeadersListView;

/**
 * 带分组头的列表（见 StickyListHeadersListView）；适配器实现 SectionIndexer 时，快速滚动按其分组索引。
 */
public class IndexerHeadersListView extends StickyListHeadersListView {

	public IndexerHeadersListView(Context context) {
		super(context);
	}

	public IndexerHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IndexerHeadersListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
