/*
 * Exposes the app's SQLite tables to other components as a ContentProvider under the authority
 * "com.sma.app.provider". A static UriMatcher turns each path into an integer code, and getType
 * maps that code to a MIME type. insert, delete, update and query each map the code to a table
 * name with the same if/else chain. All four use the DataBaseHelper that onCreate stores, so
 * onCreate must run before any of them. delete, update and query add a rowid filter for item URIs,
 * and insert and update notify content observers, as delete does for every table except "sport".
 */
package com.belmetro.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

public class SmaContentProvider extends ContentProvider {
	/**
	 * Shared by all instances, since it is static and filled once in the static block below.
	 * match() returns UriMatcher.NO_MATCH (-1) for any path not registered there.
	 */
	public static final UriMatcher uriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	private DataBaseHelper dbHelper;
	/**
	 * Each table has a directory code that is a multiple of 0x10, so it is even, and an item code
	 * one higher, so it is odd. delete, update and query tell item URIs from directory URIs only
	 * by that parity. A new pair must keep the directory code even.
	 */
	private static final int USER_TABLE = 0x10;
	private static final int USER_TABLE_ITEM = USER_TABLE + 1;
	private static final int SWATCH_TABLE = 0x20;
	private static final int SWATCH_TABLE_ITEM = SWATCH_TABLE + 1;
	private static final int SPORT_TABLE = 0x30;
	private static final int SPORT_TABLE_ITEM = SPORT_TABLE + 1;
	private static final int SLEEP_TABLE = 0x40;
	private static final int SLEEP_TABLE_ITEM = SLEEP_TABLE + 1;
	private static final int SHARE_TABLE = 0x60;
	private static final int SHARE_TABLE_ITEM = SHARE_TABLE + 1;
	private static final int MESSAGE_TABLE = 0x50;
	private static final int MESSAGE_TABLE_ITEM = MESSAGE_TABLE + 1;
	private static final int AIM_TABLE = 0x70;
	private static final int AIM_TABLE_ITEM = AIM_TABLE + 1;
	private static final int CLOCK_TABLE = 0x80;
	private static final int CLOCK_TABLE_ITEM = CLOCK_TABLE + 1;
	private static final int TRACK_TABLE = 0x90;
	private static final int TRACK_TABLE_ITEM = TRACK_TABLE + 1;
	private static final int RATE_TABLE = 0xA0;
	private static final int RATE_TABLE_ITEM = RATE_TABLE + 1;
	private static final int EXERCISE_TABLE = 0xB0;
	private static final int EXERCISE_TABLE_ITEM = EXERCISE_TABLE + 1;

	static {
		// The "#" wildcard matches only a numeric segment, so "users/5" gives USER_TABLE_ITEM,
		// while "users/abc" gives NO_MATCH. Registration order does not matter, because each path
		// maps to exactly one code.
		uriMatcher.addURI("com.sma.app.provider", "users", USER_TABLE);
		uriMatcher.addURI("com.sma.app.provider", "users/#",
				USER_TABLE_ITEM);
		uriMatcher
				.addURI("com.sma.app.provider", "swatch", SWATCH_TABLE);
		uriMatcher.addURI("com.sma.app.provider", "swatch/#",
				SWATCH_TABLE_ITEM);
		uriMatcher.addURI("com.sma.app.provider", "sport", SPORT_TABLE);
		uriMatcher.addURI("com.sma.app.provider", "sport/#",
				SPORT_TABLE_ITEM);
		uriMatcher.addURI("com.sma.app.provider", "sleep", SLEEP_TABLE);
		uriMatcher.addURI("com.sma.app.provider", "sleep/#",
				SLEEP_TABLE_ITEM);
		uriMatcher.addURI("com.sma.app.provider", "friends", SHARE_TABLE);
		uriMatcher.addURI("com.sma.app.provider", "friends/#",
				SHARE_TABLE_ITEM);
		uriMatcher.addURI("com.sma.app.provider", "message",
				MESSAGE_TABLE);
		uriMatcher.addURI("com.sma.app.provider", "message/#",
				MESSAGE_TABLE_ITEM);
		uriMatcher.addURI("com.sma.app.provider", "aim_tb", AIM_TABLE);
		uriMatcher.addURI("com.sma.app.provider", "aim_tb/#",
				AIM_TABLE_ITEM);
		uriMatcher.addURI("com.sma.app.provider", "clock_tb", CLOCK_TABLE);
		uriMatcher.addURI("com.sma.app.provider", "clock_tb/#",
				CLOCK_TABLE_ITEM);
		uriMatcher.addURI("com.sma.app.provider", "track", TRACK_TABLE);
		uriMatcher.addURI("com.sma.app.provider", "track/#",
				TRACK_TABLE_ITEM);
		uriMatcher.addURI("com.sma.app.provider", "rate", RATE_TABLE);
		uriMatcher.addURI("com.sma.app.provider", "rate/#",
				RATE_TABLE_ITEM);
		uriMatcher.addURI("com.sma.app.provider", "exercise", EXERCISE_TABLE);
		uriMatcher.addURI("com.sma.app.provider", "exercise/#",
				EXERCISE_TABLE_ITEM);
	}

	/**
	 * Directory codes give "vnd.android.cursor.dir/<table>" and item codes give
	 * "vnd.android.cursor.item/<table>". Any other URI, including NO_MATCH, throws
	 * IllegalArgumentException instead of returning null.
	 */
	@Override
	public String getType(Uri uri) {
		String type = null;
		switch (uriMatcher.match(uri)) {
		case USER_TABLE:
			type = "vnd.android.cursor.dir/users";
			break;
		case USER_TABLE_ITEM:
			type = "vnd.android.cursor.item/users";
			break;
		case SWATCH_TABLE:
			type = "vnd.android.cursor.dir/swatch";
			break;
		case SWATCH_TABLE_ITEM:
			type = "vnd.android.cursor.item/swatch";
			break;
		case SPORT_TABLE:
			type = "vnd.android.cursor.dir/sport";
			break;
		case SPORT_TABLE_ITEM:
			type = "vnd.android.cursor.item/sport";
			break;
		case SLEEP_TABLE:
			type = "vnd.android.cursor.dir/sleep";
			break;
		case SLEEP_TABLE_ITEM:
			type = "vnd.android.cursor.item/sleep";
			break;
		case SHARE_TABLE:
			type = "vnd.android.cursor.dir/friends";
			break;
		case SHARE_TABLE_ITEM:
			type = "vnd.android.cursor.item/friends";
			break;
		case MESSAGE_TABLE:
			type = "vnd.android.cursor.dir/message";
			break;
		case MESSAGE_TABLE_ITEM:
			type = "vnd.android.cursor.item/message";
			break;
		case AIM_TABLE:
			type = "vnd.android.cursor.dir/aim_tb";
			break;
		case AIM_TABLE_ITEM:
			type = "vnd.android.cursor.item/aim_tb";
			break;
		case CLOCK_TABLE:
			type = "vnd.android.cursor.dir/clock_tb";
			break;
		case CLOCK_TABLE_ITEM:
			type = "vnd.android.cursor.item/clock_tb";
			break;
		case TRACK_TABLE:
			type = "vnd.android.cursor.dir/track";
			break;
		case TRACK_TABLE_ITEM:
			type = "vnd.android.cursor.item/track";
			break;
		case RATE_TABLE:
			type = "vnd.android.cursor.dir/rate";
			break;
		case RATE_TABLE_ITEM:
			type = "vnd.android.cursor.item/rate";
			break;
		case EXERCISE_TABLE:
			type = "vnd.android.cursor.dir/exercise";
			break;
		case EXERCISE_TABLE_ITEM:
			type = "vnd.android.cursor.item/exercise";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		return type;
	}

	/**
	 * A directory URI and an item URI of the same table insert into that one table, and any id
	 * already in the URI is ignored. SQLiteDatabase.insert returns -1 on failure, which falls
	 * through to the SQLException. On success the new rowid is appended: inserting through
	 * ".../users" with rowid 7 returns ".../users/7".
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String tableName = null;
		int code = uriMatcher.match(uri);
		// The single | evaluates both comparisons, but they have no side effects, so the result is
		// the same as with ||.
		if (code == USER_TABLE_ITEM | code == USER_TABLE) {
			tableName = "users";
		} else if (code == SWATCH_TABLE | code == SWATCH_TABLE_ITEM) {
			tableName = "swatch";
		} else if (code == SPORT_TABLE | code == SPORT_TABLE_ITEM) {
			tableName = "sport";
		} else if (code == AIM_TABLE | code == AIM_TABLE_ITEM) {
			tableName = "aim_tb";
		} else if (code == SLEEP_TABLE | code == SLEEP_TABLE_ITEM) {
			tableName = "sleep";
		} else if (code == CLOCK_TABLE | code == CLOCK_TABLE_ITEM) {
			tableName = "clock_tb";
		} else if (code == TRACK_TABLE | code == TRACK_TABLE_ITEM) {
			tableName = "track";
		} else if (code == RATE_TABLE | code == RATE_TABLE_ITEM) {
			tableName = "rate";
		} else if (code == EXERCISE_TABLE | code == EXERCISE_TABLE_ITEM) {
			tableName = "exercise";
		} else if (code == SHARE_TABLE | code == SHARE_TABLE_ITEM) {
			tableName = "friends";
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long insertId = db.insert(tableName, null, values);
		if (insertId > 0) {
			Uri setUri = ContentUris.withAppendedId(uri, insertId);
			// The notification uses the new row's URI. Observers registered on the table URI with
			// notifyForDescendants set to true also receive it.
			getContext().getContentResolver().notifyChange(setUri, null);
			return setUri;
		}
		throw new SQLException("Failed to insert row into" + uri);
	}

	/**
	 * The helper is fetched once here and kept in dbHelper for every later call. Returning true
	 * tells the platform the provider loaded.
	 */
	@Override
	public boolean onCreate() {
		dbHelper = DataBaseHelper.getDataHelperInstance(getContext());
		return true;
	}

	/**
	 * Returns the number of rows SQLite removed. For an item URI, the caller's selection is
	 * narrowed to that one row.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		String tableName = null;
		int code = uriMatcher.match(uri);
		if (code == USER_TABLE_ITEM | code == USER_TABLE) {
			tableName = "users";
		} else if (code == SWATCH_TABLE | code == SWATCH_TABLE_ITEM) {
			tableName = "swatch";
		} else if (code == SPORT_TABLE | code == SPORT_TABLE_ITEM) {
			tableName = "sport";
		} else if (code == AIM_TABLE | code == AIM_TABLE_ITEM) {
			tableName = "aim_tb";
		} else if (code == SLEEP_TABLE | code == SLEEP_TABLE_ITEM) {
			tableName = "sleep";
		} else if (code == CLOCK_TABLE | code == CLOCK_TABLE_ITEM) {
			tableName = "clock_tb";
		} else if (code == TRACK_TABLE | code == TRACK_TABLE_ITEM) {
			tableName = "track";
		} else if (code == RATE_TABLE | code == RATE_TABLE_ITEM) {
			tableName = "rate";
		} else if (code == EXERCISE_TABLE | code == EXERCISE_TABLE_ITEM) {
			tableName = "exercise";
		} else if (code == SHARE_TABLE | code == SHARE_TABLE_ITEM) {
			tableName = "friends";
		}

		// Item codes are odd, so "sleep/12" gives 0x41 (65), and 65 % 2 == 1. NO_MATCH is -1, and
		// -1 % 2 is -1 in Java, so an unmatched URI never gets the rowid filter.
		if (code % 2 == 1) {
			// An item URI, such as "users/5", names one row: the rowid insert() put into it.
			selection = DatabaseUtils.concatenateWhere(selection, "rowid = ?");
			// concatenateWhere wraps both clauses in parentheses and joins them with AND. The id
			// is appended after the caller's arguments, so it binds to the last "?". For example,
			// selection "account = ?" with args ["a"] on "sleep/12" becomes "(account = ?) AND
			// (rowid = ?)" with ["a", "12"].
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// A null selection on a directory URI deletes every row in the table. The number of rows
		// removed is returned.
		int delCount = db.delete(tableName, selection, selectionArgs);

		// Deleting from "sport" sends no change notification, so observers of sport URIs are not
		// told about deletes.
		if (!tableName.equals("sport")) {
			// 记录一次变化
			getContext().getContentResolver().notifyChange(uri, null);

		}
		return delCount;
	}

	/**
	 * Returns how many rows SQLite changed, after the same item-URI narrowing that delete uses.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		String tableName = null;
		int code = uriMatcher.match(uri);
		if (code == USER_TABLE_ITEM | code == USER_TABLE) {
			tableName = "users";
		} else if (code == SWATCH_TABLE | code == SWATCH_TABLE_ITEM) {
			tableName = "swatch";
		} else if (code == SPORT_TABLE | code == SPORT_TABLE_ITEM) {
			tableName = "sport";
		} else if (code == AIM_TABLE | code == AIM_TABLE_ITEM) {
			tableName = "aim_tb";
		} else if (code == SLEEP_TABLE | code == SLEEP_TABLE_ITEM) {
			tableName = "sleep";
		} else if (code == CLOCK_TABLE | code == CLOCK_TABLE_ITEM) {
			tableName = "clock_tb";
		} else if (code == TRACK_TABLE | code == TRACK_TABLE_ITEM) {
			tableName = "track";
		} else if (code == RATE_TABLE | code == RATE_TABLE_ITEM) {
			tableName = "rate";
		} else if (code == EXERCISE_TABLE | code == EXERCISE_TABLE_ITEM) {
			tableName = "exercise";
		} else if (code == SHARE_TABLE | code == SHARE_TABLE_ITEM) {
			tableName = "friends";
		}

		if (code % 2 == 1) {
			// An item URI, such as "users/5", names one row: the rowid insert() put into it.
			selection = DatabaseUtils.concatenateWhere(selection, "rowid = ?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int updateCount = db
				.update(tableName, values, selection, selectionArgs);
		// The notification is sent even when updateCount is 0. It goes to the URI as passed in,
		// not to each changed row.
		getContext().getContentResolver().notifyChange(uri, null);
		return updateCount;
	}

	/**
	 * Only "users" and "swatch" get a default order, "_id asc" and "update_time desc".
	 * TextUtils.isEmpty counts both null and "" as empty. Other tables pass the caller's sortOrder
	 * through unchanged, so a null leaves row order to SQLite.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		String tableName = null;
		String orderBy = sortOrder;
		int code = uriMatcher.match(uri);
		if (code == USER_TABLE | code == USER_TABLE_ITEM) {
			orderBy = TextUtils.isEmpty(sortOrder) ? "_id asc" : sortOrder;
			tableName = "users";
		} else if (code == SWATCH_TABLE | code == SWATCH_TABLE_ITEM) {
			orderBy = TextUtils.isEmpty(sortOrder) ? "update_time desc"
					: sortOrder;
			tableName = "swatch";
		} else if (code == SPORT_TABLE | code == SPORT_TABLE_ITEM) {
			tableName = "sport";
		} else if (code == AIM_TABLE | code == AIM_TABLE_ITEM) {
			tableName = "aim_tb";
		} else if (code == SLEEP_TABLE | code == SLEEP_TABLE_ITEM) {
			tableName = "sleep";
		} else if (code == CLOCK_TABLE | code == CLOCK_TABLE_ITEM) {
			tableName = "clock_tb";
		} else if (code == TRACK_TABLE | code == TRACK_TABLE_ITEM) {
			tableName = "track";
		} else if (code == RATE_TABLE | code == RATE_TABLE_ITEM) {
			tableName = "rate";
		} else if (code == EXERCISE_TABLE | code == EXERCISE_TABLE_ITEM) {
			tableName = "exercise";
		} else if (code == SHARE_TABLE | code == SHARE_TABLE_ITEM) {
			tableName = "friends";
		}

		if (code % 2 == 1) {
			// An item URI, such as "users/5", names one row: the rowid insert() put into it.
			selection = DatabaseUtils.concatenateWhere(selection, "rowid = ?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
		}
		// A writable handle is also used for reads. It gives the same connection that insert,
		// update and delete use.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The cursor goes back with no notification URI set, so it does not requery by itself
		// after changes. The caller owns it and must close it.
		Cursor cursor = db.query(tableName, projection, selection,
				selectionArgs, null, null, orderBy);
		return cursor;
	}

}
