package com.amap.api.location;

import android.location.Location;

/**
 * Plain stand-in for the location SDK's fix: an Android Location; the address parts (province,
 * city, district, city code) are not known here and are empty.
 */
public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}

	public String getProvince() {
		return "";
	}

	public String getCity() {
		return "";
	}

	public String getDistrict() {
		return "";
	}

	public String getCityCode() {
		return "";
	}
}
