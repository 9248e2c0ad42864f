/*
 * Drives the licence screen through the whole app: each test gets a new AppDriver, unlocks with a
 * password and follows the screens the app opens. Accepting must store the flag, reach the
 * overview and leave a Crypto set; declining or going back must leave neither, with the licence
 * shown again on the next start; opened from the menu the screen must offer only a close button
 * and return to the same list screen.
 */
package com.sap.techmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.sap.techmon.activities.LicenseActivity;
import com.sap.techmon.activities.TechnicalOverviewActivity;
import com.sap.techmon.activities.TechnicalSystemListActivity;
import com.sap.techmon.application.R;
import com.sap.techmon.application.TechnicalMonitoringApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** The licence on the first start (job 2) and viewed from a screen's menu (job 14). */
@RunWith(RobolectricTestRunner.class)
public class LicenseTest {

	private final TechnicalMonitoringApp app = (TechnicalMonitoringApp) RuntimeEnvironment.getApplication();
	private AppDriver driver;

	@Before
	public void start() throws Exception {
		driver = new AppDriver();
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	/** Starts the app and enters the password (twice when first set); returns the next screen. */
	private Activity unlock(boolean first) {
		// The second password is the confirmation asked only when the password is set for the
		// first time; null skips it on later starts.
		Screens.enterPassword(driver.launch(), "secret1", first ? "secret1" : null);
		return driver.follow();
	}

	@Test
	public void acceptingTheLicenceIsStoredAndLeadsToTheOverview() {
		Activity licence = unlock(true);
		assertTrue(licence instanceof LicenseActivity);
		assertEquals(View.VISIBLE, licence.findViewById(R.id.accept).getVisibility());

		licence.findViewById(R.id.accept).performClick();
		assertTrue(driver.follow() instanceof TechnicalOverviewActivity);
		assertTrue(prefs().getBoolean("sapeem_license_accepted", false));
		// A Crypto exists only once the app is unlocked, so it also shows the licence let the
		// start go through.
		assertNotNull(app.getPasswordManager().getCrypto());
	}

	@Test
	public void decliningOrGoingBackLeavesTheAppLocked() {
		unlock(true).findViewById(R.id.cancel).performClick();
		// Uses the same driver, so the next launch below starts from the state this refusal left.
		assertFalse(driver.follow() instanceof TechnicalOverviewActivity);
		assertNull(app.getPasswordManager().getCrypto());
		assertFalse(prefs().getBoolean("sapeem_license_accepted", false));

		// the next start asks the password set before and shows the licence again
		Activity licence = unlock(false);
		assertTrue(licence instanceof LicenseActivity);
		// Back must act as decline: no overview and no Crypto.
		licence.onBackPressed();
		assertFalse(driver.follow() instanceof TechnicalOverviewActivity);
		assertNull(app.getPasswordManager().getCrypto());
	}

	@Test
	public void menuShowsTheLicenceOnlyAndReturnsToTheScreen() {
		Screens.setPreference("list_preference", "demo");
		Screens.firstStart(driver, "secret1");
		Activity list = driver.await(TechnicalSystemListActivity.class);
		assertTrue(list instanceof TechnicalSystemListActivity);

		// In view mode the licence comes back with RESULT_CANCELED, which must not lock the app
		// again.
		list.onOptionsItemSelected(new RoboMenuItem(R.id.license));
		Activity licence = driver.follow();
		assertTrue(licence instanceof LicenseActivity);
		assertEquals(View.GONE, licence.findViewById(R.id.accept).getVisibility());
		Button close = (Button) licence.findViewById(R.id.cancel);
		assertEquals(app.getString(R.string.ok_text), close.getText().toString());
		// The string is found by name at run time through getIdentifier, which returns 0 when no
		// string of that name exists.
		assertTrue(Screens.texts(licence.getWindow().getDecorView())
				.contains(app.getString(app.getResources().getIdentifier("license_agreement", "string",
						app.getPackageName()))));

		close.performClick();
		// assertSame requires the list instance itself on top, not a new one started in its place.
		assertSame(list, driver.follow());
		assertNotNull(app.getPasswordManager().getCrypto()); // still unlocked
	}
}
