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
public class NoticActivityTest {
	@After
	public void stop() {
		WatchLink.stopAll();
	}

	@Test
	public void showsTheWatchBatteryAndSendsTheAlertSwitches() {
		Phone.hasBle();
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		Watch watch = new Watch("SM07");
		watch.battery = 45;
		WatchLink.bonded(watch);

		NoticActivity screen = Robolectric.buildActivity(NoticActivity.class).setup().get();
		TextView battery = (TextView) screen.findViewById(R.id.battery_value);
		assertTrue(watch.waitFor(() -> "45%".equals(battery.getText().toString())));
		assertEquals(45, app.getBatteryLevel());

		screen.findViewById(R.id.lost_btn).performClick(); // anti-lost on
		screen.findViewById(R.id.tel_btn).performClick(); // call alert off (on by default)
		screen.findViewById(R.id.msg_btn).performClick(); // SMS alert on
		assertTrue(watch.waitFor(() -> watch.got(0x02, 0x27) != null));
		assertArrayEquals(new byte[]{2}, watch.got(0x02, 0x20));
		assertArrayEquals(new byte[]{0}, watch.got(0x02, 0x26));
		assertArrayEquals(new byte[]{1}, watch.got(0x02, 0x27));
		assertTrue(app.getLost_notice() && app.getMsgNotic() && !app.getCallNotic());
	}
}
