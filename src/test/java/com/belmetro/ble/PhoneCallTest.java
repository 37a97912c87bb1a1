/*
 * Checks the call bridge between the phone and a bonded watch. A ringing state broadcast must send
 * the caller's number and a localized label to the watch. A key press from the watch must then
 * become a media-button broadcast: ENDCALL for the SM07, and HEADSETHOOK with the ringer silenced
 * for the SMA-04. The phone() helper fakes telephony state and its broadcast; mediaKey() reads
 * back what the app sent.
 */
package com.belmetro.ble;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.belmetro.watch.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhoneCallTest {
	@After
	public void stop() {
		WatchLink.stopAll();
	}

	/**
	 * Sets the state before broadcasting, so the receiver reads the new state from
	 * TelephonyManager along with the number.
	 */
	private static void phone(int state, String number) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
	}

	/** The key code of the first media-button broadcast, 0 if none. */
	private static int mediaKey() {
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (Intent.ACTION_MEDIA_BUTTON.equals(i.getAction())) {
				// Only the first media-button broadcast counts, so a later one cannot hide a wrong
				// first key.
				return ((KeyEvent) i.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getKeyCode();
			}
		}
		return 0;
	}

	@Test
	public void anIncomingCallGoesToTheSm07AndItsKeyEndsTheCall() {
		Context app = RuntimeEnvironment.getApplication();
		Watch watch = WatchLink.bonded("SM07");
		// Drops what the watch received while bonding, so got() below can only see packets caused
		// by the call.
		watch.received.clear();

		phone(TelephonyManager.CALL_STATE_RINGING, "5550123");
		assertTrue(watch.waitFor(() -> watch.got(0x04, 0x51) != null));
		byte[] call = watch.got(0x04, 0x51);
		assertEquals("5550123", new String(call, 0, 7, StandardCharsets.UTF_8));
		// The 7 number bytes are followed by a zero byte; the label starts at offset 16 and runs
		// to the end of the packet.
		assertEquals(0, call[7]);
		assertEquals(app.getString(R.string.incoming_call), new String(Arrays.copyOfRange(call, 16, call.length), StandardCharsets.UTF_8));

		watch.press(0x01); // short press: end the call
		assertTrue(watch.waitFor(() -> mediaKey() == KeyEvent.KEYCODE_ENDCALL));
		phone(TelephonyManager.CALL_STATE_IDLE, null);
		assertTrue(watch.waitFor(() -> watch.got(0x04, 0x03) != null));
		// Ending the call from the watch must report the hang-up packet and never the picked-up
		// one.
		assertNull("the call was not picked up", watch.got(0x04, 0x02));
	}

	@Test
	public void theSma04KeySilencesTheCallInsteadOfEndingIt() {
		// the watch type as the preferences give it after a restart: equal to "SMA-04", not the same object
		Watch watch = WatchLink.bonded(new Watch(new String("SMA-04")));
		phone(TelephonyManager.CALL_STATE_RINGING, "5550123");
		watch.press(0x01);
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// The SMA-04 press silences the ringer rather than ending the call, and it sends
		// HEADSETHOOK, not ENDCALL.
		assertTrue(watch.waitFor(() -> audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT));
		assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, mediaKey());
	}
}
