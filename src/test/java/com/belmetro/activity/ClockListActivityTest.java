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

import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ClockListActivityTest {
	@After
	public void stop() {
		WatchLink.stopAll();
	}

	@Test
	public void aNewAlarmGoesToTheWatchWithItsDateTimeAndDays() {
		Phone.hasBle();
		((MyApplication) RuntimeEnvironment.getApplication()).editAccount("clock@example.com");
		Watch watch = WatchLink.bonded("SMA-02");
		ClockListActivity list = Robolectric.buildActivity(ClockListActivity.class,
				new Intent().putExtra("clist", new ArrayList<>())).setup().get();
		list.findViewById(R.id.add_btn).performClick();
		ClockSettingActivity add = Robolectric.buildActivity(ClockSettingActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		add.getTimeField(new int[]{1, 0, 1, 0, 0, 0, 0}); // the week dialog: Monday and Wednesday
		add.findViewById(R.id.submit_btn).performClick();

		assertTrue(watch.waitFor(() -> watch.got(0x02, 0x02) != null && watch.got(0x02, 0x02).length == 5));
		byte[] alarm = watch.got(0x02, 0x02);
		Calendar now = Calendar.getInstance();
		assertEquals("year since 2000, 6 bits", now.get(Calendar.YEAR) - 2000, (alarm[0] & 0xFF) >> 2);
		assertEquals(now.get(Calendar.MONTH) + 1, (alarm[0] & 0x03) << 2 | (alarm[1] & 0xFF) >> 6);
		assertEquals(now.get(Calendar.DAY_OF_MONTH), (alarm[1] >> 1) & 0x1F);
		assertEquals("repeat on days 1 and 3", 5, alarm[4]);
	}
}
