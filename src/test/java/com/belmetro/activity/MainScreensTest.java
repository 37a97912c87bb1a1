/*
 * Drives the tabbed main window and the screens it leads to under Robolectric, and checks what
 * each user action shows, stores, broadcasts or starts. open() prepares a Bluetooth-capable phone
 * with Bluetooth on, builds MainActivity through its full setup, and lets queued main-looper work
 * run for a second. Every test therefore sees the window after its start-up tasks have fired.
 * page() finds which hosted tab activity is on screen by comparing decor views. Account and
 * pairing state lives in the shared MyApplication, so tests write it before the window reads it.
 */
package com.belmetro.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belmetro.MyApplication;
import com.belmetro.Phone;
import com.belmetro.ble.BlueToothService;
import com.belmetro.camera.CameraAty;
import com.belmetro.utils.HeartChartView;
import com.belmetro.utils.HeartPoint;
import com.belmetro.watch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {
	/**
	 * The application Robolectric created for this test: tests write login and pairing state into
	 * it, and read its recorded broadcasts and started services through its shadow.
	 */
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	/** Opens the main window on a phone whose Bluetooth is on. */
	static ActivityController<MainActivity> open() {
		// Phone.hasBle and Phone.hostTabs run before the build so that setup already sees them.
		// Enabling the adapter is the one difference from
		// refusingToTurnBluetoothOnClosesTheMainWindow, where it is off.
		Phone.hasBle();
		Phone.hostTabs();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// Runs main-looper tasks due within one second of fake time, so posted and briefly delayed
		// start-up work has run before the controller is returned.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return c;
	}

	/** The activity whose window is shown in the content area. */
	private Activity page(MainActivity main) {
		// Fails unless the content area holds exactly one view. Each of the four tab ids is then
		// looked up in the local activity manager, and the first whose decor view is that child is
		// returned. Null means none matched, which makes the callers' instanceof checks fail.
		ViewGroup content = (ViewGroup) main.findViewById(R.id.content_layout);
		assertEquals(1, content.getChildCount());
		View shown = content.getChildAt(0);
		for (String id : new String[]{"sport", "sleep", "notic", "setting"}) {
			Activity a = main.getLocalActivityManager().getActivity(id);
			if (a != null && a.getWindow().getDecorView() == shown) return a;
		}
		return null;
	}

	/**
	 * Starts on the sport tab with the menu hidden. Each tab click is followed by a one-second
	 * idle so the switch has landed before page() looks.
	 */
	@Test
	public void tabsMenuAndBack() {
		MainActivity main = open().get();
		assertTrue(page(main) instanceof SportActivity);
		View menu = main.findViewById(R.id.menu);
		assertEquals(View.GONE, menu.getVisibility());
		main.findViewById(R.id.sleep_item).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(page(main) instanceof SleepActivity);
		assertTrue(main.findViewById(R.id.sleep_btn).isSelected());
		main.findViewById(R.id.setting_item).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(page(main) instanceof SettingActivity);
		main.findViewById(R.id.notic_item).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(page(main) instanceof NoticActivity);

		// Opening the menu must leave the current tab in place underneath it.
		main.findViewById(R.id.action_btn).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertTrue(page(main) instanceof NoticActivity);
		// Back is handled in three steps: the first press only closes the open menu, the second
		// only shows the back_press_message toast, and the third finishes the window. A change to
		// that order shows up as the wrong press finishing.
		main.onBackPressed();
		assertEquals(View.GONE, menu.getVisibility());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertEquals(main.getString(R.string.back_press_message), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	/**
	 * With a logged-in, bonded account stored before opening, start-up must ask for camera and
	 * contacts permission, start BlueToothService, broadcast an upload naming the account, and
	 * show the notification-access prompt.
	 */
	@Test
	public void openingAsksPermissionsStartsServiceAsksNotificationAccessAndUploads() {
		app.editAccount("amy@example.com");
		app.editHasLogin(true);
		app.editBonded(true);
		MainActivity main = open().get();
		List<String> asked = java.util.Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions);
		assertTrue(asked.contains(Manifest.permission.CAMERA) && asked.contains(Manifest.permission.READ_CONTACTS));
		assertEquals(BlueToothService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The last broadcast with the upload action wins. If none was sent, upload stays null and
		// the assertion below throws a NullPointerException instead.
		Intent upload = null;
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if ("android.alarm.logs.action".equals(i.getAction())) upload = i;
		assertEquals("amy@example.com", upload.getStringExtra("userAccount"));

		// Confirming the notification prompt must open the system notification-listener settings,
		// matched here by its action string.
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.notification), ((android.widget.TextView) prompt.findViewById(R.id.delete_content)).getText().toString());
		prompt.findViewById(R.id.delete_submit).performClick();
		assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
	}

	/**
	 * The started-activity queue is read first in, first out, and each getNextStartedActivity call
	 * removes one intent, so clicks and reads must stay in step.
	 */
	@Test
	public void menuOpensHeartPairingAndCamera() {
		ActivityController<MainActivity> c = open();
		MainActivity main = c.get();
		// Without this, the next read would return the start-up intent instead of the heart
		// screen.
		shadowOf(main).clearNextStartedActivities(); // the permission request
		main.findViewById(R.id.action_btn).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.heart_ll).getVisibility());
		main.findViewById(R.id.heart_btn).performClick();
		assertEquals(HeartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// The window only sees this flag after a pause and resume, which is why the controller is
		// cycled before love_ll is checked.
		app.editChoseXiaoQ(false);
		c.pause().resume();
		assertEquals(View.VISIBLE, main.findViewById(R.id.love_ll).getVisibility());
		// The love button picks its target from stored state. With no account it shows
		// not_login_msg and starts nothing. With an account but no friend it starts PairActivity.
		// With a friend account and name stored it starts PairedActivity, carrying both as extras.
		main.findViewById(R.id.love_btn).performClick();
		assertEquals(main.getString(R.string.not_login_msg), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		app.editAccount("amy@example.com");
		main.findViewById(R.id.love_btn).performClick();
		assertEquals(PairActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		app.editFriendAccount("bob@example.com");
		app.editFriendName("Bob");
		main.findViewById(R.id.love_btn).performClick();
		Intent paired = shadowOf(main).getNextStartedActivity();
		assertEquals(PairedActivity.class.getName(), paired.getComponent().getClassName());
		assertEquals("Bob", paired.getStringExtra("fnickName"));
		assertEquals("bob@example.com", paired.getStringExtra("friendAccount"));

		// The camera button must both broadcast an AskAction and start CameraAty; the broadcast is
		// taken as the last one recorded.
		main.findViewById(R.id.camera_btn).performClick();
		Intent ask = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("AskAction", ask.getAction());
		assertEquals(57, ask.getIntExtra("action_key", 0));
		// The read's default of 0 means a missing extra fails; only an explicit 1 passes.
		assertEquals(1, ask.getIntExtra("camera_btyes", 0));
		assertEquals(CameraAty.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}


	/**
	 * CameraAty is built on its own, without the main window.
	 */
	@Test
	public void cameraTakesAPhotoOnTheWatchKeyAndLeavesCameraModeOnClose() {
		Phone.hasBle();
		ActivityController<CameraAty> c = Robolectric.buildActivity(CameraAty.class).setup();
		SurfaceHolder holder = ((SurfaceView) c.get().findViewById(R.id.cameraView)).getHolder();
		// Robolectric's fake holder does not call surfaceCreated by itself, so each registered
		// callback is called here. Without this the preview never starts and no photo can be
		// taken.
		for (SurfaceHolder.Callback cb : shadowOf((SurfaceView) c.get().findViewById(R.id.cameraView)).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(holder); // the preview surface appears
		// The photo folder must be absent or empty beforehand, so that exactly one file afterwards
		// proves one photo was taken.
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		assertFalse(dir.exists() && dir.list().length > 0);
		// A watch key press arrives as this broadcast carrying a ContralResult byte of 1. Idling
		// the main looper delivers it to the screen's receiver.
		Intent key = new Intent("ContalActionResult");
		key.putExtra("ContralResult", (byte) 1);
		app.sendBroadcast(key);
		ShadowLooper.idleMainLooper();
		assertEquals(1, dir.list().length);
		// Closing the screen must send a final AskAction with code 57.
		c.pause().stop().destroy();
		Intent ask = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("AskAction", ask.getAction());
		assertEquals(57, ask.getIntExtra("action_key", 0));
		// The read's default here is 1, so only an explicit 0 passes.
		assertEquals(0, ask.getIntExtra("camera_btyes", 1));
	}

	/**
	 * Several sport screens are opened straight away, with nothing set up beyond Phone.hasBle, and
	 * each must build and respond.
	 */
	@Test
	public void screensNothingStartsOpenWhenStarted() {
		Phone.hasBle();
		SportHeartActivity zones = Robolectric.buildActivity(SportHeartActivity.class).setup().get();
		HeartChartView chart = (HeartChartView) zones.findViewById(R.id.sport_heart_line_chart);
		// Two points are drawn against six zone values. Drawing twice must leave the caller's list
		// at two points, so onDraw may read the line but must not add to it.
		ArrayList<HeartPoint> line = new ArrayList<HeartPoint>(java.util.Arrays.asList(new HeartPoint(0, 60), new HeartPoint(1, 70)));
		chart.drawLine(new int[]{50, 55, 60, 65, 70, 75}, line);
		chart.onDraw(new Canvas());
		chart.onDraw(new Canvas()); // drawn again, as a view often is
		assertEquals(2, line.size());
		SportTrackListActivity tracks = Robolectric.buildActivity(SportTrackListActivity.class).setup().get();
		ListView list = (ListView) tracks.findViewById(R.id.sport_tracklist);
		assertTrue(list.getAdapter().getCount() > 0);
		// A null view with position 0 and id 0 clicks the first row, which must start the track
		// screen. That intent then builds SportTrackActivity, which must not finish itself during
		// setup.
		list.performItemClick(null, 0, 0);
		Intent track = shadowOf(tracks).getNextStartedActivity();
		assertFalse(Robolectric.buildActivity(SportTrackActivity.class, track).setup().get().isFinishing());
		// The field is read by name through reflection, so renaming it makes getField throw.
		TopRankActivity top = Robolectric.buildActivity(TopRankActivity.class).setup().get();
		assertNotNull(ReflectionHelpers.getField(top, "list_v")); // bound by the xUtils injector
	}

	/**
	 * With Bluetooth off, the window asks for it to be enabled.
	 */
	@Test
	public void refusingToTurnBluetoothOnClosesTheMainWindow() {
		Phone.hasBle();
		Phone.hostTabs();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		org.robolectric.shadows.ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
		// Skips other for-result starts until the enable request. If none is queued, ask becomes
		// null and the loop throws.
		while (!BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(ask.intent.getAction()))
			ask = shadowOf(main).getNextStartedActivityForResult();
		// Answering that request with RESULT_CANCELED must finish the main window.
		shadowOf(main).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
		assertTrue(main.isFinishing());
	}
}
