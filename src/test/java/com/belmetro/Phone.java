/*
 * Static helpers that set up the simulated device the way the app needs before tests build
 * activities or services. Each one changes state shared by the whole process: the package
 * manager's features, a static feature-flag field, DataBaseHelper's static helper or the
 * LocalCloud store. These changes last until something resets them.
 */
package com.belmetro;

import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.belmetro.db.DataBaseHelper;
import com.bradalin.cloudservice.LocalCloud;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The phone the tests run on. */
public class Phone {
	/** It has Bluetooth LE (BaseActivity ends the app on a phone without it). */
	public static void hasBle() {
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
	}

	/**
	 * SDK 35 asks the SDK sandbox about every activity an ActivityGroup starts (MainActivity's tabs),
	 * which the host cannot answer; on a phone without an SDK sandbox that check is off.
	 */
	public static void hostTabs() {
		// Wraps the default flags so only this one flag differs, then puts them into the static
		// field of Flags by reflection.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/** Polls work on other threads, at most 5 s; each round runs the main looper's due tasks and moves its clock by stepMs. */
	public static void until(long stepMs, Callable<Boolean> done) throws Exception {
		// Up to 100 rounds of 50 ms; each round sleeps first so other threads can run, then
		// advances the main looper. done is asked once more at the end, so a success in the last
		// round still passes.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(stepMs, TimeUnit.MILLISECONDS);
		}
		assertTrue(done.call());
	}

	/** A new phone: no database kept from the last test (DataBaseHelper holds one), an empty cloud. */
	public static void fresh() {
		DataBaseHelper.dbHelper = null;
		LocalCloud.reset();
	}
}
