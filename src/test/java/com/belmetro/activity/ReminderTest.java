/*
 * Exercises the reminder controls against a watch that Ui.connected marks as a connected SM07
 * before each test. These are the long-sit screen opened from the notification tab, and that tab's
 * call, SMS, anti-lost and battery controls. Requests to the watch are read back as recorded
 * intents, grouped by numeric code through Ui.asked. Stored settings are read from MyApplication,
 * so each test checks both what is sent and what is kept.
 */
package com.belmetro.activity;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import com.belmetro.MyApplication;
import com.belmetro.Phone;
import com.belmetro.db.entity.LongSitEntity;
import com.belmetro.watch.R;
import com.belmetro.wheelview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
	MyApplication app;

	@Before
	public void watch() {
		Phone.hasBle();
		// The returned application is the one the screens use; tests clear its isConnected field
		// to reach the disconnected branch.
		app = Ui.connected(true, "SM07");
	}

	LongSitActivity openLongSit() {
		NoticActivity notic = Robolectric.buildActivity(NoticActivity.class).setup().get();
		notic.findViewById(R.id.long_btn).performClick();
		// The long-sit screen is built from the intent that the tab's long_btn started.
		return Robolectric.buildActivity(LongSitActivity.class, Shadows.shadowOf(notic).getNextStartedActivity()).setup().get();
	}

	static LongSitEntity lastLongSit() {
		// Takes the newest code-37 request. It throws if none was sent, so it is only called after
		// a press that must have sent one.
		List<Intent> sent = Ui.asked(37);
		return (LongSitEntity) sent.get(sent.size() - 1).getSerializableExtra("long_sit");
	}

	@Test
	public void longSitReminderIsStoredAndSentOnThenOff() {
		LongSitActivity screen = openLongSit();
		// Turning the wheels by these amounts gives a start of 10 and an end of 12, as checked
		// below.
		Ui.turn((WheelView) screen.findViewById(R.id.start_wv), 2);
		Ui.turn((WheelView) screen.findViewById(R.id.end_wv), 3);
		screen.findViewById(R.id.longsit_layout).performClick();
		Ui.type("200"); // more than the byte the watch takes: the duration shown stays
		assertEquals("30", Ui.text(screen, R.id.long_time));
		// The duration dialog is opened again for a value in range, and 45 is accepted.
		screen.findViewById(R.id.longsit_layout).performClick();
		Ui.type("45");
		// Day indexes 0 and 4 are selected, which gives the "Mon Fri" label.
		Ui.days(screen.findViewById(R.id.week_layout), 0, 4);
		assertEquals("Mon Fri", ((TextView) screen.findViewById(R.id.weekdays)).getText().toString());

		screen.findViewById(R.id.long_sit_btn).performClick();
		LongSitEntity on = lastLongSit();
		assertEquals(1, on.getOpen());
		assertEquals(10, on.getStart());
		assertEquals(12, on.getEnd());
		assertEquals(45, on.getSit());
		assertEquals(30, on.getSteps());
		// Repeat packs the days as bits with index 0 lowest: days 0 and 4 give 1 + 16 = 17.
		assertEquals(17, on.getReapte());
		assertEquals(Arrays.asList(1, 0, 0, 0, 1), Arrays.asList(on.getDays()[0], on.getDays()[1], on.getDays()[2], on.getDays()[3], on.getDays()[4]));
		assertTrue(app.getLongSitEnable());
		// The stored form holds eight flags; only the first five are compared in the sent entity.
		assertEquals("1,0,0,0,1,0,0,0", app.getLongSitWeekDays());
		assertEquals(45, app.getLongSitTime());
		assertFalse(screen.findViewById(R.id.long_sit_btn).isSelected());

		// A second press sends open 0 and clears the stored flag. Days and duration stay stored,
		// as the reopened screen shows.
		screen.findViewById(R.id.long_sit_btn).performClick();
		assertEquals(0, lastLongSit().getOpen());
		assertFalse(app.getLongSitEnable());

		LongSitActivity again = openLongSit();
		assertEquals("Mon Fri", ((TextView) again.findViewById(R.id.weekdays)).getText().toString());
		assertEquals("45", ((TextView) again.findViewById(R.id.long_time)).getText().toString());
	}

	@Test
	public void longSitNeedsADayAnEndAfterTheStartAndTheWatch() {
		LongSitActivity screen = openLongSit();
		screen.findViewById(R.id.long_sit_btn).performClick();
		assertEquals(screen.getString(R.string.setting_not_finish), ShadowToast.getTextOfLatestToast());
		Ui.days(screen.findViewById(R.id.week_layout), 1);
		Ui.turn((WheelView) screen.findViewById(R.id.start_wv), 5);
		Ui.turn((WheelView) screen.findViewById(R.id.end_wv), 4);
		screen.findViewById(R.id.long_sit_btn).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(screen.getString(R.string.end_time_greater_start_time)));
		Ui.turn((WheelView) screen.findViewById(R.id.end_wv), 5);
		app.isConnected = false;
		screen.findViewById(R.id.long_sit_btn).performClick();
		assertEquals(screen.getString(R.string.ble_disconnet), ShadowToast.getTextOfLatestToast());
		assertTrue(Ui.asked(37).isEmpty());
		assertFalse(app.getLongSitEnable());
	}

	@Test
	public void callSmsAndAntiLostSwitchesAreStoredAndSent() {
		NoticActivity notic = Robolectric.buildActivity(NoticActivity.class).setup().get();
		// The call alert starts on. Each switch change sends exactly one request, and the SMS and
		// anti-lost switches use different codes for turning on and turning off.
		assertTrue(notic.findViewById(R.id.tel_btn).isSelected());
		notic.findViewById(R.id.tel_btn).performClick();
		notic.findViewById(R.id.msg_btn).performClick();
		notic.findViewById(R.id.lost_btn).performClick();
		assertFalse(app.getCallNotic());
		assertTrue(app.getMsgNotic());
		assertTrue(app.getLost_notice());
		assertEquals(1, Ui.asked(32).size());
		assertEquals(1, Ui.asked(33).size());
		assertEquals(1, Ui.asked(35).size());
		notic.findViewById(R.id.msg_btn).performClick();
		notic.findViewById(R.id.lost_btn).performClick();
		assertEquals(1, Ui.asked(34).size());
		assertEquals(1, Ui.asked(36).size());
		assertFalse(app.getLost_notice());

		// While disconnected, a press changes nothing: the stored flag and the button both stay
		// off, and the toast reports the disconnection.
		app.isConnected = false;
		notic.findViewById(R.id.tel_btn).performClick();
		assertFalse(app.getCallNotic());
		assertFalse(notic.findViewById(R.id.tel_btn).isSelected());
		assertEquals(notic.getString(R.string.ble_disconnet), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void batteryRingShowsTheWatchReply() {
		// The stored level must show before any reply, and opening the tab sends one code-80
		// request. A BatteryActionResult broadcast then replaces the label, and pausing and
		// resuming must not send a second request.
		app.editBatteryLevel(80);
		ActivityController<NoticActivity> tab = Robolectric.buildActivity(NoticActivity.class).setup();
		NoticActivity notic = tab.get();
		assertEquals("80%", ((TextView) notic.findViewById(R.id.battery_value)).getText().toString());
		assertEquals(1, Ui.asked(80).size());
		notic.sendBroadcast(new Intent("BatteryActionResult").putExtra("BatteryReslut", 64));
		Ui.idle();
		assertEquals("64%", ((TextView) notic.findViewById(R.id.battery_value)).getText().toString());
		tab.pause().resume();
		assertEquals(1, Ui.asked(80).size());
	}
}
