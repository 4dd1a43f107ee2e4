/*
 * Stand-in for the Baidu map SDK's MKPoiResult (the real SDK is not served by any registry).
 * The app only names it in its search listeners; this stand-in never produces one.
 */
package com.baidu.mapapi;

/**
 * Empty here; the SDK's MKPoiResult carries the places found.
 */
public class MKPoiResult {
}
