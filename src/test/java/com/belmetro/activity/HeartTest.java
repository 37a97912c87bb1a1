/*
 * Exercises the heart-rate screens against readings written straight into SmaDao for the test
 * account. It covers the daily summary, the day, week and month detail lists, the hand-entered
 * resting rate log, and the detection schedule. Each test starts from Phone.fresh so readings and
 * settings from earlier tests do not carry over. Displayed values are checked through the screen
 * texts. What the app sends on is checked through the last broadcast Intent, comparing its
 * action_key and extras.
 */
package com.belmetro.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belmetro.MyApplication;
import com.belmetro.Phone;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.RateEntity;
import com.belmetro.entity.RateSetEntity;
import com.belmetro.watch.R;
import com.belmetro.wheelview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeartTest {
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
	private final SmaDao dao = new SmaDao(app);

	@Before
	public void user() {
		Phone.hasBle();
		Phone.fresh();
		app.editAccount(SportTest.ME);
	}

	/** A reading as the watch sync stores it; its id is yyyyMMddHHmmss and two more digits. */
	private void rate(int back, String hhmm, int value) {
		RateEntity r = new RateEntity();
		// The id is the day with its hyphens removed, then hhmm, then "0000" for zero seconds and
		// the two extra digits; back counts days before today.
		r.setRate_Id(Long.parseLong(SportTest.day(back).replace("-", "") + hhmm + "0000"));
		r.setRate_date(SportTest.day(back));
		r.setRate_value(value);
		dao.addRateData(r, SportTest.ME);
	}

	/** The texts of a list's rows, top first. */
	private static String rows(ListView list, int id) {
		StringBuilder b = new StringBuilder();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// Each row is built fresh from the adapter, so rows not laid out on screen are
			// included, and rows lacking the view id are skipped.
			View row = a.getView(i, null, list);
			if (row.findViewById(id) != null) b.append(((TextView) row.findViewById(id)).getText()).append(';');
		}
		return b.toString();
	}

	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Throws if nothing has been broadcast yet, so call it only after a screen has sent
		// something.
		return sent.get(sent.size() - 1);
	}

	@Test
	public void heartRateByDayAskedFromTheWatch() {
		app.editWatchType("SM07");
		app.editLatestHeartValue("58");
		rate(0, "0800", 60);
		// A zero reading is stored but left out of the averages, so today's mean is (60 + 72 + 66)
		// / 3 = 66, not 198 / 4.
		rate(0, "0900", 0);
		rate(0, "1000", 72);
		rate(0, "1100", 66);
		rate(1, "0800", 70);
		rate(1, "0900", 81);
		HeartActivity heart = Robolectric.buildActivity(HeartActivity.class).setup().get();
		// Opening the screen broadcasts a request whose action_key must be 67.
		assertEquals(67, lastBroadcast().getIntExtra("action_key", 0));
		// When today has readings, the big number is the latest reading, 66 at 11:00, not the
		// mean.
		assertEquals("66", Ui.text(heart, R.id.heart_status));
		assertEquals(heart.getString(R.string.recently_rate), Ui.text(heart, R.id.heart_rate_day));
		assertEquals("66 bpm", Ui.text(heart, R.id.heart_mean_value));
		assertEquals("72 bpm", Ui.text(heart, R.id.heart_max_value));
		// The resting value comes from the stored latest heart value, not from the readings.
		assertEquals("58 bmp", Ui.text(heart, R.id.heart_quite_value));
		heart.findViewById(R.id.next_day).performClick();
		// Today is the newest day, so moving forward stays on it.
		assertEquals("Today", Ui.text(heart, R.id.heart_day));
		heart.findViewById(R.id.pre_day).performClick();
		// Yesterday's mean is (70 + 81) / 2 = 75.5, shown as 75.
		assertEquals("75", Ui.text(heart, R.id.heart_status)); // the day's mean
		assertEquals(heart.getString(R.string.mean_rate), Ui.text(heart, R.id.heart_rate_day));
		assertEquals(SportTest.day(1).substring(5), Ui.text(heart, R.id.heart_day));
		heart.findViewById(R.id.heart_detail_layout).performClick();
		assertEquals(SportTest.day(1), shadowOf(heart).getNextStartedActivity().getStringExtra("date"));
		heart.findViewById(R.id.heart_details).performClick();
		assertEquals(HeartDetailsActivity.class.getName(), shadowOf(heart).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void chartAndListByDayWeekAndMonth() {
		rate(0, "0805", 60);
		rate(0, "0930", 0);
		rate(0, "1000", 72);
		rate(6, "0800", 80);
		rate(7, "0800", 100); // before the last 7 days
		Intent open = new Intent(app, HeartDetailActivity.class).putExtra("date", SportTest.day(0));
		HeartDetailActivity detail = Robolectric.buildActivity(HeartDetailActivity.class, open).setup().get();
		ListView list = (ListView) detail.findViewById(R.id.heart_detail_listview);
		assertEquals(detail.getString(R.string.immediately_rate), Ui.text(detail, R.id.heart_type));
		// The day list is newest first and shows the zero reading as Null.
		assertEquals("10:00;09:30;08:05;", rows(list, R.id.heart_item_time));
		assertEquals("72 bmp;Null;60 bmp;", rows(list, R.id.heart_item_type));
		assertEquals(1, ((com.github.mikephil.charting.charts.LineChart) detail.findViewById(R.id.spread_line_chart)).getData().getDataSets().size());

		detail.findViewById(R.id.heart_week_btn).performClick();
		assertEquals(detail.getString(R.string.average_rate), Ui.text(detail, R.id.heart_type));
		assertEquals("80 bmp;Null;Null;Null;Null;Null;66 bmp;", rows(list, R.id.heart_item_type)); // oldest day first

		detail.findViewById(R.id.heart_month_btn).performClick();
		assertEquals(detail.getString(R.string.past_30) + ";" + detail.getString(R.string.past_21) + ";"
				+ detail.getString(R.string.past_14) + ";" + detail.getString(R.string.past_7) + ";", rows(list, R.id.heart_item_time));
		// The three earlier windows all reach back to day 7, so they average three daily means:
		// (100 + 80 + 66) / 3 = 82.
		assertEquals("82 bmp;82 bmp;82 bmp;73 bmp;", rows(list, R.id.heart_item_type)); // (66 + 80) / 2 over the last 7 days
	}

	@Test
	public void restingRateLogKeepsFiveAndDeletesOnlyWhenAsked() {
		HeartDetailsActivity log = Robolectric.buildActivity(HeartDetailsActivity.class).setup().get();
		ListView list = (ListView) log.findViewById(R.id.heart_details_listview);
		for (int v = 61; v <= 66; v++) {
			log.findViewById(R.id.heart_add).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			((TextView) d.findViewById(R.id.heart_value)).setText(String.valueOf(v));
			// Six values go into a log that keeps five, so the first value, 61, drops out.
			d.findViewById(R.id.confirm).performClick();
		}
		assertEquals("66bpm;65bpm;64bpm;63bpm;62bpm;", rows(list, R.id.heart_value)); // newest first, five kept

		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 1); // the second row: 65
		Dialog asked = ShadowDialog.getLatestDialog();
		assertEquals(log.getString(R.string.del_title), ((TextView) asked.findViewById(R.id.confirm)).getText().toString());
		asked.onBackPressed(); // not deleted after all
		// Runs the main-thread work the back press queued, so the next getLatestDialog returns the
		// new add dialog.
		ShadowLooper.idleMainLooper();
		log.findViewById(R.id.heart_add).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((TextView) add.findViewById(R.id.heart_value)).setText("67");
		add.findViewById(R.id.confirm).performClick();
		assertEquals("67bpm;66bpm;65bpm;64bpm;63bpm;", rows(list, R.id.heart_value));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 1);
		// Confirming this time removes 66, which is at the same position now that 67 sits on top.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		assertEquals("67bpm;65bpm;64bpm;63bpm;", rows(list, R.id.heart_value));
		log.findViewById(R.id.back_btn).performClick();
		// Leaving the log saves its newest entry as the latest heart value.
		assertEquals("67", app.getLatestHeartValue());
		HeartDetailsActivity again = Robolectric.buildActivity(HeartDetailsActivity.class).setup().get();
		// A new screen reads the same four entries back, so the log is stored and not just held in
		// the activity.
		assertEquals("67bpm;65bpm;64bpm;63bpm;", rows((ListView) again.findViewById(R.id.heart_details_listview), R.id.heart_value));
	}

	@Test
	public void detectionScheduleIsSentToTheWatch() {
		HeartRateSetActivity set = Robolectric.buildActivity(HeartRateSetActivity.class).setup().get();
		set.findViewById(R.id.open_btn).performClick();
		// While disconnected, the button only shows the disconnect toast; the schedule can change
		// only after isConnected is set.
		assertEquals(set.getString(R.string.ble_disconnet), ShadowToast.getTextOfLatestToast());
		app.isConnected = true;
		assertEquals(set.getString(R.string.rate_set_close), Ui.text(set, R.id.open_btn)); // on by default
		set.findViewById(R.id.open_btn).performClick(); // 00:00 to 01:59 by default
		// The click broadcasts action_key 68 with the whole schedule as a serialized RateSetEntity
		// extra.
		assertEquals(68, lastBroadcast().getIntExtra("action_key", 0));
		RateSetEntity sent = (RateSetEntity) lastBroadcast().getSerializableExtra("rate_set");
		assertEquals(0, sent.getOpen());
		assertEquals(0, sent.getStart_hour());
		assertEquals(1, sent.getEnd_hour());
		assertEquals(30, sent.getPeriodTime());
		assertEquals(set.getString(R.string.rate_set_open), Ui.text(set, R.id.open_btn));

		set.findViewById(R.id.detection_interval_layout).performClick();
		AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
		// Choosing item 3 of the interval list sets the period to 60.
		choose.getListView().performItemClick(null, 3, 3);
		choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("60", Ui.text(set, R.id.long_time));
		Ui.turn((WheelView) set.findViewById(R.id.start_wv), 8);
		Ui.turn((WheelView) set.findViewById(R.id.end_wv), 19); // 19:59
		set.findViewById(R.id.open_btn).performClick();
		sent = (RateSetEntity) lastBroadcast().getSerializableExtra("rate_set");
		assertEquals(1, sent.getOpen());
		assertEquals(60, sent.getPeriodTime());
		assertEquals(8, sent.getStart_hour());
		// The end hour is sent as 20 while the end wheel shows 19.
		assertEquals(20, sent.getEnd_hour());

		app.editRateDetectionStart((byte) 9);
		app.editRateDetectionEnd((byte) 9);
		set = Robolectric.buildActivity(HeartRateSetActivity.class).setup().get();
		int before = shadowOf(app).getBroadcastIntents().size();
		set.findViewById(R.id.open_btn).performClick();
		// An end that is not after the start is refused with a toast, and the unchanged broadcast
		// count shows nothing was sent.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(set.getString(R.string.end_time_greater_start_time)));
		assertEquals(before, shadowOf(app).getBroadcastIntents().size());
	}
}
