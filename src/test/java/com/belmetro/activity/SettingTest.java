/*
 * Drives the settings tab and the screens it opens, on a phone that each test starts from the
 * state Ui.connected leaves: a logged-in, bonded user with an SM07 watch connected. After changing
 * a stored flag, each test builds a new SettingActivity with tab() instead of reusing the open
 * one. It then uses started() to name the activity that a click asked for. The picture test
 * follows one photo through several steps: the camera result, the local file, the cloud upload and
 * the result handed back to the settings screen.
 */
package com.belmetro.activity;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmetro.MyApplication;
import com.belmetro.Phone;
import com.belmetro.ablecloud.Config;
import com.belmetro.watch.R;
import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.LocalCloud;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACFileInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	/**
	 * Set by watch() before every test. The tests change its stored flags to choose which rows the
	 * next tab() shows.
	 */
	MyApplication app;

	@Before
	public void watch() {
		Phone.hasBle();
		app = Ui.connected(true, "SM07");
	}

	/**
	 * setup() creates, starts and resumes a new SettingActivity, so each call gives a screen built
	 * after the latest flag changes.
	 */
	static SettingActivity tab() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	/**
	 * Pops the next intent the shadow recorded for startActivity. If the click started nothing,
	 * the result is null and the chained call throws, so the helper also works as an assertion.
	 */
	static String started(Activity from) {
		return Shadows.shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void bindOrUnbindRowFollowsTheBond() {
		// The visibility checks below are made on each button's parent, so what is shown or hidden
		// is the whole row, not just the button.
		app.editBonded(false);
		SettingActivity setting = tab();
		assertEquals(View.VISIBLE, ((View) setting.findViewById(R.id.bind_watch).getParent()).getVisibility());
		assertEquals(View.GONE, ((View) setting.findViewById(R.id.unbond_watch).getParent()).getVisibility());
		setting.findViewById(R.id.bind_watch).performClick();
		assertEquals(BondActivity.class.getName(), started(setting));

		// Once the watch is bonded again, a new screen must hide the bind row, and the unbind
		// click must open UnBondActivity.
		app.editBonded(true);
		setting = tab();
		assertEquals(View.GONE, ((View) setting.findViewById(R.id.bind_watch).getParent()).getVisibility());
		setting.findViewById(R.id.unbond_watch).performClick();
		assertEquals(UnBondActivity.class.getName(), started(setting));
	}

	@Test
	public void profilePictureIsTakenStoredUploadedAndShown() throws Exception {
		// Registers an account with the code that sendVerifyCode returned, then logs in, so the
		// upload below has a user to store the picture under.
		LocalCloud.register("", "13800000000", "pw", "", LocalCloud.sendVerifyCode("13800000000", 0));
		LocalCloud.login("13800000000", "pw");
		SettingActivity setting = tab();
		setting.findViewById(R.id.header_icon).performClick();
		ShadowActivity.IntentForResult header = Shadows.shadowOf(setting).getNextStartedActivityForResult();
		// The picture screen is opened with request code 1; the profile screen further down uses
		// 2.
		assertEquals(1, header.requestCode);
		HeaderSettingActivity picture = Robolectric.buildActivity(HeaderSettingActivity.class, header.intent).setup().get();
		picture.findViewById(R.id.take_photo).performClick();
		Intent camera = Shadows.shadowOf(picture).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera result carries a 40 by 40 bitmap in the "data" extra, which is where a camera
		// thumbnail arrives. Its width is checked again once the settings screen shows it.
		Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF336699);
		Shadows.shadowOf(picture).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));

		// The picture screen must finish with RESULT_OK and leave a non-empty file at the stored
		// header icon path.
		assertTrue(picture.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(picture).getResultCode());
		assertTrue(new File(app.getHeaderIcon_url()).length() > 0);
		final String[] url = new String[1];
		// Polls until the download-URL callback has filled url[0]. The callback can run later than
		// the request, so a one-element array carries its value out of the anonymous class.
		Phone.until(100, new Callable<Boolean>() {
			public Boolean call() {
				AC.fileMgr().getDownloadUrl(new ACFileInfo(Config.header_dir, "13800000000.jpg"), 0, new PayloadCallback<String>() {
					public void success(String s) {
						url[0] = s;
					}

					public void error(ACException e) {
					}
				});
				return url[0] != null;
			}
		});
		InputStream in = new URL(url[0]).openStream();
		// skip(1 << 20) skips up to 1 MiB and returns the count it skipped. Equality with the
		// local file's length therefore shows the uploaded copy is exactly as long as the file.
		assertEquals(new File(app.getHeaderIcon_url()).length(), in.skip(1 << 20));
		in.close();

		// Hands the picture screen's result intent back to the settings screen under the original
		// request. The header icon must then show the 40-pixel bitmap.
		Shadows.shadowOf(setting).receiveResult(header.intent, Activity.RESULT_OK, Shadows.shadowOf(picture).getResultIntent());
		Bitmap shown = ((BitmapDrawable) ((ImageView) setting.findViewById(R.id.header_icon)).getDrawable()).getBitmap();
		assertEquals(40, shown.getWidth());

		// Once logged out, a click on the header icon must open LoginActivity instead of the
		// picture screen.
		app.editHasLogin(false);
		setting = tab();
		setting.findViewById(R.id.header_icon).performClick();
		assertEquals(LoginActivity.class.getName(), started(setting));
	}

	@Test
	public void rowsForWatchAboutHelpVersionAndBluetooth() {
		SettingActivity setting = tab();
		assertEquals(setting.getString(R.string.set_coach), ((TextView) setting.findViewById(R.id.tv_device_setttings)).getText().toString());
		// The version row is the localized prefix followed by the version name in brackets, here
		// 1.0.
		assertEquals("(" + setting.getString(R.string.app_up_localVersion) + "1.0)",
				((TextView) setting.findViewById(R.id.app_update_text)).getText().toString());
		ImageView blue = (ImageView) setting.findViewById(R.id.blue_icon);
		assertEquals(R.drawable.bluetooth_connect_icon, Shadows.shadowOf(blue.getDrawable()).getCreatedFromResId());
		int asked = Ui.asked(53).size(); // the firmware version, which the watch has not given yet
		// The count of key-53 requests is taken first, so only requests sent after this
		// "localAction" message with ble = 1 are compared.
		setting.sendBroadcast(new Intent("localAction").putExtra("ble", 1));
		Ui.idle();
		assertEquals("a connection-state message is not a firmware-version one", asked, Ui.asked(53).size());
		// isConnected is cleared before the "BleConnecting" broadcast; the icon must then switch
		// to the disconnected drawable.
		app.isConnected = false;
		setting.sendBroadcast(new Intent("BleConnecting"));
		Ui.idle();
		assertEquals(R.drawable.bluetooth_diconnect_icon, Shadows.shadowOf(blue.getDrawable()).getCreatedFromResId());

		setting.findViewById(R.id.set_about_us).performClick();
		Intent about = Shadows.shadowOf(setting).getNextStartedActivity();
		// Builds the About screen from the intent that was started and presses its back button.
		Robolectric.buildActivity(AboutUsActivity.class, about).setup().get().findViewById(R.id.back_btn).performClick();
		// Help must start an external ACTION_VIEW intent for the customer-service page, not one of
		// the app's own screens.
		setting.findViewById(R.id.help_layout).performClick();
		Intent help = Shadows.shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals("http://www.vendor.example/Customerservice", help.getDataString());

		setting.findViewById(R.id.user_info).performClick();
		ShadowActivity.IntentForResult profile = Shadows.shadowOf(setting).getNextStartedActivityForResult();
		assertEquals(2, profile.requestCode);
		// The "nickname" extra in the profile result must replace the name shown on the tab.
		Shadows.shadowOf(setting).receiveResult(profile.intent, Activity.RESULT_OK, new Intent().putExtra("nickname", "Annie"));
		assertEquals("Annie", ((TextView) setting.findViewById(R.id.nickName)).getText().toString());

		// With the XiaoQ choice off, a freshly built tab must hide the xiaoq_set row.
		app.editChoseXiaoQ(false);
		assertEquals(View.GONE, tab().findViewById(R.id.xiaoq_set).getVisibility());
	}

	@Test
	public void screensNothingStartsStillOpen() {
		// Both screens are built without any intent: the help pager must have three pages, and the
		// do-not-disturb checkbox must start checked.
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		assertEquals(3, ((ViewPager) help.findViewById(R.id.viewpager)).getAdapter().getCount());
		NotDisturbActivity quiet = Robolectric.buildActivity(NotDisturbActivity.class).setup().get();
		assertTrue(((android.widget.CheckBox) quiet.findViewById(R.id.status)).isChecked());
	}
}
