/*
 * Launches the app on a fresh install and checks that it ends on the password screen asking for a
 * new password.
 */
package com.sap.techmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sap.techmon.activities.PasswordActivity;
import com.sap.techmon.application.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherLeadsThroughSplashAndControllerToPasswordScreen() {
		AppDriver driver = new AppDriver();
		// Only the screen finally on top after launch is checked, not the ones passed on the way.
		assertTrue(driver.launch() instanceof PasswordActivity);
		// a first start asks for the new password twice
		assertEquals(View.VISIBLE, driver.top().findViewById(R.id.pass_confirm).getVisibility());
	}
}
