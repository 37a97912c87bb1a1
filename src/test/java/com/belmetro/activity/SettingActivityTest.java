/*
 * Runs the device-update paths of the settings screen against simulated watches. SM07 offers a
 * newer version and hands its image to DFU, and SM05 takes firmware and font as whole 128-byte
 * blocks. An SM05 OTA reply must start the DFU connection after a delay without blocking.
 * RealSleep makes SystemClock.sleep block for real in every test here, so any sleeping shows up in
 * wall-clock time. stopAll ends the link after each test.
 */
package com.belmetro.activity;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import com.belmetro.MyApplication;
import com.belmetro.Phone;
import com.belmetro.ble.Watch;
import com.belmetro.ble.WatchLink;
import com.belmetro.dfu.DfuManager;
import com.belmetro.watch.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingActivityTest.RealSleep.class)
public class SettingActivityTest {
	/** SystemClock.sleep pauses the thread, as on a phone (the host's clock only moves its time on). */
	@Implements(SystemClock.class)
	public static class RealSleep extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long millis) {
			try {
				// A real pause makes a sleep on the main thread measurable with
				// System.currentTimeMillis, which the SM05 OTA test relies on.
				Thread.sleep(millis);
			} catch (InterruptedException ignored) {
				// as SystemClock.sleep: not interruptible
			}
		}
	}

	@After
	public void stop() {
		WatchLink.stopAll();
	}

	/**
	 * Returns the latest dialog after checking its message, so a skipped or reordered confirmation
	 * fails at the step where it happens.
	 */
	private static Dialog confirm(SettingActivity screen, int message) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(message), ((TextView) d.findViewById(R.id.delete_content)).getText().toString());
		return d;
	}

	@Test
	public void sm07ShowsItsFirmwareVersionAndStartsTheNordicUpdateOnTheWatchInDfuMode() {
		Phone.hasBle();
		Watch watch = new Watch("SM07");
		watch.firmware = new int[]{2, 1};
		watch.bootloaderName = "DfuTarg";
		WatchLink.bonded(watch);

		SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
		TextView label = (TextView) screen.findViewById(R.id.device_update_text);
		// The label shows the watch's 2.1 and the offered 2.5 through device_up_version, in
		// parentheses, once the watch has reported its version.
		String offer = "(" + screen.getString(R.string.device_up_version, "2.1", "2.5") + ")";
		assertTrue(watch.waitFor(() -> offer.equals(label.getText().toString())));

		screen.findViewById(R.id.device_update).performClick();
		confirm(screen, R.string.upgrade_notice1).findViewById(R.id.delete_submit).performClick();
		// The image DFU must start with is ble07_v25, the 2.5 on offer.
		WatchLink.assertDfuStarted(watch, R.raw.ble07_v25);
		WatchLink.assertDfuFailureShown(watch, screen);
	}

	@Test
	public void sm05OtaReplyStartsTheDfuConnectionWithoutHoldingTheScreen() {
		Phone.hasBle();
		// The application is marked connected to an SM05 with OTA set, and the bonded address
		// matches the device carried in the reply.
		MyApplication app = Ui.connected(true, "SM05");
		app.editQota(true);
		BluetoothDevice watch = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C4:7C:8D:6A:0F:01");
		app.editBondedDeviceAddress(watch.getAddress());
		SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
		long start = System.currentTimeMillis();
		// With RealSleep, a handler that sleeps on the main thread pushes the elapsed time past
		// 3.5 s. Only the second idle, 4 s of looper time, must reach the DFU connection.
		screen.sendBroadcast(new Intent("OTAActionResult").putExtra("OTAResult", true).putExtra("blue_tooth", watch));
		Ui.idle();
		assertTrue("the screen was held", System.currentTimeMillis() - start < 3500); // the old sleeps took 4 s
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals("the DFU connection, 4 s after", watch, DfuManager.getDFUManager(app).getDevice());
	}

	@Test
	public void sm05FirmwareAndFontGoToTheWatchOverXmodem() throws Exception {
		Phone.hasBle();
		Watch watch = new Watch("SM05");
		watch.firmware = new int[]{1, 6};
		WatchLink.bonded(watch);

		SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The firmware version must be known before the update is offered.
		assertTrue(watch.waitFor(() -> ((MyApplication) RuntimeEnvironment.getApplication()).getFirmWareVersion().equals("1.6")));
		screen.findViewById(R.id.device_update).performClick();
		confirm(screen, R.string.upgrade_notice1).findViewById(R.id.delete_submit).performClick();
		// SM05 asks for two confirmations, upgrade_notice1 and then upgrade_notice2.
		confirm(screen, R.string.upgrade_notice2).findViewById(R.id.delete_submit).performClick();

		String done = screen.getString(R.string.upgrade__complete_upgrade);
		// The completion toast marks the end of both transfers. The watch must then hold the 1.7
		// firmware and the font asset, each padded to whole blocks.
		assertTrue(watch.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast())));
		assertArrayEquals(padded("sma05_v1.7.bin"), watch.firmwareImage.toByteArray());
		assertArrayEquals(padded("sma05_hz.bin"), watch.fontImage.toByteArray());
	}

	/** The asset in whole 128-byte blocks. */
	private static byte[] padded(String asset) throws Exception {
		// Reads the whole asset in 512-byte chunks until read returns -1.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset)) {
			byte[] b = new byte[512];
			for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
		}
		byte[] bytes = out.toByteArray();
		// Rounds the length up to a multiple of 128 with zero bytes: 300 bytes become (300 + 127)
		// / 128 * 128 = 384, 256 stays 256, and an empty asset stays empty.
		return Arrays.copyOf(bytes, (bytes.length + 127) / 128 * 128);
	}
}
