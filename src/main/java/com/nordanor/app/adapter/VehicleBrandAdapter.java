/*
 * Feeds a brand list that is grouped under sticky letter headers and can be jumped through with an
 * A-to-Z section index. Callers fill getData with brands already sorted by firstLetter and then
 * must call notifyDataSetChanged. That call rebuilds the section-to-position table that
 * getPositionForSection reads, and the table stays null until the first call. Each row shows the
 * brand name and a logo loaded through ImageLoader. getHeaderView and getHeaderId group rows by
 * the first character of firstLetter.
 */
package com.nordanor.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordanor.app.model.vehicletype.Brand;
import com.nordanor.libs.view.stickylist.StickyListHeadersAdapter;
import com.zhengtong.app.R;

import java.util.ArrayList;
import java.util.Arrays;

public class VehicleBrandAdapter extends BaseAdapter implements StickyListHeadersAdapter,SectionIndexer{
	private ArrayList<Brand> data = new ArrayList<Brand>();
	private LayoutInflater inflater;

	/**
	 * Index 0 is "#", followed by A to Z at indexes 1 through 26. This order also indexes the
	 * position table built in notifyDataSetChanged.
	 */
	private static String[] mSections = {"#","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
	
	/**
	 * Holds, for each section, the first data position that falls under it. It is filled only by
	 * notifyDataSetChanged.
	 */
	private int[] mPositions;
	
	DisplayImageOptions options;

	public VehicleBrandAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.cardefault)
			.showImageForEmptyUri(R.drawable.cardefault)
			.cacheInMemory()
			.cacheOnDisc().build();
	}
	
	public ArrayList<Brand> getData(){
		return data;
	}

	@Override
	public int getCount() {
		
		return data.size();
	}

	@Override
	public Brand getItem(int position) {
		
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.vehiclebrandlistitem, null);
			holder = new ViewHolder();
			holder.imageview = (ImageView) convertView.findViewById(R.id.imageview01);
			holder.textview = (TextView) convertView.findViewById(R.id.textview01);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Brand brand = getItem(position);
		if(brand!=null){
			holder.textview.setText(brand.name);
			// The {0} placeholder in the logo URL is replaced with 3. An empty or null URL is
			// passed as "", so the default drawable is shown.
			String imgUrl = TextUtils.isEmpty(brand.image)?"": brand.image.replace("{0}", "3");
			ImageLoader.getInstance().displayImage(imgUrl, holder.imageview, options);
		}
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		TextView header;
		if(convertView==null){
			convertView = inflater.inflate(R.layout.vehiclebrandheaderitem, null);
			header = (TextView) convertView.findViewById(R.id.headtext);
			convertView.setTag(header);
		}
		else{
			header = (TextView) convertView.getTag();
		}
		
		Brand brand = getItem(position);
		header.setText(brand.firstLetter);
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		Brand brand = getItem(position);
		// The char code of the first letter becomes the header id, so "A" gives 65 and all A
		// brands share one header. An empty firstLetter throws StringIndexOutOfBoundsException.
		return brand.firstLetter.charAt(0);
	}

	class ViewHolder {
		public ImageView imageview;
		public TextView textview;
	}
	
	
	// Rebuilds the first item position of each section; empty sections take the previous section's position
	@Override
	public void notifyDataSetChanged() {
		
		final int sectionsNumber = mSections.length;
        mPositions = new int[sectionsNumber];
        // A value of -1 marks sections that have no brand yet.
        Arrays.fill(mPositions, -1);
        int i = 0;
        for (Brand brand : data) {
            String title = brand.firstLetter;
            // Only the first brand seen for each letter is recorded, which relies on data being
            // sorted by letter.
            int position = getSectionIndex(title);
            if (mPositions[position] == -1) {
                mPositions[position] = i;
            }
            i++;
        }
        // Example: brands with the letters A, A, C give A=0 and C=2 after the first loop. This
        // pass then leaves "#" at -1, gives B the value 0 from A, and gives D through Z the value
        // 2 from C.
        int lastSet = -1;
        for (int j = 0; j < sectionsNumber; j++) {
            if (mPositions[j] == -1) {
                mPositions[j] = lastSet;
            } else {
                lastSet = mPositions[j];
            }
        }
		
		// The parent notification comes last, so the list redraws only after the table matches the
		// new data.
		super.notifyDataSetChanged();
	}

	public int getSectionIndex(String firstLetter){
		
		final int sectionsNumber = mSections.length;
		for(int i = 0; i < sectionsNumber ; i++){
			if(mSections[i].equals(firstLetter)){
				return i;
			}
		}		
		// Any letter not in mSections, including null, falls into the "#" section at index 0.
		return 0;
	}

	@Override
	public Object[] getSections() {
		return mSections;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Out-of-range indexes return -1 instead of reading past the table.
		if (sectionIndex < 0 || sectionIndex >= mSections.length) {
            return -1;
        }		
		return mPositions[sectionIndex];
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
	
}
