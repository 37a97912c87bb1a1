/*
 * Builds a small ranking on the in-process cloud. Two other accounts are registered with today's
 * step scores, and one gets a profile picture through the app's own photo screen. The local user's
 * steps come from sport records written to the database. The ranking is opened from the sport tab
 * and its rows are checked for order, names and totals. The first row's avatar is awaited, and
 * closing the screen must stop one Volley cache-dispatcher thread.
 */
package com.belmetro.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.LocalCloud;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.android.volley.CacheDispatcher;
import com.belmetro.MyApplication;
import com.belmetro.Phone;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.SportEntity;
import com.belmetro.watch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


@RunWith(RobolectricTestRunner.class)
public class RankTest {
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	/** A user of another phone: registered, with today's score and, if given, a profile picture taken in the app. */
	private void other(String account, String name, int steps, Bitmap photo) throws Exception {
		// The code from sendVerifyCode is passed straight to register. Logging in makes the score
		// and picture below belong to this account, so the local user must register and log in
		// after every other() call.
		LocalCloud.register(account, "", "pw", name, LocalCloud.sendVerifyCode(account, 3));
		LocalCloud.login(account, "pw");
		// An error callback throws, so a failed cloud write fails the test instead of leaving a
		// row missing.
		AC.rankingMgr().set("china", 0, steps, new VoidCallback() {
			public void success() {
			}

			public void error(ACException e) {
				throw new AssertionError(e);
			}
		});
		if (photo == null) return;
		// Setting the account makes the picture screen act for this user. The photo comes back as
		// the camera result's "data" extra. The wait for header_icon_url ensures the upload has
		// finished before the next account is created.
		app.editAccount(account);
		HeaderSettingActivity picture = Robolectric.buildActivity(HeaderSettingActivity.class).setup().get();
		picture.findViewById(R.id.take_photo).performClick();
		Intent camera = shadowOf(picture).getNextStartedActivityForResult().intent;
		shadowOf(picture).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		Phone.until(0, () -> LocalCloud.getUserProfile().getKeys().contains("header_icon_url"));
	}

	private static android.graphics.drawable.Drawable avatar(ListView list, int i) {
		return ((ImageView) list.getChildAt(i).findViewById(R.id.iv_icon)).getDrawable();
	}

	/** Image queues whose threads still run. */
	private static long queues() {
		// Counts live threads of Volley's CacheDispatcher type across the whole JVM. A started
		// request queue runs one, so a drop of one shows a queue was stopped.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof CacheDispatcher).count();
	}

	private static String row(ListView list, int i, int id) {
		return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
	}

	@Test
	public void todaysTopTenWithNamesAndAvatars() throws Exception {
		Phone.hasBle();
		Phone.fresh();
		Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF336699);
		other("bob@example.com", "Bob", 5000, photo);
		other("cara@example.com", "Cara", 1500, null);
		LocalCloud.register(SportTest.ME, "", "pw", "Amy", LocalCloud.sendVerifyCode(SportTest.ME, 3));
		LocalCloud.login(SportTest.ME, "pw");
		app.editAccount(SportTest.ME);
		app.editHasLogin(true);
		SmaDao dao = new SmaDao(app);
		// Slots 30 and 31 give 1200 + 800 = 2000 steps for today, which puts the local user
		// between the other scores of 5000 and 1500.
		for (int slot = 30; slot < 32; slot++) { // 1200 and 800 steps in two 15-minute slots
			SportEntity s = new SportEntity();
			s.setSport_id(slot);
			s.setCountDate(SportTest.day(0));
			s.setOffSet(slot);
			s.setSteps(slot == 30 ? 1200 : 800);
			s.setDistance(500);
			s.setCalorie(30000);
			dao.addSportData(s, SportTest.ME);
		}

		SportActivity sport = Robolectric.buildActivity(SportActivity.class).setup().get();
		sport.findViewById(R.id.tv_ranking).performClick();
		// The rank screen is built from the intent the ranking button started, so whatever the
		// sport tab put in it reaches the screen.
		ActivityController<RankActivity> opened = Robolectric.buildActivity(RankActivity.class, shadowOf(sport).getNextStartedActivity()).setup();
		RankActivity rank = opened.get();
		ListView list = (ListView) rank.findViewById(R.id.lv);
		// Rows appear once the cloud reply is in. Waiting for at least three and then asserting
		// exactly three also catches extra rows.
		Phone.until(0, () -> list.getChildCount() >= 3);
		assertEquals(3, list.getChildCount());
		assertEquals("1|Bob|5000", row(list, 0, R.id.tv_ranking) + "|" + row(list, 0, R.id.tv_name) + "|" + row(list, 0, R.id.tv_steps));
		assertEquals("2|Amy|2000", row(list, 1, R.id.tv_ranking) + "|" + row(list, 1, R.id.tv_name) + "|" + row(list, 1, R.id.tv_steps));
		assertEquals("3|Cara|1500", row(list, 2, R.id.tv_ranking) + "|" + row(list, 2, R.id.tv_name) + "|" + row(list, 2, R.id.tv_steps));
		// Only the first row's account uploaded a picture, so only that avatar is awaited.
		Phone.until(100, () -> avatar(list, 0) instanceof BitmapDrawable); // the image loader hands out in batches
		assertTrue(((BitmapDrawable) avatar(list, 0)).getBitmap().getWidth() > 0); // fetched from the blob store

		// Counted while the screen is open; destroying it must leave exactly one fewer dispatcher
		// thread.
		long queues = queues();
		opened.pause().stop().destroy();
		Phone.until(0, () -> queues() == queues - 1);
	}
}

