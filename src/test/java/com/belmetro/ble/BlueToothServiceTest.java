/*
 * Runs BlueToothService against simulated watches and checks both directions of the protocol. In
 * the first test an SMA-04 holds sport and sleep records. Logging in must ask the watch to start
 * syncing, and the records must then land in SmaDao. In the second test, values saved on the
 * profile, step-goal, long-sit and heart-rate screens must reach an SM07 packed into the exact bit
 * layouts decoded here.
 */
package com.belmetro.ble;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import com.belmetro.MyApplication;
import com.belmetro.Phone;
import com.belmetro.activity.HeartRateSetActivity;
import com.belmetro.activity.LongSitActivity;
import com.belmetro.activity.SportAimActivity;
import com.belmetro.activity.UserInfoActivity;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.SleepEntity;
import com.belmetro.db.entity.UserEntity;
import com.belmetro.watch.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BlueToothServiceTest {
	@After
	public void stop() {
		WatchLink.stopAll();
	}

	@Test
	public void anSmaWatchPushesStepsAndSleepWhenTheLoginOpensTheSync() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		app.editAccount("sma@example.com");
		// Today and yesterday are formatted with Locale.US to match the form used in the record
		// timestamps below.
		Calendar c = Calendar.getInstance();
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
		c.add(Calendar.DATE, -1);
		String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
		Watch watch = new Watch("SMA-04");
		for (int i = 0; i < 16; i++) { // 16 records: a value of 132 bytes
			watch.addSport(String.format(Locale.US, "%s %02d:%02d", today, 8 + i / 4, i % 4 * 15), 10 * (i + 1), 20, 30);
		}
		watch.addSleep(yesterday + " 23:00", 1);
		watch.addSleep(today + " 00:30", 0); // a mode the app does not keep: the day's other records stay
		watch.addSleep(today + " 02:00", 3);
		watch.addSleep(today + " 06:45", 2);
		// Bonding starts the service and logs in; the sync is driven from that login, not by the
		// test.
		WatchLink.bonded(watch);

		SmaDao dao = new SmaDao(app);
		// Waits until both today's sport summary and three sleep rows exist, the mode-0 record
		// having been dropped.
		assertTrue(watch.waitFor(() -> dao.getCurDaySportData(today, "sma@example.com") != null
				&& dao.getOneDaySleepList(yesterday, today, "sma@example.com").size() == 3));
		assertArrayEquals("the login opened the sync", new byte[]{1}, watch.got(0x05, 0x06));
		// The day's steps are the sum of 10, 20, … 160, which is 10 × (1 + … + 16) = 10 × 136 =
		// 1360.
		assertEquals(10 * 136, dao.getCurDaySportData(today, "sma@example.com").getSteps());
		SleepEntity deep = dao.getOneDaySleepList(yesterday, today, "sma@example.com").get(1);
		// The kept rows are yesterday 23:00, today 02:00 and 06:45, so row 1 is the 02:00 record,
		// whose action time is 2 × 60 = 120 minutes.
		assertEquals(120, Integer.parseInt(deep.getActionTime()));
	}

	@Test
	public void profileGoalLongSitAndHeartRateScheduleReachTheWatchAsEncoded() {
		Phone.hasBle();
		Phone.fresh();
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		app.editAccount("sm07@example.com");
		UserEntity row = new UserEntity();
		row.setAccount("sm07@example.com");
		row.setHight(171);
		row.setWeight(50);
		row.setSex(1);
		row.setAge(30);
		new SmaDao(app).addUser(row);
		// Long-sit weekday flags, later expected on the watch as 0x11 for Monday and Friday.
		app.editLongSitWeekDays("1,0,0,0,1,0,0,0");
		app.editLongSitStart((byte) 10);
		app.editLongSitEnd((byte) 12);
		app.editLongSitTime((byte) 45);
		// Heart-rate detection starts off here; tapping open_btn below is what turns it on before
		// it is sent.
		app.editRateOpen((byte) 0);
		app.editRateDetectionStart((byte) 9);
		app.editRateDetectionEnd((byte) 20);
		Watch watch = WatchLink.bonded("SM07");

		Intent open = new Intent(app, UserInfoActivity.class).putExtra("user", new SmaDao(app).getUserInfo("sm07@example.com"));
		UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class, open).setup().get();
		profile.findViewById(R.id.modify_btn).performClick();
		((TextView) profile.findViewById(R.id.weight)).setText("65.5");
		profile.findViewById(R.id.save_btn).performClick();
		Robolectric.buildActivity(SportAimActivity.class).setup().get().findViewById(R.id.submit_btn).performClick(); // 20000 by default
		Robolectric.buildActivity(LongSitActivity.class).setup().get().findViewById(R.id.long_sit_btn).performClick();
		Robolectric.buildActivity(HeartRateSetActivity.class).setup().get().findViewById(R.id.open_btn).performClick();
		// All four writes are awaited together because they go out asynchronously and in no order
		// the test relies on.
		assertTrue(watch.waitFor(() -> watch.got(0x02, 0x10) != null && watch.got(0x02, 0x05) != null
				&& watch.got(0x02, 0x2A) != null && watch.got(0x02, 0x44) != null));

		byte[] u = watch.got(0x02, 0x10); // sex 1 bit, age 7, height x2 9, weight x2 10, 5 zero bits
		assertEquals(1, (u[0] & 0xFF) >> 7);
		assertEquals(30, u[0] & 0x7F);
		// Height 171 doubled is 342, a 9-bit field: the 8 bits of u[1] then the top bit of u[2].
		assertEquals(171 * 2, (u[1] & 0xFF) << 1 | (u[2] & 0xFF) >> 7);
		// Weight 65.5 doubled is 131, a 10-bit field: the low 7 bits of u[2] then the top 3 bits
		// of u[3].
		assertEquals(131, (u[2] & 0x7F) << 3 | (u[3] & 0xFF) >> 5);
		// The default goal 20000 is 0x4E20, sent big-endian in four bytes.
		assertArrayEquals("step goal, int32 BE", new byte[]{0, 0, 0x4E, 0x20}, watch.got(0x02, 0x05));
		byte[] s = watch.got(0x02, 0x2A);
		assertEquals("Mon and Fri", 0x11, s[0]);
		assertEquals("end hour", 12, (s[1] & 0xFF) >> 3);
		// The start hour straddles bytes. 10 is 0b01010, so the low 3 bits of s[1] hold 010 and
		// the top 2 bits of s[2] hold 10.
		assertEquals("start hour", 10, (s[1] & 0x07) << 2 | (s[2] & 0xFF) >> 6);
		assertEquals("minutes", 45, (s[3] & 0xFF) << 4 | (s[4] & 0xFF) >> 4);
		assertEquals("steps", 30, (s[5] & 0xFF) << 4 | (s[6] & 0xFF) >> 4);
		assertEquals("on", 1, (s[6] & 0x0F) << 4 | (s[7] & 0xFF) >> 4);
		assertArrayEquals("on, every 30 min, until 20, from 9", new byte[]{0x7F, 30, 20, 9, 0, 0, 0, 0}, watch.got(0x02, 0x44));
	}
}
