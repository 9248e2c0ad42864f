/*
 * Walks the app's screens in demo mode and checks what they show from the bundled data. Before
 * each test the default time zone is switched, the demo preference is stored, a new AppDriver
 * clears the models' statics and the first start runs with a password; after each test the zone is
 * put back. Each test waits on AppDriver.await for the next screen and acts through the helpers at
 * the end, which tap rows, children and popup items as a user would and read texts, status icons
 * and check marks from freshly built rows.
 */
package com.sap.techmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DataSetObserver;
import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sap.techmon.activities.AlertDetailsActivity;
import com.sap.techmon.activities.ApplicationController;
import com.sap.techmon.activities.AlertsExpandableActivity;
import com.sap.techmon.activities.EventExpandableActivity;
import com.sap.techmon.activities.ManagedObjectExpandableListActivity;
import com.sap.techmon.activities.MetricListActivity;
import com.sap.techmon.activities.POWLQueryActivity;
import com.sap.techmon.activities.POWLQuerySystemActivity;
import com.sap.techmon.activities.TechnicalSystemListActivity;
import com.sap.techmon.application.R;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** Jobs 6-11 and 13 in demo mode, walked through the screens on the bundled data (res/raw). */
@RunWith(RobolectricTestRunner.class)
public class DemoWalkTest {

	/**
	 * Built anew for each test in startInDemoMode, so no screen stack or model state carries over
	 * between tests.
	 */
	private AppDriver driver;
	/**
	 * The zone in force before the test, put back in restoreZone.
	 */
	private TimeZone savedZone;

	@Before
	public void startInDemoMode() {
		// a zone without summer time, so UTC stamps show shifted by 5:30
		savedZone = TimeZone.getDefault();
		// Every expected time below is this zone's offset of plus 5:30 added to the UTC stamps in
		// the data.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		// Stored before the driver starts the app, so the very first start already runs on the
		// bundled data.
		Screens.setPreference("list_preference", "demo");
		driver = new AppDriver();
		// Runs the first start with this password; afterwards the app goes on by itself, which is
		// why each test begins by awaiting the systems list.
		Screens.firstStart(driver, "demo1234");
	}

	@After
	public void restoreZone() {
		// The default zone is global to the JVM, so leaving it changed would shift times in any
		// later test.
		TimeZone.setDefault(savedZone);
	}

	/** Job 6: typing filters the systems, and the row tapped afterwards is the system opened. */
	@Test
	public void typedFilterNarrowsListAndOpensTheSystemShown() {
		// await gives up after fifteen seconds and returns whatever is on top; the checks below
		// then fail on the wrong screen.
		Activity screen = driver.await(TechnicalSystemListActivity.class);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.demoModeText).getVisibility());
		ListView list = Screens.list(screen);
		List<String> all = Screens.rows(list);
		assertTrue(all.toString(), all.containsAll(Arrays.asList("PRD~ABAP", "5 Alerts", "PRJ~JAVA",
				"2 Alerts", "QAS~ABAP", "DEV~ABAP", "Planned Downtime")));

		// The list filters off the main thread, so the count is polled through await instead of
		// read at once.
		list.setFilterText("prj");
		driver.await(() -> list.getAdapter().getCount() == 1);
		List<String> rows = Screens.rows(list);
		assertEquals("PRJ~JAVA", rows.get(0));
		assertFalse(rows.toString(), rows.contains("PRD~ABAP"));

		// Position 0 is the one row left after filtering, so this proves the tap opens the
		// filtered system and not the first system of the full list.
		clickRow(list, 0);
		Activity objects = driver.await(ManagedObjectExpandableListActivity.class);
		assertEquals("PRJ~JAVA", text(objects, R.id.selectedIsNames));
		assertEquals("2 Alerts", text(objects, R.id.totalAlertText));
	}

	/** Jobs 7-9: a system's managed objects, an object's events, an event's metrics. */
	@Test
	public void walkSystemToManagedObjectsEventsAndMetrics() {
		Activity screen = driver.await(TechnicalSystemListActivity.class);
		clickRow(Screens.list(screen), 0);

		Activity objects = driver.await(ManagedObjectExpandableListActivity.class);
		assertEquals("PRD~ABAP", text(objects, R.id.selectedIsNames));
		assertEquals("Production ERP", text(objects, R.id.selectedTsRunsOn));
		assertEquals("5 Alerts", text(objects, R.id.totalAlertText));
		List<String> moRows = Screens.rows(Screens.list(objects));
		// groups in type order, each followed by its objects
		assertEquals(Arrays.asList("Hosts", "prdhost01", "Productive"), moRows.subList(0, 3));
		// indexOf returns -1 for a missing text, so a missing group header also fails this
		// ordering check.
		assertTrue(moRows.toString(), moRows.indexOf("Technical Instances") > moRows.indexOf("prdhost02")
				&& moRows.indexOf("Databases") > moRows.indexOf("prdhost02_PRD_01"));
		assertTrue(moRows.toString(), moRows.containsAll(Arrays.asList("Runs on prdhost01", "3 Alerts")));

		// Group 1 is Technical Instances; clickChild expands every group first so the child has a
		// flat position.
		clickChild(objects, 1, 0); // Technical Instances / prdhost01_PRD_00
		Activity events = driver.await(EventExpandableActivity.class);
		assertEquals("prdhost01_PRD_00", text(events, R.id.sysNameText));
		List<String> evRows = Screens.rows(Screens.list(events));
		assertEquals(Arrays.asList("Availability", "Instance Availability", "ABAP Work Processes Available",
				"Performance", "Dialog Response Time", "Enqueue Utilization", "Exceptions", "ABAP Short Dumps"),
				evRows);
		// statuses skips rows without the icon: the eight rows above hold three group headers and
		// five events, and only the five event rows yield a colour.
		assertEquals(Arrays.asList("Green", "Green", "Red", "Yellow", "Red"), statuses(events, R.id.eventStatusIcon));

		clickChild(events, 1, 0); // Performance / Dialog Response Time
		Activity metrics = driver.await(MetricListActivity.class);
		assertEquals("Dialog Response Time", text(metrics, R.id.eventName));
		assertEquals("prdhost01_PRD_00", text(metrics, R.id.systemName));
		ListView metricList = Screens.list(metrics);
		// Three rows for five metric names: a metric group with its sub metrics counts as one
		// adapter row.
		assertEquals(3, metricList.getAdapter().getCount());
		// a group: its header, then each sub metric with its value
		assertEquals(Arrays.asList("Dialog Response Time", "Average Dialog Response Time", "1850 ms",
				"Maximum Dialog Response Time", "2310 ms"), rowTexts(metricList, 0));
		assertEquals(Arrays.asList("Database Request Time", "410 ms"), rowTexts(metricList, 1));
		assertEquals(Arrays.asList("Dialog Steps per Minute", "420"), rowTexts(metricList, 2));
		// A row built fresh from the adapter; findViewById returns the first matching view, so the
		// sub status read here is the first sub metric's.
		View group = metricList.getAdapter().getView(0, null, metricList);
		assertEquals("Red", group.findViewById(R.id.topMetricStatusImg).getContentDescription());
		assertEquals("Yellow", group.findViewById(R.id.subMetricStatusImg).getContentDescription());
	}

	/** Job 7: typing on a screen turned with every group collapsed shows the matches expanded. */
	@Test
	public void typedFilterAfterTurnWithGroupsCollapsedExpandsMatches() {
		Activity screen = driver.await(TechnicalSystemListActivity.class);
		clickRow(Screens.list(screen), 0);
		Activity objects = driver.await(ManagedObjectExpandableListActivity.class);
		ExpandableListView before = (ExpandableListView) Screens.list(objects);
		for (int g = 0; g < before.getExpandableListAdapter().getGroupCount(); g++) {
			// Collapsing every group before the rebuild means no object row has ever been drawn on
			// the new screen.
			before.collapseGroup(g);
		}
		// the screen is built anew and gets its groups back collapsed: no object row drawn yet
		objects.recreate();
		// recreate gives a new instance, so the wait is on the top screen changing, not on its
		// class.
		Activity turned = driver.await(() -> driver.top() != objects);
		ExpandableListView list = (ExpandableListView) Screens.list(turned);

		list.setFilterText("prdhost01");
		// Two groups remain for prdhost01: Hosts with the host itself and Technical Instances with
		// its instance.
		driver.await(() -> list.getExpandableListAdapter().getGroupCount() == 2);
		// Both groups must come back expanded even though they were collapsed before the turn.
		assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
		assertEquals(Arrays.asList("Hosts", "prdhost01", "Productive", "Technical Instances", "prdhost01_PRD_00",
				"Productive", "Runs on prdhost01", "3 Alerts"), Screens.rows(list));
	}

	/** Jobs 10-11: the managed-objects title's Alerts, the alert list and its refresh, one alert's details. */
	@Test
	public void alertsFromTitleListGroupedAndDetailsShown() {
		Activity screen = driver.await(TechnicalSystemListActivity.class);
		clickRow(Screens.list(screen), 0);
		Activity objects = driver.await(ManagedObjectExpandableListActivity.class);

		// The popup's item order sets the index passed to pickQuickAction: 0 is Home, 1 is Alerts.
		assertEquals(Arrays.asList("Home", "Alerts"), openQuickAction(objects));
		pickQuickAction(1);
		Activity alerts = driver.await(AlertsExpandableActivity.class);
		assertEquals("PRD~ABAP", text(alerts, R.id.sysNameText));
		List<String> rows = Screens.rows(Screens.list(alerts));
		// grouped by category code 1..4, each group under its text
		assertEquals(Arrays.asList("Availability", "Performance", "Configuration", "Exceptions"),
				Arrays.asList(rows.get(0), rows.get(4), rows.get(11), rows.get(15)));
		assertEquals("Dialog Response Time too high", rows.get(5));
		// last change 2024-03-12 08:15:30 UTC shown in local time (UTC+5:30), then the priority
		assertTrue(rows.get(6), rows.get(6).contains("1:45"));
		assertEquals("High", rows.get(7));

		// refresh reloads the same alerts, once each
		alerts.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
		// The reload brings up a new AlertsExpandableActivity, so the wait also requires a
		// different instance from the first list.
		Activity reloaded = driver.await(() -> driver.top() instanceof AlertsExpandableActivity
				&& driver.top() != alerts);
		// Equal row lists prove the reload adds no duplicate alerts and loses none.
		assertEquals(rows, Screens.rows(Screens.list(reloaded)));

		// Group 1, child 0 is the Dialog Response Time alert whose rows were checked above.
		clickChild(reloaded, 1, 0);
		Activity details = driver.await(AlertDetailsActivity.class);
		assertEquals("Dialog Response Time too high", text(details, R.id.alertName));
		assertEquals("PRD~ABAP", text(details, R.id.systemName));
		// 07:45:00 and 08:15:30 UTC
		assertTrue(text(details, R.id.startTime), text(details, R.id.startTime).contains("1:15"));
		assertTrue(text(details, R.id.endTime), text(details, R.id.endTime).contains("1:45"));
		assertEquals("New", text(details, R.id.procStatus));
		// no processor: "Processed by" is hidden
		assertEquals(View.GONE, details.findViewById(R.id.byprocessorText).getVisibility());
		List<String> metricRows = Screens.rows(Screens.list(details));
		assertTrue(metricRows.toString(), metricRows.contains("Average Dialog Response Time"));
	}

	/** Job 13 in demo: queries with counts, a query's systems, a tap toggles the check mark. */
	@Test
	public void favouritesQueriesSystemsAndLocalToggle() {
		Activity screen = driver.await(TechnicalSystemListActivity.class);
		// Opens the favourites from the systems list's menu item without inflating a menu.
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.favourites));
		Activity queries = driver.await(POWLQueryActivity.class);
		// Each query is followed by its selected count and its total number of systems.
		assertEquals(Arrays.asList("Production Systems", "2 / 3", "All ABAP Systems", "1 / 3"),
				Screens.rows(Screens.list(queries)));

		clickRow(Screens.list(queries), 0);
		Activity systems = driver.await(POWLQuerySystemActivity.class);
		assertEquals("Production Systems", text(systems, R.id.title));
		ListView list = Screens.list(systems);
		assertEquals(Arrays.asList("PRD ~ ABAP", "PRJ ~ JAVA", "QAS ~ ABAP"), Screens.rows(list));
		assertEquals(Arrays.asList(true, true, false), checks(list));

		// clickRow returns the very view it tapped, so the check mark must change on that view,
		// not only on rows built later.
		View qas = clickRow(list, 2);
		assertTrue(((CheckedTextView) qas.findViewById(R.id.systemName)).isChecked());
		View prd = clickRow(list, 0);
		assertFalse(((CheckedTextView) prd.findViewById(R.id.systemName)).isChecked());
		// Rebuilding every row shows the taps changed the adapter's data as well: QAS on, PRD off.
		assertEquals(Arrays.asList(false, true, true), checks(list));

		// select all marks every system and has the shown rows redrawn
		boolean[] redrawn = new boolean[1];
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				redrawn[0] = true;
			}
		});
		systems.findViewById(R.id.selectAllCheckbox).performClick();
		assertEquals(Arrays.asList(true, true, true), checks(list));
		// Proves the adapter reported a change, which is what makes a list redraw the rows it
		// shows.
		assertTrue(redrawn[0]);
	}

	// ---- what a user does on these screens

	static View clickRow(ListView list, int position) {
		// getView with a null convertView builds a new row, which is then handed to the list's
		// item click listener with the adapter's id.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		return row;
	}

	/** Taps a child of an expanded group, as the list does when a row is touched. */
	static void clickChild(Activity screen, int group, int child) {
		ExpandableListView list = (ExpandableListView) Screens.list(screen);
		// Every group is expanded first: a collapsed group's children have no flat position.
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			list.expandGroup(g);
		}
		// Turns the group and child index into the row index of the flattened list that the
		// adapter and the click use.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		View row = list.getAdapter().getView(flat, null, list);
		list.performItemClick(row, flat, list.getAdapter().getItemId(flat));
	}

	/** Taps the title's action button; returns the titles the popup offers. */
	static List<String> openQuickAction(Activity screen) {
		screen.findViewById(R.id.actionButton).performClick();
		return Screens.texts(popup());
	}

	static void pickQuickAction(int item) {
		popup().getChildAt(item).performClick();
	}

	private static LinearLayout popup() {
		// The popup shown last by the application; the quick action must have been opened before
		// this is read.
		return (LinearLayout) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView();
	}

	static String text(Activity screen, int id) {
		// Throws ClassCastException if the id names a view that is not a TextView, and
		// NullPointerException if it is absent.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * All texts of one freshly built row, in view order.
	 */
	private static List<String> rowTexts(ListView list, int position) {
		return Screens.texts(list.getAdapter().getView(position, null, list));
	}

	/** The status icon of every row that has one, as its content description. */
	private static List<String> statuses(Activity screen, int iconId) {
		ListView list = Screens.list(screen);
		List<String> found = new java.util.ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View icon = list.getAdapter().getView(i, null, list).findViewById(iconId);
			// Rows without the icon, such as group headers, add nothing to the list.
			if (icon != null) {
				found.add(String.valueOf(icon.getContentDescription()));
			}
		}
		return found;
	}

	private static List<Boolean> checks(ListView list) {
		List<Boolean> found = new java.util.ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built anew, so the state read comes from the adapter's data and not from
			// a reused view.
			found.add(((CheckedTextView) list.getAdapter().getView(i, null, list)
					.findViewById(R.id.systemName)).isChecked());
		}
		return found;
	}
}
