package com.sap.techmon.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sap.techmon.application.R;
import com.sap.techmon.application.TechnicalMonitoringApp;
import com.sap.techmon.security.PasswordManager;

/**
 * Activity for accepting the password or confirming the password
 */
public class PasswordActivity extends Activity {
	// Password Field
	private EditText mainPassword;
	private EditText confirmPassword;

	private boolean firstTime = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lockscreen);
		mainPassword = (EditText) findViewById(R.id.password);
		mainPassword.requestFocus();
		confirmPassword = (EditText) findViewById(R.id.pass_confirm);
		// Check if the salt exists
		TechnicalMonitoringApp app = (TechnicalMonitoringApp) getApplication();
		// When crypto is already set, firstTime stays false and the confirm field keeps its layout
		// visibility.
		if (app.getPasswordManager().getCrypto() == null) {

			SharedPreferences salt_pref = PreferenceManager
					.getDefaultSharedPreferences(this
							.getApplicationContext());
			// A missing or empty "salt" preference means no password was ever set, so this is a
			// first run that needs confirmation.
			if (salt_pref == null
					|| salt_pref.getString("salt", "").equals("")) {
				// First time execution of application
				firstTime = true;
				confirmPassword.setVisibility(View.VISIBLE);
			} else {
				// Not First Time execution
				firstTime = false;
				confirmPassword.setVisibility(View.GONE);
			}
		}
		// Submit on the Done action of the last visible password field
		if (firstTime) {
			// On a first run the Done action is taken from the confirm field, the last one the
			// user fills in; otherwise from the password field.
			confirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					boolean handled = false;

					if (actionId == EditorInfo.IME_ACTION_DONE) {
						// The user has finished typing ..Confirmed password.
						OnContinue();
						handled = true;
					}
					return handled;
				}
			});
		} else {
			mainPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					boolean handled = false;

					if (actionId == EditorInfo.IME_ACTION_DONE) {
						// The user has finished typing .. Password Entered
						OnContinue();
						handled = true;
					}
					return handled;
				}
			});
		}

		Button continueButton = (Button) findViewById(R.id.continue_button);
		View.OnClickListener cl = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OnContinue();
			}
		};
		continueButton.setOnClickListener(cl);

	}

	/**
	 * Handle clicking of the Continue button on the login screen. Compares the
	 * password and confirmed password and if they match authenticates the
	 * user and returns the results to the calling object.
	 */
	private void OnContinue() {

		PasswordManager manager = ((TechnicalMonitoringApp) getApplication())
				.getPasswordManager();

		// Check password length ..
		if (mainPassword.getText().toString().length() < 4) {

			Toast toast = Toast.makeText(PasswordActivity.this,
					R.string.improper_password, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

		} else {

			// Copied into a char[] through getChars; this is the form checkPassword and loginUser
			// take.
			char[] pw = getPassword();

			// If first time check if password and confirm match
			// Otherwise check if password is valid
			if (firstTime) {

				// On a mismatch both fields keep their text so the user can correct them.
				if (mainPassword.getText().toString()
						.compareTo(confirmPassword.getText().toString()) != 0) {

					Toast toast = Toast.makeText(PasswordActivity.this,
							R.string.pass_mismatch, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

					return;
				}
				// Stores the validation value, so checkPassword accepts this password later.
				manager.enablePassword(pw);
			} else {
				if (!manager.checkPassword(pw)) {
					Toast toast = Toast.makeText(PasswordActivity.this,
							R.string.invalid_password, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					// Only the password field is cleared after a wrong password.
					mainPassword.setText("");
					return;
				}
			}

			// Reached only after a matching confirmation on first run or a passing checkPassword.
			manager.loginUser(pw);

			// Clear text fields on the UI
			mainPassword.setText("");
			if (confirmPassword != null) {
				confirmPassword.setText("");
			}

			// Check if license is already accepted
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this.getApplicationContext());
			// Without a stored acceptance, LicenseActivity must return before a result is sent to
			// the caller.
			boolean accepted = prefs.getBoolean(
					"sapeem_license_accepted", false);

			if (accepted) {
				// If license already accepted return to main activity.
				returnResults();
			} else {
				// Create Intent for License Screen activity.
				Intent i = new Intent(this, LicenseActivity.class);
				// Start Activity for seeing SAP EEM License Agreement
				startActivityForResult(i, 1);
			}
		}
	}

	/**
	 * Captures the results of License Activity for SAP EEM and builds a Result
	 * Intent for the Calling Activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Intent returnIntent = new Intent();

		// Cancelling the license clears crypto, so the app stays locked and the caller gets
		// RESULT_CANCELED.
		if (resultCode == RESULT_CANCELED) {
			((TechnicalMonitoringApp) getApplication()).getPasswordManager()
					.setCrypto(null);
			setResult(RESULT_CANCELED, returnIntent);
		} else if (resultCode == RESULT_OK) {
			setResult(RESULT_OK, returnIntent);
		}

		super.onActivityResult(requestCode, resultCode, data);
		// Finishes for every result code; codes other than OK and CANCELED set no explicit result.
		finish();
	}

	/**
	 * Returns a Character Array for the password
	 * 
	 * @return Characters of the password
	 */
	private char[] getPassword() {

		int length = mainPassword.getText().length();
		char[] result = new char[length];

		mainPassword.getText().getChars(0, length, result, 0);

		return result;
	}

	/**
	 * Sends the calling activity the login result.
	 */
	private void returnResults() {

		Intent returnIntent = new Intent();

		setResult(RESULT_OK, returnIntent);
		finish();

	}

	/**
	 * Reports cancellation to the calling activity on back press.
	 */
	@Override
	public void onBackPressed() {
		Intent returnIntent = new Intent();
		// The result is set before super.onBackPressed, which finishes the activity.
		setResult(RESULT_CANCELED, returnIntent);
		super.onBackPressed();
	}
}
