/*
 * Drives the account screens (login, registration, password reset, country code, first-run profile
 * and settings) through their real layouts against the in-process LocalCloud. Each test checks
 * toasts, the next screen started, the login the app stores, the cloud profile and the local
 * SmaDao row. The helpers chain the steps. loginScreen builds LoginActivity and clicks tabs, type
 * and click edit and press views and then run due main-looper work, next drains started screens,
 * and follow builds the expected one. Verification codes are read back from the LocalCloud log, so
 * a code must be requested before code() is asked for it.
 */
package com.belmetro.activity;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmetro.DownLoadDataService;
import com.belmetro.MyApplication;
import com.belmetro.Phone;
import com.belmetro.country.CountryActivity;
import com.belmetro.country.CountrySortModel;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.UserEntity;
import com.belmetro.watch.R;
import com.bradalin.cloudservice.LocalCloud;
import com.bradalin.service.ACException;
import com.bradalin.service.ACObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	private static final String MAIL = "ann@example.com";
	private MyApplication app;

	@Before
	public void setUp() {
		Phone.hasBle();
		// Only the cloud is emptied here; each test makes the accounts it needs with cloudAccount.
		LocalCloud.reset();
		app = (MyApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void registerByPhoneWithCountryCodeLogsInAndOpensProfileEntry() {
		// tv_mobile picks the phone tab and btn_register opens RegisterActivity.
		RegisterActivity reg = follow(loginScreen(R.id.tv_mobile, R.id.btn_register), RegisterActivity.class);
		type(reg, R.id.tv_country_code, "+44");
		type(reg, R.id.et_usertel, "7700123456");
		click(reg, R.id.vercode_btn);
		assertToast(R.string.send_code);
		assertTrue(reg.findViewById(R.id.vercode).isEnabled());
		// The account is the country code and the number with "+" written as "00": "+44" and
		// "7700123456" give "00447700123456", the form the code was issued for.
		type(reg, R.id.vercode, code("00447700123456"));
		type(reg, R.id.et_password, "pw1");
		type(reg, R.id.et_password2, "pw1");
		click(reg, R.id.register_btn);
		UserEntity user = (UserEntity) next(reg, InputActivity.class).getSerializableExtra("user");
		assertEquals("00447700123456", user.getAccount());
		assertTrue(LocalCloud.checkExist("00447700123456"));
		assertTrue(app.getHasLogin());
		assertEquals("00447700123456", app.getAccount());
		assertEquals("pw1", app.getAccountPwd());
		// The country number is kept without its plus.
		assertEquals("44", app.getSelectCountryNum());
	}

	@Test
	public void registerByEmailChecksPasswordsAndExistingAccount() throws ACException {
		cloudAccount("bob@example.com", "old");
		RegisterActivity reg = follow(loginScreen(R.id.tv_email, R.id.btn_register), RegisterActivity.class);
		// The e-mail tab hides the country row.
		assertEquals(View.GONE, reg.findViewById(R.id.rl_country).getVisibility());
		type(reg, R.id.et_usertel, MAIL);
		// Each click below leaves one problem open, so the toasts show the checks one at a time:
		// no password, passwords that differ, an existing account, then no code.
		click(reg, R.id.register_btn);
		assertToast(R.string.input_newpsd);
		type(reg, R.id.et_password, "a");
		type(reg, R.id.et_password2, "b");
		click(reg, R.id.register_btn);
		assertToast(R.string.pwd_is_same);
		type(reg, R.id.et_password2, "a");
		type(reg, R.id.et_usertel, "bob@example.com");
		click(reg, R.id.register_btn);
		assertToast(R.string.register_fail_exist);
		type(reg, R.id.et_usertel, MAIL);
		click(reg, R.id.register_btn);
		assertToast(R.string.error_verification_code_error);
		click(reg, R.id.vercode_btn);
		type(reg, R.id.vercode, code(MAIL));
		// Enter is sent to onKeyUp directly, a key path apart from the buttons.
		reg.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		Map<String, ?> prefs = app.getSharedPreferences("sma", 0).getAll();
		assertFalse("typed password and code stay off the disk", prefs.containsKey("pwd_v") || prefs.containsKey("verfy_v"));
		click(reg, R.id.register_btn);
		next(reg, InputActivity.class);
		assertEquals(MAIL, app.getAccount());
	}

	@Test
	public void logInByEmailStoresLoginAndOpensProfileEntryWithCloudProfile() throws ACException {
		// The user id returned by registration is compared with the app's alias id after login.
		long id = cloudAccount(MAIL, "pw");
		LocalCloud.login(MAIL, "pw");
		// The profile is written under a cloud login that is then ended, so it is the app's own
		// login that fetches it.
		LocalCloud.setUserProfile(new ACObject().put("hight", 172).put("weight", 64.5f).put("sex", 1).put("age", 33));
		LocalCloud.changeNickName("Ann");
		LocalCloud.logout();
		Intent input = logIn(MAIL, "pw");
		UserEntity user = (UserEntity) input.getSerializableExtra("user");
		assertEquals(172, (int) user.getHight());
		// The 64.5 stored in the cloud arrives as 64, so the fraction is lost on the way.
		assertEquals(64f, user.getWeight(), 0);
		assertEquals(33, user.getAge());
		assertEquals(1, user.getSex());
		assertEquals("Ann", user.getNickName());
		assertTrue(app.getHasLogin());
		assertEquals(MAIL, app.getAccount());
		assertEquals("pw", app.getAccountPwd());
		assertEquals(id, app.getAliasID());
		// A successful login also starts DownLoadDataService.
		assertEquals(DownLoadDataService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void logInShowsErrors() throws ACException {
		cloudAccount(MAIL, "pw");
		LoginActivity login = loginScreen(R.id.tv_email);
		click(login, R.id.login_btn);
		assertToast(R.string.login_null);
		type(login, R.id.userName, MAIL);
		type(login, R.id.pwd, "bad");
		click(login, R.id.login_btn);
		assertToast(R.string.error_password_error);
		// The wrong password is still typed, yet the unknown account is what gets reported.
		type(login, R.id.userName, "nobody@example.com");
		click(login, R.id.login_btn);
		assertToast(R.string.error_account_not_exist);
		assertFalse(app.getHasLogin());
	}

	@Test
	public void useWithoutAccountOpensBondOrMainScreen() {
		LoginActivity login = loginScreen(R.id.goto_main);
		next(login, BondActivity.class);
		// Using the app without an account creates a local row under "welcome" with height 170;
		// BondActivity opens while nothing is bonded, and MainActivity once something is.
		assertEquals(170, (int) new SmaDao(app).getUserInfo("welcome").getHight());
		assertEquals("welcome", app.getAccount());
		app.editBonded(true);
		login = loginScreen(R.id.goto_main);
		next(login, MainActivity.class);
	}

	@Test
	public void splashLogsInAgainWithSavedLoginOrFallsBackToLogin() throws ACException {
		cloudAccount(MAIL, "pw");
		LocalCloud.login(MAIL, "pw");
		LocalCloud.setUserProfile(new ACObject().put("hight", 181).put("weight", 80f).put("age", 40));
		LocalCloud.logout();
		// These three values stand for a login saved by an earlier run.
		app.editHasLogin(true);
		app.editAccount(MAIL);
		app.editAccountPwd("pw");
		LeadingActivity splash = Robolectric.buildActivity(LeadingActivity.class).setup().get();
		next(splash, MainActivity.class);
		// The splash logged in again and copied the cloud height 181 into the local row.
		assertEquals(181, (int) new SmaDao(app).getUserInfo(MAIL).getHight());
		assertTrue(LocalCloud.isLogin());

		// With a stale password the new login fails, the splash falls back to LoginActivity and
		// the saved login flag is cleared.
		app.editAccountPwd("stale");
		splash = Robolectric.buildActivity(LeadingActivity.class).setup().get();
		next(splash, LoginActivity.class);
		assertFalse(app.getHasLogin());
	}

	@Test
	public void resetPasswordWithRequestedCode() throws ACException {
		cloudAccount(MAIL, "old");
		RetPasswordActivity ret = follow(loginScreen(R.id.tv_email, R.id.ret_pwd), RetPasswordActivity.class);
		type(ret, R.id.et_usertel, MAIL);
		click(ret, R.id.vercode_btn);
		assertToast(R.string.send_code);
		type(ret, R.id.vercode, code(MAIL));
		type(ret, R.id.et_password, "new");
		type(ret, R.id.et_password2, "new");
		click(ret, R.id.submit_btn);
		assertToast(R.string.modify_success);
		// A successful reset finishes the screen.
		assertTrue(ret.isFinishing());
		LoginActivity login = loginScreen(R.id.tv_email);
		type(login, R.id.userName, MAIL);
		type(login, R.id.pwd, "old");
		click(login, R.id.login_btn);
		assertToast(R.string.error_password_error);
		assertNotNull(logIn(MAIL, "new"));
	}

	@Test
	public void countryCodeIsPickedOrTypedAndPrefixesThePhoneNumber() throws ACException {
		Intent fromRegister = new Intent(app, LoginActivity.class).putExtra("userAccount", "7700999999").putExtra("password", "old");
		ActivityController<LoginActivity> ctrl = Robolectric.buildActivity(LoginActivity.class, fromRegister).setup();
		LoginActivity login = ctrl.get();
		// The userAccount extra is pre-filled into userName.
		assertEquals("7700999999", Ui.text(login, R.id.userName));
		TextView name = (TextView) login.findViewById(R.id.login_chosed_country_name);
		// Each typed code is looked up at once: "+1" names United States Canada, while "+999"
		// matches no country.
		type(login, R.id.login_chosed_country_num, "+1");
		assertEquals("United States Canada", name.getText().toString());
		type(login, R.id.login_chosed_country_num, "+999");
		assertEquals(app.getString(R.string.country_code_not_exist), name.getText().toString());

		type(login, R.id.userName, "7700123456");
		type(login, R.id.pwd, "pw");
		click(login, R.id.login_chose_country);
		// The country picker is opened for a result; the test builds it from that same intent.
		ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
		CountryActivity country = Robolectric.buildActivity(CountryActivity.class, request.intent).setup().get();
		ListView list = (ListView) country.findViewById(R.id.country_lv_list);
		int uk = 0;
		// Scans adapter positions from 0 until it reaches the United Kingdom entry.
		while (!"United Kingdom".equals(((CountrySortModel) list.getAdapter().getItem(uk)).countryName)) {
			uk++;
		}
		list.performItemClick(null, uk, uk);
		// Pausing and stopping before the result and restarting after it follow the lifecycle
		// around a picker, so the checks below show that the typed number and the pick both
		// survive it.
		ctrl.pause().stop();
		shadowOf(login).receiveResult(request.intent, shadowOf(country).getResultCode(), shadowOf(country).getResultIntent());
		ctrl.restart().resume();
		assertEquals("7700123456", Ui.text(login, R.id.userName));
		assertEquals("+44", ((TextView) login.findViewById(R.id.login_chosed_country_num)).getText().toString());
		assertEquals("United Kingdom", name.getText().toString());
		assertEquals("44", app.getSelectCountryNum());

		// Registered in the "0044..." form, so logging in with the picked country finds it.
		cloudAccount("00447700123456", "pw");
		click(login, R.id.login_btn);
		next(login, InputActivity.class);
		assertEquals("00447700123456", app.getAccount());
	}

	@Test
	public void firstRunProfileIsSavedToCloudAndLocalRow() throws ACException {
		cloudAccount(MAIL, "pw");
		InputActivity input = Robolectric.buildActivity(InputActivity.class, logIn(MAIL, "pw")).setup().get();
		// The avatar starts a camera capture; the result hands back an 8 by 8 bitmap in the "data"
		// extra.
		click(input, R.id.header_icon);
		Intent camera = shadowOf(input).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(input).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		assertTrue(((ImageView) input.findViewById(R.id.header_icon)).getDrawable() instanceof BitmapDrawable); // the photo, cropped round
		type(input, R.id.nick_name, "Ann");
		type(input, R.id.age, "30");
		type(input, R.id.high, "180");
		type(input, R.id.weight, "70");
		click(input, R.id.man);
		// Switching units converts the typed height: 180 is shown as 71.0.
		click(input, R.id.unit_set);
		assertEquals("71.0", Ui.text(input, R.id.high));
		assertEquals(app.getString(R.string.inch_hight_unit), Ui.text(input, R.id.high_unit));
		click(input, R.id.next_btn);
		next(input, BondActivity.class);
		UserEntity row = new SmaDao(app).getUserInfo(MAIL);
		assertEquals("Ann", row.getNickName());
		assertEquals(30, row.getAge());
		// The row and the cloud keep the converted 71, not the typed 180.
		assertEquals(71, (int) row.getHight());
		assertEquals(1, row.getSex());
		assertEquals(1, app.getUnit());
		ACObject profile = LocalCloud.getUserProfile();
		assertEquals(71, profile.getLong("hight"));
		assertEquals(30, profile.getLong("age"));
		assertEquals(1, profile.getLong("sex"));
		// The nickname reaches the cloud account and is read back as the login's name.
		assertEquals("Ann", LocalCloud.login(MAIL, "pw").getName());
	}

	@Test
	public void profileIsShownAndEditedFromSettings() throws ACException {
		loggedInWithRow();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(settings, R.id.user_info);
		// Settings opens the profile for a result; the test builds it from that intent.
		Intent open = shadowOf(settings).getNextStartedActivityForResult().intent;
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, open).setup().get();
		assertEquals(MAIL, Ui.text(info, R.id.account));
		assertEquals("165", Ui.text(info, R.id.high));
		// Fields stay read-only until modify_btn is pressed.
		assertFalse(info.findViewById(R.id.high).isEnabled());
		click(info, R.id.modify_btn);
		type(info, R.id.nicknmae, "Annie");
		type(info, R.id.high, "168");
		type(info, R.id.pwd, "pw2");
		click(info, R.id.save_btn);
		assertToast(R.string.user_update_success);
		assertEquals(168, (int) new SmaDao(app).getUserInfo(MAIL).getHight());
		assertEquals(168, LocalCloud.getUserProfile().getLong("hight"));
		assertEquals("Annie", LocalCloud.login(MAIL, "pw2").getName());
		assertEquals("pw2", app.getAccountPwd());
	}

	@Test
	public void logOutReturnsToLoginScreen() throws ACException {
		loggedInWithRow();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(settings, R.id.out_login);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// out_login asks in a dialog; delete_submit confirms the logout.
		dialog.findViewById(R.id.delete_submit).performClick();
		idle(0);
		assertFalse(app.getHasLogin());
		assertTrue(settings.isFinishing());
		next(settings, LoginActivity.class);
	}

	// ------------------------------------------------------------------ helpers

	/** An account made on another phone. */
	private long cloudAccount(String account, String password) throws ACException {
		// Accounts with "@" are sent 3 and go in as the first argument to register; any other is
		// sent 0 and goes in as the second.
		LocalCloud.sendVerifyCode(account, account.contains("@") ? 3 : 0);
		return LocalCloud.register(account.contains("@") ? account : "", account.contains("@") ? "" : account, password, "", code(account)).getUserId();
	}

	private void loggedInWithRow() throws ACException {
		// Logs in, fills only the height, 165, and saves, leaving a logged-in app and a local row.
		cloudAccount(MAIL, "pw");
		InputActivity input = Robolectric.buildActivity(InputActivity.class, logIn(MAIL, "pw")).setup().get();
		type(input, R.id.high, "165");
		click(input, R.id.next_btn);
		idle(0);
	}

	/** Logs in through the login screen (e-mail tab); returns the intent that opens InputActivity. */
	private Intent logIn(String account, String password) {
		// Always uses the e-mail tab, on a screen built anew for each call.
		LoginActivity login = loginScreen(R.id.tv_email);
		type(login, R.id.userName, account);
		type(login, R.id.pwd, password);
		click(login, R.id.login_btn);
		return next(login, InputActivity.class);
	}

	/**
	 * Builds a fresh LoginActivity and clicks each id in order, idling after each click.
	 */
	private LoginActivity loginScreen(int... clicks) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		for (int id : clicks) {
			click(login, id);
		}
		return login;
	}

	/** The verification code the cloud wrote to the log for account. */
	private String code(String account) {
		String code = null;
		// Keeps the last matching log entry, so a code sent again replaces an earlier one; the
		// code is the text after the last space.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LocalCloud")) {
			if (item.msg.startsWith("verification code for " + account + ": ")) {
				code = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
			}
		}
		assertNotNull("no code issued for " + account, code);
		return code;
	}

	private <T extends Activity> T follow(Activity from, Class<T> screen) {
		// Builds the expected screen from the very intent that started it, extras included.
		return Robolectric.buildActivity(screen, next(from, screen)).setup().get();
	}

	/** The screen of the app started last (a permission request is not one); older starts are dropped. */
	private Intent next(Activity from, Class<?> screen) {
		// Two seconds of looper time first, so starts the app posts with a delay are recorded.
		idle(2);
		Intent intent = null;
		// Drains every start recorded on from and keeps the first one returned that has a
		// component; the rest are read and thrown away.
		for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
			intent = intent == null && i.getComponent() != null ? i : intent;
		}
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		// Fails when the kept start is not the expected screen class.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs the main-looper tasks due now without moving its clock, so work posted by the click
		// is done before the next step.
		idle(0);
	}

	private static void idle(int seconds) {
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
	}

	private void assertToast(int text) {
		// Only the latest toast is compared; earlier ones are not checked.
		assertEquals(app.getString(text), ShadowToast.getTextOfLatestToast());
	}
}
