package com.sap.techmon.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.sap.techmon.application.R;

/**
 * Shows the licence agreement. Started by PasswordActivity until it is accepted: accept stores
 * "sapeem_license_accepted" and returns RESULT_OK, decline or back return RESULT_CANCELED. With
 * the extra VIEW_LICENSE the agreement is only shown and OK closes it.
 */
public class LicenseActivity extends Activity {

	/** Restarts the lock timer of TimerService */
	private Intent timerServiceIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.license);
		timerServiceIntent = new Intent("com.sap.techmon.RESTART_TIMER");

		Button accept = (Button) findViewById(R.id.accept);
		Button cancel = (Button) findViewById(R.id.cancel);

		if (getIntent().getBooleanExtra("VIEW_LICENSE", false)) {
			// View only: nothing to accept, a single button closes the screen
			accept.setVisibility(View.GONE);
			cancel.setText(R.string.ok_text);
		} else {
			accept.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
							.putBoolean("sapeem_license_accepted", true).commit();
					setResult(RESULT_OK, new Intent());
					finish();
				}
			});
		}

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(RESULT_CANCELED, new Intent());
				finish();
			}
		});
	}

	/* at each user interaction the lock timer is restarted */
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		if (timerServiceIntent != null)
			sendBroadcast(timerServiceIntent);
	}
}
