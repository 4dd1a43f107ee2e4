package com.nordanor.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 4S店信息，在Intent中以"info"传递
 */
public class StoreInfo implements Parcelable {
	public String storeId = "";
	public String storeName = "";
	public String salePhone = "";

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(storeId);
		dest.writeString(storeName);
		dest.writeString(salePhone);
	}

	public static final Parcelable.Creator<StoreInfo> CREATOR = new Creator<StoreInfo>() {
		public StoreInfo[] newArray(int size) {
			return new StoreInfo[size];
		}

		public StoreInfo createFromParcel(Parcel source) {
			StoreInfo info = new StoreInfo();
			info.storeId = source.readString();
			info.storeName = source.readString();
			info.salePhone = source.readString();
			return info;
		}
	};
}
