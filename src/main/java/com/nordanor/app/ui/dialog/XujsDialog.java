/*
 * A cancellable list dialog that shows SelectorInfo entries by their key and reports a tap. The
 * caller supplies the list through setData and a listener through setItemClickListener. A tap
 * records the entry as the current choice, calls the listener if one is set, and dismisses the
 * dialog. After that, getCurInfo returns the tapped entry.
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

public class XujsDialog extends Dialog{
	TextView mTitle;
	ListView mListview;
	SelectorAdapter mAdapter;
	private ArrayList<SelectorInfo> data = new ArrayList<SelectorInfo>();
	
	private onItemOnclickListener itemListener;
	Context context;
	private SelectorInfo mCurInfo;
	
	public interface onItemOnclickListener{
		public void onItemClick(SelectorInfo info);
	}

	public XujsDialog(Context context) {
		super(context, R.style.ThemeTranslucentDialog);
		setContentView(R.layout.dialog_list);
		this.context = context;
		this.setCancelable(true);  
        this.setCanceledOnTouchOutside(true);  
        mTitle = (TextView) findViewById(R.id.dialogtitle);
        // A String argument resolves to the String overload below, so mTitle has to be found first
        // or this call would throw.
        setTitle("选择");
        
        mListview = (ListView) findViewById(R.id.listview);
        mAdapter = new SelectorAdapter();
        mListview.setAdapter(mAdapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	SelectorInfo info = mAdapter.getItem(position);
            	mCurInfo = info;
            	if(itemListener != null){
            		itemListener.onItemClick(info);
            	}
            	dismiss();
            } 
        }); 
	}
	/**
	 * Overloads Dialog.setTitle for String arguments and writes to the layout's own title view.
	 */
	public void setTitle(String title){
        mTitle.setText(title);
	}
	
	public void hintTitle(){
		mTitle.setVisibility(View.GONE);
	}
	
	public void setItemClickListener(onItemOnclickListener listener){
		itemListener = listener;
	}
	
	public ArrayList<SelectorInfo> getData() {
		return data;
	}
	/**
	 * Stores the given list itself and does not notify the adapter; the adapter reads this field
	 * on every call, so new rows appear at its next refresh.
	 */
	public void setData(ArrayList<SelectorInfo> data) {
		this.data = data;
	}
	
	public class SelectorAdapter extends BaseAdapter{
		private LayoutInflater inflater = LayoutInflater.from(context);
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
			TextView name = null;
			// Reuses a recycled row by keeping its TextView in the view tag, so findViewById runs
			// once per inflated row.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.dialog_listitem, null);
				name = (TextView) convertView.findViewById(R.id.txt_name);
				convertView.setTag(name);
			}else{
				name = (TextView) convertView.getTag();
			}
			SelectorInfo info = getItem(position);
			name.setText(info.key);
			
			return convertView;
		}
	}

	/**
	 * Null until a row is tapped.
	 */
	public SelectorInfo getCurInfo() {
		return mCurInfo;
	}
}
