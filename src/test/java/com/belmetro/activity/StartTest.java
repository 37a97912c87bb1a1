/*
 * Follows a fresh install from the splash screen, through the three intro pages, to the login
 * screen, and checks that the splash starts the next screen exactly once. Timing comes from
 * ShadowLooper idling rather than real time. The splash must start nothing after one second and
 * start WelcomeActivity after two. On the intro and help pagers, go_btn is found by scanning the
 * pager's children, because it shows on the last page only.
 */
package com.belmetro.activity;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.belmetro.MyApplication;
import com.belmetro.Phone;
import com.belmetro.watch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void freshInstallGoesFromSplashThroughIntroToLogin() {
		Phone.hasBle();
		LeadingActivity splash = Robolectric.buildActivity(LeadingActivity.class).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Starts after the second idle second, so the splash delay is between one and two seconds.
		Intent intro = Shadows.shadowOf(splash).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), intro.getComponent().getClassName());

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intro).setup().get();
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		// The page dots follow the pager: exactly one is selected, and it moves with
		// setCurrentItem.
		assertTrue(welcome.findViewById(R.id.point_one).isSelected());
		pager.setCurrentItem(1);
		assertTrue(welcome.findViewById(R.id.point_two).isSelected());
		assertFalse(welcome.findViewById(R.id.point_one).isSelected());
		pager.setCurrentItem(2);
		assertTrue(welcome.findViewById(R.id.point_three).isSelected());
		View go = null;
		// The pager keeps several pages as children. Only a visible go_btn counts, and the
		// assertNull fails if a second one is visible.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.go_btn);
			if (button.getVisibility() == View.VISIBLE) {
				assertNull("the button shows on one page only", go);
				go = button;
			}
		}
		go.performClick();
		Intent login = Shadows.shadowOf(welcome).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		// The login screen must show both the mobile and email tabs, with +86 as the starting
		// country code.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_mobile).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_email).getVisibility());
		assertEquals("+86", ((TextView) screen.findViewById(R.id.login_chosed_country_num)).getText().toString());
	}

	@Test
	public void splashGoesOnOnceWhenResumedAgainOrWhenItsStoredScreenIsGone() {
		Phone.hasBle();
		ActivityController<LeadingActivity> c = Robolectric.buildActivity(LeadingActivity.class).setup();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		c.pause().resume(); // back within the two seconds
		// After a resume, three more seconds must produce one WelcomeActivity start and no second
		// one.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(WelcomeActivity.class.getName(), Shadows.shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		assertNull(Shadows.shadowOf(c.get()).getNextStartedActivity());

		((MyApplication) RuntimeEnvironment.getApplication()).editCurActivity("com.belmetro.activity.RenamedActivity");
		LeadingActivity splash = Robolectric.buildActivity(LeadingActivity.class).setup().get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(WelcomeActivity.class.getName(), Shadows.shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void helpPagesEndInLogin() {
		Phone.hasBle();
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		ViewPager pager = (ViewPager) help.findViewById(R.id.viewpager);
		pager.setCurrentItem(2);
		// Only the page that shows go_btn gets the click, and that click must start LoginActivity.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.go_btn);
			if (button.getVisibility() == View.VISIBLE) button.performClick();
		}
		assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(help).getNextStartedActivity().getComponent().getClassName());
	}
}
