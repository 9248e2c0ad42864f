package com.sap.techmon.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.sap.techmon.util.PreferenceUtil;

import java.util.Calendar;

public class PasswordManager {
	
	/**
	 * Preference key for the validation
	 */
	public static final String PASSWORD_VALIDATION_KEY = "password_validation";

	/**
	 * Value for properly decoded password
	 */
	public static final String PASSWORD_VALIDATION_VALUE = "down to the rabbit-hole";

	/** Application contex */
	private final Context mContext;
	
	/** Crypo class for enc/dec */
	private Crypto mCrypto;

	/** gets the timestamp for the password after we stop using the activity */
	private Calendar mStartTime;

	/**
	 * CONSTRUCTOR
	 * 
	 * @param context
	 *            application context
	 */
	public PasswordManager(Context context) {
		mContext = context;

		// default password when we don't force a password up front
		if (!isPasswordRequired()) {
			setCrypto(Crypto.createCrypto(
					PasswordManager.generatePassword(mContext), mContext));
		}
	}

	/**
	 * Log in user
	 * 
	 * @param password
	 *            for user
	 */
	public void loginUser(char[] password) {
		setCrypto(Crypto.createCrypto(password, mContext));
	}

	/**
	 * Gets the crypto object
	 * 
	 * @return the crypto object or null if not exists
	 */
	public Crypto getCrypto() {
		return mCrypto;
	}

	/**
	 * Sets the crypto.
	 * 
	 * @param crypto
	 */
	public void setCrypto(Crypto crypto) {
		mCrypto = crypto;

	}

	/**
	 * Checks the password
	 * 
	 * @param userPass
	 *            the password to check
	 * @return true if this is the app's password
	 */
	public boolean checkPassword(char[] userPass) {
		boolean result = false;

		// decode password
		Crypto crypto = Crypto.createCrypto(userPass, mContext);

		// get the stored password validation value
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		String validation = prefs.getString(PASSWORD_VALIDATION_KEY, null);

		if (validation != null) {
			try {
				validation = crypto.decrypt(validation);
				result = PasswordManager.PASSWORD_VALIDATION_VALUE
						.equals(validation);
			} catch (Crypto.DecryptException e) {
				// result is false
			}
		}

		return result;
	}

	/**
	 * Determines whether we should use a password up front before entering the
	 * application
	 * 
	 * @return true if a password is required, false if not
	 */
	public boolean isPasswordRequired() {
		// Make it so that it is always needed
		return true;
	}

	/**
	 * Generates the default password for encrypting local storage. This is done
	 * in two steps: 1) Take the certificate signing key from the app
	 * and use that as the basis for the password 2) Take the device
	 * name and append that
	 * 
	 * @param context
	 *            activity or application context
	 * @return the password
	 */
	public static char[] generatePassword(Context context) {
		PackageManager pm = context.getPackageManager();
		StringBuilder password = new StringBuilder();
		try {
			// must use GET_SIGNATURES
			PackageInfo info = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);

			// Create a password from the signature and the
			// device information.

			if (info != null && info.signatures != null) {
				if (info.signatures.length > 0) {
					password.append(info.signatures[0].toChars());
				}
			}
			// append values that describe the device
			password.append(Build.DEVICE).append(Build.BOARD).append(
					Build.CPU_ABI);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("fatal, cannot get package info for this package", e);
		}

		// final step, return the char array
		return password.toString().toCharArray();
	}

	/**
	 * Get the password timeout in milliseconds
	 * 
	 * @return the timeout in millis
	 */
	private long getConfiguredPasswordTimeoutMs() {
		int timeoutInMins = PreferenceUtil.getAppLockTimeout();
		int secs = timeoutInMins * 60;
		return secs * 1000;
	}

	/**
	 * Update the password to something new.
	 * 
	 * @param newPassword
	 *            the new password
	 */
	public void changePassword(char[] newPassword) {
		changePassword(newPassword, false);
	}

	/**
	 * Disables the password
	 */
	public void disablePassword() {
		changePassword(generatePassword(mContext), true);
	}

	/**
	 * Changes the password.
	 * 
	 * @param newPassword
	 *            the new password
	 */
	private void changePassword(char[] newPassword, boolean removePasskey) {

	}

	/**
	 * Enable the password
	 * 
	 * @param newPassword
	 *            the new password
	 */
	public void enablePassword(char[] newPassword) {
		Crypto crypto = Crypto.createCrypto(newPassword, mContext);
		PreferenceManager.getDefaultSharedPreferences(mContext).edit()
				.putString(PASSWORD_VALIDATION_KEY, crypto.encrypt(PASSWORD_VALIDATION_VALUE)).commit();
		setCrypto(crypto);
	}

	/**
	 * Resets the password
	 */
	public void resetPassword() {

	}

	/**
	 * Moves an encoded password from one password to another
	 * 
	 * @param crypto
	 *            old crypto
	 * @param newCrypto
	 *            new crypto
	 * @param prefs
	 *            preferences to set
	 * @param editor
	 *            editor
	 * @param key
	 *            preference key
	 */
	private static void reencodePreference(Crypto crypto, Crypto newCrypto,
			SharedPreferences prefs, SharedPreferences.Editor editor, String key) {
		try {
			String value = crypto.decrypt(prefs.getString(key, null));
			editor.putString(key, newCrypto.encrypt(value));
		} catch (Crypto.DecryptException e) {
			// value is left unchanged
		}
	}

	/**
	 * Starting crypto timeout mechanics.
	 */
	public void onBeginCryptoTimeout() {
		mStartTime = Calendar.getInstance();
	}

	/**
	 * Ending crypto timeout mechanics.
	 */
	public void onEndCryptoTimeout() {
		if (isPasswordRequired()) {
			Calendar endTime = Calendar.getInstance();
			if (mStartTime == null) {
				// no start time was recorded
				mStartTime = endTime;
			}
			long timeout = endTime.getTimeInMillis()
					- mStartTime.getTimeInMillis();
			if (timeout >= getConfiguredPasswordTimeoutMs()) {
				mCrypto = null;
			}
			mStartTime = null;
		}
	}

}
