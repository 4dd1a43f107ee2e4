package com.nordanor.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fields are written deptId, deptName, moble. createFromParcel must read them in that same order,
 * which is not the declaration order.
 */
public class FourShopInfo implements Parcelable {

	public String deptName = "";
	public String deptId = "";
	public String moble = "";

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(deptId);
		dest.writeString(deptName);
		dest.writeString(moble);
	}

	public static final Creator<FourShopInfo> CREATOR = new Creator<FourShopInfo>() {
		@Override
		public FourShopInfo[] newArray(int size) {
			return new FourShopInfo[size];
		}

		@Override
		public FourShopInfo createFromParcel(Parcel source) {
			FourShopInfo info = new FourShopInfo();
			info.deptId=source.readString();
			info.deptName = source.readString();
			info.moble = source.readString();
			return info;
		}
	};

}
