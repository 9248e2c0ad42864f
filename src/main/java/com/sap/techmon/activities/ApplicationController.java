package com.sap.techmon.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.sap.techmon.application.TechnicalMonitoringApp;
import com.sap.techmon.service.TimerService;
import com.sap.techmon.util.SMRequestUtil;

/**
 * Activity with no layout that starts and binds TimerService, asks for the password when no crypto
 * object exists, then finishes.
 */
public class ApplicationController extends Activity {

	public static final String TAG = "TECHMONTAB-App-Controller";

	/** Timer Service */
	private TimerService timerService = null;

	/** Timer Service Connection. */
	private TimerServiceConnection connection = null;

	/** Request code for launching the password screen. */
	private static final int REQUEST_PASSWORD_ACTIVITY = 1;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initializeService();
	}

	/**
	 * Start the Timer Service, bind the service connection.
	 */
	private void initializeService() {
		// The guard keeps repeated onResume calls from starting and binding the service again.
		if (connection == null) {
			SMRequestUtil.getLogger().i(TAG, "Initializing Service.");
			connection = new TimerServiceConnection();
			Intent i = new Intent();
			i.setClass(ApplicationController.this,
					com.sap.techmon.service.TimerService.class);
			// Started as well as bound, so the service keeps running after unbindService in
			// onDestroy.
			ApplicationController.this.startService(i);
			ApplicationController.this.bindService(i, connection,
					Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (connection != null) {
			SMRequestUtil.getLogger().i(TAG, "Stopping Service.");
			unbindService(connection);
			timerService = null;
			connection = null;
		}
	}

	/**
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * @see android.app.Activity#onActivityResult(int, int,
	 *      android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked, so any OK result counts as a successful password entry.
		if (resultCode == RESULT_OK) {
			// Hand the new crypto object to the timer service.
			if (((TechnicalMonitoringApp) getApplication()).getTimerService() != null) {
				timerService = ((TechnicalMonitoringApp) getApplication())
						.getTimerService();
				timerService
						.setCrypto(((TechnicalMonitoringApp) getApplication())
								.getPasswordManager().getCrypto());
			}
			Intent i = getIntent();
			String action = i.getAction();
			// Launch the overview page if the user is entering the app from the
			// Launcher
			if (action == null || action.equals("android.intent.action.MAIN")) {
				Intent overviewIntent = new Intent(getApplicationContext(),
						TechnicalOverviewActivity.class);
				SMRequestUtil.getLogger().i(TAG, "Launching overview.");
				startActivity(overviewIntent);
			} else if (action.equals("com.sap.techmon.LOCK_APPLICATION")) {
				SMRequestUtil.getLogger().i(TAG, "Finishing Self.");
			}
			finish();
		} else {
			// The user cancelled the password entry.
			moveTaskToBack(true);
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * Class which wraps our TimerService in a Service Connection so that we can
	 * work with it asynchronously.
	 * 
	 * @see ServiceConnection
	 * 
	 */
	class TimerServiceConnection implements ServiceConnection {

		/**
		 * @see android.content.ServiceConnection#onServiceConnected(ComponentName,
		 *      android.os.IBinder)
		 */
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			SMRequestUtil.getLogger().i(TAG, "Service Connected.");
			// Set our timer service.
			TimerService.TimerBinder binder = (TimerService.TimerBinder) service;
			timerService = binder.getService();
			// Set our timer service on the application for global reference.
			((TechnicalMonitoringApp) getApplication())
					.setTimerService(timerService);
			// If we don't have a crypto object we need to authenticate the
			// user.
			if (((TechnicalMonitoringApp) getApplication())
					.getPasswordManager().getCrypto() == null) {
				Intent passIntent = new Intent(getApplicationContext(),
						PasswordActivity.class);
				SMRequestUtil.getLogger().i(TAG, "Password Required.");
				// Start the activity for the result.
				ApplicationController.this.startActivityForResult(passIntent,
						REQUEST_PASSWORD_ACTIVITY);
			}
		}

		/**
		 * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
		 */
		@Override
		public void onServiceDisconnected(ComponentName name) {
			SMRequestUtil.getLogger().i(TAG, "Service Disconnected.");
			// Drops the crypto object held by the service before stopping it.
			timerService.setCrypto(null);
			timerService.stopSelf();
			timerService = null;
		}

	}

}
