/*
 * Drives the app through live-mode flows against a MonitoringService started on a free loopback
 * port for each test, sometimes through a recording Proxy placed between the app and the service.
 * Each test starts the service and calls liveStart, which goes through first start, the
 * missing-settings dialog, the encrypted settings and Back to the overview. It then taps rows and
 * quick actions through AppDriver and Screens and checks either the texts shown or the error
 * dialog that ends the flow. The Proxy records request paths and the last CSRF token, can replace
 * reply headers, and can answer chosen resources itself, which lets tests feed the app bad bodies
 * or error statuses. Tests set the service and proxy fields so that stopServers can shut both down
 * after each test.
 */
package com.sap.techmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sap.techmon.activities.AlertDetailsActivity;
import com.sap.techmon.activities.AlertsExpandableActivity;
import com.sap.techmon.activities.ApplicationSettingsActivity;
import com.sap.techmon.activities.EventExpandableActivity;
import com.sap.techmon.activities.ManagedObjectExpandableListActivity;
import com.sap.techmon.activities.MetricListActivity;
import com.sap.techmon.activities.POWLQueryActivity;
import com.sap.techmon.activities.TechnicalSystemListActivity;
import com.sap.techmon.application.R;
import com.sap.techmon.application.TechnicalMonitoringApp;
import com.sap.techmon.util.PreferenceKeys;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import techmon.stub.MonitoringService;

/** Live mode against the monitoring service stand-in: the reading jobs and the server errors. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

	/**
	 * The service is started with these credentials, enterSettings stores them unless a test
	 * passes another password, and open() sends them as Basic authorization.
	 */
	private static final String USER = "monitor";
	private static final String PASSWORD = "secret1";

	/**
	 * Cast to TechnicalMonitoringApp where a test reads the stored token and cookie or needs the
	 * password manager's crypto.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private AppDriver driver;
	/**
	 * Both stay null unless a test starts them, which is why stopServers checks each one before
	 * stopping it.
	 */
	private MonitoringService service;
	private Proxy proxy;

	@Before
	public void freshProcess() {
		// A new driver for each test, so no screen followed in one test is carried into the next.
		driver = new AppDriver();
	}

	@After
	public void stopServers() {
		if (proxy != null) {
			// A delay of 0 stops the HttpServer at once, without waiting for open exchanges to
			// finish.
			proxy.server.stop(0);
		}
		if (service != null) {
			service.stop();
		}
	}

	@Test
	public void overviewFetchesBundleStoresTokenAndListsSystems() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through service.port().
		service = MonitoringService.start("127.0.0.1", 0, USER, PASSWORD, false);
		// The app is given the proxy's port, so every request it makes passes through the proxy
		// and is recorded.
		proxy = new Proxy(service.port());
		Activity list = liveStart(proxy.port(), PASSWORD);

		// The service document, then the metadata, then the systems collection; only the last
		// carries the X-CSRF-Token header, which handle records as the " Fetch" suffix.
		assertEquals(Arrays.asList("/odata/TECHMON/", "/odata/TECHMON/$metadata",
				"/odata/TECHMON/TechnicalSystemCollection Fetch"), proxy.requests);
		TechnicalMonitoringApp application = (TechnicalMonitoringApp) app;
		// The proxy keeps the last token the service sent, so the app must have stored exactly
		// that value.
		assertEquals(proxy.token, application.getToken());
		assertTrue(application.getCookie(), application.getCookie().startsWith(MonitoringService.COOKIE_NAME + "="));

		List<String> rows = Screens.rows(Screens.list(list));
		// A system's row shows its name, its status and its alert count, in that order.
		assertEquals(rows.toString(), Arrays.asList("PRD~ABAP", "Productive", "4 Alerts"), rows.subList(0, 3));
		assertTrue(rows.toString(), rows.containsAll(Arrays.asList("QAS~ABAP", "1 Alerts", "DEV~JAVA")));
		assertEquals(View.GONE, list.findViewById(R.id.demoModeText).getVisibility());
	}

	@Test
	public void managedObjectsEventsAndMetricsOfASystem() throws Exception {
		service = MonitoringService.start("127.0.0.1", 0, USER, PASSWORD, false);
		// No proxy here: the app talks to the service directly.
		Activity mos = openSystem(liveStart(service.port(), PASSWORD), "PRD~ABAP");

		assertEquals("PRD~ABAP", text(mos, R.id.selectedIsNames));
		assertEquals("ERP Production", text(mos, R.id.selectedTsRunsOn));
		assertEquals("4 Alerts", text(mos, R.id.totalAlertText));
		List<String> rows = Screens.rows(Screens.list(mos));
		assertTrue(rows.toString(), rows.containsAll(Arrays.asList("prdci_PRD_00", "PRD~ORA", "2 Alerts")));
		// Managed objects of other systems must not be listed under this one.
		assertFalse(rows.toString(), rows.contains("qasci_QAS_00"));

		tapChild(mos, "prdci_PRD_00");
		Activity events = driver.await(EventExpandableActivity.class);
		assertEquals("prdci_PRD_00", text(events, R.id.sysNameText));
		rows = Screens.rows(Screens.list(events));
		assertEquals(rows.toString(), Arrays.asList("Availability", "Instance Availability", "Performance",
				"Dialog Response Time"), rows);

		tapChild(events, "Instance Availability");
		Activity metrics = driver.await(MetricListActivity.class);
		assertEquals("Instance Availability", text(metrics, R.id.eventName));
		rows = Screens.rows(Screens.list(metrics));
		// a group's first metric heads it (name and status), the others follow with their values
		assertEquals(rows.toString(), Arrays.asList("Instance Ping", "HTTP Availability", "0 %"), rows);
		// Only the metrics of the tapped event are listed, not those of its sibling events.
		assertFalse(rows.toString(), rows.contains("Dialog Response Time"));
	}

	@Test
	public void alertsOfASystemAndAnAlertsDetailsAndMetrics() throws Exception {
		service = MonitoringService.start("127.0.0.1", 0, USER, PASSWORD, false);
		Activity mos = openSystem(liveStart(service.port(), PASSWORD), "PRD~ABAP");

		quickAction(mos, "Alerts");
		Activity alerts = driver.await(AlertsExpandableActivity.class);
		assertEquals("PRD~ABAP", text(alerts, R.id.sysNameText));
		List<String> rows = Screens.rows(Screens.list(alerts));
		assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Instance not available",
				"Database buffer quality low", "Database parameters deviate", "Very High", "High")));
		assertFalse(rows.toString(), rows.contains("Too many ABAP short dumps"));

		// times are UTC on the wire and shown in local time
		TimeZone zone = TimeZone.getDefault();
		// A zone other than UTC makes the check meaningful, and local() below formats in the same
		// default zone; the finally block restores the old zone so later tests are unaffected.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			tapChild(alerts, "High"); // A2, of prdci_PRD_00, in process by JSMITH
			Activity details = driver.await(AlertDetailsActivity.class);
			assertEquals("Instance not available", text(details, R.id.alertName));
			// The expected text is built with the same date and time formats the app uses, so it
			// does not depend on the device's locale.
			assertEquals(local("2024-03-10T21:45:00Z"), text(details, R.id.startTime));
			assertEquals(local("2024-03-10T22:10:00Z"), text(details, R.id.endTime));
			assertEquals("In Process", text(details, R.id.procStatus));
			assertEquals("JSMITH", text(details, R.id.processor));
			rows = Screens.rows(Screens.list(details));
			assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Instance Ping", "Instance answered again")));

			// From an alert's details, Monitoring opens the metrics of the alert's event.
			quickAction(details, "Monitoring");
			Activity metrics = driver.await(MetricListActivity.class);
			assertEquals("Instance Availability", text(metrics, R.id.eventName));
			rows = Screens.rows(Screens.list(metrics));
			assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Instance Ping", "HTTP Availability")));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void alertsOfAManagedObjectRefreshMonitoringAndHome() throws Exception {
		service = MonitoringService.start("127.0.0.1", 0, USER, PASSWORD, false);
		Activity mos = openSystem(liveStart(service.port(), PASSWORD), "PRD~ABAP");
		// Tapping a managed object opens its events.
		tapChild(mos, "PRD~ORA");
		Activity events = driver.await(EventExpandableActivity.class);
		quickAction(events, "Alerts");
		Activity alerts = driver.await(AlertsExpandableActivity.class);
		assertEquals("PRD~ORA", text(alerts, R.id.sysNameText));
		List<String> rows = Screens.rows(Screens.list(alerts));
		assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Database buffer quality low",
				"Database parameters deviate")));
		assertFalse(rows.toString(), rows.contains("Instance not available"));

		// This goes straight to the service, so the app only learns of it when it reloads.
		confirmOnServer("G3"); // the buffer quality alert goes away on the server
		// Refresh starts a new alerts screen instead of reusing this one, so awaitNew waits for an
		// instance other than alerts.
		alerts.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
		Activity refreshed = awaitNew(AlertsExpandableActivity.class, alerts);
		rows = Screens.rows(Screens.list(refreshed));
		assertTrue(rows.toString(), rows.contains("Database parameters deviate"));
		assertFalse(rows.toString(), rows.contains("Database buffer quality low"));

		quickAction(refreshed, "Monitoring");
		// An events screen is already in the driver's history, so the wait needs an instance other
		// than events.
		Activity moEvents = awaitNew(EventExpandableActivity.class, events);
		assertEquals(Arrays.asList("Performance", "Database Buffer Quality", "Configuration", "Database Parameters"),
				Screens.rows(Screens.list(moEvents)));

		quickAction(moEvents, "Home");
		Activity list = driver.await(TechnicalSystemListActivity.class);
		rows = Screens.rows(Screens.list(list));
		// Confirming one alert group lowers the system's count from the 4 seen in the first test
		// to 3.
		assertEquals(rows.toString(), Arrays.asList("PRD~ABAP", "Productive", "3 Alerts"), rows.subList(0, 3));
	}

	@Test
	public void eventWithoutMetricsShowsNoMetricsDialog() throws Exception {
		Path data = Files.createTempFile("techmon", ".xml");
		String xml = new String(Files.readAllBytes(Paths.get(MonitoringService.DEFAULT_DATA)), StandardCharsets.UTF_8);
		// The pattern removes the whole self-closing metric element with ID M3, attributes
		// included, from a temp copy of the default data; the test then expects the event it taps
		// to have no metrics.
		Files.write(data, xml.replaceAll("<metric ID=\"M3\"[^>]*/>", "").getBytes(StandardCharsets.UTF_8));
		try {
			// The extra argument makes the service read the edited copy instead of the default
			// data.
			service = MonitoringService.start("127.0.0.1", 0, USER, PASSWORD, false, data);
			Activity mos = openSystem(liveStart(service.port(), PASSWORD), "PRD~ABAP");
			tapChild(mos, "prdci_PRD_00");
			Activity events = driver.await(EventExpandableActivity.class);

			tapChild(events, "Dialog Response Time");
			awaitDialog(R.string.diag_no_metrics);
			// No new screen opens, so the events screen stays on top.
			assertTrue(driver.top() instanceof EventExpandableActivity);
		} finally {
			// The temp file is deleted even when an assertion fails.
			Files.delete(data);
		}
	}

	@Test
	public void overviewErrorsEndInDialogsAndCorrectedSettingsLoad() throws Exception {
		service = MonitoringService.start("127.0.0.1", 0, USER, PASSWORD, false);
		Screens.firstStart(driver, "live1234");
		// Each enterSettings call first presses OK on the dialog shown, which opens the settings
		// again.
		awaitDialog(R.string.diag_missing_settings);

		enterSettings("99999", PASSWORD); // a port no socket can have: the request can't be sent
		awaitDialog(R.string.client_err);
		// deadPort frees its port before returning, so the connection is refused and the network
		// error dialog follows.
		enterSettings(String.valueOf(deadPort()), PASSWORD);
		awaitDialog(R.string.nt_err);
		// The right port with a wrong password gives the authorization error.
		enterSettings(String.valueOf(service.port()), "wrong");
		awaitDialog(R.string.auth_err);
		enterSettings(String.valueOf(service.port()), PASSWORD);
		Activity list = driver.await(TechnicalSystemListActivity.class);
		assertTrue(Screens.rows(Screens.list(list)).contains("PRD~ABAP"));
	}

	@Test
	public void failedRepliesOnDeeperScreensEndInDialogs() throws Exception {
		service = MonitoringService.start("127.0.0.1", 0, USER, PASSWORD, false);
		proxy = new Proxy(service.port());
		Activity mos = openSystem(liveStart(proxy.port(), PASSWORD), "PRD~ABAP");

		// From now on any path ending in EventCollection gets a body that is not a feed, so
		// reading it fails.
		proxy.answer("EventCollection", 200, "this is not a feed");
		tapChild(mos, "prdci_PRD_00");
		awaitDialog(R.string.unknown_error); // the XML error dialog
		okOnDialog();
		// After the error the app stays on the managed objects screen.
		assertSame(mos, driver.top());

		// An empty body is sent with no content, under a 500 status.
		proxy.answer("AlertHeaderCollection", 500, "");
		quickAction(mos, "Alerts");
		Activity alerts = driver.await(AlertsExpandableActivity.class);
		// The alerts list loads, and only tapping an alert hits the 500 reply.
		tapChild(alerts, "Very High");
		awaitDialog(R.string.http_err);
		// The error leaves the alerts screen on top.
		assertSame(alerts, driver.top());
	}

	@Test
	public void overviewReplyThatCannotBeReadEndsInDialog() throws Exception {
		service = MonitoringService.start("127.0.0.1", 0, USER, PASSWORD, false);
		proxy = new Proxy(service.port());
		// Set before the settings are entered, so the very first overview load already gets the
		// bad body.
		proxy.answer("TechnicalSystemCollection", 200, "this is not a feed");
		Screens.firstStart(driver, "live1234");
		awaitDialog(R.string.diag_missing_settings);
		enterSettings(String.valueOf(proxy.port()), PASSWORD);
		awaitDialog(R.string.unknown_error); // the XML error dialog
	}

	@Test
	public void favouriteRepliesThatCannotBeReadEndInDialogs() throws Exception {
		service = MonitoringService.start("127.0.0.1", 0, USER, PASSWORD, false);
		proxy = new Proxy(service.port());
		Activity list = liveStart(proxy.port(), PASSWORD);
		// The favourites menu item opens the query screen.
		list.onOptionsItemSelected(new RoboMenuItem(R.id.favourites));
		Activity queries = driver.await(POWLQueryActivity.class);

		// Set after the query screen has loaded, so only the tap on a query gets the bad body.
		proxy.answer("TechSysListCollection", 200, "this is not a feed");
		ListView rows = Screens.list(queries);
		// The row view is built from the adapter, and position 0 is passed both as the position
		// and as the id.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		awaitDialog(R.string.unknown_error);
		okOnDialog();

		// Refresh reloads the favourites, which now get the bad body.
		proxy.answer("FavouriteCollection", 200, "this is not a feed");
		queries.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
		awaitDialog(R.string.unknown_error);
	}

	@Test
	public void tokenWithoutCookieOrEmptyTokenKeepsWhatIsStored() throws Exception {
		service = MonitoringService.start("127.0.0.1", 0, USER, PASSWORD, false);
		proxy = new Proxy(service.port());
		// A null value makes handle drop the header, so the reply carries a token but no cookie.
		proxy.headers.put("set-cookie", null); // the token comes without a session cookie
		Activity list = liveStart(proxy.port(), PASSWORD);
		// Without a cookie the app still gets to the systems list.
		assertTrue(String.valueOf(list), list instanceof TechnicalSystemListActivity);
		TechnicalMonitoringApp application = (TechnicalMonitoringApp) app;
		assertEquals(proxy.token, application.getToken());

		// The app now receives a blank token, while proxy.token still records the one the service
		// sent, so the check shows whether the app kept its earlier token.
		proxy.headers.put("x-csrf-token", ""); // an empty token is not stored
		list.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
		awaitNew(TechnicalSystemListActivity.class, list);
		assertEquals(proxy.token, application.getToken());
	}

	// ---------------------------------------------------------------- what the user does

	/**
	 * First start in live mode: password, licence, the missing-settings dialog, the settings
	 * entered, back to the overview, which loads the systems list.
	 */
	private Activity liveStart(int port, String password) {
		// The password given to firstStart unlocks the password manager whose crypto store() uses
		// below.
		Screens.firstStart(driver, "live1234");
		awaitDialog(R.string.diag_missing_settings);
		enterSettings(String.valueOf(port), password);
		return driver.await(TechnicalSystemListActivity.class);
	}

	/**
	 * OK on the dialog shown opens the settings; the gateway settings are stored there as the
	 * settings screen stores them (encrypted with the unlocked password), and Back returns.
	 */
	private void enterSettings(String port, String password) {
		okOnDialog();
		// follow() returns the screen the OK click started; the current top is only the failure
		// message.
		assertTrue(String.valueOf(driver.top()), driver.follow() instanceof ApplicationSettingsActivity);
		// Each value is encrypted as the settings screen would store it, so the app reads the
		// settings back the same way.
		store(PreferenceKeys.KEY_SERVER_NAME, "127.0.0.1");
		store(PreferenceKeys.KEY_SERVER_PORT, port);
		store(PreferenceKeys.KEY_USER_NAME, USER);
		store(PreferenceKeys.KEY_PASSWORD, password);
		store(PreferenceKeys.KEY_CLIENT, "000");
		store(PreferenceKeys.KEY_SERVICE_URL, "odata");
		store(PreferenceKeys.KEY_SERVICE_NAME, "TECHMON");
		// Back leaves the settings, and follow() moves the driver on to the screen that comes
		// back.
		driver.top().onBackPressed();
		driver.follow();
	}

	private void store(String key, String value) {
		// The crypto belongs to the password manager, which must already be unlocked by
		// firstStart.
		Screens.setPreference(key,
				((TechnicalMonitoringApp) app).getPasswordManager().getCrypto().encrypt(value));
	}

	private Activity openSystem(Activity list, String system) {
		ListView listView = Screens.list(list);
		// A view is built for each row in turn until one shows the system's name; the index serves
		// as both the position and the id of the click.
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			View row = listView.getAdapter().getView(i, null, listView);
			if (Screens.texts(row).contains(system)) {
				listView.performItemClick(row, i, i);
				return driver.await(ManagedObjectExpandableListActivity.class);
			}
		}
		throw new AssertionError("no system " + system);
	}

	/** Taps the first child row of an expandable list that shows the text. */
	private void tapChild(Activity screen, String text) {
		ExpandableListView list = ((ExpandableListActivity) screen).getExpandableListView();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				View row = adapter.getChildView(g, c, false, null, list);
				if (Screens.texts(row).contains(text)) {
					// The group is expanded first, otherwise its child has no flat position in the
					// list.
					list.expandGroup(g);
					int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
					// The click carries the adapter's child id, so the listener receives the same
					// id as for a real tap.
					list.performItemClick(row, flat, adapter.getChildId(g, c));
					return;
				}
			}
		}
		fail("no row " + text + " in " + Screens.rows(list));
	}

	/** Taps the title's action button, then the popup item with the title. */
	private void quickAction(Activity screen, String item) {
		screen.findViewById(R.id.actionButton).performClick();
		// Robolectric keeps the popup most recently shown; its content is taken to be a
		// LinearLayout of TextViews, one per action.
		LinearLayout items = (LinearLayout) shadowOf(app).getLatestPopupWindow().getContentView();
		for (int i = 0; i < items.getChildCount(); i++) {
			if (((TextView) items.getChildAt(i)).getText().toString().equals(item)) {
				items.getChildAt(i).performClick();
				return;
			}
		}
		fail("no quick action " + item);
	}

	private void awaitDialog(int message) {
		String text = app.getString(message);
		// This waits until the message shows, and the assertion then fails with the list of dialog
		// texts if it never did.
		driver.await(() -> Screens.dialogTexts().contains(text));
		assertTrue(Screens.dialogTexts().toString(), Screens.dialogTexts().contains(text));
	}

	private void okOnDialog() {
		// The latest dialog Robolectric saw, cast to AlertDialog to reach its positive button.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The OK click may start a screen, so the driver follows it.
		driver.follow();
	}

	private Activity awaitNew(Class<? extends Activity> screen, Activity old) {
		// Needed where a screen of the same class is already on top, so the class alone can't tell
		// the new screen from the old.
		return driver.await(() -> screen.isInstance(driver.top()) && driver.top() != old);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** How the app shows a UTC instant: the user's date and time formats in the local zone. */
	private String local(String instant) {
		// Instant.parse reads the ISO-8601 form ending in Z as UTC.
		Date date = Date.from(Instant.parse(instant));
		// Date format, one space, then time format, both in the default zone set by the test.
		return android.text.format.DateFormat.getDateFormat(app).format(date) + " "
				+ android.text.format.DateFormat.getTimeFormat(app).format(date);
	}

	// ---------------------------------------------------------------- servers

	/** A port nothing listens on. */
	private static int deadPort() throws IOException {
		// Binding to port 0 gets a free port; closing the socket frees it, so nothing listens
		// there afterwards.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** Confirms an alert group on the stand-in as another client would. */
	private void confirmOnServer(String group) throws IOException {
		String base = service.url() + "odata/TECHMON/";
		HttpURLConnection fetch = open(base + "TechnicalSystemCollection");
		// A GET with Fetch returns a CSRF token and a session cookie for the POST.
		fetch.setRequestProperty("X-CSRF-Token", "Fetch");
		assertEquals(200, fetch.getResponseCode());
		// The group id is sent as a quoted literal in the query.
		HttpURLConnection post = open(base + "ConfirmAlertGrp?&alertGrpID='" + group + "'");
		post.setRequestMethod("POST");
		post.setRequestProperty("X-CSRF-Token", fetch.getHeaderField("x-csrf-token"));
		// Only the name=value part of the cookie, before its first semicolon, is sent back.
		post.setRequestProperty("Cookie", fetch.getHeaderField("set-cookie").split(";")[0]);
		post.setDoOutput(true);
		// Opening and closing the output stream sends the POST with an empty body.
		post.getOutputStream().close();
		// A successful confirm answers 204 with no content.
		assertEquals(204, post.getResponseCode());
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Basic authorization is the Base64 of user:password in UTF-8.
		String credentials = USER + ":" + PASSWORD;
		c.setRequestProperty("Authorization", "Basic "
				+ java.util.Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		return c;
	}

	/**
	 * Passes GETs on to the stand-in (its links rewritten to point here), records their paths
	 * (with " Fetch" for a token fetch) and the last token given, and answers chosen resources
	 * itself. Reply headers put in headers replace the stand-in's (null drops one).
	 */
	private static final class Proxy {
		final HttpServer server;
		/**
		 * Synchronized because the server's handler thread adds entries while the test thread
		 * reads them.
		 */
		final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
		/**
		 * Volatile so the test thread sees the token the handler thread wrote last.
		 */
		volatile String token;
		/**
		 * A key mapped to null drops that header from replies, while a missing key passes the
		 * service's value on.
		 */
		final Map<String, String> headers = Collections.synchronizedMap(new HashMap<String, String>());
		private final String target;
		/**
		 * Keyed by resource name; the first entry whose key ends the path, in the map's iteration
		 * order, answers.
		 */
		private final Map<String, Object[]> answers = new ConcurrentHashMap<>();

		Proxy(int targetPort) throws IOException {
			target = "127.0.0.1:" + targetPort;
			// Port 0 picks a free port; backlog 0 takes the system default.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			// The root context catches every path.
			server.createContext("/", this::handle);
			server.start();
		}

		int port() {
			return server.getAddress().getPort();
		}

		/** From now on requests whose path ends with the resource get this reply. */
		void answer(String resource, int status, String body) {
			answers.put(resource, new Object[] { status, body });
		}

		private void handle(HttpExchange ex) throws IOException {
			try {
				// The raw path leaves out the query, so a key such as EventCollection matches
				// whatever query follows it.
				String path = ex.getRequestURI().getRawPath();
				String fetch = ex.getRequestHeaders().getFirst("X-CSRF-Token");
				// A token fetch is recorded as, for example,
				// "/odata/TECHMON/TechnicalSystemCollection Fetch".
				requests.add(path + (fetch != null ? " " + fetch : ""));
				for (Map.Entry<String, Object[]> a : answers.entrySet()) {
					if (path.endsWith(a.getKey())) {
						reply(ex, (Integer) a.getValue()[0], (String) a.getValue()[1]);
						return;
					}
				}
				// The full URI, query included, goes to the service; no method is set, so the
				// request is a GET.
				HttpURLConnection c = (HttpURLConnection) new URL("http://" + target + ex.getRequestURI()).openConnection();
				// Only these headers are passed on; a cookie from the app is not.
				for (String h : new String[] { "Authorization", "X-CSRF-Token", "Accept-Language" }) {
					if (ex.getRequestHeaders().getFirst(h) != null) {
						c.setRequestProperty(h, ex.getRequestHeaders().getFirst(h));
					}
				}
				int status = c.getResponseCode();
				// Statuses of 400 and above put their body on the error stream, which can be null,
				// hence the empty-body case.
				InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
				String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
				for (String h : new String[] { "x-csrf-token", "set-cookie", "Content-Type" }) {
					// containsKey tells a null override, which drops the header, apart from no
					// override at all.
					String value = headers.containsKey(h) ? headers.get(h) : c.getHeaderField(h);
					if (value != null) {
						ex.getResponseHeaders().set(h, value);
					}
				}
				// The token is taken from the service's own reply, before any override, so a blank
				// override does not change it.
				if (c.getHeaderField("x-csrf-token") != null) {
					token = c.getHeaderField("x-csrf-token");
				}
				// Links in the body name the service's host and port; replacing them with the
				// proxy's sends follow-up requests back through here.
				reply(ex, status, body.replace(target, "127.0.0.1:" + port()));
			} finally {
				// Closing in finally ends the exchange even when forwarding throws.
				ex.close();
			}
		}

		private static void reply(HttpExchange ex, int status, String body) throws IOException {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// For HttpExchange a length of -1 means no body, while 0 would mean a chunked body of
			// any length.
			ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			if (bytes.length > 0) {
				try (OutputStream out = ex.getResponseBody()) {
					out.write(bytes);
				}
			}
		}
	}
}
