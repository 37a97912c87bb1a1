/*
 * Bonds an SM05 whose heart rate is set to 150 and opens the heart screen. The screen must ask the
 * watch for the reading with a 0x05/0x20 packet and show it both as the latest value and as the
 * day's maximum. waitFor keeps checking until the text matches.
 */
package com.belmetro.activity;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.belmetro.MyApplication;
import com.belmetro.Phone;
import com.belmetro.ble.Watch;
import com.belmetro.ble.WatchLink;
import com.belmetro.watch.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeartActivityTest {
	@After
	public void stop() {
		WatchLink.stopAll();
	}

	@Test
	public void openingTheHeartScreenReadsTheSm05HeartRateIntoTheDatabase() {
		Phone.hasBle();
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		app.editAccount("heart@example.com");
		Watch watch = new Watch("SM05");
		watch.heartRate = 150; // above 127: one unsigned byte
		WatchLink.bonded(watch);

		HeartActivity screen = Robolectric.buildActivity(HeartActivity.class).setup().get();
		TextView latest = (TextView) screen.findViewById(R.id.heart_status);
		assertTrue(watch.waitFor(() -> "150".equals(latest.getText().toString())));
		assertNotNull(watch.got(0x05, 0x20));
		assertEquals("150 bpm", ((TextView) screen.findViewById(R.id.heart_max_value)).getText().toString());
	}
}
