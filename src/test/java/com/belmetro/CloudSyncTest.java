/*
 * Robolectric tests of the cloud round trip. Records stored the way a watch sync leaves them are
 * uploaded when the main screen starts or on the upload broadcast, and are then marked synced.
 * After the database and preferences are wiped, logging in starts the download service, which
 * restores the same rows, the reminder settings and a round avatar. Further tests upload a
 * CrashHandler report on the next main-screen start and check that the sync day, the log file and
 * the transfer progress hold under a German default locale. rows() renders queries as text so
 * whole tables compare as strings.
 */
package com.belmetro;

import static org.junit.Assert.*;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.widget.EditText;

import com.belmetro.activity.LoginActivity;
import com.belmetro.activity.MainActivity;
import com.belmetro.ablecloud.Config;
import com.belmetro.ble.CmdKeyValue;
import com.belmetro.tools.LogTools;
import com.belmetro.db.DataBaseHelper;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.RateEntity;
import com.belmetro.db.entity.SleepEntity;
import com.belmetro.db.entity.SportEntity;
import com.belmetro.entity.ClockEntity;
import com.belmetro.utils.CrashHandler;
import com.belmetro.watch.R;
import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.LocalCloud;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.ProgressCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACFileInfo;
import com.bradalin.service.ACACL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudSyncTest {
	static final String ACCOUNT = "runner@example.com";
	MyApplication app;
	SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		Phone.hasBle();
		Phone.fresh();
		// The connected-watch address is static and outlives a test, so each test starts with no
		// watch.
		CmdKeyValue.BLE.MacAddress = null;
		app = (MyApplication) RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("sma", Context.MODE_PRIVATE);
		// Registers the account with the password that the tests later log in with.
		LocalCloud.register(ACCOUNT, "", "secret1", "Runner", LocalCloud.sendVerifyCode(ACCOUNT, 3));
	}

	/** The watch's records as BLE sync stores them: one of each kind, none synced yet. */
	void storeWatchRecords() {
		SmaDao dao = new SmaDao(app);
		SportEntity sport = new SportEntity();
		sport.setSport_id(20240301001L);
		sport.setMacAddress("AA:BB:CC:DD:EE:01");
		sport.setOffSet(33);
		sport.setSteps(812);
		sport.setDistance(0.55f);
		sport.setCalorie(31.5f);
		sport.setCountDate("2024-03-01");
		// Stored for ACCOUNT, the same account the tests set as the app's current one.
		dao.addSportData(sport, ACCOUNT);
		SleepEntity sleep = new SleepEntity();
		sleep.setSleep_id(20240301002L);
		sleep.setSleep_date("2024-03-01");
		sleep.setActionTime("1350");
		sleep.setSleep_model(1);
		sleep.setSleep_type(2);
		sleep.setMacAddress("AA:BB:CC:DD:EE:01");
		dao.addSleepData(ACCOUNT, sleep);
		RateEntity rate = new RateEntity();
		rate.setRate_Id(20240301003L);
		rate.setRate_value(72);
		rate.setRate_time(1709280000000L);
		rate.setRate_date("2024-03-01");
		dao.addRateData(rate, ACCOUNT);
		ClockEntity clock = new ClockEntity();
		clock.setClockName("Work");
		clock.setClock_time("07:30");
		clock.setOpenOrClose(1);
		clock.setMon_day(1);
		clock.setRepeat(1);
		dao.addNewClock(ACCOUNT, clock);
		// commit writes synchronously, so the values are stored before the activity or service
		// under test reads them; these are the reminder settings the second-install test expects
		// back.
		prefs.edit().putInt("long_sit_time", 45).putInt("long_sit_start", 9).putInt("long_sit_end", 18)
				.putString("long_sit_weekDays", "1,2,3").putBoolean("long_sit", true).putBoolean("msg_notic", true)
				.putBoolean("call_notic", false).putBoolean("lost_notice", true).commit();
	}

	static String rows(String sql) {
		// Goes through the app's own helper instance, so it sees the same database the code under
		// test writes.
		Cursor c = DataBaseHelper.getDataHelperInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) {
				// Columns are joined by | and each row ends in a newline: a count of zero reads
				// "0\n", and a null column reads "null".
				sb.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "|" : "\n");
			}
		}
		c.close();
		return sb.toString();
	}

	/**
	 * These column lists leave out the sync flags, so a row compares equal before and after
	 * upload; clock_tb's address is checked separately.
	 */
	static final String SPORT = "select sport_id, user_account, mac_Address, count_date, distance, offset, calorie, steps from sport";
	static final String SLEEP = "select sleep_id, user_account, mac_Address, sleep_date, action_time, sleep_type, time_type from sleep";
	static final String RATE = "select rate_id, user_account, rate_date, rate_time, rate_value, rate_status from rate";
	static final String CLOCK = "select user_account, name, clock_time, clockOpen, repeat, mon_day, sun_day from clock_tb";

	@Test
	public void mainScreenUploadsTheDaysUnsyncedRecordsAndMarksThemSynced() {
		// An account marked as logged in lets MainActivity run its daily upload.
		app.editAccount(ACCOUNT);
		app.editHasLogin(true);
		storeWatchRecords();
		Robolectric.buildActivity(MainActivity.class).setup();
		// Runs the work MainActivity posted to the main looper before the asserts.
		ShadowLooper.idleMainLooper();

		// Every record of each kind must now carry the synced flag.
		assertEquals("0\n", rows("select count(*) from sport where sync_status = 0"));
		assertEquals("0\n", rows("select count(*) from sleep where sync_status = 0"));
		assertEquals("0\n", rows("select count(*) from rate where sync_status = 0"));
		assertEquals("0\n", rows("select count(*) from clock_tb where sync = 0"));
		// The upload stores today as an eight-digit yyyyMMdd number.
		assertEquals(Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date())), prefs.getInt("sync_day", 0));
	}

	@Test
	public void recordsUploadedOnOneInstallComeBackAfterLoginOnAnother() throws Exception {
		// first install: the day's upload, and an avatar in the blob store
		app.editAccount(ACCOUNT);
		app.editHasLogin(true);
		storeWatchRecords();
		CmdKeyValue.BLE.MacAddress = "AA:BB:CC:DD:EE:01"; // the watch is connected: clocks go up with its address
		// This broadcast, with the account as an extra, triggers the upload without starting
		// MainActivity.
		Intent upload = new Intent("android.alarm.logs.action").putExtra("userAccount", ACCOUNT);
		app.sendBroadcast(upload);
		ShadowLooper.idleMainLooper();
		// Snapshots of the uploaded tables, to be matched after the download.
		String sport = rows(SPORT), sleep = rows(SLEEP), rate = rows(RATE), clock = rows(CLOCK);
		uploadAvatar();

		// second install: nothing local, no watch; log in
		CmdKeyValue.BLE.MacAddress = null;
		// The open helper is closed before its file is deleted, so the next query reopens it and
		// creates an empty database.
		DataBaseHelper.getDataHelperInstance(app).close();
		app.deleteDatabase("sma.db");
		// Clearing the preferences removes the reminder settings written by storeWatchRecords, as
		// on a new install.
		prefs.edit().clear().commit();
		assertEquals("", rows(SPORT));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.userName)).setText(ACCOUNT);
		((EditText) login.findViewById(R.id.pwd)).setText("secret1");
		login.findViewById(R.id.login_btn).performClick();
		ShadowLooper.idleMainLooper();
		// Robolectric records started services without running them, so the download service is
		// created and started by hand below.
		Intent started = Shadows.shadowOf(login).getNextStartedService();
		assertEquals(DownLoadDataService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(DownLoadDataService.class, started).create().startCommand(0, 1);
		ShadowLooper.idleMainLooper();

		assertEquals(sport, rows(SPORT));
		assertEquals(sleep, rows(SLEEP));
		assertEquals(rate, rows(RATE));
		assertEquals(clock, rows(CLOCK));
		// The clock's watch address came back from the cloud, since no watch is connected now.
		assertEquals("AA:BB:CC:DD:EE:01\n", rows("select mac_Address from clock_tb"));
		assertEquals(45, prefs.getInt("long_sit_time", 0));
		assertEquals("1,2,3", prefs.getString("long_sit_weekDays", null));
		// call_notic was stored as false, so reading false despite a default of true proves it was
		// restored rather than missing.
		assertTrue(prefs.getBoolean("lost_notice", false) && prefs.getBoolean("long_sit", false) && !prefs.getBoolean("call_notic", true));
		// The condition is a non-empty avatar file, which must exist before its bytes are read.
		Phone.until(200, new Callable<Boolean>() {
			public Boolean call() {
				return new File(app.getHeaderIcon_url()).length() > 0;
			}
		});
		byte[] png = java.nio.file.Files.readAllBytes(new File(app.getHeaderIcon_url()).toPath());
		Bitmap avatar = android.graphics.BitmapFactory.decodeByteArray(png, 0, png.length);
		int center = avatar.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2);
		// Transparent corners show that the downloaded avatar went through the round crop.
		assertEquals("round: the corners are cut away", 0, Color.alpha(avatar.getPixel(0, 0)));
		// The centre keeps the uploaded red: opaque, red above 240 and green below 16.
		assertTrue(Color.alpha(center) == 255 && Color.red(center) > 240 && Color.green(center) < 16);
	}

	void uploadAvatar() throws Exception {
		LocalCloud.login(ACCOUNT, "secret1");
		Bitmap red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		File png = new File(app.getCacheDir(), "me.png");
		FileOutputStream out = new FileOutputStream(png);
		red.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Stored in Config.header_dir under the account name with a .jpg suffix, although the
		// bytes are PNG.
		ACFileInfo info = new ACFileInfo(Config.header_dir, ACCOUNT + ".jpg");
		info.setACL(new ACACL());
		info.setFile(png.getPath());
		final boolean[] done = new boolean[1];
		AC.fileMgr().uploadFile(info, null, new VoidCallback() {
			public void success() {
				done[0] = true;
			}

			public void error(ACException e) {
				// fail inside the callback ends the test with the error text.
				fail(e.toString());
			}
		});
		Phone.until(0, new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
	}

	@Test
	public void crashLogIsUploadedWhenMainScreenStartsNextTime() throws Exception {
		app.editAccount(ACCOUNT);
		LocalCloud.login(ACCOUNT, "secret1");
		Thread.setDefaultUncaughtExceptionHandler(null); // other Robolectric sandboxes in this JVM installed their own CrashHandler
		CrashHandler.getInstance().init(app);
		// init found no previous handler, so this call only writes the report and records its
		// path, which leaves the test thread running.
		CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("watch went away"));
		String log = app.getCrashLogUrl();
		assertTrue(new File(log).exists());

		Robolectric.buildActivity(MainActivity.class).setup();
		// MainActivity clears the stored path once the report is uploaded; an empty string marks
		// that the upload happened.
		Phone.until(0, new Callable<Boolean>() {
			public Boolean call() {
				return "".equals(app.getCrashLogUrl());
			}
		});
		final String[] url = new String[1];
		// The upload is named after the account, not after the timestamped local file.
		AC.fileMgr().getDownloadUrl(new ACFileInfo("sma/watch/header", "crash_" + ACCOUNT + ".log"), 0, new PayloadCallback<String>() {
			public void success(String u) {
				url[0] = u;
			}

			public void error(ACException e) {
				fail(e.toString());
			}
		});
		Phone.until(0, new Callable<Boolean>() {
			public Boolean call() {
				return url[0] != null;
			}
		});
		InputStream in = new URL(url[0]).openStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1; ) {
			body.write(b);
		}
		in.close();
		// printStackTrace writes the exception class and its message on the first line.
		assertTrue(body.toString("UTF-8").contains("java.lang.IllegalStateException: watch went away"));
	}

	@Test
	public void syncDayLogsAndTransferProgressAreKeptOnACommaLocale() throws Exception {
		// The sync day round-trips as an int.
		app.editSyncDay(20240301);
		assertEquals(20240301, app.getSyncDay());
		// External storage is reported as mounted before LogTools writes its file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new LogTools().writeLogs(ACCOUNT, "synced".getBytes());
		File log = new File(Environment.getExternalStorageDirectory(), "sma/logs/" + ACCOUNT + ".txt");
		assertTrue(log.exists());

		Locale locale = Locale.getDefault();
		// A German default locale uses a comma as the decimal separator; the old locale is
		// restored in finally because the default is JVM-wide.
		Locale.setDefault(Locale.GERMANY);
		try {
			LocalCloud.login(ACCOUNT, "secret1");
			final double[] percent = new double[1];
			final Object[] done = new Object[2];
			final ProgressCallback progress = new ProgressCallback() {
				public void progress(double p) {
					percent[0] = p;
				}
			};
			final ACFileInfo info = new ACFileInfo("logs", "sync.txt");
			info.setACL(new ACACL());
			info.setFile(log.getPath());
			AC.fileMgr().uploadFile(info, progress, new VoidCallback() {
				public void success() {
					// The upload's last progress is kept, then reset so that the download's own
					// progress is measured.
					done[0] = percent[0];
					percent[0] = 0;
					AC.fileMgr().getDownloadUrl(info, 0, new PayloadCallback<String>() {
						public void success(String url) {
							AC.fileMgr().downloadFile(url, progress, new PayloadCallback<byte[]>() {
								public void success(byte[] body) {
									// String concatenation formats the double with
									// Double.toString, which ignores the locale, so "100.0" checks
									// the value itself.
									done[1] = new String(body) + " " + percent[0];
								}

								public void error(ACException e) {
									fail(e.toString());
								}
							});
						}

						public void error(ACException e) {
							fail(e.toString());
						}
					});
				}

				public void error(ACException e) {
					fail(e.toString());
				}
			});
			Phone.until(0, new Callable<Boolean>() {
				public Boolean call() {
					return done[1] != null;
				}
			});
			assertEquals(100.0, done[0]);
			// The log file holds only the written bytes, so the download returns exactly "synced"
			// and its progress ended at 100.
			assertEquals("synced 100.0", done[1]);
		} finally {
			Locale.setDefault(locale);
		}
	}
}
