/*
 * Stores sleep points through SmaDao the way a watch sync would, then checks the totals, quality
 * and detail times the sleep screens compute from them, for an SM05 and for an SM07. point()
 * writes one point per call, and SportTest.day dates the points so each night runs from yesterday
 * evening to this morning. The SM05 test also reads the sleep data broadcast to the watch under
 * action key 52. Both tests move between nights with the pre_day and next_day buttons.
 */
package com.belmetro.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.belmetro.MyApplication;
import com.belmetro.Phone;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.SleepEntity;
import com.belmetro.utils.BarChartPanel;
import com.belmetro.watch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SleepTest {
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
	private final SmaDao dao = new SmaDao(app);
	/**
	 * Incremented for each point, so every stored row gets its own sleep id. JUnit builds a new
	 * instance per test, so each test starts again from 0.
	 */
	private long id;

	@Before
	public void user() {
		Phone.hasBle();
		Phone.fresh();
		// Every point and screen in these tests belongs to SportTest.ME on a freshly reset phone.
		app.editAccount(SportTest.ME);
	}

	/** A point of the night as the watch sync stores it: type 1 marks falling asleep (model 1) or waking (model 0). */
	private void point(int back, int minute, int type, int model) {
		SleepEntity s = new SleepEntity();
		s.setSleep_id(++id);
		// back counts days before today and minute counts minutes from that day's midnight, so
		// point(1, 1380, …) lands at 23:00 yesterday.
		s.setSleep_date(SportTest.day(back));
		s.setActionTime(String.valueOf(minute));
		s.setSleep_type(type);
		s.setSleep_model(model);
		dao.addSleepData(SportTest.ME, s);
	}

	@Test
	public void nightByNightWithQualitySentToAnSm05AndItsDetail() {
		app.editWatchType("SM05");
		// Traced: 23:00 to 07:00 is 480 min, giving 08h 00min. Deep runs from 00:00 to 05:10, 310
		// min, and awake from 05:10 to 05:30, 20 min. Light is what remains: 480 − 310 − 20 = 150
		// min, giving 02h 30min.
		point(1, 1380, 1, 1); // 23:00 asleep
		point(1, 1410, 0, 2); // light
		point(0, 0, 0, 1); // deep
		point(0, 310, 0, 3); // awake
		point(0, 330, 0, 2); // light
		point(0, 420, 1, 0); // 07:00 awake
		MainActivity main = MainScreensTest.open().get();
		main.findViewById(R.id.sleep_item).performClick();
		// Idles the main looper for one second so the sleep tab that the click opened is created
		// and has filled its fields.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		SleepActivity sleep = (SleepActivity) main.getLocalActivityManager().getActivity("sleep");
		assertEquals("08h 00min", Ui.text(sleep, R.id.fall_time));
		assertEquals("05h 10min", Ui.text(sleep, R.id.deep_long));
		assertEquals("02h 30min", Ui.text(sleep, R.id.tint_long));
		assertEquals("00h 20min", Ui.text(sleep, R.id.wake_times));
		assertEquals(sleep.getString(R.string.sleep_comfort), Ui.text(sleep, R.id.sleep_quality));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent push = null;
		// Keeps the last broadcast with action key 52, the one that carries the sleep bytes.
		for (Intent i : sent) if (i.getIntExtra("action_key", 0) == 52) push = i;
		assertEquals(Arrays.toString(new byte[]{1, (byte) 0xE0, 1, 0x36, 0, (byte) 0x96, 2}),
				Arrays.toString(push.getByteArrayExtra("sleep_btyes"))); // 480, 310 and 150 min, 2 get-ups

		sleep.findViewById(R.id.sleep_detail_layout).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		SleepDetailActivity detail = Robolectric.buildActivity(SleepDetailActivity.class, open).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals("23:00", Ui.text(detail, R.id.fall_sleep));
		assertEquals("7:00", Ui.text(detail, R.id.weak_sleep));
		assertEquals("08h 00min", Ui.text(detail, R.id.sleep_long));
		assertEquals("05h 10min", Ui.text(detail, R.id.deep_long));

		sleep.findViewById(R.id.pre_day).performClick(); // a night with no record
		// substring(5) drops the "yyyy-" part, so the label shows only month and day.
		assertEquals(SportTest.day(1).substring(5), Ui.text(sleep, R.id.sleep_day));
		assertEquals("00h 00min", Ui.text(sleep, R.id.fall_time));
		assertEquals("", Ui.text(sleep, R.id.sleep_quality));
	}

	@Test
	public void sm07NightFromItsTurningPointsAndItsDetail() {
		app.editWatchType("SM07");
		// Traced: 23:00 to 06:30 is 450 min. Deep is 23:00 to 01:00 plus 05:00 to 06:00, 120 + 60
		// = 180 min. Light is 01:00 to 05:00, 240 min, and awake is 06:00 to 06:30, 30 min;
		// together they make 450.
		point(1, 1380, 1, 1); // 23:00 asleep: deep
		point(0, 60, 0, 2); // light
		point(0, 300, 0, 1); // deep
		point(0, 360, 0, 3); // awake
		point(0, 390, 1, 0); // 06:30 awake
		SleepActivity sleep = Robolectric.buildActivity(SleepActivity.class).setup().get();
		assertEquals("07h 30min", Ui.text(sleep, R.id.fall_time));
		assertEquals("03h 00min", Ui.text(sleep, R.id.deep_long));
		assertEquals("04h 00min", Ui.text(sleep, R.id.tint_long));
		assertEquals("00h 30min", Ui.text(sleep, R.id.wake_times));
		assertEquals(sleep.getString(R.string.sleep_normal), Ui.text(sleep, R.id.sleep_quality));
		// Thirty-two clicks back stop at day(30), so the screen goes back no further than 30 days.
		// Thirty clicks forward then return to the latest night, which the detail intent sends as
		// index 0.
		for (int i = 0; i < 32; i++) sleep.findViewById(R.id.pre_day).performClick();
		assertEquals(SportTest.day(30).substring(5), Ui.text(sleep, R.id.sleep_day));
		for (int i = 0; i < 30; i++) sleep.findViewById(R.id.next_day).performClick();
		sleep.findViewById(R.id.sleep_detail_layout).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(0, open.getIntExtra("index", -1));
		SleepDetailActivity detail = Robolectric.buildActivity(SleepDetailActivity.class, open).setup().get();
		assertEquals("23:00", Ui.text(detail, R.id.fall_sleep));
		assertEquals("6:30", Ui.text(detail, R.id.weak_sleep));
		assertEquals("07h 30min", Ui.text(detail, R.id.sleep_long));
		assertEquals("04h 00min", Ui.text(detail, R.id.tint_long));
		assertEquals("00h 30min", Ui.text(detail, R.id.clear_time));
	}

	@Test
	public void aWakeBeforeMidnightShowsItsHourAndTheChartStaysInItsView() {
		app.editWatchType("SM07");
		point(1, 1320, 1, 1); // 22:00 asleep
		// This night ends before midnight, so the wake time shown is 23:30 itself, not a time on
		// the next day.
		point(1, 1410, 1, 0); // 23:30 awake
		// The detail screen is built from a plain intent without an index extra.
		SleepDetailActivity detail = Robolectric.buildActivity(SleepDetailActivity.class, new Intent(app, SleepDetailActivity.class)).setup().get();
		assertEquals("23:30", Ui.text(detail, R.id.weak_sleep));

		// The view is laid out at 200 by 160. The Canvas subclass keeps the largest x and y of
		// every line drawn, and both must stay inside those bounds.
		BarChartPanel chart = new BarChartPanel(app);
		chart.layout(0, 0, 200, 160); // smaller than the screen
		float[] far = new float[2];
		chart.onDraw(new Canvas() {
			@Override
			public void drawLine(float x0, float y0, float x1, float y1, Paint p) {
				far[0] = Math.max(far[0], Math.max(x0, x1));
				far[1] = Math.max(far[1], Math.max(y0, y1));
			}
		});
		assertTrue(far[0] <= 200 && far[1] <= 160);
	}
}
