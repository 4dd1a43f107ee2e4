/*
 * Shows a caller-filled list of SelectorInfo choices. On a tap it records the choice, passes it to
 * the listener and closes. Nothing is loaded here: the caller supplies the list through setData or
 * by filling the list from getData. The adapter reads the current data field each time it is asked
 * for rows.
 */
package com.nordanor.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zhengtong.app.R;

import java.util.ArrayList;

public class SelectorDialog extends Dialog {
	private onItemOnclickListener itemListener;
	private SelectorInfo mCurInfo;
	private ArrayList<SelectorInfo> data = new ArrayList<SelectorInfo>();
	Context context;
	TextView mTitle;
	ListView mListview;
	SelectorAdapter mAdapter;

	public interface onItemOnclickListener {
		void onItemClick(SelectorInfo info);
	}

	public SelectorDialog(Context context) {
		super(context, R.style.ThemeTranslucentDialog);
		setContentView(R.layout.dialog_list);
		this.context = context;
		setCancelable(true);
		setCanceledOnTouchOutside(true);

		mTitle = (TextView) findViewById(R.id.dialogtitle);
		// Calls this class's setTitle(String) overload, so the text goes into mTitle; mTitle must
		// already be found or this call would throw.
		setTitle("选择");

		mListview = (ListView) findViewById(R.id.listview);
		mAdapter = new SelectorAdapter();
		mListview.setAdapter(mAdapter);

		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(android.widget.AdapterView<?> parent,
					View view, int position, long id) {

				SelectorInfo info = mAdapter.getItem(position);
				// Kept so getCurInfo can report the last tapped choice; it stays null until a row
				// is tapped.
				mCurInfo = info;
				if (itemListener != null) {
					itemListener.onItemClick(info);
				}
				dismiss();
			}
		});
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void hintTitle() {
		mTitle.setVisibility(View.GONE);
	}

	public void setItemClickListener(onItemOnclickListener itemListener) {
		this.itemListener = itemListener;
	}

	/**
	 * Returns the live list, so items added to it appear once the adapter refreshes.
	 */
	public ArrayList<SelectorInfo> getData() {
		return data;
	}

	public void setData(ArrayList<SelectorInfo> data) {
		// Only the reference is swapped; no notifyDataSetChanged is called here, and the adapter
		// picks the new list up the next time it is asked for rows.
		this.data = data;
	}

	public SelectorInfo getCurInfo() {
		return mCurInfo;
	}

	public class SelectorAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public SelectorAdapter() {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public SelectorInfo getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView name;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.dialog_listitem, null);
				name = (TextView) convertView.findViewById(R.id.txt_name);
				convertView.setTag(name);
			} else {
				name = (TextView) convertView.getTag();
			}

			SelectorInfo info = getItem(position);
			name.setText(info.value);
			return convertView;
		}

	}
}
