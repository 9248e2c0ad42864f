package com.sap.techmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sap.techmon.activities.TechnicalSystemListActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DemoWalkTest {

	private AppDriver driver;

	@Before
	public void startInDemoMode() {
		Screens.setPreference("list_preference", "demo");
		driver = new AppDriver();
		Screens.firstStart(driver, "demo1234");
	}

	@Test
	public void systemsListShowsBundledSystems() {
		Activity screen = driver.await(TechnicalSystemListActivity.class);
		assertTrue(screen instanceof TechnicalSystemListActivity);
		List<String> rows = Screens.rows(Screens.list(screen));
		assertTrue(rows.toString(), rows.contains("PRD~ABAP"));
	}
}
