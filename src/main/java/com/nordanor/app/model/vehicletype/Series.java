/*
 * Vehicle series record carrying sixteen string fields plus a numeric parent id, made Parcelable
 * so it can travel between Android components. writeToParcel and createFromParcel must stay mirror
 * images: sixteen strings in a fixed order, then the long.
 */
package com.nordanor.app.model.vehicletype;

import android.os.Parcel;
import android.os.Parcelable;

public class Series implements Parcelable {

	public String allSpell = "";
	/**
	 * The only non-string field; it is kept private behind a getter and setter and defaults to 0
	 * when no parent has been set.
	 */
	private long parentid = 0;
	public long getParentid() {
		return parentid;
	}
	public void setParentid(long parentid) {
		this.parentid = parentid;
	}
	public String brand = "";
	public String displacement = "";
	public String eName = "";
	public String pk = "";
	public String imageUrl = "";
	public String imageUrl2 = "";
	public String indexLetter = "";
	public String level = "";
	public String maxPrice = "";
	public String minPrice = "";
	public String name = "";
	public String parentName = "";
	public String priceRange = "";
	public String galleryImageCount = "";
	public String iD = "";

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(allSpell);
		dest.writeString(brand);
		dest.writeString(displacement);
		dest.writeString(eName);
		dest.writeString(pk);
		dest.writeString(imageUrl);
		dest.writeString(imageUrl2);
		dest.writeString(indexLetter);
		dest.writeString(level);
		dest.writeString(maxPrice);
		dest.writeString(minPrice);
		dest.writeString(name);
		dest.writeString(parentName);
		dest.writeString(priceRange);
		dest.writeString(galleryImageCount);
		dest.writeString(iD);
		// Written last and as a long, so the reader must take it with readLong after all sixteen
		// strings; a readString in its place would not give back the same value.
		dest.writeLong(parentid);
	}

	public static final Parcelable.Creator<Series> CREATOR = new Creator<Series>() {
		public Series[] newArray(int size) {
			return new Series[size];
		}

		// Fills a fresh Series field by field in the same order as writeToParcel; the empty-string
		// defaults are overwritten with whatever the parcel holds.
		public Series createFromParcel(Parcel source) {
			Series series = new Series();
			series.allSpell = source.readString();
			series.brand = source.readString();
			series.displacement = source.readString();
			series.eName = source.readString();
			series.pk = source.readString();
			series.imageUrl = source.readString();
			series.imageUrl2 = source.readString();
			series.indexLetter = source.readString();
			series.level = source.readString();
			series.maxPrice = source.readString();
			series.minPrice = source.readString();
			series.name = source.readString();
			series.parentName = source.readString();
			series.priceRange = source.readString();
			series.galleryImageCount = source.readString();
			series.iD = source.readString();
			series.parentid = source.readLong();
			return series;
		}
	};

}
