/*
 * Runs a background service that asks AMap for network location updates and keeps the latest fix
 * in static fields. Code anywhere can read those through the static getters without binding, and a
 * bound client reaches the instance through LocationBinder. Fixes arrive only through the
 * AMapLocation callback, which also fills the province, city, district and city code. The first
 * fix of each service instance opens PeopleNearbyList. onDestroy stops the updates that onCreate
 * requested.
 */
package com.zalbetra.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.model.LatLng;
import com.lidroid.xutils.util.LogUtils;
import com.zalbetra.view.chat.PeopleNearbyList;

public class LocationService extends Service implements AMapLocationListener {

	public static String TAG = LocationService.class.getName();
	/**
	 * These fields are static, so they are shared by every instance. The getters return null until
	 * the first non-null fix arrives, and they keep the last fix after the service is destroyed,
	 * since onDestroy does not clear them.
	 */
	private static LocationManagerProxy mAMapLocManager = null;
	private static AMapLocation location;
	private LocationBinder locationBinder = new LocationBinder();
	private static LatLng locationLatlng;
	private int state = 1;

	private static String province;
	private static String city;
	private static String district;
	private static String cityCode;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// Network-based location updates every 30 seconds or 10 meters
			mAMapLocManager = LocationManagerProxy.getInstance(getApplicationContext());
			mAMapLocManager.requestLocationUpdates("lbs", 30 * 1000, 10, this);
		} catch (RuntimeException e) {
			LogUtils.e("绑定定位错误!");
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Stops the updates requested in onCreate, so this listener is no longer called once the
		// service is gone.
		mAMapLocManager.removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * This plain android.location overload from the listener interface does nothing. Fixes are
	 * handled by the AMapLocation overload further down.
	 */
	@Override
	public void onLocationChanged(Location newLocation) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// A null fix is only logged, so the earlier location, LatLng and address fields stay as
		// they were.
		if (aLocation != null) {
			Double geoLat = aLocation.getLatitude();
			Double geoLng = aLocation.getLongitude();
			location = aLocation;

			// The LatLng is rebuilt on each fix, so getLocationLatlng always matches the latest
			// stored location.
			locationLatlng = new LatLng(geoLat, geoLng);
			
			province = aLocation.getProvince();
			city = aLocation.getCity();
			district = aLocation.getDistrict();
			cityCode = aLocation.getCityCode();

			Log.e(TAG, "定位成功");
			System.out.println(city);
			// state moves from 1 to 2 on the first fix, so this block runs at most once per
			// service instance: it brings up the nearby list that started the service (the one
			// already on top is kept).
			if(state == 1){
				state = 2;
					Intent intent = new Intent(this, PeopleNearbyList.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
			}
		} else {
			Log.e(TAG, "\u5b9a\u4f4d\u4e3a\u7a7a\ufffd?");
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		return locationBinder;
	}

	/**
	 * Returns the enclosing service, so a client bound through onBind can call instance methods
	 * such as isLocationMissing and getCityCode.
	 */
	public class LocationBinder extends Binder {

		public LocationService getService() {
			return LocationService.this;
		}
	}

	/**
	 * This is true until the first non-null fix has been stored. Because the field is static, an
	 * earlier instance's fix also counts.
	 */
	public boolean isLocationMissing() {
		return location == null;
	}

	public static LatLng getLocationLatlng() {
		return locationLatlng;
	}

	public static String getProvince() {
		return province;
	}

	public static String getCity() {
		return city;
	}

	public static String getDistrict() {
		return district;
	}

	public static AMapLocation getLocation() {
		return location;
	}

	/**
	 * Unlike the other getters this is an instance method, so it needs a bound service even though
	 * it reads the shared static field.
	 */
	public String getCityCode() {
		return cityCode;
	}

}
