package com.belmetro.ble;

import static org.junit.Assert.*;

import com.belmetro.MyApplication;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.SleepEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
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
		Calendar c = Calendar.getInstance();
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
		c.add(Calendar.DATE, -1);
		String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
		Watch watch = new Watch("SMA-04");
		for (int i = 0; i < 16; i++) { // 16 records: a value of 132 bytes
			watch.addSport(String.format(Locale.US, "%s %02d:%02d", today, 8 + i / 4, i % 4 * 15), 10 * (i + 1), 20, 30);
		}
		watch.addSleep(yesterday + " 23:00", 1);
		watch.addSleep(today + " 02:00", 3);
		watch.addSleep(today + " 06:45", 2);
		WatchLink.bonded(watch);

		SmaDao dao = new SmaDao(app);
		assertTrue(watch.waitFor(() -> dao.getCurDaySportData(today, "sma@example.com") != null
				&& dao.getOneDaySleepList(yesterday, today, "sma@example.com").size() == 3));
		assertArrayEquals("the login opened the sync", new byte[]{1}, watch.got(0x05, 0x06));
		assertEquals(10 * 136, dao.getCurDaySportData(today, "sma@example.com").getSteps());
		SleepEntity deep = dao.getOneDaySleepList(yesterday, today, "sma@example.com").get(1);
		assertEquals(120, Integer.parseInt(deep.getActionTime()));
	}
}
