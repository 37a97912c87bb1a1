/*
 * Static helpers built on Robolectric's application, its shadows and the main looper. Every helper
 * that clicks a view or dialog afterwards runs idle(), which advances the main looper by 100 ms,
 * so callers can read the result straight away.
 */
package com.belmetro.activity;

import com.belmetro.Phone;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belmetro.MyApplication;
import com.belmetro.db.DataBaseHelper;
import com.belmetro.watch.R;
import com.belmetro.wheelview.WheelView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** What the screen tests share: the app, a screen's texts, a finger on a wheel, the AskAction broadcasts sent to the watch link. */
class Ui {
	static MyApplication app() {
		// The application Robolectric runs for the current test, cast to the app's class.
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * A new phone (no database kept from the last test, DataBaseHelper holds one; an empty cloud) whose user has a
	 * watch connected, as the app keeps it after the watch logged in. The screen is touched, not keyed.
	 */
	static MyApplication connected(boolean xiaoQ, String type) {
		// The reset comes first so that the edits below are made on the new phone.
		Phone.fresh();
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		MyApplication app = app();
		app.editAccount("13800000000");
		app.editHasLogin(true);
		app.editBonded(true);
		app.editChoseXiaoQ(xiaoQ);
		app.editWatchType(type);
		// Connection state is set on the field directly, not through a stored flag.
		app.isConnected = true;
		return app;
	}

	/** The text of the screen's TextView with that id. */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Drags the wheel from its first item down to item index and lets go. */
	static void turn(WheelView wheel, int index) {
		// One item is 18 sp times 2.2. For example, at a density of 1 that is 39.6 px, so
		// turn(wheel, 3) drags 118.8 px.
		float item = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, wheel.getResources().getDisplayMetrics()) * 2.2f;
		// Resets the wheel to item 0 first, so index counts from the first item.
		wheel.setCurrentItem(0);
		// The finger goes down at y = 2000 and moves up by index items before letting go.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 2000, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 2000 - index * item, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 0, 2000 - index * item, 0));
	}

	/** Opens the week dialog with its row, ticks the days (0 = Monday) and confirms. */
	static void days(View weekRow, int... days) {
		weekRow.performClick();
		idle();
		Dialog week = ShadowDialog.getLatestDialog();
		ListView list = (ListView) week.findViewById(R.id.week_list);
		for (int d : days) {
			// Clicks the child row at position d. Only rows the list has laid out as children can
			// be ticked.
			list.performItemClick(list.getChildAt(d), d, d);
			idle();
		}
		week.findViewById(R.id.submit_btn).performClick();
		idle();
	}

	/** Types text into the latest AlertDialog's own view and presses its positive button. */
	static void type(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) Shadows.shadowOf(dialog).getView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The AskAction broadcasts sent so far with this action key. */
	static List<Intent> asked(int key) {
		List<Intent> out = new ArrayList<Intent>();
		// Scans every broadcast the application has sent since the test began. The default of −1
		// keeps intents without an action_key out unless key is −1.
		for (Intent i : Shadows.shadowOf(app()).getBroadcastIntents())
			if ("AskAction".equals(i.getAction()) && i.getIntExtra("action_key", -1) == key)
				out.add(i);
		return out;
	}

	static void idle() {
		// Runs the main-looper tasks due within the next 100 ms of the looper's clock.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}
}
