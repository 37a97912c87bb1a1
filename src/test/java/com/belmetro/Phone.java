package com.belmetro;

import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The phone the tests run on: it has Bluetooth LE (BaseActivity ends the app on a phone without it). */
public class Phone {
	public static void hasBle() {
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
	}
}
