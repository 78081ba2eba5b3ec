package com.amap.api.location;

import android.location.LocationListener;

/**
 * Plain stand-in for the location SDK's listener: an Android LocationListener that is also given
 * each fix as an AMapLocation.
 */
public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
