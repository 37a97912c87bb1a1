/*
 * Exercises pairing between two registered accounts on one simulated phone: asking, agreeing or
 * refusing, unbinding, and passing a watch long press on to the friend. Before each action the
 * test picks which side it plays. phoneOf sets the local app user, and LocalCloud.login picks who
 * should receive the next push. Results are read from the notifications, started activities and
 * broadcasts of the one application. friendOf reads the friend records straight from the cloud, so
 * each outcome is checked both on screen and in the cloud.
 */
package com.belmetro;

import static org.junit.Assert.*;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.belmetro.activity.MainActivity;
import com.belmetro.activity.PairActivity;
import com.belmetro.activity.PairedActivity;
import com.belmetro.ble.BlueToothService;
import com.belmetro.ble.CmdKeyValue;
import com.belmetro.watch.R;
import com.bradalin.cloudservice.LocalCloud;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Two users on one phone: the cloud hands each push to the phone where its account logged in last. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	static final String ANN = "ann@example.com", BOB = "bob@example.com";
	MyApplication app;

	@Before
	public void setUp() throws Exception {
		Phone.hasBle();
		// Clears the kept database and the cloud first, so the two registrations below do not meet
		// accounts left by an earlier test.
		Phone.fresh();
		app = (MyApplication) RuntimeEnvironment.getApplication();
		// The code passed to register is the one sendVerifyCode returns, so nothing has to be read
		// from the log here.
		LocalCloud.register(ANN, "", "pw1", "Ann", LocalCloud.sendVerifyCode(ANN, 3));
		LocalCloud.register(BOB, "", "pw2", "Bob", LocalCloud.sendVerifyCode(BOB, 3));
	}

	/** This phone becomes the user's phone: the cloud routes the user's pushes here. */
	void phoneOf(String account, String password, String nick) throws Exception {
		// The cloud login points pushes for the account at this phone; the three app edits make
		// the app present that account and nickname as logged in.
		LocalCloud.login(account, password);
		app.editAccount(account);
		app.editNickName(nick);
		app.editHasLogin(true);
	}

	/**
	 * Sends the cloud's "mywatch" handler a "scanFriendInfo" message for account and returns its
	 * "friend" object; the tests take null as no pair.
	 */
	static ACObject friendOf(String account) {
		ACMsg scan = ACMsg.getACMsg("scanFriendInfo");
		scan.put("uAccount", account);
		return LocalCloud.handle("mywatch", scan).getACObject("friend");
	}

	@Test
	public void askAgreeShowsBothNamesAndUnbondDissolvesThePair() throws Exception {
		phoneOf(ANN, "pw1", "Ann");
		PairActivity pair = Robolectric.buildActivity(PairActivity.class).setup().get();
		// Bob logs in to the cloud only, not to the app, so the request pushed to him lands on
		// this phone while the app still acts as Ann.
		LocalCloud.login(BOB, "pw2");
		((EditText) pair.findViewById(R.id.client_id)).setText(BOB);
		pair.findViewById(R.id.pair_btn).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(pair.getString(R.string.verifing), ShadowToast.getTextOfLatestToast());

		// Bob's phone shows the request and Bob agrees
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The request arrives as notification 110 with a custom view; inflating it with apply
		// gives real buttons that can be clicked.
		Notification ask = Shadows.shadowOf(nm).getNotification(110);
		TextView content = (TextView) ask.contentView.apply(app, null).findViewById(R.id.content);
		assertEquals("Ann" + app.getString(R.string.add_new_friend), content.getText().toString());
		phoneOf(BOB, "pw2", "Bob");
		// The app now acts as Bob while Ann holds the latest cloud login, so the answer to the
		// request is delivered here as Ann's.
		LocalCloud.login(ANN, "pw1");
		ask.contentView.apply(app, null).findViewById(R.id.agree_btn).performClick();
		ShadowLooper.idleMainLooper();
		// the answer reaches Ann's phone (its open pairing screen) before Bob's phone opens its own PairedActivity
		Intent fromPairScreen = Shadows.shadowOf(pair).getNextStartedActivity();
		assertEquals("Bob", fromPairScreen.getStringExtra("fnickName"));
		Intent bobsScreen = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(PairedActivity.class.getName(), bobsScreen.getComponent().getClassName());
		assertEquals("Ann", bobsScreen.getStringExtra("fnickName"));
		assertEquals("Ann", friendOf(BOB).getString("friendName"));
		assertEquals("Bob", friendOf(ANN).getString("friendName"));

		// Ann's notification opens PairedActivity with both names
		Intent fromNotification = Shadows.shadowOf(Shadows.shadowOf(nm).getNotification(120).contentIntent).getSavedIntent();
		assertEquals(PairedActivity.class.getName(), fromNotification.getComponent().getClassName());
		// The app is switched back to Ann so the screen shows her as the local user beside Bob.
		phoneOf(ANN, "pw1", "Ann");
		PairedActivity paired = Robolectric.buildActivity(PairedActivity.class, fromNotification).setup().get();
		assertEquals("Ann", ((TextView) paired.findViewById(R.id.boy_name)).getText().toString());
		assertEquals("Bob", ((TextView) paired.findViewById(R.id.girl_name)).getText().toString());

		LocalCloud.login(BOB, "pw2");
		paired.findViewById(R.id.unbond_btn).performClick();
		paired.findViewById(R.id.submit_btn).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(paired.isFinishing());
		// Unbinding removes the friend record on both sides, not only on the side that pressed the
		// button.
		assertNull(friendOf(ANN));
		assertNull(friendOf(BOB));
		assertEquals("", app.getFriendAccount());
		// Bob's phone is told, by a notification no other app can fill in and send
		assertTrue(Shadows.shadowOf(Shadows.shadowOf(nm).getNotification(0).contentIntent).isImmutable());
	}

	@Test
	public void askingAnUnknownAccountOrBeingRefusedLeavesNoPair() throws Exception {
		phoneOf(ANN, "pw1", "Ann");
		PairActivity pair = Robolectric.buildActivity(PairActivity.class).setup().get();
		((EditText) pair.findViewById(R.id.client_id)).setText("nobody@example.com");
		pair.findViewById(R.id.pair_btn).performClick();
		ShadowLooper.idleMainLooper();
		// An unregistered account only gets the notexits toast; the same screen then asks a real
		// account.
		assertEquals(pair.getString(R.string.notexits), ShadowToast.getTextOfLatestToast());

		LocalCloud.login(BOB, "pw2");
		((EditText) pair.findViewById(R.id.client_id)).setText(BOB);
		pair.findViewById(R.id.pair_btn).performClick();
		ShadowLooper.idleMainLooper();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification ask = Shadows.shadowOf(nm).getNotification(110);
		phoneOf(BOB, "pw2", "Bob");
		LocalCloud.login(ANN, "pw1");
		ask.contentView.apply(app, null).findViewById(R.id.unagree_btn).performClick();
		ShadowLooper.idleMainLooper();
		Notification answer = Shadows.shadowOf(nm).getNotification(120);
		// The refusal text is add_unagree_msg, then the refusing nickname, then agree_verify,
		// joined without spaces.
		assertEquals(app.getString(R.string.add_unagree_msg) + "Bob" + app.getString(R.string.agree_verify),
				Shadows.shadowOf(answer).getContentText().toString());
		assertTrue(Shadows.shadowOf(answer.contentIntent).isImmutable());
		assertNull(friendOf(ANN));
		// the only screen opened: Bob's phone goes back to the main screen
		assertEquals(MainActivity.class.getName(), Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNull(Shadows.shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void longPressOnTheWatchKeyReachesTheFriendsWatch() throws Exception {
		phoneOf(ANN, "pw1", "Ann");
		// Only the local friend account is set; no pairing is made in the cloud.
		app.editFriendAccount(BOB);
		// Creates the service and delivers one start command with flags 0 and start id 1.
		ServiceController<BlueToothService> watch = Robolectric.buildService(BlueToothService.class).create().startCommand(0, 1);
		app.isConnected = true;
		LocalCloud.login(BOB, "pw2");
		watch.get().InteractAction(CmdKeyValue.ContralCMD.long_press1);
		ShadowLooper.idleMainLooper();
		// The service is destroyed only after the looper has run, so the broadcasts it sent are
		// already recorded.
		watch.destroy();

		Intent shown = null;
		// The last AskAction broadcast wins; if none was sent, shown stays null and getIntExtra
		// throws, failing the test.
		for (Intent i : Shadows.shadowOf(app).getBroadcastIntents()) {
			if ("AskAction".equals(i.getAction())) {
				shown = i;
			}
		}
		assertEquals("the friend's watch is told to show the love sign", 23, shown.getIntExtra("action_key", 0));
	}
}
