/*
 * Keeps one shared manager with the vehicle list and a map layer of marks keyed by objId. addLayer
 * turns a VehicleInfo into a map Mark, using the car icons that getInstance loads.
 */
package com.nordanor.app.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.mapapi.GeoPoint;
import com.nordanor.app.MyApplication;
import com.nordanor.app.utils.Utils;
import com.nordanor.libs.map.Mark;
import com.zhengtong.app.R;

import java.util.ArrayList;
import java.util.HashMap;

public class VehiclesManager {
	private static VehiclesManager instance = null;

	private VehiclesManager() {

	}

	/**
	 * Decodes the three car icons on every call, not only the first. Since the constructor is
	 * private, any instance was obtained here, so the icons are set before addLayer uses them.
	 */
	public static VehiclesManager getInstance() {
		if (instance == null) {
			instance = new VehiclesManager();
		}
		Resources res = MyApplication.appContext.getResources();
		bmcar0 = BitmapFactory.decodeResource(res, R.drawable.car0);
		bmcar1 = BitmapFactory.decodeResource(res, R.drawable.car1);
		bmcar2 = BitmapFactory.decodeResource(res, R.drawable.car2);
		return instance;
	}

	private static Bitmap bmcar0;
	private static Bitmap bmcar1;
	private static Bitmap bmcar2;

	private ArrayList<VehicleInfo> mycarList = new ArrayList<VehicleInfo>();
	private HashMap<String, Mark> carLayer = new HashMap<String, Mark>();

	public ArrayList<VehicleInfo> getMycarList() {
		return mycarList;
	}

	public HashMap<String, Mark> getCarLayer() {
		return carLayer;
	}

	public void clearLayer() {
		carLayer.clear();
	}
	public void clearList() {
		mycarList.clear();
	}
	public void addList(VehicleInfo carInfo){
		mycarList.add(carInfo);
	}
	
	/**
	 * Only ModelCar entries with both coordinates nonzero get a mark. A later call with the same
	 * objId replaces the earlier mark in carLayer.
	 */
	public void addLayer(VehicleInfo carInfo) {
		if ((carInfo.modelType == VehicleInfo.ModelCar)
				&& (carInfo.latitude != 0) && (carInfo.longitude != 0)) {
			GeoPoint point = new GeoPoint(carInfo.latitude,
					carInfo.longitude);
			Bitmap bm=null;
			// onlineStatus 2 picks car2, 1 picks car1, and any other value, such as 0, falls back
			// to car0.
			if (carInfo.onlineStatus == 2) {
				bm=bmcar2;
			} else if (carInfo.onlineStatus == 1) {
				bm=bmcar1;
			} else {
				bm=bmcar0;
			}
			Mark carmark = new Mark(bm, point, 2, false);

			carmark.setidName(carInfo.idName);
			carmark.setLpno(carInfo.lpno);
			carmark.setIsOwner(carInfo.isOwner);
			carmark.setOnlineStatus(carInfo.onlineStatus);
			String name;
			// An empty idName falls back to lpno, and this name plus the online state text forms
			// the title.
			if (Utils.isStringEmpty(carInfo.idName))
				name = carInfo.lpno;
			else
				name = carInfo.idName;
			carmark.setSpeed("" + carInfo.speed);
			String onlineState = Utils.getOnlineState(carInfo.onlineStatus);
			carmark.setTitle(name + onlineState);
			carmark.setId(carInfo.objId);
			carmark.setAnchor(0.5f);
			carmark.setLpno(carInfo.lpno);
			carmark.setName(name);
			carmark.setOnlineState(carInfo.onlineStatus);
			carmark.setServiceTypeDesc(carInfo.serviceTypeDesc);
			carmark.setHasExtStatus(carInfo.hasExtStatus);
			carLayer.put(carInfo.objId, carmark);
		}
	}
}
