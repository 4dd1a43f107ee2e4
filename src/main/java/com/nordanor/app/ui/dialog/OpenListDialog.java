/*
 * Base dialog for a titled, cancellable list of id/name entries whose contents a subclass loads.
 * The views are built in onCreate, so loading starts when the dialog is first created for showing,
 * not when it is constructed. onCreate calls getListInfo last. Subclasses fill the package-visible
 * data list, remove mFootView and notify mAdapter. A tapped row is passed whole to the listener,
 * and the dialog then closes.
 */
package com.nordanor.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nordanor.libs.view.MyFootView;
import com.zhengtong.app.R;

import java.util.ArrayList;

public abstract class OpenListDialog extends Dialog {

	ListView mListview;
	TextView mTitle;
	ListInfoAdapter mAdapter;
	MyFootView mFootView;

	/**
	 * Shared with subclasses, which clear and refill it; the adapter reads it on every count and
	 * getView call.
	 */
	ArrayList<ListInfo> data = new ArrayList<ListInfo>();
	Context context;
	String title;
	private onItemOnclickListener itemListener;

	public OpenListDialog(Context context) {
		super(context);
	}

	/**
	 * This constructor stores the context and title that onCreate later uses for the footer, the
	 * adapter and the heading.
	 */
	public OpenListDialog(Context context, String title) {
		super(context, R.style.ThemeTranslucentDialog);
		this.context = context;
		this.title = title;
	}

	public void setItemClickListener(onItemOnclickListener listener) {
		itemListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_list);
		setCanceledOnTouchOutside(true);

		mTitle = (TextView) findViewById(R.id.dialogtitle);
		mTitle.setText(title);

		mListview = (ListView) findViewById(R.id.listview);
		mFootView = new MyFootView(context);
		// Not selectable, so the footer never reaches the item listener; with no header, positions
		// index data directly.
		mListview.addFooterView(mFootView, null, false);

		mAdapter = new ListInfoAdapter();
		mListview.setAdapter(mAdapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListInfo info = mAdapter.getItem(position);
				if (itemListener != null) {
					itemListener.onItemClick(info);
				}
				// Unlike the All*Dialog classes, the dialog closes on any tap, whether or not a
				// listener is set.
				dismiss();
			}
		});
		// Called last, so an override finds mListview, mFootView and mAdapter already set.
		getListInfo();
	}

	public String getParentId() {
		return null;
	}

	/**
	 * Empty by default, so the list stays empty with the footer showing unless a subclass
	 * overrides this.
	 */
	public void getListInfo() {
	}

	public class ListInfoAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public ListInfoAdapter() {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public ListInfo getItem(int position) {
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
				// Holder pattern: the tag keeps the TextView, so recycled rows skip findViewById.
				convertView = inflater.inflate(R.layout.dialog_listitem, null);
				name = (TextView) convertView.findViewById(R.id.txt_name);
				convertView.setTag(name);
			} else {
				name = (TextView) convertView.getTag();
			}

			ListInfo info = getItem(position);
			name.setText(info.name);

			return convertView;
		}
	}

	public class ListInfo {
		public String id;
		public String name;
		// 只有在点击城市的时候这个值才有用
		public String provinceId;
	}

	public interface onItemOnclickListener {
		public void onItemClick(ListInfo info);
	}
}
