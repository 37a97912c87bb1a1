/*
 * Checks the home key, sent as a close-system-dialogs broadcast with reason "homekey" while
 * MainActivity is current. The app must then send the bonded watch the 0x05, 0x06 packet again,
 * now with the single byte 0.
 */
package com.belmetro;

import static org.junit.Assert.*;

import android.content.Intent;

import com.belmetro.activity.MainActivity;
import com.belmetro.ble.Watch;
import com.belmetro.ble.WatchLink;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeKeyEventReceiverTest {
	@After
	public void stop() {
		// Stops every simulated watch so none outlives its test.
		WatchLink.stopAll();
	}

	@Test
	public void theHomeKeyOnTheMainWindowClosesTheRealtimeSync() {
		Phone.hasBle();
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		Watch watch = WatchLink.bonded("SMA-04");
		Phone.hostTabs();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(watch.waitFor(() -> watch.got(0x05, 0x06) != null));
		// MainActivity's setup already sent this packet; clearing the log makes the wait below see
		// only the one the home key causes.
		watch.received.clear();

		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		assertTrue(watch.waitFor(() -> watch.got(0x05, 0x06) != null));
		assertArrayEquals(new byte[]{0}, watch.got(0x05, 0x06));
		assertEquals(MainActivity.class.getName(), app.getCurActivtiy());
	}
}
