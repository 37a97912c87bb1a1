/*
 * Runs the SM05 settings screen against a simulated watch through WatchLink. It covers reading the
 * BLE version, starting a DFU update from ble_ota, leaving during that update's bootloader scan,
 * and setting the watch clock. Each test bonds a Watch before building the screen so that setup
 * finds it, and stopAll after each test ends the link.
 */
package com.belmetro.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SetSmaQActivityTest {
	@After
	public void stop() {
		WatchLink.stopAll();
	}

	@Test
	public void sm05BleUpdateAsksForOtaModeAndStartsTheNordicDfuOnTheBootloader() {
		Phone.hasBle();
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		Watch watch = new Watch("SM05");
		watch.bleVersion = new int[]{1, 4};
		watch.bootloaderName = "DfuTarg";
		WatchLink.bonded(watch);

		SetSmaQActivity screen = Robolectric.buildActivity(SetSmaQActivity.class).setup().get();
		// The version is read from the watch after setup, so the test waits until the application
		// holds "1.4" before pressing ble_ota; the message is what JUnit shows if the wait fails.
		assertTrue("the BLE version is asked", watch.waitFor(() -> "1.4".equals(app.getBleVersion())));
		screen.findViewById(R.id.ble_ota).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_submit).performClick();
		// Confirming the dialog must start DFU with the ble05_v15 image, and the later failure
		// must be reported on this screen.
		WatchLink.assertDfuStarted(watch, R.raw.ble05_v15);
		WatchLink.assertDfuFailureShown(watch, screen);
	}

	@Test
	public void leavingDuringTheDfuScanEndsTheScanAndItsTimeout() {
		Phone.hasBle();
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		Watch watch = new Watch("SM05"); // no bootloader advertises: the scan finds nothing
		watch.bleVersion = new int[]{1, 4};
		WatchLink.bonded(watch);
		ActivityController<SetSmaQActivity> controller = Robolectric.buildActivity(SetSmaQActivity.class).setup();
		SetSmaQActivity screen = controller.get();
		assertTrue(watch.waitFor(() -> "1.4".equals(app.getBleVersion())));
		screen.findViewById(R.id.ble_ota).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_submit).performClick();
		// The screen's scan callback is fetched by reflection and looked for among the adapter's
		// registered scan callbacks, which shows the bootloader scan is running.
		Object scan = ReflectionHelpers.getField(screen, "mLeScanCallback");
		assertTrue(watch.waitFor(() -> shadowOf(watch.adapter).getLeScanCallbacks().contains(scan)));

		// Destroying the screen must unregister that callback. Idling 40 s of looper time then
		// runs any pending timeout, and the latest dialog must still be the earlier one.
		controller.pause().stop().destroy();
		assertFalse(shadowOf(watch.adapter).getLeScanCallbacks().contains(scan));
		Dialog last = ShadowDialog.getLatestDialog();
		ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
		assertSame("no dialog on the closed screen", last, ShadowDialog.getLatestDialog());
	}

	@Test
	public void timeSyncSetsTheWatchDate() {
		Phone.hasBle();
		Watch watch = WatchLink.bonded("SM05");
		SetSmaQActivity screen = Robolectric.buildActivity(SetSmaQActivity.class).setup().get();
		// Messages from setup are cleared, so got(0x02, 0x01) can only be the one that set_time
		// sent.
		watch.received.clear();
		screen.findViewById(R.id.set_time).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_submit).performClick();

		assertTrue(watch.waitFor(() -> watch.got(0x02, 0x01) != null));
		byte[] t = watch.got(0x02, 0x01);
		Calendar now = Calendar.getInstance();
		// The date is bit-packed. The top six bits of t[0] hold the year minus 2000. The month
		// spans the low two bits of t[0] and the top two of t[1]: month 6, binary 0110, is 01 in
		// t[0] and 10 in t[1]. The day sits in bits 1 to 5 of t[1].
		assertEquals(now.get(Calendar.YEAR) - 2000, (t[0] & 0xFF) >> 2);
		assertEquals(now.get(Calendar.MONTH) + 1, (t[0] & 0x03) << 2 | (t[1] & 0xFF) >> 6);
		assertEquals(now.get(Calendar.DAY_OF_MONTH), (t[1] >> 1) & 0x1F);
	}
}
