package com.sap.techmon;

import static com.sap.techmon.DemoWalkTest.clickChild;
import static com.sap.techmon.DemoWalkTest.clickRow;
import static com.sap.techmon.DemoWalkTest.openQuickAction;
import static com.sap.techmon.DemoWalkTest.pickQuickAction;
import static com.sap.techmon.DemoWalkTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.Activity;
import android.view.View;

import com.sap.techmon.activities.AlertDetailsActivity;
import com.sap.techmon.activities.AlertsExpandableActivity;
import com.sap.techmon.activities.EventExpandableActivity;
import com.sap.techmon.activities.ManagedObjectExpandableListActivity;
import com.sap.techmon.activities.MetricListActivity;
import com.sap.techmon.activities.TechnicalSystemListActivity;
import com.sap.techmon.application.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The title quick actions (jobs 7-11) in demo mode: which items each title offers, what each does. */
@RunWith(RobolectricTestRunner.class)
public class QuickActionTest {

	private AppDriver driver;
	private Activity systems;

	@Before
	public void startInDemoMode() {
		Screens.setPreference("list_preference", "demo");
		driver = new AppDriver();
		Screens.firstStart(driver, "demo1234");
		systems = driver.await(TechnicalSystemListActivity.class);
	}

	/** A system without alerts (and without caption): Home only; Home goes to the systems list. */
	@Test
	public void systemWithoutAlertsOffersHomeOnlyAndHomeShowsSystems() {
		clickRow(Screens.list(systems), 3); // DEV~ABAP: 0 alerts, empty caption
		Activity objects = driver.await(ManagedObjectExpandableListActivity.class);
		assertEquals("DEV~ABAP", text(objects, R.id.selectedIsNames));
		assertEquals(View.GONE, objects.findViewById(R.id.selectedTsRunsOn).getVisibility());
		assertEquals("0 Alerts", text(objects, R.id.totalAlertText));

		assertEquals(Arrays.asList("Home"), openQuickAction(objects));
		pickQuickAction(0);
		Activity home = driver.await(() -> driver.top() instanceof TechnicalSystemListActivity);
		assertNotSame(objects, home);
		assertEquals(4, Screens.list(home).getAdapter().getCount());
	}

	/**
	 * Alerts from the system's title and from an object's events title; the alert list's
	 * Monitoring goes back to what it was reached from (the system's objects, the object's events).
	 */
	@Test
	public void alertListMonitoringReturnsToSystemOrObject() {
		clickRow(Screens.list(systems), 0); // PRD~ABAP
		Activity objects = driver.await(ManagedObjectExpandableListActivity.class);
		openQuickAction(objects);
		pickQuickAction(1); // Alerts
		Activity alerts = driver.await(AlertsExpandableActivity.class);
		assertEquals("PRD~ABAP", text(alerts, R.id.sysNameText));
		assertEquals(Arrays.asList("Home", "Monitoring"), openQuickAction(alerts));
		pickQuickAction(1);
		Activity objectsAgain = driver.await(() -> driver.top() instanceof ManagedObjectExpandableListActivity
				&& driver.top() != objects);
		assertEquals("PRD~ABAP", text(objectsAgain, R.id.selectedIsNames));

		clickChild(objectsAgain, 1, 0); // prdhost01_PRD_00, 3 alerts
		Activity events = driver.await(EventExpandableActivity.class);
		assertEquals(Arrays.asList("Home", "Alerts"), openQuickAction(events));
		pickQuickAction(1);
		Activity objectAlerts = driver.await(() -> driver.top() instanceof AlertsExpandableActivity
				&& driver.top() != alerts);
		assertEquals("prdhost01_PRD_00", text(objectAlerts, R.id.sysNameText));
		openQuickAction(objectAlerts);
		pickQuickAction(1); // Monitoring
		Activity eventsAgain = driver.await(() -> driver.top() instanceof EventExpandableActivity
				&& driver.top() != events);
		assertEquals("prdhost01_PRD_00", text(eventsAgain, R.id.sysNameText));
	}

	/**
	 * Metrics offer Alerts only for an event with an alert; Alerts opens the alert details, whose
	 * Monitoring shows the metrics again.
	 */
	@Test
	public void metricsAlertsOnlyForEventWithAlertAndLeadToDetails() {
		clickRow(Screens.list(systems), 0);
		clickChild(driver.await(ManagedObjectExpandableListActivity.class), 1, 0);
		Activity events = driver.await(EventExpandableActivity.class);

		clickChild(events, 0, 0); // Instance Availability: no alert
		Activity quiet = driver.await(MetricListActivity.class);
		assertEquals("Instance Availability", text(quiet, R.id.eventName));
		assertEquals(Arrays.asList("Home"), openQuickAction(quiet));
		quiet.onBackPressed();
		driver.await(() -> driver.top() == events);

		clickChild(events, 1, 0); // Dialog Response Time: has an alert
		Activity metrics = driver.await(() -> driver.top() instanceof MetricListActivity
				&& driver.top() != quiet);
		assertEquals(Arrays.asList("Home", "Alerts"), openQuickAction(metrics));
		pickQuickAction(1);
		Activity details = driver.await(AlertDetailsActivity.class);
		assertEquals("Dialog Response Time too high", text(details, R.id.alertName));
		assertEquals("prdhost01_PRD_00", text(details, R.id.systemName));
		assertEquals("Monitoring", openQuickAction(details).get(1));
		pickQuickAction(1);
		Activity metricsAgain = driver.await(() -> driver.top() instanceof MetricListActivity
				&& driver.top() != metrics);
		assertEquals("Dialog Response Time", text(metricsAgain, R.id.eventName));
	}
}
