package com.sap.techmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.sap.techmon.activities.AlertDetailsActivity;
import com.sap.techmon.activities.AlertsExpandableActivity;
import com.sap.techmon.activities.ApplicationSettingsActivity;
import com.sap.techmon.activities.ManagedObjectExpandableListActivity;
import com.sap.techmon.activities.POWLQueryActivity;
import com.sap.techmon.activities.POWLQuerySystemActivity;
import com.sap.techmon.activities.TechnicalOverviewActivity;
import com.sap.techmon.activities.TechnicalSystemListActivity;
import com.sap.techmon.application.R;
import com.sap.techmon.application.TechnicalMonitoringApp;
import com.sap.techmon.entities.Alert;
import com.sap.techmon.entities.TechnicalSystem;
import com.sap.techmon.security.CryptoPreference;
import com.sap.techmon.util.PreferenceKeys;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import techmon.stub.MonitoringService;

/** Live mode against the monitoring service stand-in: alert actions, favourites, settings. */
@RunWith(RobolectricTestRunner.class)
public class LiveActionsTest {

	/**
	 * The credentials the service accepts; storeSettings may be given another password to make
	 * requests fail.
	 */
	private static final String USER = "tm";
	private static final String PASSWORD = "secret";

	private MonitoringService service;
	private AppDriver driver;

	/**
	 * Stops the service after each test; service is null when a test failed before starting it.
	 */
	@After
	public void stopService() {
		if (service != null) {
			service.stop();
		}
	}

	// ------------------------------------------------------------- job 12: alert actions

	@Test
	public void confirmAlertGroupAsksForAnIncidentAndTheReloadedListLacksTheAlert() throws Exception {
		// Very High picks A1 among the alerts of PRD~ABAP.
		Activity details = openAlert(startLive(), "Very High"); // A1: its group has an incident
		// Index 2 of the alert details popup.
		quickAction(details, 2); // Confirm Alert Group
		assertTrue(Screens.dialogTexts().toString(),
				Screens.dialogTexts().contains(details.getString(R.string.confirm_alt_grp_text)));
		assertEquals(5, service.records("alert").size()); // nothing sent before the answer
		// Only this answer sends the confirmation; the list that follows is reloaded from the
		// service.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Activity reloaded = driver.await(() -> driver.top() instanceof AlertsExpandableActivity);
		// alertIds reads the service's records, so this checks what the server stored, not what
		// the screen shows.
		assertFalse(alertIds().contains("A1"));
		assertTrue(alertIds().contains("A2"));
		// priorities reads the reloaded screen's adapter, so this checks the list as well.
		assertFalse(priorities(reloaded).toString(), priorities(reloaded).contains("Very High"));
		assertTrue(priorities(reloaded).contains("High"));
	}

	@Test
	public void confirmAlertTypeAsksOnlyWhenTheTypeHasIncidents() throws Exception {
		Activity list = startLive();
		Activity details = openAlert(list, "Very High"); // A1: type with one incident
		quickAction(details, 3); // Confirm Alert Type
		assertTrue(Screens.dialogTexts().toString(), Screens.dialogTexts()
				.contains(details.getString(R.string.incidents_available_for_alert_type)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		driver.await(() -> driver.top() instanceof AlertsExpandableActivity);
		// A1 and A2 share the type T_INST_AVAIL on the same context
		assertEquals(List.of("A3", "A4", "A5"), alertIds());

		// A3: a type without incidents is confirmed at once
		Activity other = clickAlert(driver.top(), "Medium");
		quickAction(other, 3);
		assertFalse(Screens.dialogTexts().contains(other.getString(R.string.incidents_available_for_alert_type)));
		// Waits on the server record and the list screen together, since the confirmation goes to
		// the service before the list returns.
		driver.await(() -> !alertIds().contains("A3") && driver.top() instanceof AlertsExpandableActivity);
		assertEquals(List.of("A4", "A5"), alertIds());
		// Only A4 and A5 remain; the screen shows Low for them.
		assertEquals(List.of("Low"), priorities(driver.top()));
	}

	@Test
	public void notifyNeedsAnAddressOrNumberAndSendsWhatWasTyped() throws Exception {
		Activity details = openAlert(startLive(), "Very High");
		quickAction(details, 4); // Notify
		AlertDialog notify = ShadowAlertDialog.getLatestAlertDialog();
		// With both fields empty, OK only shows a message dialog instead of sending.
		ok(notify); // both empty
		assertTrue(Screens.dialogTexts().toString(),
				Screens.dialogTexts().contains(details.getString(R.string.notify_message)));
		// Closing the message brings back a new notify dialog, checked to be a different instance
		// and showing.
		ok(ShadowAlertDialog.getLatestAlertDialog());

		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again != notify && again.isShowing());
		((EditText) again.findViewById(R.id.phoneNo)).setText("+4962217");
		// Only the phone number is filled; the email field stays empty.
		ok(again);
		// The request is sent without the UI waiting, so the test polls the service for it.
		driver.await(() -> !service.notifications().isEmpty());
		// Group G1 and type T_INST_AVAIL belong to A1; the typed number is sent as entered and the
		// last field is the string null.
		assertEquals(List.of(new MonitoringService.Notification("G1", "T_INST_AVAIL", "+4962217", "null")),
				service.notifications());
	}

	// ------------------------------------------------------------- job 13: favourites

	@Test
	public void favouriteChangesAreSavedOnTheServer() throws Exception {
		Activity list = startLive();
		list.onOptionsItemSelected(new RoboMenuItem(R.id.favourites));
		Activity queries = driver.await(POWLQueryActivity.class);
		List<String> rows = Screens.rows(Screens.list(queries));
		// Each query is followed by its selected count and total, taken from the service's
		// records.
		assertEquals(List.of("ABAP Systems", "2 / 2", "All Systems", "1 / 3"), rows);

		click(Screens.list(queries), 1); // All Systems: PRD, QAS off; DEV on
		Activity systems = driver.await(POWLQuerySystemActivity.class);
		// checked builds row 0 anew, so it shows the adapter's state rather than a reused view.
		assertFalse(checked(systems, 0));

		click(Screens.list(systems), 0); // select PRD
		// Waits for both the saved record on the service and the redrawn check mark, since the
		// change is stored on the server first.
		driver.await(() -> selected("Q2", "PRD") && checked(systems, 0));
		assertTrue(checked(systems, 0));
		click(Screens.list(systems), 2); // deselect DEV
		driver.await(() -> !selected("Q2", "DEV") && !checked(systems, 2));
		assertFalse(selected("Q2", "DEV"));

		CheckBox all = (CheckBox) systems.findViewById(R.id.selectAllCheckbox);
		all.performClick(); // select all
		driver.await(() -> selected("Q2", "QAS") && selected("Q2", "DEV") && checked(systems, 1));
		assertTrue(selected("Q2", "PRD") && selected("Q2", "QAS") && selected("Q2", "DEV"));
		assertTrue(all.isChecked());

		// Finishing the systems screen brings the query list back, whose count for All Systems
		// sits at row 3.
		systems.finish();
		driver.await(POWLQueryActivity.class);
		assertEquals("3 / 3", Screens.rows(Screens.list(queries)).get(3));
		// Clears every selection on the server, hence every querySystem record is checked for
		// false below.
		queries.onOptionsItemSelected(new RoboMenuItem(R.id.clearfav));
		driver.await(() -> !selected("Q1", "PRD") && "0 / 3".equals(Screens.rows(Screens.list(queries)).get(3)));
		for (Map<String, String> r : service.records("querySystem")) {
			assertEquals(r.toString(), "false", r.get("IsSelected"));
		}
		assertEquals(List.of("ABAP Systems", "0 / 2", "All Systems", "0 / 3"), Screens.rows(Screens.list(queries)));
	}

	// ------------------------------------------------------------- job 5: settings

	@Test
	public void aCorrectedPasswordReachesTheNextRequest() throws Exception {
		// Stores a wrong password, so the first request after the settings screen fails with the
		// authentication error.
		leaveSettings("wrong");
		Activity overview = driver.await(TechnicalOverviewActivity.class);
		// The error dialog appears only after the failed request, so it is polled for.
		driver.await(() -> Screens.dialogTexts().contains(overview.getString(R.string.auth_err)));
		assertTrue(Screens.dialogTexts().toString(), Screens.dialogTexts().contains(overview.getString(R.string.auth_err)));

		Activity settings = openSettingsFromDialog();
		((CryptoPreference) ((ApplicationSettingsActivity) settings).findPreference(PreferenceKeys.KEY_PASSWORD))
				.setText(PASSWORD);
		settings.finish();
		Activity list = driver.await(TechnicalSystemListActivity.class);
		assertTrue(list instanceof TechnicalSystemListActivity);
		// The service holds three systems, so three rows show the next request used the new
		// password.
		assertEquals(3, Screens.list(list).getAdapter().getCount());
	}

	@Test
	public void importedCertificateOpensHttpsAndDeletingItClosesIt() throws Exception {
		// true makes the service serve HTTPS; port 0 lets it pick a free port, read back later
		// through port().
		service = MonitoringService.start("127.0.0.1", 0, USER, PASSWORD, true);
		File storage = Environment.getExternalStorageDirectory();
		storage.mkdirs();
		// The certificate is in external storage as sysmon.crt before the app is started.
		Files.copy(service.certificateFile(), new File(storage, "sysmon.crt").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		// The driver is built only after the service and the file exist.
		driver = new AppDriver();
		Screens.firstStart(driver, "pw1234");
		storeSettings(PASSWORD);
		// Turns on HTTPS under the key the settings screen uses.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(RuntimeEnvironment.getApplication().getString(R.string.gwhttps_key), true).commit();

		Activity settings = openSettingsFromDialog();
		// Entry 0 of the certificate list imports the file.
		certificateAction(settings, 0);
		assertEquals(settings.getString(R.string.certimport_success), ShadowToast.getTextOfLatestToast());
		settings.finish();
		Activity list = driver.await(TechnicalSystemListActivity.class);
		assertTrue(String.valueOf(list), list instanceof TechnicalSystemListActivity);
		assertEquals(3, Screens.list(list).getAdapter().getCount());

		list.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
		Activity again = driver.await(ApplicationSettingsActivity.class);
		// Entry 1 deletes the imported certificate.
		certificateAction(again, 1);
		assertEquals(again.getString(R.string.cert_deleted), ShadowToast.getTextOfLatestToast());
		again.finish(); // the list starts the overview, which loads again
		Activity overview = driver.await(TechnicalOverviewActivity.class);
		// Without the certificate the HTTPS connection fails, which shows as the network error
		// dialog.
		driver.await(() -> Screens.dialogTexts().contains(overview.getString(R.string.nt_err)));
		assertTrue(Screens.dialogTexts().toString(), Screens.dialogTexts().contains(overview.getString(R.string.nt_err)));
	}

	// ------------------------------------------------------------- helpers

	/** Stand-in up, first start, live settings stored, back through the settings screen to the list. */
	private Activity startLive() throws Exception {
		// The stored password is the right one, so the list loads.
		leaveSettings(PASSWORD);
		return driver.await(TechnicalSystemListActivity.class);
	}

	private void leaveSettings(String password) throws Exception {
		// A new service on a free port for each test; its port is stored in storeSettings.
		service = MonitoringService.start("127.0.0.1", 0, USER, PASSWORD, false);
		driver = new AppDriver();
		// Must come before storeSettings: store encrypts with the Crypto that exists only after
		// the first start.
		Screens.firstStart(driver, "pw1234");
		storeSettings(password);
		// The positive button of the dialog shown after the first start opens the settings;
		// finishing them returns to the app, which then requests with the stored settings.
		openSettingsFromDialog().finish();
	}

	private void storeSettings(String password) {
		store(PreferenceKeys.KEY_SERVER_NAME, "127.0.0.1");
		store(PreferenceKeys.KEY_SERVER_PORT, String.valueOf(service.port()));
		store(PreferenceKeys.KEY_USER_NAME, USER);
		store(PreferenceKeys.KEY_PASSWORD, password);
		store(PreferenceKeys.KEY_CLIENT, "000");
		store(PreferenceKeys.KEY_SERVICE_URL, "odata");
		store(PreferenceKeys.KEY_SERVICE_NAME, "TECHMON");
	}

	private static void store(String key, String value) {
		TechnicalMonitoringApp app = (TechnicalMonitoringApp) RuntimeEnvironment.getApplication();
		// Stored encrypted with the app's own Crypto, the form the app reads its settings in.
		Screens.setPreference(key, app.getPasswordManager().getCrypto().encrypt(value));
	}

	/** OK on the dialog shown last opens the settings screen. */
	private Activity openSettingsFromDialog() {
		// Throws if no dialog has been shown, since getLatestAlertDialog then returns null.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return driver.await(ApplicationSettingsActivity.class);
	}

	/** Taps the dialog's positive button; the dialog hands the click on through the main looper. */
	private static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper so the click reaches the dialog's listener before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks entry i of the certificate list, as its dialog does. */
	private static void certificateAction(Activity settings, int i) {
		ListPreference pref = (ListPreference) ((ApplicationSettingsActivity) settings)
				.findPreference(settings.getString(R.string.certimport_key));
		// Calls the change listener directly with the chosen entry value, skipping the list
		// dialog; the preference's own value is not set by this.
		pref.getOnPreferenceChangeListener().onPreferenceChange(pref, pref.getEntryValues()[i].toString());
	}

	/** Systems list -> PRD~ABAP -> quick action Alerts -> the alert of the given priority. */
	private Activity openAlert(Activity list, String priority) {
		ListView lv = Screens.list(list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Every row matching PRD~ABAP is clicked; the loop does not stop at the first.
			if ("PRD~ABAP".equals(((TechnicalSystem) lv.getAdapter().getItem(i)).getContextName())) {
				click(lv, i);
			}
		}
		Activity mos = driver.await(ManagedObjectExpandableListActivity.class);
		// Index 1 of the popup is Alerts.
		quickAction(mos, 1);
		return clickAlert(driver.await(AlertsExpandableActivity.class), priority);
	}

	private Activity clickAlert(Activity alerts, String priority) {
		ExpandableListView list = (ExpandableListView) Screens.list(alerts);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			// Expands each group before asking for flat positions of its children.
			list.expandGroup(g);
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				if (priority.equals(((Alert) adapter.getChild(g, c)).getPriority())) {
					int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
					// The flat position also serves as the item id.
					list.performItemClick(list.getAdapter().getView(flat, null, list), flat, flat);
					return driver.await(AlertDetailsActivity.class);
				}
			}
		}
		// Fails when no alert of the priority exists in any group.
		throw new AssertionError("no alert " + priority);
	}

	private static List<String> priorities(Activity alerts) {
		ExpandableListAdapter adapter = ((ExpandableListView) Screens.list(alerts)).getExpandableListAdapter();
		List<String> out = new ArrayList<>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				out.add(((Alert) adapter.getChild(g, c)).getPriority());
			}
		}
		return out;
	}

	/**
	 * IDs in the order the service returns its alert records.
	 */
	private List<String> alertIds() {
		List<String> ids = new ArrayList<>();
		for (Map<String, String> a : service.records("alert")) {
			ids.add(a.get("ID"));
		}
		return ids;
	}

	private boolean selected(String query, String sid) {
		for (Map<String, String> r : service.records("querySystem")) {
			if (query.equals(r.get("QueryId")) && sid.equals(r.get("Sid"))) {
				return "true".equals(r.get("IsSelected"));
			}
		}
		// A missing query and sid pair fails the test instead of counting as unselected.
		throw new AssertionError(query + "/" + sid);
	}

	private static boolean checked(Activity systems, int row) {
		ListView lv = Screens.list(systems);
		View view = lv.getAdapter().getView(row, null, lv);
		return ((CheckedTextView) view.findViewById(R.id.systemName)).isChecked();
	}

	private static void click(ListView lv, int position) {
		// The position doubles as the id, as in clickAlert.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	/** Taps the title's action button, then item i of the quick-action popup. */
	private static void quickAction(Activity screen, int i) {
		screen.findViewById(R.id.actionButton).performClick();
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Fails here if the popup has no content view, before an item is tapped.
		assertNotNull(content);
		((ViewGroup) content).getChildAt(i).performClick();
	}
}
