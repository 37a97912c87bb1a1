/*
 * Builds the launcher screen, then alternates follow, which builds every activity the app starts,
 * with one user step from the steps list. Every screen it reaches is recorded through show.
 * collect, shown and find each walk the view tree depth first from the decor view; collect and
 * shown skip views that are not on screen, find does not. The shots counter numbers the saved
 * images in the order the screens are shown.
 */
package com.belmetro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmetro.activity.LeadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command: runs the app in Robolectric from its launcher, LeadingActivity, in the real
 * MyApplication. It lets the app go where it goes, and does what a user would do where the app waits
 * (-Dsteps, default "page,page,click:go_btn": swipe the pager, tap a view by its id name). Each screen
 * it reaches is printed with its visible texts and saved as target/screens/NN-Name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private int shots;

	@Test
	public void start() throws Exception {
		Phone.hasBle();
		Phone.hostTabs();
		Activity screen = Robolectric.buildActivity(LeadingActivity.class).setup().get();
		show(screen);
		// A step that is neither "page" nor "click:..." does nothing, but the screen is still
		// idled and shown again.
		for (String step : System.getProperty("steps", "page,page,click:go_btn").split(",")) {
			// Follow first, so each step acts on the screen the app has reached, not the one the
			// loop started from.
			screen = follow(screen);
			if (step.equals("page")) {
				ViewPager pager = find(screen.getWindow().getDecorView(), ViewPager.class);
				// Moves one page without smooth scrolling; a screen with no ViewPager makes find
				// return null, and this throws.
				pager.setCurrentItem(pager.getCurrentItem() + 1, false);
			} else if (step.startsWith("click:")) {
				// substring(6) drops "click:"; an unknown id name gives 0, shown then finds
				// nothing and the click throws.
				int id = screen.getResources().getIdentifier(step.substring(6), "id", screen.getPackageName());
				shown(screen.getWindow().getDecorView(), id).performClick();
			}
			ShadowLooper.idleMainLooper();
			show(screen);
		}
		// A last follow, so screens started by the final step are shown too.
		follow(screen);
	}

	/** Waits as the app waits, and opens each screen that the app starts, until none is started. */
	private Activity follow(Activity screen) throws Exception {
		while (true) {
			// Five seconds of looper time per round lets delayed starts fire before the queue is
			// checked.
			ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
			Intent next = Shadows.shadowOf(screen.getApplication()).getNextStartedActivity();
			if (next == null) return screen;
			if (next.getComponent() == null) { // a system screen, not the app's
				System.out.println("SYSTEM SCREEN " + next.getAction());
				continue;
			}
			// asSubclass throws if the started class is not an Activity.
			Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(c, next).setup().get();
			show(screen);
		}
	}

	private void show(Activity screen) throws Exception {
		View root = screen.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		// The counter is raised first, so the first screen saved is 01.
		String name = String.format("%02d-%s", ++shots, screen.getClass().getSimpleName());
		System.out.println("SCREEN " + name + ":" + texts);
		// Width and height are at least 1 because createBitmap rejects 0, which a decor view not
		// yet laid out would give.
		Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		new File("target/screens").mkdirs();
		try (FileOutputStream o = new FileOutputStream("target/screens/" + name + ".png")) {
			// PNG is lossless, so the quality 100 has no effect.
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	private static void collect(View v, StringBuilder texts) {
		// A view off screen ends the walk for its whole subtree.
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.append(" [").append(((TextView) v).getText()).append(']');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
	}

	/** The view with that id that is on screen (pages off screen may hold the same ids). */
	private static View shown(View v, int id) {
		if (v.getId() == id && v.isShown() && v.getGlobalVisibleRect(new Rect())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View t = shown(((ViewGroup) v).getChildAt(i), id);
				if (t != null) return t;
			}
		return null;
	}

	private static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) return t;
			}
		return null;
	}
}
