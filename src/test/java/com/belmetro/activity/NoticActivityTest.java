/*
 * Runs the notification tab against a simulated bonded watch and checks both directions of the
 * link. The battery level the watch reports must reach the label, the stored setting and the drawn
 * ring. Toggling three alert switches must send their values to the watch and store them. Watch
 * holds the simulated device's state and the messages it received, WatchLink bonds it to the app,
 * and stopAll after each test ends the link so the next test starts without it.
 */
package com.belmetro.activity;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.belmetro.MyApplication;
import com.belmetro.Phone;
import com.belmetro.ble.Watch;
import com.belmetro.ble.WatchLink;
import com.belmetro.watch.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class NoticActivityTest {
	@After
	public void stop() {
		WatchLink.stopAll();
	}

	/** How far apart two colours are: the sum of their channels' differences. */
	private static int distance(int a, int b) {
		// Alpha is ignored. For example, pure red against white gives 0 + 255 + 255 = 510, and the
		// test asks for more than 60 between each pair of colours.
		return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b));
	}

	/**
	 * NATIVE graphics mode makes drawing write real pixels into the bitmap, which the ring checks
	 * below read back.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void showsTheWatchBatteryAndSendsTheAlertSwitches() {
		Phone.hasBle();
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		Watch watch = new Watch("SM07");
		watch.battery = 45;
		WatchLink.bonded(watch);

		NoticActivity screen = Robolectric.buildActivity(NoticActivity.class).setup().get();
		TextView battery = (TextView) screen.findViewById(R.id.battery_value);
		// The watch's reply can arrive after setup returns, so the label is checked through
		// waitFor rather than read once.
		assertTrue(watch.waitFor(() -> "45%".equals(battery.getText().toString())));
		assertEquals(45, app.getBatteryLevel());
		View ring = screen.findViewById(R.id.battery_circle);
		Bitmap drawn = Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888);
		drawn.eraseColor(0xFFF2F4F7); // the page's background
		ring.draw(new Canvas(drawn));
		// r lies just inside the view's edge: for a 240-pixel-wide ring, r = 120 - 10 = 110. The
		// corner pixel at (1, 1) stands for the page colour painted first.
		int r = ring.getWidth() / 2 - ring.getWidth() / 24, page = drawn.getPixel(1, 1);
		int charged = drawn.getPixel(ring.getWidth() / 2 + r, ring.getHeight() / 2); // 3 o'clock, within 45 %
		int used = drawn.getPixel(ring.getWidth() / 2 - r, ring.getHeight() / 2); // 9 o'clock
		// The charged and used samples must each stand out from the page and differ from each
		// other.
		assertTrue(distance(charged, page) > 60 && distance(used, page) > 60 && distance(charged, used) > 60);

		screen.findViewById(R.id.lost_btn).performClick(); // anti-lost on
		screen.findViewById(R.id.tel_btn).performClick(); // call alert off (on by default)
		screen.findViewById(R.id.msg_btn).performClick(); // SMS alert on
		// The SMS switch is pressed last, so the test waits for its message and then reads the
		// other two payloads.
		assertTrue(watch.waitFor(() -> watch.got(0x02, 0x27) != null));
		assertArrayEquals(new byte[]{2}, watch.got(0x02, 0x20));
		assertArrayEquals(new byte[]{0}, watch.got(0x02, 0x26));
		assertArrayEquals(new byte[]{1}, watch.got(0x02, 0x27));
		assertTrue(app.getLost_notice() && app.getMsgNotic() && !app.getCallNotic());
	}
}
