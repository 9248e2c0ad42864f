package com.sap.techmon.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.sap.techmon.application.R;
import com.sap.techmon.security.CertificateHelper;
import com.sap.techmon.util.PreferenceUtil;
import com.sap.techmon.util.SMRequestUtil;
import com.sap.techmon.util.SMURLUtil;

/**
 * Settings screen: mode, connection mode, lock time, login, gateway and SUP connection, and the
 * certificate import. The callers check the required settings again in onActivityResult.
 */
public class ApplicationSettingsActivity extends PreferenceActivity {

	/** Restarts the lock timer of TimerService */
	private Intent timerServiceIntent;

	/** Like the other screens, this one goes to the lock screen when the app is locked. */
	private final BroadcastReceiver lockReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent mainIntent = new Intent(ApplicationSettingsActivity.this, MainActivity.class);
			mainIntent.setAction("com.sap.techmon.LOCK_APPLICATION");
			startActivity(mainIntent);
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.cryptopreference);
		addPreferencesFromResource(R.xml.gateway_preferences);
		addPreferencesFromResource(R.xml.sup_preferences);

		findPreference(getString(R.string.certimport_key)).setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						// First entry imports, the other deletes
						handleCertificate(((ListPreference) preference)
								.findIndexOfValue((String) newValue) == 0);
						// The choice is an action, not a setting
						return false;
					}
				});

		timerServiceIntent = new Intent("com.sap.techmon.RESTART_TIMER");
	}

	/**
	 * Imports sysmon.crt from external storage into the trust store, or deletes the trust store,
	 * and tells the user the outcome.
	 * @param importCert true to import, false to delete
	 */
	private void handleCertificate(boolean importCert) {
		try {
			CertificateHelper helper = new CertificateHelper(this);
			if (importCert) {
				helper.importFromSdCard();
				Toast.makeText(this, R.string.certimport_success, Toast.LENGTH_LONG).show();
			} else {
				helper.deleteTrustStore();
				Toast.makeText(this, R.string.cert_deleted, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			SMRequestUtil.getLogger().e("TechnicalMonitoringApp", "Certificate import failed", e);
			new AlertDialog.Builder(this)
					.setTitle(R.string.error_dialog_title)
					.setMessage(e.getMessage() != null ? e.getMessage() : e.toString())
					.setPositiveButton(R.string.ok_text, null)
					.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(lockReceiver, new IntentFilter("com.sap.techmon.LOCK_APPLICATION"));
	}

	/**
	 * Hands changed login and server settings to the already initialized request layer. Runs
	 * before the caller's onActivityResult.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(lockReceiver);
		if (isFinishing()) {
			SMRequestUtil.setUserPwd(PreferenceUtil.getUserName(), PreferenceUtil.getPassword());
			SMURLUtil.resetURLs();
		}
	}

	/* at each user interaction the lock timer is restarted */
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		if (timerServiceIntent != null)
			sendBroadcast(timerServiceIntent);
	}
}
