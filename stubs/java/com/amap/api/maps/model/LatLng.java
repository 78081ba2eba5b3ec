package com.amap.api.maps.model;

/**
 * Plain stand-in for the map SDK's LatLng: a latitude and longitude pair.
 */
public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
