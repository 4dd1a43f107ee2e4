/*
 * Stand-in for the Baidu map SDK's geocoding result (the real SDK is not served by any registry).
 */
package com.baidu.mapapi;

public class MKAddrInfo {
	public GeoPoint geoPt;
	public MKGeocoderAddressComponent addressComponents;
}
