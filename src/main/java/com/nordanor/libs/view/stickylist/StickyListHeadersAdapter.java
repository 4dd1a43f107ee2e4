/*
 * Defines the contract of StickyListHeadersListView's adapter. It adds to ListAdapter a header
 * view and a header id for each position, and neighbouring positions are grouped by comparing
 * those ids.
 */
package com.nordanor.libs.view.stickylist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Adapter of a StickyListHeadersListView: rows with the same header id form one group, shown
 * under the view getHeaderView gives for the group's first row. Rows of a group must be next to
 * each other.
 */
public interface StickyListHeadersAdapter extends ListAdapter {

	/**
	 * Called with the first row of a group, both for the header shown inside that row and for the
	 * pinned copy at the top. convertView may be a header returned by an earlier call.
	 */
	View getHeaderView(int position, View convertView, ViewGroup parent);

	/**
	 * Only equality matters. A change of id between one position and the next starts a new group.
	 */
	long getHeaderId(int position);
}
