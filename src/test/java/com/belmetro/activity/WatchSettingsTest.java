/*
 * Exercises the watch-settings screen of an SM07, or of an SM05 where the test sets it, reached
 * the way a user reaches it: from the settings screen, then into each sub-screen through the
 * intent it starts. Each test taps controls and checks three things: the preference the app
 * stores, the bytes recorded under a numeric key for the watch, and what the screen shows. Several
 * tests then drop app.isConnected and check that the same tap sends nothing more. The static
 * helpers open, lastBytes and choose hold the shared tap, read and dialog steps.
 */
package com.belmetro.activity;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belmetro.MapLocationService;
import com.belmetro.MyApplication;
import com.belmetro.Phone;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.TrackEntity;
import com.belmetro.watch.R;
import com.belmetro.wheelview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WatchSettingsTest {
	/**
	 * Set fresh by watch() before each test, and shared with the assertions on stored settings.
	 */
	MyApplication app;

	@Before
	public void watch() {
		Phone.hasBle();
		app = Ui.connected(true, "SM07");
	}

	/**
	 * Builds SettingActivity first and replays the intent its row starts, so SetSmaQActivity
	 * receives exactly the extras the app passes, not an empty intent.
	 */
	SetSmaQActivity openWatchSettings() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.xiaoq_set).performClick();
		SetSmaQActivity screen = Robolectric.buildActivity(SetSmaQActivity.class,
				Shadows.shadowOf(setting).getNextStartedActivity()).setup().get();
		// Lets work the screen queued during setup run before a test taps anything.
		Ui.idle();
		return screen;
	}

	/** Taps a row of the watch-settings screen and returns the screen it starts, built and shown. */
	static <T extends android.app.Activity> T open(SetSmaQActivity screen, int row, Class<T> next) {
		screen.findViewById(row).performClick();
		Intent started = Shadows.shadowOf(screen).getNextStartedActivity();
		// Fails early with a clear class mismatch if the row starts a different screen than
		// expected.
		assertEquals(next.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(next, started).setup().get();
	}

	/**
	 * Reads the "bytes" extra of the newest intent listed for the key. An empty list makes get(-1)
	 * throw, so callers must expect at least one send.
	 */
	static byte[] lastBytes(int key) {
		List<Intent> sent = Ui.asked(key);
		return sent.get(sent.size() - 1).getByteArrayExtra("bytes");
	}

	/**
	 * Opens the row's list dialog, picks the item by index and closes it with the negative button.
	 * It then idles so the resulting store and send have happened before assertions.
	 */
	void choose(SetSmaQActivity screen, int row, int item) {
		screen.findViewById(row).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Shadows.shadowOf(dialog).clickOnItem(item);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Ui.idle();
	}

	@Test
	public void backlightVibrationLanguageAndScreenAreChosenStoredAndSent() {
		SetSmaQActivity screen = openWatchSettings();
		choose(screen, R.id.backlight, 3);
		choose(screen, R.id.shoct_set, 0);
		choose(screen, R.id.language_set, 1);
		choose(screen, R.id.screen_set, 0);
		// The byte sent need not equal the picked index: backlight item 3 sends 8 and vibration
		// item 0 sends 2, while the stored values below keep the index itself.
		assertArrayEquals(new byte[] { 8 }, lastBytes(56));
		assertArrayEquals(new byte[] { 2 }, lastBytes(65));
		assertArrayEquals(new byte[] { 1 }, lastBytes(71));
		assertArrayEquals(new byte[] { 0 }, lastBytes(70));
		assertEquals(3, app.getBackLigth());
		assertEquals(0, app.getShakeTime());
		assertEquals(1, app.getLanguageSet());
		assertEquals(0, app.getVerticalScreenSet());
		String[] backlights = screen.getResources().getStringArray(R.array.backligths);
		assertEquals(backlights[3], ((TextView) screen.findViewById(R.id.balck_time)).getText().toString());

		// With the link marked down, the backlight row must neither open a dialog nor send. The
		// same latest dialog and the disconnected toast prove it.
		app.isConnected = false;
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		screen.findViewById(R.id.backlight).performClick();
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(screen.getString(R.string.ble_disconnet), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void doNotDisturbSwitchOnTheSm05() {
		app.editWatchType("SM05");
		SetSmaQActivity screen = openWatchSettings();
		// On the SM05 the screen-orientation row is hidden and the do-not-disturb checkbox is
		// shown instead.
		assertEquals(View.GONE, screen.findViewById(R.id.screen_set).getVisibility());
		CheckBox status = (CheckBox) screen.findViewById(R.id.status);
		assertEquals(View.VISIBLE, status.getVisibility());
		status.performClick();
		assertArrayEquals(new byte[] { 1 }, lastBytes(55));
		assertTrue(app.getDisturb());
		// A disconnected tap is refused: the box stays checked and key 55 still holds only the
		// first send.
		app.isConnected = false;
		status.performClick();
		assertTrue(status.isChecked());
		assertEquals(1, Ui.asked(55).size());
	}

	@Test
	public void doNotDisturbPeriodsAreEditedStoredAndSentOnLeaving() {
		// Stored period 1 as a switch flag, start hour and end hour; the list renders it as "08:00
		// - 12:00".
		app.editNodisturb(1, "0,08,12");
		SetSmaQActivity screen = openWatchSettings();
		screen.findViewById(R.id.layout_disturb).performClick();
		ActivityController<NoDisturbActivity> list = Robolectric.buildActivity(NoDisturbActivity.class,
				Shadows.shadowOf(screen).getNextStartedActivity()).setup();
		NoDisturbActivity periods = list.get();
		assertEquals("08:00 - 12:00", ((TextView) periods.findViewById(R.id.tv_time1)).getText().toString());
		periods.findViewById(R.id.ll_nodisturb1).performClick();
		Intent edit = Shadows.shadowOf(periods).getNextStartedActivity();
		NoDisturbSetActivity editor = Robolectric.buildActivity(NoDisturbSetActivity.class, edit).setup().get();
		// Position 13 on the end wheel becomes 14:00 once submitted, as the following assertion
		// shows.
		Ui.turn((WheelView) editor.findViewById(R.id.end_wv), 13);
		editor.findViewById(R.id.submit_btn).performClick();
		assertTrue(editor.isFinishing());
		// Feeds the editor's result back to the list by hand, since Robolectric does not deliver
		// it between separately built activities.
		Shadows.shadowOf(periods).receiveResult(edit, Shadows.shadowOf(editor).getResultCode(),
				Shadows.shadowOf(editor).getResultIntent());
		assertEquals("08:00 - 14:00", ((TextView) periods.findViewById(R.id.tv_time1)).getText().toString());
		periods.findViewById(R.id.cb_switcher1).performClick();
		// Toggling a period's switch sends nothing yet; the periods go to the watch only when the
		// list screen is torn down.
		assertTrue(Ui.asked(72).isEmpty());

		// Destroying the list stores "1,08,14" and sends 13 bytes: flag 1, hours 8 and 14 in the
		// positions shown, and zeros for the unused rest.
		list.pause().stop().destroy();
		assertEquals("1,08,14", app.getNodisturb(1));
		assertArrayEquals(new byte[] { 1, 8, 0, 14, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, lastBytes(72));
	}

	@Test
	public void sleepDetectionIsSentOnlyWithTheWatch() {
		SetSmaQActivity screen = openWatchSettings();
		CheckBox sleep = (CheckBox) screen.findViewById(R.id.cb_sleep_detection);
		sleep.performClick();
		assertArrayEquals(new byte[] { 1 }, lastBytes(81));
		assertTrue(app.getSleepDetection());
		// As with do-not-disturb, a disconnected tap leaves both the checkbox and the stored
		// setting on, and only one send is recorded under key 81.
		app.isConnected = false;
		sleep.performClick();
		assertTrue(sleep.isChecked());
		assertTrue(app.getSleepDetection());
		assertEquals(1, Ui.asked(81).size());
	}

	@Test
	public void watchTimeIsSyncedAfterConfirming() {
		SetSmaQActivity screen = openWatchSettings();
		screen.findViewById(R.id.set_time).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Tapping the row only asks for confirmation; nothing goes out under key 64 until the
		// dialog's submit is tapped, which also closes it.
		assertTrue(Ui.asked(64).isEmpty());
		confirm.findViewById(R.id.delete_submit).performClick();
		assertEquals(1, Ui.asked(64).size());
		assertFalse(confirm.isShowing());
	}

	@Test
	public void gpsProviderIsChosenAndFixesAreRecordedAsTrack() {
		LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// An enabled GPS provider is what makes the track screen start checked and start
		// MapLocationService.
		Shadows.shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		SportTrackSetActivity track = open(openWatchSettings(), R.id.sport_track_set, SportTrackSetActivity.class);
		assertTrue(((CheckBox) track.findViewById(R.id.openGPS)).isChecked());
		Intent service = Shadows.shadowOf(track).getNextStartedService();
		assertEquals(MapLocationService.class.getName(), service.getComponent().getClassName());
		track.findViewById(R.id.rl_google).performClick();
		assertEquals(1, app.getLocationModel());
		assertTrue(track.findViewById(R.id.google).isSelected());

		// The service is only recorded as started, so the test creates it here from the captured
		// intent; without this no location listener exists to get the fix.
		Robolectric.buildService(MapLocationService.class, service).create();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.5);
		fix.setLongitude(113.9);
		fix.setTime(System.currentTimeMillis());
		Shadows.shadowOf(gps).simulateLocation(fix);
		Ui.idle();
		// Formats the day in the default time zone, so the query uses the same day as the fix; the
		// time window of one millisecond either side matches only this point.
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(fix.getTime()));
		List<TrackEntity> points = new SmaDao(app).getOneTrackLists("13800000000", day, fix.getTime() - 1, fix.getTime() + 1);
		assertEquals(1, points.size());
		assertEquals(22.5, points.get(0).getLatitude(), 1e-9);
		// The saved point carries location model 1, taken from the row tapped above.
		assertEquals(1, points.get(0).getLocationModel());
	}

	@Test
	public void perAppNotificationSwitchesAreStoredUnderThePackage() throws Exception {
		install("com.example.chat", 0);
		// Flagged as a system app, this package must be left out of the list, so only the chat app
		// appears below.
		install("com.example.dialer", ApplicationInfo.FLAG_SYSTEM);
		final MessageSetActivity apps = open(openWatchSettings(), R.id.message_set, MessageSetActivity.class);
		final ListView list = (ListView) apps.findViewById(R.id.applist_lv);
		// Polls because the list is filled asynchronously; both an adapter and at least one
		// laid-out row are needed before getChildAt(0) is usable.
		Phone.until(100, new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getChildCount() > 0;
			}
		});
		assertEquals(1, list.getCount());
		View row = list.getChildAt(0);
		assertEquals("com.example.chat", ((TextView) row.findViewById(R.id.appname)).getText().toString());
		row.findViewById(R.id.appselect).performClick();
		// Each app's switch is kept in the "sma" preferences, keyed by the package name.
		assertTrue(app.getSharedPreferences("sma", Context.MODE_PRIVATE).getBoolean("com.example.chat", false));
	}

	void install(String name, int flags) {
		PackageInfo p = new PackageInfo();
		p.packageName = name;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = name;
		p.applicationInfo.flags = flags;
		p.applicationInfo.nonLocalizedLabel = name;
		Shadows.shadowOf(app.getPackageManager()).installPackage(p);
	}

	@Test
	public void upgradeHelpOpens() {
		UpdateHelper help = open(openWatchSettings(), R.id.update_help, UpdateHelper.class);
		// The help screen's back button finishes it.
		help.findViewById(R.id.back_btn).performClick();
		assertTrue(help.isFinishing());
	}
}
