/*
 * Runs the app in SUP connection mode against a local MonitoringService stub and checks the BTX
 * calls that this mode enables. Settings are written straight into preferences with store, which
 * encrypts through the password manager's Crypto and so works only after firstStart has set a
 * password. okOnDialog taps the latest alert dialog's positive button and waits for the settings
 * screen, and registered reads the stored registered user.
 */
package com.sap.techmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.sap.techmon.activities.ApplicationSettingsActivity;
import com.sap.techmon.activities.TechnicalOverviewActivity;
import com.sap.techmon.activities.TechnicalSystemListActivity;
import com.sap.techmon.application.R;
import com.sap.techmon.application.TechnicalMonitoringApp;
import com.sap.techmon.security.CryptoPreference;
import com.sap.techmon.util.PreferenceKeys;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import techmon.stub.MonitoringService;

/** SUP connection mode (job 15) and the BTX calls that exist only with it (job 17). */
@RunWith(RobolectricTestRunner.class)
public class SupTest {

	private MonitoringService service;

	@After
	public void stopService() {
		// The BTX test starts no service, so this stays null there.
		if (service != null) {
			service.stop();
		}
	}

	/**
	 * A registration the SUP server refuses (nothing listens on its port) ends in the SUP error
	 * dialog and is tried again after the settings are corrected: the user is registered and the
	 * systems come from the end point host:port/farmId.
	 */
	@Test
	public void registersWithTheSupServerAndLoadsFromItsEndPoint() throws Exception {
		// Port 0 lets the stub take a free port, which is read later through port().
		service = MonitoringService.start("127.0.0.1", 0, "tm", "secret", false);
		Screens.setPreference(PreferenceKeys.KEY_CONNECTION_MODE, "sup");
		AppDriver driver = new AppDriver();
		Screens.firstStart(driver, "pw1234");
		store(PreferenceKeys.KEY_USER_NAME, "tm");
		store(PreferenceKeys.KEY_PASSWORD, "secret");
		store(PreferenceKeys.KEY_SUP_SERVER_NAME, "127.0.0.1");
		int deadPort;
		// Binding to port 0 and closing the socket at once yields a port that was just free and
		// now has no listener, so the first registration is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			deadPort = socket.getLocalPort();
		}
		store(PreferenceKeys.KEY_SUP_SERVER_PORT, String.valueOf(deadPort));
		store(PreferenceKeys.KEY_FARM_ID, "odata/TECHMON");
		store(PreferenceKeys.KEY_SUP_USER_NAME, "supuser");
		store(PreferenceKeys.KEY_SUP_PASSWORD, "4711");

		// The first OK opens the settings; finishing them sends the overview into a connection
		// attempt on the dead port.
		Activity settings = okOnDialog(driver);
		settings.finish();
		Activity overview = driver.await(TechnicalOverviewActivity.class);
		String supError = overview.getString(R.string.dialog_sup_error);
		// Waits for the error dialog to appear, then checks it and that no user was registered.
		driver.await(() -> Screens.dialogTexts().contains(supError));
		assertTrue(Screens.dialogTexts().toString(), Screens.dialogTexts().contains(supError));
		assertFalse(registered());

		// OK on the SUP error dialog reopens the settings, where the port is corrected through the
		// CryptoPreference to the stub's real one.
		settings = okOnDialog(driver);
		((CryptoPreference) ((ApplicationSettingsActivity) settings)
				.findPreference(PreferenceKeys.KEY_SUP_SERVER_PORT)).setText(String.valueOf(service.port()));
		settings.finish();
		Activity list = driver.await(TechnicalSystemListActivity.class);
		assertTrue(String.valueOf(list), list instanceof TechnicalSystemListActivity);
		// Three rows show that the systems were loaded from the stub.
		assertEquals(3, Screens.list(list).getAdapter().getCount());
		assertTrue(registered());
	}

	@Test
	public void btxIsSupportedOnlyWithSupAndRecordsUntilSentOrEnded() {
		TechnicalMonitoringApp app = (TechnicalMonitoringApp) RuntimeEnvironment.getApplication();
		// Outside SUP mode BTX is unsupported; switching the preference alone changes the answer.
		assertFalse(app.isBtxSupported());
		Screens.setPreference(PreferenceKeys.KEY_CONNECTION_MODE, "sup");
		assertTrue(app.isBtxSupported());

		app.startBtx();
		assertTrue(app.isBtxRecordingActive());
		app.sendBtx();
		assertFalse(app.isBtxRecordingActive());
		app.startBtx();
		app.endBtx();
		assertFalse(app.isBtxRecordingActive());

		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LiteMessagingClient")) {
			// Keeps each log message up to " (" and drops what follows; a message without " ("
			// would make substring throw.
			calls.add(item.msg.substring(0, item.msg.indexOf(" (")));
		}
		assertEquals(List.of("BTX started", "BTX sent", "BTX started", "BTX ended"), calls);
	}

	private static boolean registered() {
		// A user counts as registered once the "Suplite" preferences hold a registeredUser value.
		return RuntimeEnvironment.getApplication().getSharedPreferences("Suplite", Context.MODE_PRIVATE)
				.getString("registeredUser", null) != null;
	}

	private static Activity okOnDialog(AppDriver driver) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return driver.await(ApplicationSettingsActivity.class);
	}

	private static void store(String key, String value) {
		TechnicalMonitoringApp app = (TechnicalMonitoringApp) RuntimeEnvironment.getApplication();
		// getCrypto is null while locked, so calling this before the first start would throw.
		Screens.setPreference(key, app.getPasswordManager().getCrypto().encrypt(value));
	}
}
