/*
 * Stores one enabled alarm for the account, opens the alarm list and presses send. It then checks
 * that the value bytes the screen broadcast arrive unchanged at a bonded SMA-02 watch.
 */
package com.belmetro.activity;

import static org.junit.Assert.*;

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

@RunWith(RobolectricTestRunner.class)
public class ClockListActivityTest {
	@After
	public void stop() {
		WatchLink.stopAll();
	}

	@Test
	public void theSendButtonPutsTheAlarmRecordOnTheWatch() {
		Phone.hasBle();
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		app.editAccount("clock@example.com");
		Watch watch = WatchLink.bonded("SMA-02");
		ClockEntity c = new ClockEntity();
		c.setClock_time("06:15");
		c.setOpenOrClose(1);
		c.setRepeat(5);
		new SmaDao(app).addNewClock("clock@example.com", c);
		Robolectric.buildActivity(ClockListActivity.class).setup().get().findViewById(R.id.submit_btn).performClick();

		// Waiting for the watch first makes sure the broadcast has happened before lastClockValue
		// reads it back.
		assertTrue(watch.waitFor(() -> watch.got(0x02, 0x02) != null));
		assertArrayEquals("the record the screen made, as it made it", ClockTest.lastClockValue(2), watch.got(0x02, 0x02));
	}
}
