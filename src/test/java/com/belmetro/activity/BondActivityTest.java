/*
 * Bonds an SM07 through the bond screens and checks what the watch received. It then simulates an
 * app restart and checks that the saved bond alone brings the link back. Clicking the shouhuan
 * view must start BondResultActivity, and once WatchLink.startedService runs, the result screen
 * moves on to MainActivity. The restart half reuses the same Watch, so its received packets are
 * cleared first.
 */
package com.belmetro.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BondActivityTest {
	@After
	public void stop() {
		// Stops every link after each test so a service left running by one test cannot answer
		// packets in the next.
		WatchLink.stopAll();
	}

	@Test
	public void bondingAnSm07LogsInOpensMainAndReconnectsAfterARestart() {
		Phone.hasBle();
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		Watch watch = new Watch("SM07");
		BondActivity bond = Robolectric.buildActivity(BondActivity.class).setup().get();
		bond.findViewById(R.id.shouhuan).performClick();
		Intent next = shadowOf(bond).getNextStartedActivity();
		assertEquals(BondResultActivity.class.getName(), next.getComponent().getClassName());
		BondResultActivity result = Robolectric.buildActivity(BondResultActivity.class, next).setup().get();
		WatchLink.startedService();

		assertTrue(watch.waitFor(() -> shadowOf(result).peekNextStartedActivity() != null));
		assertEquals(MainActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
		assertTrue("bond toast, whatever the WeChat upload's toast does meanwhile", ShadowToast.showedToast(app.getString(R.string.bond_okay)));
		// Both 0x03 packets must have reached the watch during bonding, and the 0x03/0x03 value
		// starts with 0xFF.
		assertNotNull(watch.got(0x03, 0x01));
		assertEquals((byte) 0xFF, watch.got(0x03, 0x03)[0]);
		assertTrue(app.getBonded());
		assertEquals(watch.device.getAddress(), app.getBondedDeviceAddress());
		assertEquals("SM07", app.getWatchType());
		assertTrue("first login of an SM07 sets sleep detection on", watch.waitFor(() -> watch.got(0x02, 0x39) != null));
		assertArrayEquals(new byte[]{1}, watch.got(0x02, 0x39));
		assertNotNull("time set at login", watch.got(0x02, 0x01));

		// the app restarts: MainActivity finds the bond and the service logs in again
		WatchLink.stopAll();
		assertFalse(app.isConnected);
		// Without clearing, the 0x03/0x01 packet from the first half would still be found and the
		// last assertion would fail.
		watch.received.clear();
		Phone.hostTabs();
		Robolectric.buildActivity(MainActivity.class).setup();
		WatchLink.startedService();
		// isConnected is false after stopAll, so its becoming true here can only come from the
		// second login.
		assertTrue(watch.waitFor(() -> app.isConnected));
		assertNotNull(watch.got(0x03, 0x03));
		assertNull("no second bond", watch.got(0x03, 0x01));
	}
}
