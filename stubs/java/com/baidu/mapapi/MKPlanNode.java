/*
 * Stand-in for the Baidu map SDK's route plan node (the real SDK is not served by any registry):
 * a place given by name, by point, or both.
 */
package com.baidu.mapapi;

public class MKPlanNode {
	public String name;
	public GeoPoint pt;
}
