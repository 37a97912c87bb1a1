/*
 * Drives the alarm screens of a connected SM07: the list opened from NoticActivity, the setting
 * screen with its hour and minute wheels, day toggles and label, and the long-press delete dialog.
 * Each test checks both the alarms stored through SmaDao and the clock packet the app broadcast,
 * which it reads back with lastClockValue. Packets go out on their own path, so tests wait on
 * sent(n) through Phone.until before reading them. record rebuilds the five-byte head the app is
 * expected to put in each alarm value.
 */
package com.belmetro.activity;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belmetro.MyApplication;
import com.belmetro.Phone;
import com.belmetro.db.SmaDao;
import com.belmetro.entity.ClockEntity;
import com.belmetro.watch.R;
import com.belmetro.wheelview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ClockTest {
	MyApplication app;
	SmaDao dao;

	@Before
	public void watch() {
		Phone.hasBle();
		// Every test starts connected to an SM07, and the refusal test turns isConnected off
		// itself.
		app = Ui.connected(true, "SM07");
		dao = new SmaDao(app);
	}

	ClockListActivity openList() {
		NoticActivity notic = Robolectric.buildActivity(NoticActivity.class).setup().get();
		notic.findViewById(R.id.clock_btn).performClick();
		Intent list = Shadows.shadowOf(notic).getNextStartedActivity();
		assertEquals(ClockListActivity.class.getName(), list.getComponent().getClassName());
		ClockListActivity screen = Robolectric.buildActivity(ClockListActivity.class, list).setup().get();
		// Lets pending main-thread work run so the list rows exist before tests call getChildAt.
		Ui.idle();
		return screen;
	}

	/** The last clock packet sent to the watch link: command, key and value. */
	static byte[] lastClockValue(int key) {
		// The packet's byte 8 must be 2 and byte 10 the expected key. The value is everything from
		// byte 13 on, so a packet with no value yields an empty array, as after switching the only
		// alarm off.
		List<Intent> sent = Ui.asked(19);
		byte[] p = sent.get(sent.size() - 1).getByteArrayExtra("clock_btyes");
		assertEquals(2, p[8]);
		assertEquals(key, p[10]);
		return Arrays.copyOfRange(p, 13, p.length);
	}

	static byte[] record(int hour, int min, int id, int repeat) {
		Calendar c = Calendar.getInstance();
		// Packs today's date and the given time into one number: year minus 2000 from bit 26,
		// month 1 to 12 from bit 22, day from bit 17, hour from bit 12, minute from bit 6 and
		// alarm id from bit 3. For 07:30 with id 0 the time part is (7 << 12) | (30 << 6) = 28672
		// + 1920 = 30592.
		long v = ((long) (c.get(Calendar.YEAR) - 2000) << 26) | ((c.get(Calendar.MONTH) + 1) << 22)
				| (c.get(Calendar.DAY_OF_MONTH) << 17) | (hour << 12) | (min << 6) | (id << 3);
		// Only the low 32 bits are written, high byte first, followed by the repeat mask as a
		// fifth byte. The year field stays inside those bits while year minus 2000 is below 64.
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v, (byte) repeat };
	}

	@Test
	public void addAnAlarmWithWheelsDaysAndLabel() throws Exception {
		ClockListActivity list = openList();
		list.findViewById(R.id.add_btn).performClick();
		final ClockSettingActivity add = Robolectric.buildActivity(ClockSettingActivity.class,
				Shadows.shadowOf(list).getNextStartedActivity()).setup().get();
		Ui.turn((WheelView) add.findViewById(R.id.hour_wv), 7);
		Ui.turn((WheelView) add.findViewById(R.id.mintue_wv), 30);

		// Toggling days 0 and 2 gives Monday and Wednesday, which the checks below expect as
		// repeat mask 1 | 4 = 5.
		Ui.days(add.findViewById(R.id.week_layout), 0, 2);
		assertEquals("Mon Wed", ((TextView) add.findViewById(R.id.weekdays)).getText().toString());

		add.findViewById(R.id.name_layout).performClick();
		Ui.type("Work");
		assertEquals("Work", ((TextView) add.findViewById(R.id.clock_name)).getText().toString());

		add.findViewById(R.id.submit_btn).performClick();
		assertTrue(add.isFinishing());
		Phone.until(100, new Callable<Boolean>() {
			public Boolean call() {
				return !Ui.asked(19).isEmpty();
			}
		});
		ClockEntity c = dao.queryClockList("13800000000").get(0);
		assertEquals("07:30", c.getClock_time());
		assertEquals("Work", c.getClockName());
		assertEquals(1, c.getOpenOrClose());
		assertEquals(5, c.getRepeat());
		assertEquals(1, c.getWes_day());
		// An alarm value is 23 bytes: the five-byte record, then the label as UTF-8, then zeros up
		// to the end.
		byte[] sent = new byte[23];
		System.arraycopy(record(7, 30, 0, 5), 0, sent, 0, 5);
		System.arraycopy("Work".getBytes("UTF-8"), 0, sent, 5, 4);
		assertArrayEquals(sent, lastClockValue(0x2C));
		assertEquals(1, ((ListView) list.findViewById(R.id.clock_list)).getCount());
	}

	void store(String time, String name, int monday) {
		ClockEntity c = new ClockEntity();
		c.setClock_time(time);
		c.setClockName(name);
		c.setOpenOrClose(1);
		c.setMon_day(monday);
		// Repeat gets the same number as the Monday flag, so store(..., 1) makes an alarm that
		// repeats on Monday only, with mask 1.
		c.setRepeat(monday);
		dao.addNewClock("13800000000", c);
	}

	static Callable<Boolean> sent(final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Becomes true once at least n clock packets have been sent, so waiting for
				// sent(2) also waits past the first one.
				return Ui.asked(19).size() >= n;
			}
		};
	}

	@Test
	public void editAnAlarm() throws Exception {
		store("06:00", "Gym", 1);
		ClockListActivity list = openList();
		ListView rows = (ListView) list.findViewById(R.id.clock_list);
		rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
		ClockSettingActivity edit = Robolectric.buildActivity(ClockSettingActivity.class,
				Shadows.shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("Mon", ((TextView) edit.findViewById(R.id.weekdays)).getText().toString());
		assertEquals("Gym", ((TextView) edit.findViewById(R.id.clock_name)).getText().toString());
		Ui.turn((WheelView) edit.findViewById(R.id.hour_wv), 9);
		edit.findViewById(R.id.submit_btn).performClick();
		Phone.until(100, sent(1));
		ClockEntity c = dao.queryClockList("13800000000").get(0);
		assertEquals("09:00", c.getClock_time());
		assertEquals(1, c.getRepeat());
		byte[] value = lastClockValue(0x2C);
		// Only the hour changed; id 0 and the Monday mask 1 are carried over from the stored
		// alarm.
		assertArrayEquals(record(9, 0, 0, 1), Arrays.copyOf(value, 5));
		assertEquals("Gym", new String(value, 5, 3, "UTF-8"));
	}

	@Test
	public void switchAnAlarmOff() throws Exception {
		store("06:00", "Gym", 1);
		ClockListActivity list = openList();
		ListView rows = (ListView) list.findViewById(R.id.clock_list);
		rows.getChildAt(0).findViewById(R.id.clock_check).performClick();
		Phone.until(100, sent(1));
		assertEquals(0, dao.queryClockList("13800000000").get(0).getOpenOrClose());
		// With its only alarm switched off, the packet carries no value at all.
		assertEquals(0, lastClockValue(0x2C).length);
	}

	@Test
	public void deleteAnAlarmAfterConfirming() throws Exception {
		store("06:00", "Gym", 1);
		store("07:00", "Run", 1);
		ClockListActivity list = openList();
		ListView rows = (ListView) list.findViewById(R.id.clock_list);
		// Row 0 is the 06:00 Gym alarm, so after confirming only Run is left and the packet holds
		// exactly one 23-byte alarm.
		rows.getChildAt(0).performLongClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.del_title), Shadows.shadowOf(confirm).getTitle().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.until(100, sent(1));
		List<ClockEntity> left = dao.queryClockList("13800000000");
		assertEquals(1, left.size());
		assertEquals("Run", left.get(0).getClockName());
		assertEquals(1, rows.getCount());
		assertEquals(23, lastClockValue(0x2C).length);
	}

	@Test
	public void atMostEightAlarms() {
		for (int i = 0; i < 8; i++)
			store("06:0" + i, "A" + i, 1);
		ClockListActivity list = openList();
		list.findViewById(R.id.add_btn).performClick();
		assertNull(Shadows.shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void alarmLabelIsCutAndAlarmIsRefusedWithoutDaysOrWatch() throws Exception {
		ClockListActivity list = openList();
		list.findViewById(R.id.add_btn).performClick();
		ClockSettingActivity add = Robolectric.buildActivity(ClockSettingActivity.class,
				Shadows.shadowOf(list).getNextStartedActivity()).setup().get();
		add.findViewById(R.id.name_layout).performClick();
		Ui.type("Breakfast");
		// The label is cut to its first six characters.
		assertEquals("Breakf", ((TextView) add.findViewById(R.id.clock_name)).getText().toString());

		add.findViewById(R.id.submit_btn).performClick();
		// With no day chosen, the submit is refused: the screen stays open, a toast explains why,
		// and nothing is stored.
		assertFalse(add.isFinishing());
		assertEquals(add.getString(R.string.setting_not_finish), ShadowToast.getTextOfLatestToast());
		Ui.idle();
		assertTrue(dao.queryClockList("13800000000").isEmpty());

		app.isConnected = false;
		NoticActivity notic = Robolectric.buildActivity(NoticActivity.class).setup().get();
		notic.findViewById(R.id.clock_btn).performClick();
		assertNull(Shadows.shadowOf(notic).getNextStartedActivity());
		assertEquals(notic.getString(R.string.ble_disconnet), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void otherWatchesGetShortRecordsFromTheSendButtonAndAClearedList() throws Exception {
		// With this flag off, the list sends key 2 packets holding five-byte records instead of
		// the 23-byte form.
		app.editChoseXiaoQ(false);
		store("06:15", "Gym", 1);
		ClockListActivity list = openList();
		list.findViewById(R.id.submit_btn).performClick();
		Phone.until(100, sent(1));
		byte[] value = lastClockValue(2);
		assertEquals(5, value.length);
		assertEquals(1, value[4]);
		((ListView) list.findViewById(R.id.clock_list)).getChildAt(0).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The delete sends a second packet, and with the list now empty its value is empty.
		Phone.until(100, sent(2));
		assertEquals(0, lastClockValue(2).length);
	}
}
