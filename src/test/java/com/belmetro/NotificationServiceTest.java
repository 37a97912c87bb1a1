/*
 * Posts notifications straight into NotificationService and checks what it sends out for the
 * watch. A notification is sent only when the "sma" preferences hold true under its package name.
 * In the payload, the app label fills the first 16 bytes, and from byte 16 come the title and text
 * as UTF-8, written as a list.
 */
package com.belmetro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.belmetro.ble.Watch;
import com.belmetro.ble.WatchLink;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
	@After
	public void stop() {
		WatchLink.stopAll();
	}

	/**
	 * Builds a notification with only a title and a text, and wraps it as posted by pkg with id 1,
	 * no tag, for this process's user.
	 */
	private static StatusBarNotification posted(String pkg, String title, String text) {
		Notification n = new Notification.Builder(RuntimeEnvironment.getApplication())
				.setContentTitle(title).setContentText(text).build();
		return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null, 0);
	}

	@Test
	public void notificationsOfSwitchedOnAppsGoToTheWatch() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// Installs a labelled package so the service can find "Chat" through the package manager.
		PackageInfo chat = new PackageInfo();
		chat.packageName = "com.example.chat";
		chat.applicationInfo = new ApplicationInfo();
		chat.applicationInfo.packageName = chat.packageName;
		chat.applicationInfo.nonLocalizedLabel = "Chat";
		shadowOf(app.getPackageManager()).installPackage(chat);
		Watch watch = WatchLink.bonded("SM07");
		NotificationService service = Robolectric.buildService(NotificationService.class).create().get();

		// Posted while the app's switch is still off, so it must not reach the watch.
		service.onNotificationPosted(posted("com.example.chat", "Bob", "lunch?"));
		app.getSharedPreferences("sma", 0).edit().putBoolean("com.example.chat", true).commit(); // MessageSetActivity's switch
		service.onNotificationPosted(posted("com.example.chat", "Bob", "at noon"));

		assertTrue(watch.waitFor(() -> watch.got(0x04, 0x51) != null));
		byte[] sent = watch.got(0x04, 0x51);
		assertEquals("Chat", new String(sent, 0, 4, StandardCharsets.UTF_8));
		assertEquals("[Bob, at noon]", new String(sent, 16, sent.length - 16, StandardCharsets.UTF_8));
		watch.waitFor(() -> false == watch.received.isEmpty());
		int sends = 0;
		// Counts every 0x04, 0x51 packet the watch got; exactly one means only the second post
		// went out.
		for (byte[] p : watch.received) if (p[0] == 0x04 && p[1] == 0x51) sends++;
		assertEquals("the app's switch was off for the first", 1, sends);
	}

	@Test
	public void anAppWithoutLabelAndANotificationWithoutTitleGoWithEmptyTitles() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// The switch is on but the package is not installed, so no label can be found for it.
		app.getSharedPreferences("sma", 0).edit().putBoolean("com.example.gone", true).commit(); // no longer installed
		Robolectric.buildService(NotificationService.class).create().get().onNotificationPosted(posted("com.example.gone", null, "hi"));
		byte[] sent = null;
		// No watch is bonded here, so the payload is read from the broadcast whose action_key is
		// 51; the last such broadcast wins.
		for (Intent i : shadowOf(app).getBroadcastIntents()) if (i.getIntExtra("action_key", 0) == 51) sent = i.getByteArrayExtra("message_btyes");
		assertArrayEquals(new byte[16], Arrays.copyOf(sent, 16));
		// The null title comes out empty in front of the comma.
		assertEquals("[, hi]", new String(sent, 16, sent.length - 16, StandardCharsets.UTF_8));
	}
}
