/*
 * Checks the app's ContentProvider and SmaDao against the real database. The first test walks
 * every table. For each it inserts a row from the listed column values, expects the change
 * notification and the directory MIME type, then updates, queries and deletes through the table
 * URI. The second test checks single-row URIs, sort order and per-account deletes, and confirms
 * that a query on one table leaves another untouched.
 */
package com.belmetro.db;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.belmetro.db.entity.AimEntity;
import com.belmetro.db.entity.TrackEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SmaContentProviderTest {
	/** Each table the app keeps: its URI, then the columns a row needs (the first one is changed by the update). */
	static final Object[][] TABLES = {
			{Sma.Sport.CONTENT_URI, "steps", "10", "sport_id", "1", "user_account", "a@b.cn", "mac_Address", "", "count_date", "2024-03-01", "offset", "3"},
			{Sma.Sleep.CONTENT_URI, "sleep_type", "2", "sleep_id", "1", "sleep_date", "2024-03-01", "action_time", "1350", "time_type", "1", "mac_Address", "", "user_account", "a@b.cn"},
			{Sma.Aim.CONTENT_URI, "steps", "8000", "userAccount", "a@b.cn"},
			{Sma.Clock.CONTENT_URI, "clockOpen", "1", "user_account", "a@b.cn", "clock_time", "07:30"},
			{Sma.Track.CONTENT_URI, "track_time", "1000", "track_id", "1", "user_account", "a@b.cn", "track_date", "2024-03-01"},
			{Sma.Rate.CONTENT_URI, "rate_value", "72", "rate_id", "1", "user_account", "a@b.cn", "rate_date", "2024-03-01"},
			{Sma.Exercise.CONTENT_URI, "start_time", "1000", "exercise_ID", "1", "user_account", "a@b.cn", "exercise_date", "2024-03-01"},
			{Sma.Friend.CONTENT_URI, "friendName", "Bo", "user_account", "a@b.cn", "friend_account", "c@d.cn"},
			{Sma.Users.CONTENT_URI, "nickName", "Ann", "user_account", "a@b.cn", "client_id", "", "mac_Address", "AA:BB", "header_icon_url", "/me.png"},
			{Sma.Swatch.CONTENT_URI, "deviceName", "SM05", "device_mac", "AA:BB"},
	};

	@Test
	public void everyTableIsWrittenReadAndClearedThroughItsUri() {
		// Clears the static helper so this test opens its own database instead of one left by an
		// earlier test.
		DataBaseHelper.dbHelper = null;
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		for (Object[] t : TABLES) {
			Uri uri = (Uri) t[0];
			String table = uri.getLastPathSegment();
			final Uri[] changed = new Uri[1];
			// A null handler means onChange needs no looper of its own; the array lets the
			// callback report which URI changed.
			ContentObserver observer = new ContentObserver(null) {
				@Override
				public void onChange(boolean self, Uri u) {
					changed[0] = u;
				}
			};
			// Watching descendants too (true) is what lets the notification for the new row's URI
			// reach an observer on the table URI.
			resolver.registerContentObserver(uri, true, observer);
			ContentValues values = new ContentValues();
			// Pairs start at index 1, so t[i] is a column name and t[i + 1] its value.
			for (int i = 1; i < t.length; i += 2) {
				values.put((String) t[i], (String) t[i + 1]);
			}
			Uri row = resolver.insert(uri, values);
			// Runs anything the notification posted to the main looper before changed[0] is read.
			ShadowLooper.idleMainLooper();
			assertEquals(table, row, changed[0]);
			assertEquals("vnd.android.cursor.dir/" + table, resolver.getType(uri));

			ContentValues update = new ContentValues();
			update.put((String) t[1], "9");
			// Sets the first column to "9", selecting the row by the second column pair, t[3] =
			// t[4]. Exactly one row must match.
			assertEquals(table, 1, resolver.update(uri, update, t[3] + " = ?", new String[]{(String) t[4]}));
			Cursor c = resolver.query(uri, new String[]{(String) t[1]}, null, null, null);
			assertTrue(table, c.moveToFirst());
			assertEquals(table, "9", c.getString(0));
			assertEquals(table, 1, c.getCount());
			c.close();
			// A null selection deletes the whole table, and 1 confirms that only this test's row
			// was there.
			assertEquals(table, 1, resolver.delete(uri, null, null));
			resolver.unregisterContentObserver(observer);
		}
	}

	static String column(Uri uri, String column, String sortOrder) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{column}, null, null, sortOrder);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			sb.append(c.getString(0)).append(' ');
		}
		c.close();
		return sb.toString();
	}

	@Test
	public void eachCallKeepsToItsOwnRowsAndOrder() {
		DataBaseHelper.dbHelper = null;
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri[] rows = new Uri[3];
		for (int i = 0; i < 3; i++) {
			ContentValues v = new ContentValues();
			v.put("sport_id", i);
			v.put("user_account", "a@b.cn");
			v.put("mac_Address", "");
			v.put("count_date", "2024-03-01");
			v.put("offset", i);
			v.put("steps", 10 * i);
			rows[i] = resolver.insert(Sma.Sport.CONTENT_URI, v);
		}
		// A query on the users table, placed between the sport insert and sport query, must not
		// change what the sport query returns.
		column(Sma.Users.CONTENT_URI, "_id", null);
		// The steps are 0, 10 and 20; ordering by "steps desc" must return them reversed.
		assertEquals("20 10 0 ", column(Sma.Sport.CONTENT_URI, "steps", "steps desc"));
		ContentValues steps = new ContentValues();
		steps.put("steps", 5);
		// Row URIs address one row each: rows[0] becomes 5 and rows[1] is removed, so the default
		// order then reads "5 20 ".
		assertEquals(1, resolver.update(rows[0], steps, null, null));
		assertEquals(1, resolver.delete(rows[1], null, null));
		assertEquals("5 20 ", column(Sma.Sport.CONTENT_URI, "steps", null));

		SmaDao dao = new SmaDao(RuntimeEnvironment.getApplication());
		for (long id = 1; id <= 4; id++) {
			TrackEntity t = new TrackEntity();
			t.setTrack_ID(id);
			t.setTrack_date("2024-03-01");
			// Tracks 1–3 belong to the first account and track 4 to another, which the delete
			// below must leave alone.
			dao.addTrackData(t, id < 4 ? "a@b.cn" : "c@d.cn");
		}
		dao.deleteTracks("a@b.cn", 2, 3);
		// Of the first account's tracks only track 1 goes, leaving 2 and 3 along with the other
		// account's track 4.
		assertEquals("2 3 4 ", column(Sma.Track.CONTENT_URI, "track_id", "track_id"));

		AimEntity mine = new AimEntity(), theirs = new AimEntity();
		mine.setSteps(8000);
		theirs.setSteps(6000);
		assertEquals(8000, mine.getSteps());
	}
}
