/*
 * Drives the unbind screen against a simulated SM07. The setup bonds the watch, turns the
 * lost-notice setting on and saves one alarm clock for the account. The test then taps unbind and
 * confirms in the dialog. It checks that the watch received the unbind command, that the bond
 * flag, stored address, lost-notice setting and the account's clocks are cleared, and that a toast
 * and the reset status image follow.
 */
package com.belmetro.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.belmetro.MyApplication;
import com.belmetro.Phone;
import com.belmetro.ble.Watch;
import com.belmetro.ble.WatchLink;
import com.belmetro.db.SmaDao;
import com.belmetro.entity.ClockEntity;
import com.belmetro.watch.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnBondActivityTest {
	@After
	public void stop() {
		// Destroys the BlueToothService that WatchLink.bonded started, so its threads do not carry
		// into the next test.
		WatchLink.stopAll();
	}

	@Test
	public void unbindingTellsTheSm07AndClearsTheBondAndWatchSettings() {
		Phone.hasBle();
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		app.editAccount("unbond@example.com");
		Watch watch = WatchLink.bonded("SM07");
		app.editLost_notice(true);
		SmaDao dao = new SmaDao(app);
		dao.addNewClock("unbond@example.com", new ClockEntity());
		// Makes the zero count checked at the end meaningful: the clock must exist before the
		// unbind.
		assertEquals(1, dao.queryClockList("unbond@example.com").size());

		UnBondActivity screen = Robolectric.buildActivity(UnBondActivity.class).setup().get();
		screen.findViewById(R.id.unbond_btn).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.unbond_notic), ((android.widget.TextView) confirm.findViewById(R.id.delete_content)).getText().toString());
		confirm.findViewById(R.id.delete_submit).performClick();

		// The unbind finishes asynchronously, so this waits until the bond flag drops; the checks
		// below would otherwise race it.
		assertTrue(watch.waitFor(() -> !app.getBonded()));
		assertNotNull("the watch is told", watch.got(0x03, 0x05));
		assertEquals("", app.getBondedDeviceAddress());
		assertFalse(app.getLost_notice());
		assertEquals(0, dao.queryClockList("unbond@example.com").size());
		assertEquals(screen.getString(R.string.unbond_okay), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.unbond_btn, shadowOf(((android.widget.ImageView) screen.findViewById(R.id.unbond_status)).getDrawable()).getCreatedFromResId());
	}
}
