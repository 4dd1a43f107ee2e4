/*
 * Holds one path point as plain public fields in microdegrees. The two-argument constructor passes
 * 0 for speed and posMethod and an empty time, and neither constructor sets dir, so dir stays 0
 * until a caller assigns it.
 */
package com.nordanor.libs.map;

/**
 * One point of a drawn path (microdegrees), with the speed, the way it was fixed, its time and the
 * heading there.
 */
public class PathPoint {
	public int latitudeE6;
	public int longitudeE6;
	public int speed;
	public int posMethod;
	public String time;
	public int dir;

	public PathPoint(int latitudeE6, int longitudeE6) {
		this(latitudeE6, longitudeE6, 0, 0, "");
	}

	public PathPoint(int latitudeE6, int longitudeE6, int speed, int posMethod, String time) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
		this.speed = speed;
		this.posMethod = posMethod;
		this.time = time;
	}
}
