package com.belmetro.db;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SmaContentProviderTest {
	/**
	 * Each table the app keeps: its URI, then the columns a row needs (the first one is changed by the update). users
	 * and swatch come last: their default order stays set for later queries of other tables (nothing in the app
	 * queries them through the provider).
	 */
	static final Object[][] TABLES = {
			{Sma.Sport.CONTENT_URI, "steps", "10", "sport_id", "1", "user_account", "a@b.cn", "mac_Address", "", "count_date", "2024-03-01", "offset", "3"},
			{Sma.Sleep.CONTENT_URI, "sleep_type", "2", "sleep_id", "1", "sleep_date", "2024-03-01", "action_time", "1350", "time_type", "1", "mac_Address", "", "user_account", "a@b.cn"},
			{Sma.Aim.CONTENT_URI, "steps", "8000", "userAccount", "a@b.cn"},
			{Sma.Clock.CONTENT_URI, "clockOpen", "1", "user_account", "a@b.cn", "clock_time", "07:30"},
			{Sma.Track.CONTENT_URI, "track_time", "1000", "track_id", "1", "user_account", "a@b.cn", "track_date", "2024-03-01"},
			{Sma.Rate.CONTENT_URI, "rate_value", "72", "rate_id", "1", "user_account", "a@b.cn", "rate_date", "2024-03-01"},
			{Sma.Exercise.CONTENT_URI, "start_time", "1000", "exercise_ID", "1", "user_account", "a@b.cn", "exercise_date", "2024-03-01"},
			{Sma.Users.CONTENT_URI, "nickName", "Ann", "user_account", "a@b.cn", "client_id", ""},
			{Sma.Swatch.CONTENT_URI, "deviceName", "SM05", "device_mac", "AA:BB"},
	};

	@Test
	public void everyTableIsWrittenReadAndClearedThroughItsUri() {
		DataBaseHelper.dbHelper = null;
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		for (Object[] t : TABLES) {
			Uri uri = (Uri) t[0];
			String table = uri.getLastPathSegment();
			final Uri[] changed = new Uri[1];
			ContentObserver observer = new ContentObserver(null) {
				@Override
				public void onChange(boolean self, Uri u) {
					changed[0] = u;
				}
			};
			resolver.registerContentObserver(uri, true, observer);
			ContentValues values = new ContentValues();
			for (int i = 1; i < t.length; i += 2) {
				values.put((String) t[i], (String) t[i + 1]);
			}
			Uri row = resolver.insert(uri, values);
			ShadowLooper.idleMainLooper();
			assertEquals(table, row, changed[0]);
			assertEquals("vnd.android.cursor.dir/" + table, resolver.getType(uri));

			ContentValues update = new ContentValues();
			update.put((String) t[1], "9");
			assertEquals(table, 1, resolver.update(uri, update, t[3] + " = ?", new String[]{(String) t[4]}));
			Cursor c = resolver.query(uri, new String[]{(String) t[1]}, null, null, null);
			assertTrue(table, c.moveToFirst());
			assertEquals(table, "9", c.getString(0));
			assertEquals(table, 1, c.getCount());
			c.close();
			assertEquals(table, 1, resolver.delete(uri, null, null));
			resolver.unregisterContentObserver(observer);
		}
	}
}
