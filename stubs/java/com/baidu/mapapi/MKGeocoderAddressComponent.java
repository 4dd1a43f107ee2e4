/*
 * Stand-in for the Baidu map SDK's address component (the real SDK is not served by any registry).
 */
package com.baidu.mapapi;

public class MKGeocoderAddressComponent {
	/**
	 * Only the city is held here; the SDK's address component also carries province, district,
	 * street and street number.
	 */
	public String city;
}
