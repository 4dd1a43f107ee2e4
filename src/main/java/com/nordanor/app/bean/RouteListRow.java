/*
 * Holds one route's id and name as a plain pair.
 */
package com.nordanor.app.bean;

public class RouteListRow {
	public String routeId;
	public String routeName;

	public RouteListRow(String routeId, String routeName) {
		this.routeId = routeId;
		this.routeName = routeName;
	}
}
