/*
 * Shows a titled list of years or prices, loaded from resources as paired label and value arrays,
 * and reports the tapped row's label and value to a GetTextViewListener. The constructor picks the
 * arrays and the title by flag. onCreate builds the list, and EntryAdapter reads the same arrays
 * to draw the rows.
 */
package com.nordanor.app.ui.uview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zhengtong.app.R;

public class SearchDialog extends Dialog {

	private static int theme = R.style.ThemeTranslucentDialog;
	private ListView searchDialogListView = null;
	private Context mContext;
	private TextView tvTitle;
	String[] data_entries;
	String[] data_value;
	private Button button;
	private String title;
	 
    GetTextViewListener getTextViewListener;
	/**
	 * This constructor sets no arrays, title or listener, so the list shows no rows.
	 */
	public SearchDialog(Context context) {
		super(context);
	}
	
	public SearchDialog(Context context,int flag,GetTextViewListener getTextViewListener) {
		super(context, theme);
		mContext = context;
		if(data_entries != null){
			data_entries = null;
		}
		this.getTextViewListener = getTextViewListener;
		// Flag 0 loads the year arrays and 1 the price arrays; any other value leaves both null,
		// which gives an empty list and no title.
		if(flag == 0){
			data_entries = mContext.getResources().getStringArray(
					R.array.year_entries);
			data_value = mContext.getResources().getStringArray(R.array.year_value);
			title = "请选择年份";
		}
		if(flag == 1){
			data_entries = mContext.getResources().getStringArray(
					R.array.price_entries);
			data_value = mContext.getResources().getStringArray(R.array.price_value);
			title = "请选择价格";
		}
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_list);
		this.setCanceledOnTouchOutside(true);
		searchDialogListView = (ListView) findViewById(R.id.listview);
		tvTitle = (TextView) findViewById(R.id.dialogtitle);
		tvTitle.setText(title);
		
		searchDialogListView.setAdapter(new EntryAdapter());
		searchDialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Label and value share an index, so the two arrays must be the same length; the
				// dialog stays open after the tap.
				getTextViewListener.setTextView(data_entries[position],data_value[position]);
			}
		});
	}
	public class EntryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null array counts as zero rows, which keeps an unknown flag from crashing the
			// list.
			return data_entries == null ? 0 : data_entries.length ;
		}

		@Override
		public Object getItem(int position) {
			return data_entries[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				//如果该item第一次被绘制则生成该item的布局
				convertView = getLayoutInflater().inflate(R.layout.searchdialog_listitem, null);
				//创建一个ViewHolder对象
				holder = new ViewHolder();
				//找到该item中的TextView对象
				holder.text = (TextView) convertView.findViewById(R.id.tv_search_condition);
				//设置该convertView的tag为其对应的ViewHolder
				convertView.setTag(holder);
			} else {
				//如果该位置的item不是第一次绘制(滑动时重新绘制)，就获取之前为其设置的tag中存储的ViewHolder作为其对应的ViewHolder对象，
				// 那么此时该引用中存储的也应该是该item对应的TextView
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.text.setText( data_entries[position]);
			return convertView;
		}
		private class ViewHolder {
			public TextView text;
		}
	}

}
