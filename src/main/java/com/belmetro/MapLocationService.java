/*
 * Background service that turns each GPS fix into one stored track row for the current account.
 * onCreate registers the service as the location listener, and every callback builds a TrackEntity
 * and hands it to SmaDao. The service stops itself when the location permission is missing or GPS
 * is switched off. onDestroy unregisters the listener, so no rows are written after the service
 * ends.
 */
package com.belmetro;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.TrackEntity;
import com.brinomex.utils.L;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 运动轨迹: 记录GPS定位点到 track 表 (每个点一条, track_id 为定位时间)
 */
public class MapLocationService extends Service implements LocationListener {
	// 最小间隔 5 秒, 5 米
	private static final long MIN_TIME = 5000;
	private static final float MIN_DISTANCE = 5;
	private LocationManager locationManager;
	private MyApplication application;
	private SmaDao dao;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		application = (MyApplication) getApplication();
		dao = new SmaDao(this);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			// Without the location permission this call throws SecurityException; the service logs
			// it and stops instead of crashing. Fixes are delivered on the looper of the thread
			// that registers, which is the main thread in onCreate.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
		} catch (SecurityException e) {
			L.e("MapLocationService no location permission: " + e.getMessage());
			stopSelf();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		TrackEntity entity = new TrackEntity();
		// The fix time in milliseconds is used as both the row id and the point time, so two fixes
		// with the same timestamp get the same id.
		entity.setTrack_ID(location.getTime());
		// The day string comes from the same fix time, formatted in the device's default time
		// zone.
		entity.setTrack_date(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(location.getTime())));
		entity.setTrack_time(location.getTime());
		entity.setLatitude(location.getLatitude());
		entity.setLongitude(location.getLongitude());
		// The location model and the account are read from the application at each fix, so later
		// fixes follow any change to them.
		entity.setLocationModel(application.getLocationModel());
		L.i("MapLocationService " + entity.toString());
		dao.addTrackData(entity, application.getAccount());
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
		// GPS关闭后停止记录
		stopSelf();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Without this call the LocationManager would keep delivering fixes to a destroyed
		// service.
		locationManager.removeUpdates(this);
	}
}
