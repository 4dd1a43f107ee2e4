/*
 * Parcelable value holding a store's id, name and sales phone as strings, so it can travel between
 * screens in an Intent.
 */
package com.nordanor.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A 4S store, handed on in an Intent as "info". Fields are written storeId, storeName, salePhone.
 * createFromParcel must read them in that same order, which is not the declaration order.
 */
public class StoreInfo implements Parcelable {

	/**
	 * All three fields default to empty strings, so a freshly built object has no null fields.
	 */
	public String storeName = "";
	public String storeId = "";
	public String salePhone = "";

	@Override
	public int describeContents() {
		// No file descriptors are written, so the flags are 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(storeId);
		dest.writeString(storeName);
		dest.writeString(salePhone);
	}

	public static final Creator<StoreInfo> CREATOR = new Creator<StoreInfo>() {
		@Override
		public StoreInfo[] newArray(int size) {
			return new StoreInfo[size];
		}

		@Override
		public StoreInfo createFromParcel(Parcel source) {
			StoreInfo info = new StoreInfo();
			info.storeId=source.readString();
			info.storeName = source.readString();
			info.salePhone = source.readString();
			return info;
		}
	};

}
