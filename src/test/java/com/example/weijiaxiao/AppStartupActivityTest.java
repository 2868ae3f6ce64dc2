/*
 * Tests the launch path. On a first run the splash screen opens the welcome guide, whose start
 * button records in UtilsSP that the guide was shown and then opens login. On later runs, with
 * that flag already set, the splash waits two seconds before opening login and finishes itself.
 */
package com.example.weijiaxiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.example.ServerTestBase;
import com.example.util.UtilsSP;

public class AppStartupActivityTest extends ServerTestBase {

	@Test
	public void firstRunShowsTheGuideThenLogin() {
		// No guide flag is stored yet, so this counts as a first run.
		Robolectric.buildActivity(AppStartupActivity.class).setup();
		Intent guide = nextStarted();
		assertEquals(WelcomePageFragmentActivity.class.getName(), guide.getComponent().getClassName());

		WelcomePageFragmentActivity welcome = Robolectric.buildActivity(WelcomePageFragmentActivity.class, guide).setup().get();
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_pager);
		View start = welcome.findViewById(R.id.welcome_start_btn);
		// The start button is hidden on the first page.
		assertEquals(View.GONE, start.getVisibility());
		// Moves to the last page before pressing start.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		start.performClick();

		assertEquals(true, UtilsSP.get(welcome, "guideShowed", false));
		Intent login = nextStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		settle();
		// Login opens on its sign-in page with the protocol text, and the registration page is
		// hidden.
		assertEquals(View.VISIBLE, loginActivity.findViewById(R.id.login_page).getVisibility());
		assertEquals(View.VISIBLE, loginActivity.findViewById(R.id.protocal_tv).getVisibility());
		assertEquals(View.GONE, loginActivity.findViewById(R.id.reg_pag).getVisibility());
	}

	@Test
	public void laterRunReachesLoginAfterTwoSeconds() {
		UtilsSP.put(RuntimeEnvironment.getApplication(), "guideShowed", true);
		// The time is taken before setup so that setup's own clock use counts.
		long created = SystemClock.uptimeMillis();
		AppStartupActivity splash = Robolectric.buildActivity(AppStartupActivity.class).setup().get();
		// Advances to one millisecond short of two seconds after creation. If setup took 5 ms,
		// this idles 1994 ms, and no screen may have started yet.
		shadowOf(Looper.getMainLooper()).idleFor(created + 1999 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
		assertNull(nextStarted());
		// The last millisecond opens login.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The splash finishes itself once login starts.
		assertTrue(splash.isFinishing());
	}
}
