/*
 * Car record that Android can pass between components by writing its eight string fields into a
 * Parcel and rebuilding them through CREATOR.
 */
package com.nordanor.app.model.vehicletype;

import android.os.Parcel;
import android.os.Parcelable;

public class Car implements Parcelable {
	public String year = "";
	public String serial = "";
	public String displacement = "";
	public String iD = "";
	public String name = "";
	public String priceRange = "";
	public String reCommondPrice = "";
	public String transmission = "";

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(year);
		dest.writeString(serial);
		dest.writeString(displacement);
		dest.writeString(iD);
		dest.writeString(name);
		dest.writeString(priceRange);
		dest.writeString(reCommondPrice);
		dest.writeString(transmission);
	}

	public static final Parcelable.Creator<Car> CREATOR = new Creator<Car>() {
		public Car[] newArray(int size) {
			return new Car[size];
		}

		// Reads the fields in exactly the order writeToParcel wrote them; changing the order on
		// either side shifts every value into the wrong field, because a Parcel carries no field
		// names.
		public Car createFromParcel(Parcel source) {
			Car car = new Car();
			car.year = source.readString();
			car.serial = source.readString();
			car.displacement = source.readString();
			car.iD = source.readString();
			car.name = source.readString();
			car.priceRange = source.readString();
			car.reCommondPrice = source.readString();
			car.transmission = source.readString();
			return car;
		}
	};

}
