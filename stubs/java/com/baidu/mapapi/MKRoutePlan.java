/*
 * Stand-in for the Baidu map SDK's route plan (the real SDK is not served by any registry):
 * one plan holding its routes.
 */
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

public class MKRoutePlan {
	private final List<MKRoute> mRoutes = new ArrayList<MKRoute>();

	/**
	 * A plan here always holds exactly one route, while the SDK's plans may hold several.
	 */
	MKRoutePlan(MKRoute route) {
		mRoutes.add(route);
	}

	public MKRoute getRoute(int index) {
		return mRoutes.get(index);
	}
}
