/*
 * Shared test support for the ble tests. It writes the preferences a completed bond leaves, and it
 * turns the service start Robolectric only records into a running BlueToothService whose
 * controller is kept in a static list. Tests call bonded() to get a logged-in Watch and must call
 * stopAll() afterwards to destroy those services. The DFU helpers check an update flow: first that
 * the watch was switched to OTA mode and the DFU service was started, then how a screen handles
 * fake DFU progress and error broadcasts.
 */
package com.belmetro.ble;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belmetro.MyApplication;
import com.belmetro.upgrade.ble.service.DFUService;
import com.belmetro.watch.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.dfu.DfuBaseService;

/** Test support: runs the BlueToothService the app asked for, and gives a bonded watch to talk to. */
public class WatchLink {
	/**
	 * Shared across tests in the JVM; stopAll() empties it, so every test that starts a service
	 * must call it.
	 */
	private static final List<ServiceController<BlueToothService>> running = new ArrayList<>();

	/** Runs the BlueToothService the app last started (Robolectric only records startService). */
	public static BlueToothService startedService() {
		Intent last = null;
		Intent next;
		// Drains the whole started-service queue and keeps the last BlueToothService intent, so
		// intents for other services are consumed too.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (BlueToothService.class.getName().equals(next.getComponent().getClassName())) {
				last = next;
			}
		}
		if (last == null) {
			throw new AssertionError("BlueToothService was not started");
		}
		// Creates the service and delivers one start command (flags 0, start id 1), as the system
		// would after startService.
		ServiceController<BlueToothService> c = Robolectric.buildService(BlueToothService.class, last).create().startCommand(0, 1);
		running.add(c);
		return c.get();
	}

	/** A watch of the type, bonded earlier (as BondActivity leaves it), with the service logged in to it. */
	public static Watch bonded(String type) {
		return bonded(new Watch(type));
	}

	/** The watch, bonded earlier, with the service logged in to it. */
	public static Watch bonded(Watch watch) {
		String type = watch.name;
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		app.editWatchType(type);
		// SM05 and SM07 take the XiaoQ path and every other type the SMA path; the two flags are
		// always set opposite.
		app.editChoseXiaoQ(type.equals("SM05") || type.equals("SM07"));
		app.editChoseSma(!app.getChoseXiaoQ());
		app.editBonded(true);
		app.editStartSign(true);
		app.editBondedDeviceAddress(watch.device.getAddress());
		// Marks the bond as not new, so the service treats this as a later start of an existing
		// bond.
		CmdKeyValue.BLE.firstBonded = false;
		RuntimeEnvironment.getApplication().startService(new Intent(app, BlueToothService.class));
		startedService();
		// Login is asynchronous; waiting on isConnected means callers receive a watch ready for
		// commands.
		if (!watch.waitFor(() -> app.isConnected)) {
			throw new AssertionError("no login");
		}
		return watch;
	}

	/** Asserts that the watch was asked for OTA mode and the Nordic DFU service started on its bootloader with the firmware. */
	public static void assertDfuStarted(Watch watch, int firmware) {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		assertTrue(watch.waitFor(() -> {
			// Peeks rather than takes, so the DFU intent stays queued until it is read and checked
			// below.
			Intent started = shadowOf(app).peekNextStartedService();
			return started != null && DFUService.class.getName().equals(started.getComponent().getClassName());
		}));
		assertNotNull(watch.got(0x01, 0x01));
		// The DFU target is the bootloader's address, not the watch's, and the firmware is passed
		// as a resource id.
		Intent dfu = shadowOf(app).getNextStartedService();
		assertEquals(watch.bootloader.getAddress(), dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
		assertEquals(firmware, dfu.getIntExtra(DfuBaseService.EXTRA_FILE_RES_ID, 0));
	}

	/** The Nordic DFU reports progress, then fails twice (the update screens retry once): the screen closes its progress and shows the failure alone. */
	public static void assertDfuFailureShown(Watch watch, Activity screen) {
		LocalBroadcastManager local = LocalBroadcastManager.getInstance(screen);
		local.sendBroadcast(new Intent(DfuBaseService.BROADCAST_PROGRESS).putExtra(DfuBaseService.EXTRA_DATA, 10)
				.putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, watch.bootloader.getAddress()));
		// Two errors are sent because the screens retry once; a single error would only trigger
		// the retry.
		for (int i = 0; i < 2; i++) {
			local.sendBroadcast(new Intent(DfuBaseService.BROADCAST_ERROR).putExtra(DfuBaseService.EXTRA_DATA, 133)
					.putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, watch.bootloader.getAddress()));
		}
		ShadowLooper.idleMainLooper();
		Dialog failed = ShadowDialog.getLatestDialog();
		TextView message = (TextView) failed.findViewById(R.id.delete_content);
		assertEquals(screen.getString(R.string.upgrade_bluetooth_failed_message), message == null ? null : message.getText().toString());
		// Every dialog the screen showed must now be closed except the failure dialog.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertEquals(d == failed, d.isShowing());
		}
	}

	/** Stops every service started here (their threads end with them). */
	public static void stopAll() {
		for (ServiceController<BlueToothService> c : running) {
			try {
				// A service that already destroyed itself throws here; that is ignored so the
				// remaining services still get destroyed.
				c.destroy();
			} catch (RuntimeException ignored) {
				// already stopped itself
			}
		}
		running.clear();
	}
}
