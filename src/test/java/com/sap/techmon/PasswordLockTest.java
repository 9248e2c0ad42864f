/*
 * Drives the app's password screens and its automatic lock through Robolectric, checking which
 * screen an AppDriver reports on top and whether the PasswordManager holds a Crypto, where null
 * means locked. Time is simulated by advancing the paused main looper with idle, so the lock timer
 * fires without real waiting, and touch feeds input through the screen's own dispatchTouchEvent.
 * Tests that need an unlocked systems list go through demoSystemsList, which stores demo mode
 * before the first start and then calls dropDuplicateReceivers so that a single lock broadcast is
 * delivered once.
 */
package com.sap.techmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.sap.techmon.activities.LicenseActivity;
import com.sap.techmon.activities.PasswordActivity;
import com.sap.techmon.activities.TechnicalOverviewActivity;
import com.sap.techmon.activities.TechnicalSystemListActivity;
import com.sap.techmon.application.R;
import com.sap.techmon.application.TechnicalMonitoringApp;
import com.sap.techmon.security.Crypto;
import com.sap.techmon.security.PasswordManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 (first password), 3 (unlock) and 4 (auto-lock). */
@RunWith(RobolectricTestRunner.class)
public class PasswordLockTest {

	/**
	 * The running Robolectric application, shared by all helpers and tests for its password
	 * manager, timer service and strings.
	 */
	private final TechnicalMonitoringApp app = (TechnicalMonitoringApp) RuntimeEnvironment.getApplication();

	/**
	 * Android's ActivityManagerService ignores a second registration of a receiver with an equal
	 * filter (the screens register their lock receiver in onCreate and again in onResume);
	 * Robolectric keeps both, so one lock broadcast would lock twice. Drops such duplicates.
	 */
	@SuppressWarnings("unchecked")
	static void dropDuplicateReceivers() {
		try {
			// Reads Robolectric's private receiver list by reflection; the list is edited in
			// place, so removals affect every later broadcast.
			Field field = ShadowInstrumentation.class.getDeclaredField("registeredReceivers");
			field.setAccessible(true);
			List<ShadowApplication.Wrapper> receivers = (List<ShadowApplication.Wrapper>) field
					.get(Shadow.extract(ShadowInstrumentation.getInstrumentation()));
			// The list's own monitor is held while it is walked and shrunk.
			synchronized (receivers) {
				// Walks from the end and compares each entry only with earlier ones, so the first
				// registration survives and a removal never shifts an entry still to be visited;
				// e.g. for [A, B, A2] with A2 equal to A, i=2 removes A2, then i=1 keeps B.
				for (int i = receivers.size() - 1; i > 0; i--) {
					for (int j = 0; j < i; j++) {
						if (sameRegistration(receivers.get(i), receivers.get(j))) {
							receivers.remove(i);
							break;
						}
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			// A failure to find or read the field ends the test instead of leaving duplicates in
			// place.
			throw new IllegalStateException(e);
		}
	}

	private static boolean sameRegistration(ShadowApplication.Wrapper a, ShadowApplication.Wrapper b) {
		// Registrations count as equal for the same receiver object and the same actions; other
		// parts of the filter, such as categories or priority, are not compared.
		if (a.broadcastReceiver != b.broadcastReceiver
				|| a.intentFilter.countActions() != b.intentFilter.countActions()) {
			return false;
		}
		for (int k = 0; k < a.intentFilter.countActions(); k++) {
			if (!b.intentFilter.hasAction(a.intentFilter.getAction(k))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Back on a screen: Android's back finishes it through its own finish(); Robolectric's
	 * onBackPressed calls only the shadow's finish and skips the screen's override.
	 */
	static void pressBack(Activity screen) {
		// Calling finish directly runs the screen's override, which the session-ending test relies
		// on.
		screen.finish();
	}

	private String text(int id) {
		return app.getString(id);
	}

	private PasswordManager passwords() {
		return app.getPasswordManager();
	}

	private static void idle(Duration duration) {
		// Runs each main-looper task falling due within the duration and advances the simulated
		// clock by exactly that much.
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	private static void touch(Activity screen) {
		// A down and an up at the same instant and position form a tap that reaches the screen's
		// own touch handling.
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
		screen.dispatchTouchEvent(down);
		MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0);
		screen.dispatchTouchEvent(up);
	}

	private Activity demoSystemsList(AppDriver driver) {
		// Demo mode must be stored before the first start so that the list loads demo systems.
		Screens.setPreference("list_preference", "demo");
		Screens.firstStart(driver, "secret1");
		Activity list = driver.await(TechnicalSystemListActivity.class);
		assertTrue(list instanceof TechnicalSystemListActivity);
		dropDuplicateReceivers();
		return list;
	}

	@Test
	public void laterStartAsksStoredPasswordAndRefusesAWrongOne() {
		AppDriver first = new AppDriver();
		assertTrue(Screens.firstStart(first, "secret1") instanceof TechnicalOverviewActivity);
		passwords().setCrypto(null); // locked, as a lock does

		AppDriver driver = new AppDriver();
		Activity screen = driver.launch();
		assertTrue(String.valueOf(screen), screen instanceof PasswordActivity);
		// A hidden confirmation field shows a later start, not the first-password screen.
		assertEquals(View.GONE, screen.findViewById(R.id.pass_confirm).getVisibility());

		Screens.enterPassword(screen, "secret2", null);
		// A wrong password empties the field, keeps the same screen and leaves the key unset.
		assertEquals(text(R.string.invalid_password), ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) screen.findViewById(R.id.password)).getText().toString());
		assertSame(screen, driver.follow());
		assertNull(passwords().getCrypto());

		// the licence was accepted before: the right password leads straight on
		Screens.enterPassword(screen, "secret1", null);
		assertTrue(driver.follow() instanceof TechnicalOverviewActivity);
		assertNotNull(passwords().getCrypto());
	}

	@Test
	public void firstPasswordNeedsFourCharactersAndAMatchingConfirmation() {
		AppDriver driver = new AppDriver();
		Activity screen = driver.launch();

		Screens.enterPassword(screen, "abc", "abc");
		assertEquals(text(R.string.improper_password), ShadowToast.getTextOfLatestToast());
		Screens.enterPassword(screen, "abcd", "abce");
		assertEquals(text(R.string.pass_mismatch), ShadowToast.getTextOfLatestToast());
		assertSame(screen, driver.follow());
		assertNull(passwords().getCrypto());

		// four matching characters are enough
		Screens.enterPassword(screen, "abcd", "abcd");
		assertTrue(driver.follow() instanceof LicenseActivity);
	}

	@Test
	public void timerRunningOutLocksTheOpenScreenAndThePasswordReturnsToIt() {
		AppDriver driver = new AppDriver();
		Activity list = demoSystemsList(driver);

		// Ten seconds before the lock time the list is still on top.
		idle(Duration.ofMinutes(4).plusSeconds(50));
		assertSame(list, driver.follow());
		idle(Duration.ofSeconds(11)); // default lock time: 5 minutes
		Activity screen = driver.follow();
		assertTrue(String.valueOf(screen), screen instanceof PasswordActivity);
		assertNull(passwords().getCrypto());
		assertEquals(View.GONE, screen.findViewById(R.id.pass_confirm).getVisibility());

		// Unlocking returns to the same list instance, not a new one.
		Screens.enterPassword(screen, "secret1", null);
		assertSame(list, driver.follow());
		assertNotNull(passwords().getCrypto());
	}

	@Test
	public void aNewKeyReplacesTheRunningCountdown() {
		AppDriver driver = new AppDriver();
		Activity list = demoSystemsList(driver);

		// At 2 min the new key restarts the countdown: the list survives to 5 min 10 s in total (3
		// min 10 s after the restart) and is locked 5 min 10 s after the restart.
		idle(Duration.ofMinutes(2));
		app.getTimerService().setCrypto(passwords().getCrypto()); // unlocked again
		idle(Duration.ofMinutes(3).plusSeconds(10));
		assertSame(list, driver.follow()); // the first countdown would have run out
		idle(Duration.ofMinutes(2));
		assertTrue(driver.follow() instanceof PasswordActivity);
	}

	@Test
	public void eachInteractionRestartsTheCountdownWithTheLockTimeSetting() {
		// With the value "1" the lock fires between 50 and 61 s after the last touch, as the steps
		// below show.
		Screens.setPreference("app_pass_list", "1");
		AppDriver driver = new AppDriver();
		Activity list = demoSystemsList(driver);

		touch(list);
		idle(Duration.ofSeconds(50));
		touch(list);
		idle(Duration.ofSeconds(50));
		assertSame(list, driver.follow()); // 100 s after the first touch, 50 s after the last
		// Eleven seconds more, 61 s after the last touch, locks the screen.
		idle(Duration.ofSeconds(11));
		assertTrue(driver.follow() instanceof PasswordActivity);
	}

	@Test
	public void closingTheSystemsListEndsTheSession() {
		AppDriver driver = new AppDriver();
		Activity list = demoSystemsList(driver);

		// Leaving the list drops the key, so the next launch asks for the password again.
		pressBack(list);
		driver.follow();
		assertNull(passwords().getCrypto());
		assertTrue(driver.launch() instanceof PasswordActivity);
	}
}
