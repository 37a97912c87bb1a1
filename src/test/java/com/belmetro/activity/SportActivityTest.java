/*
 * Runs the Sport tab's pull-to-refresh against a Watch that WatchLink.bonded links to the app,
 * then counts what the sync wrote into the content-provider tables for the account. refreshEnds()
 * drags the refresh layout and checks that its header reads "refreshing". It then waits on the
 * watch until the header reads "refresh succeeded". stop() runs WatchLink.stopAll after each test,
 * so no link outlives its test.
 */
package com.belmetro.activity;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmetro.MyApplication;
import com.belmetro.Phone;
import com.belmetro.ble.Watch;
import com.belmetro.ble.WatchLink;
import com.belmetro.db.Sma;
import com.belmetro.db.SmaDao;
import com.belmetro.utils.PullToRefresthLayout;
import com.belmetro.watch.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SportActivityTest {
	@After
	public void stop() {
		WatchLink.stopAll();
	}

	private static int rows(android.net.Uri uri, String account) {
		// Counts the rows of one account through the content resolver. try-with-resources closes
		// the cursor even if getCount throws.
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, "user_account = ?", new String[]{account}, null)) {
			return c.getCount();
		}
	}

	/** Pulls the Sport tab down and waits until the refresh reads succeeded. */
	private static boolean refreshEnds(SportActivity screen, Watch watch) {
		PullToRefresthLayout pull = (PullToRefresthLayout) screen.findViewById(R.id.pt);
		// The state label is the third child of the first child of the layout's first child. Any
		// change to the refresh header's layout breaks this path.
		TextView state = (TextView) ((ViewGroup) ((ViewGroup) pull.getChildAt(0)).getChildAt(0)).getChildAt(2);
		long t = SystemClock.uptimeMillis();
		// Sends a move event, scrolls back to 0 and sends an up event; the next check expects this
		// sequence to leave the layout refreshing.
		pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 0, 0));
		pull.scrollTo(0, 0);
		pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(screen.getString(R.string.refreshing), state.getText().toString());
		// Returns whether the label reached "refresh succeeded" while the watch waited; each
		// caller asserts the result.
		return watch.waitFor(() -> screen.getString(R.string.refresh_succeed).equals(state.getText().toString()));
	}

	@Test
	public void pullToRefreshSyncsSm07StepsSleepAndHeartRateIntoTheDatabase() {
		Phone.hasBle();
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		app.editAccount("sport@example.com");
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
		Watch watch = new Watch("SM07");
		// Each record sits at a quarter hour from midnight: i / 4 gives the hour and i % 4 * 15
		// the minutes. For example, i = 5 gives 01:15 with 600 steps, and the last, i = 20, gives
		// 05:00 with 2100 steps.
		for (int i = 0; i < 21; i++) { // two 05/42 packets: the app asks again after 20
			watch.addSport(String.format(Locale.US, "%s %02d:%02d", today, i / 4, i % 4 * 15), 100 * (i + 1), 0, 0);
		}
		// Two sleep records, so two rows are expected in the sleep table.
		watch.addSleep(today + " 01:00", 1);
		watch.addSleep(today + " 06:30", 34);
		// Two heart rates, so two rows for today; the first row read back must be the 150 reading.
		watch.addHeartRate(today + " 07:00", 150);
		watch.addHeartRate(today + " 07:40", 64);
		WatchLink.bonded(watch);

		SportActivity screen = Robolectric.buildActivity(SportActivity.class).setup().get();
		assertTrue(refreshEnds(screen, watch));
		assertEquals(21, rows(Sma.Sport.CONTENT_URI, "sport@example.com"));
		assertEquals(2, rows(Sma.Sleep.CONTENT_URI, "sport@example.com"));
		assertEquals(2, new SmaDao(app).getOneDayRateLists("sport@example.com", today).size());
		assertEquals(150, new SmaDao(app).getOneDayRateLists("sport@example.com", today).get(0).getRate_value());
		assertTrue("the screen shows the synced day", ((TextView) screen.findViewById(R.id.steps)).getText().toString().startsWith("2100"));
	}

	@Test
	public void refreshEndsWhenTheSm07HasNoHeartRateRecords() {
		Phone.hasBle();
		((MyApplication) RuntimeEnvironment.getApplication()).editAccount("sport@example.com");
		Watch watch = new Watch("SM07");
		watch.addSport(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()) + " 08:00", 500, 0, 0);
		WatchLink.bonded(watch);
		assertTrue(refreshEnds(Robolectric.buildActivity(SportActivity.class).setup().get(), watch));
	}
}
