/*
 * Exercises the settings screen reached by accepting the missing-settings dialog after a first
 * start with nothing configured. Helpers act as a user would: open finds a preference's row by
 * identity in the root adapter and clicks that position, type fills an EditTextPreference's dialog
 * and taps OK, and choose picks a ListPreference entry. Each idles the main looper so that posted
 * work, such as showing the dialog or saving the value, is done before the test asserts. Tests
 * then check the stored preferences through PreferenceUtil and the screen that follows leaving the
 * settings.
 */
package com.sap.techmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;

import com.sap.techmon.activities.ApplicationSettingsActivity;
import com.sap.techmon.activities.PasswordActivity;
import com.sap.techmon.activities.TechnicalOverviewActivity;
import com.sap.techmon.activities.TechnicalSystemListActivity;
import com.sap.techmon.application.R;
import com.sap.techmon.application.TechnicalMonitoringApp;
import com.sap.techmon.util.PreferenceUtil;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 5: the settings screen, reached from the missing-settings dialog (live mode by default). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final TechnicalMonitoringApp app = (TechnicalMonitoringApp) RuntimeEnvironment.getApplication();
	private AppDriver driver;

	@Before
	public void start() throws Exception {
		// A fresh driver per test; each test begins with its own first start.
		driver = new AppDriver();
	}

	/** First start without settings: the missing-settings dialog; its OK opens the settings. */
	private PreferenceActivity settingsFromMissingSettingsDialog() {
		assertTrue(Screens.firstStart(driver, "secret1") instanceof TechnicalOverviewActivity);
		// With nothing configured, the overview shows the missing-settings dialog, whose positive
		// button leads to the settings.
		assertMissingSettingsDialog();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		Activity settings = driver.follow();
		assertTrue(String.valueOf(settings), settings instanceof ApplicationSettingsActivity);
		return (PreferenceActivity) settings;
	}

	private void assertMissingSettingsDialog() {
		// The dialog's texts form the failure message, so a failing run shows what was on screen
		// instead.
		assertTrue(Screens.dialogTexts().toString(),
				Screens.dialogTexts().contains(app.getString(R.string.diag_missing_settings)));
	}

	/** Taps the setting's row in the settings list, which opens its dialog. */
	private static DialogPreference open(PreferenceActivity screen, String key) {
		Preference preference = screen.findPreference(key);
		// Rows are matched by identity against the preference object, because performItemClick
		// needs the list position and item id rather than the key.
		ListAdapter rows = screen.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) == preference) {
				screen.getListView().performItemClick(null, i, rows.getItemId(i));
				// Idling lets the click's posted work run so that the dialog exists before it is
				// read.
				shadowOf(Looper.getMainLooper()).idle();
				DialogPreference opened = (DialogPreference) preference;
				assertNotNull(key, opened.getDialog());
				return opened;
			}
		}
		// Reached when no row of the root list holds the preference, including a key that
		// findPreference does not know.
		throw new AssertionError("no row for " + key);
	}

	/** Types the text into the setting's dialog and taps OK. */
	private static void type(PreferenceActivity screen, String key, String text) {
		EditTextPreference field = (EditTextPreference) open(screen, key);
		field.getEditText().setText(text);
		((AlertDialog) field.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks the entry with this value in the setting's list dialog. */
	private static void choose(PreferenceActivity screen, String key, String value) {
		ListPreference list = (ListPreference) open(screen, key);
		// Maps the stored value to its entry position, which also serves as the clicked item's id.
		int index = list.findIndexOfValue(value);
		((AlertDialog) list.getDialog()).getListView().performItemClick(null, index, index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void demoModeChosenInSettingsLoadsTheSystemsOnReturn() {
		PreferenceActivity settings = settingsFromMissingSettingsDialog();
		choose(settings, "list_preference", "demo");
		// Picking the entry writes the mode at once, before the screen is left.
		assertEquals("demo", PreferenceUtil.getMode());

		settings.onBackPressed();
		assertTrue(driver.await(TechnicalSystemListActivity.class) instanceof TechnicalSystemListActivity);
	}

	@Test
	public void secretFieldsAreStoredEncryptedAndAMissingOneAsksAgain() {
		PreferenceActivity settings = settingsFromMissingSettingsDialog();
		type(settings, "edittext_preference_uname", "monitor");
		type(settings, "edittext_preference_pass", "pw-4711");
		type(settings, "edittext_preference_sn", "sm.example.com");
		type(settings, "edittext_preference_port", "8000");
		type(settings, "url_preference", "odata");
		// the service name stays empty

		String stored = PreferenceManager.getDefaultSharedPreferences(app)
				.getString("edittext_preference_sn", null);
		assertNotNull(stored);
		// The raw stored value differs from the typed one, while PreferenceUtil and the preference
		// itself give back the plain text, so values are stored encrypted and read back decrypted.
		assertNotEquals("sm.example.com", stored);
		assertEquals("sm.example.com", PreferenceUtil.getServerName());
		assertEquals("pw-4711", PreferenceUtil.getPassword());
		assertEquals("sm.example.com", ((EditTextPreference) settings.findPreference("edittext_preference_sn")).getText());

		settings.onBackPressed();
		// Leaving with one field still empty returns to the overview, which shows the
		// missing-settings dialog again.
		assertTrue(driver.follow() instanceof TechnicalOverviewActivity);
		assertMissingSettingsDialog();
	}

	/** The timer's lock reaches the settings screen too. */
	@Test
	public void lockWhileOnTheSettingsAsksForThePassword() {
		settingsFromMissingSettingsDialog();
		// Just over five minutes of simulated time is enough for the lock to fire while the
		// settings screen is on top.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).plusSeconds(1));
		Activity screen = driver.follow();
		assertTrue(String.valueOf(screen), screen instanceof PasswordActivity);
	}
}
