/*
 * Checks the Sport tab, its detail screen, the day chart and the step-goal screen against records
 * written straight into the database. user() resets the phone and stores a user of 170 cm, 60 kg
 * and sex 1, which the assertions use to work out distance and calories for records that carry
 * only steps. slot() writes one quarter-hour record. SleepTest also uses day() and ME, so both
 * classes store data under the same account and dates.
 */
package com.belmetro.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bradalin.cloudservice.LocalCloud;
import com.belmetro.MyApplication;
import com.belmetro.Phone;
import com.belmetro.ble.CmdKeyValue;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.AimEntity;
import com.belmetro.db.entity.SportEntity;
import com.belmetro.db.entity.UserEntity;
import com.belmetro.utils.LineChartView;
import com.belmetro.utils.SportPoint;
import com.belmetro.watch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SportTest {
	/**
	 * The account that every record and screen in this class, and in SleepTest, belongs to.
	 */
	static final String ME = "amy@example.com";
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
	private final SmaDao dao = new SmaDao(app);

	/** yyyy-MM-dd, days back from today */
	static String day(int back) {
		Calendar c = Calendar.getInstance();
		// Calendar.add crosses month and year ends, so day(30) is always 30 calendar days before
		// today.
		c.add(Calendar.DATE, -back);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.getTime());
	}

	/** One 15-minute record as the watch sync stores it (distance in m, calories in cal). */
	private void slot(int back, int offset, int steps, float metres, float cal) {
		SportEntity s = new SportEntity();
		// The id is the date's eight digits times 100 plus the slot offset, so the last two digits
		// hold the offset. Ids stay unique per day as long as offsets stay below 100.
		s.setSport_id(Long.parseLong(day(back).replace("-", "")) * 100 + offset);
		s.setCountDate(day(back));
		s.setOffSet(offset);
		s.setSteps(steps);
		s.setDistance(metres);
		s.setCalorie(cal);
		dao.addSportData(s, ME);
	}

	@Before
	public void user() {
		Phone.hasBle();
		Phone.fresh();
		app.editAccount(ME);
		UserEntity u = new UserEntity();
		u.setAccount(ME);
		u.setHight(170);
		u.setWeight(60);
		u.setSex(1);
		dao.addUser(u);
	}

	@Test
	public void dayByDayAgainstTheGoalAndIntoTheDetail() throws Exception {
		AimEntity aim = new AimEntity();
		aim.setSteps(8000);
		dao.addAim(ME, aim);
		// Traced for today: 1200 + 800 = 2000 steps, 900 + 600 m = 1.5 km, and 50000 + 30000 cal =
		// 80.0 kcal.
		slot(0, 30, 1200, 900, 50000);
		slot(0, 31, 800, 600, 30000);
		SportEntity sm07 = new SportEntity(); // a watch that counts steps only
		sm07.setSport_id(1);
		sm07.setCountDate(day(1));
		sm07.setOffSet(40);
		sm07.setSteps(3000);
		dao.addSportData(sm07, ME);

		SportActivity sport = (SportActivity) MainScreensTest.open().get().getLocalActivityManager().getActivity("sport");
		Phone.until(0, () -> ((TextView) sport.findViewById(R.id.steps)).getText().length() > 0); // read on a worker thread
		assertEquals("2000 steps", Ui.text(sport, R.id.steps));
		assertEquals("1.5 km", Ui.text(sport, R.id.distance));
		assertEquals("80.0 kcal", Ui.text(sport, R.id.calories));
		assertEquals("Today", Ui.text(sport, R.id.sport_day));
		assertEquals("8000", Ui.text(sport, R.id.aim_value));

		sport.findViewById(R.id.pre_day).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("3000 steps", Ui.text(sport, R.id.steps));
		assertEquals("2.3 km", Ui.text(sport, R.id.distance)); // 170 cm x 3000 x 0.45 m
		assertEquals("99.0 kcal", Ui.text(sport, R.id.calories)); // 0.55 x 60 kg x 3000
		assertEquals(day(1).substring(5), Ui.text(sport, R.id.sport_day));
		// Unit 1 shows miles: today's 1.5 km becomes 1.5 / 1.609 ≈ 0.93, shown as 0.9 mi.
		app.editUnit(1);
		sport.findViewById(R.id.next_day).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("0.9 mi", Ui.text(sport, R.id.distance));
		for (int i = 0; i < 35; i++) sport.findViewById(R.id.pre_day).performClick();
		// Thirty-one clicks forward after at least 30 back must still end on today, so the forward
		// button goes no further than today.
		for (int i = 0; i < 31; i++) sport.findViewById(R.id.next_day).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Today", Ui.text(sport, R.id.sport_day)); // 30 days back at most

		sport.findViewById(R.id.pre_day).performClick();
		ShadowLooper.idleMainLooper();
		// A click on the circle opens the detail screen for the chosen day, yesterday, carrying
		// the 8000-step goal.
		sport.findViewById(R.id.circle).performClick();
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(SportDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(8000, detail.getIntExtra("aim_num", 0));
		assertEquals(day(1), detail.getStringExtra("date"));
	}

	@Test
	public void aScreenResumedAgainChecksBluetoothAndKeepsItsChosenDay() throws Exception {
		// 1200 steps today and 700 yesterday, so the steps label shows which day is chosen.
		slot(0, 30, 1200, 900, 50000);
		slot(1, 30, 700, 500, 25000);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ActivityController<SportActivity> c = Robolectric.buildActivity(SportActivity.class).setup();
		SportActivity sport = c.get();
		Phone.until(0, () -> Ui.text(sport, R.id.steps).startsWith("1200"));
		sport.findViewById(R.id.pre_day).performClick();
		ShadowLooper.idleMainLooper();
		AimEntity aim = new AimEntity();
		aim.setSteps(9000);
		dao.addAim(ME, aim); // set on the goal screen
		// With Bluetooth off, pause and resume must set CmdKeyValue.BLE.ble_hasOpen to false. The
		// screen must also read the new goal while still showing yesterday.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		c.pause().resume();
		assertFalse(CmdKeyValue.BLE.ble_hasOpen);
		Phone.until(0, () -> "9000".equals(Ui.text(sport, R.id.aim_value))); // read again on a worker thread
		assertEquals(day(1).substring(5), Ui.text(sport, R.id.sport_day));
		assertEquals("700 steps", Ui.text(sport, R.id.steps));
	}

	@Test
	public void detailDayWeekAndMonthTotals() {
		// Traced: the day is 2000 steps, 1.50 km and 80.00 kcal. The week adds only day 6: 2500
		// steps and 1900 m. The month adds days 6, 7 and 29: 4100 steps and 50 + 30 + 20 + 25 + 35
		// = 160 kcal. Day 30 is left out.
		slot(0, 30, 1200, 900, 50000);
		slot(0, 33, 800, 600, 30000);
		slot(6, 10, 500, 400, 20000);
		slot(7, 10, 700, 500, 25000); // before the week
		slot(29, 10, 900, 700, 35000);
		slot(30, 10, 1100, 800, 40000); // before the month
		Intent open = new Intent(app, SportDetailActivity.class).putExtra("aim_num", 8000).putExtra("date", day(0));
		SportDetailActivity detail = Robolectric.buildActivity(SportDetailActivity.class, open).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals("2000 steps", Ui.text(detail, R.id.steps));
		assertEquals("1.50 km", Ui.text(detail, R.id.distance));
		assertEquals("80.00 kcal", Ui.text(detail, R.id.calories));
		assertEquals("8000", Ui.text(detail, R.id.aim_value));
		detail.findViewById(R.id.btn_week).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("2500 steps", Ui.text(detail, R.id.steps));
		assertEquals("1.90 km", Ui.text(detail, R.id.distance));
		detail.findViewById(R.id.btn_month).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("4100 steps", Ui.text(detail, R.id.steps));
		assertEquals("160.00 kcal", Ui.text(detail, R.id.calories));
	}

	@Test
	public void dayChartPlotsEachPointOnceOnItsHour() {
		LineChartView chart = new LineChartView(app);
		// One point at hour 2. The canvas records the centre x of each label and the x of each
		// dot.
		SportPoint two = new SportPoint(); // the steps up to 02:00
		two.setAction_time(2);
		two.setSteps(800);
		ArrayList<SportPoint> points = new ArrayList<SportPoint>();
		points.add(two);
		chart.redrawLine(points, LineChartView.today_type);
		HashMap<String, Float> labels = new HashMap<String, Float>();
		List<Float> dots = new ArrayList<Float>();
		Canvas canvas = new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint p) {
				// With the paint's default left alignment, adding half the measured width gives
				// the label's centre.
				labels.put(text, x + p.measureText(text) / 2);
			}

			@Override
			public void drawCircle(float x, float y, float r, Paint p) {
				dots.add(x);
			}
		};
		chart.onDraw(canvas);
		chart.onDraw(canvas); // drawn again, as a view often is
		// redrawLine must leave the caller's list at one point, and the first dot must lie within
		// one pixel of the "2" label's centre.
		assertEquals(1, points.size());
		assertEquals(labels.get("2"), dots.get(0), 1);
	}

	@Test
	public void stepGoalIsSavedSentToTheWatchAndTheCloud() throws Exception {
		// Registers and logs in ME with the returned code, so the goal upload at the end has a
		// cloud profile to write to.
		String code = LocalCloud.sendVerifyCode(ME, 3);
		LocalCloud.register(ME, "", "secret", "Amy", code);
		LocalCloud.login(ME, "secret");
		AimEntity aim = new AimEntity();
		aim.setSteps(8000); // a goal synced from the cloud: the ring has no saved position yet
		dao.addAim(ME, aim);
		SportAimActivity goal = Robolectric.buildActivity(SportAimActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals("8000", Ui.text(goal, R.id.step_aim));
		// Submitting without moving the ring must keep the stored goal at 8000.
		goal.findViewById(R.id.submit_btn).performClick();
		assertEquals(8000, dao.getAim(ME).getSteps());

		goal = Robolectric.buildActivity(SportAimActivity.class).setup().get();
		View ring = goal.findViewById(R.id.seek_bar);
		long t = SystemClock.uptimeMillis();
		// Touches the ring at its right edge, half way down the view.
		ring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, ring.getWidth(), ring.getHeight() / 2f, 0));
		ShadowLooper.idleMainLooper();
		assertEquals("25000", Ui.text(goal, R.id.step_aim)); // a quarter of the ring
		assertEquals("19.1 km", Ui.text(goal, R.id.distance)); // 170 cm x 25000 x 0.45
		assertEquals(goal.getString(R.string.sport_noral), Ui.text(goal, R.id.sport_rt));
		// Submitting must finish the screen and store 25000. The last broadcast must carry key 39
		// with those steps, and after idling the cloud profile's steps_Aim must hold the same
		// value.
		goal.findViewById(R.id.submit_btn).performClick();
		assertTrue(goal.isFinishing());
		assertEquals(25000, dao.getAim(ME).getSteps());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent ask = sent.get(sent.size() - 1);
		assertEquals(39, ask.getIntExtra("action_key", 0));
		assertEquals(25000, ask.getIntExtra("steps", 0));
		ShadowLooper.idleMainLooper();
		assertEquals(25000, ((Number) LocalCloud.getUserProfile().get("steps_Aim")).intValue());
	}
}
