/*
 * Carries one vehicle entry. The constructor sets only modelType, and callers fill the remaining
 * public fields directly.
 */
package com.nordanor.app.model;

public class VehicleInfo {
	public static int ModelTitle = 0;
	public static int ModelCar = 1;
	public static int ModelTip = 2;

	public VehicleInfo(int modelType_) {
		this.modelType = modelType_;
	}

	public String objId;
	public String objType;
	public String idName;
	public String showname;
	public String tipString;
	/**
	 * These integer coordinates go straight into GeoPoint in VehiclesManager.addLayer, where a
	 * zero in either one means the entry gets no map mark.
	 */
	public int latitude;
	public int longitude;

	public String posTime;
	public String corpName;
	public String color;
	public String lpno;
	public String ispublic;

	public String productName;

	public int isBind;
	public int isOwner;

	public String state;
	public int modelType;// ModelTitle, ModelCar or ModelTip

	public String curUser;
	public String curUserPhone;
	public String serviceTypeDesc;

	public int onlineStatus;
	public int hasExtStatus;
	public String picture;
	public String posMethod;
	public int direction;
	public double speed;
	public String invisibleStatus;

}
