/*
 * Static accessors over the app's SharedPreferences. setSharedPreference must run first, since
 * every getter reads msharedPref. Connection settings are stored encrypted and pass through
 * getDecrypted, which decrypts them with the password manager's current Crypto. Mode, launch,
 * lock-time, application-id and flag values are read as stored. The two navigation flags are also
 * written back here.
 */
package com.sap.techmon.util;

import android.content.SharedPreferences;

import com.sap.techmon.application.R;
import com.sap.techmon.application.TechnicalMonitoringApp;

public class PreferenceUtil {
	private static SharedPreferences msharedPref;
	private static TechnicalMonitoringApp application;

	public static void setSharedPreference(SharedPreferences sp, TechnicalMonitoringApp application) {
		msharedPref = sp;
		PreferenceUtil.application = application;
	}

	public static String getServerName() {
		return getDecrypted(PreferenceKeys.KEY_SERVER_NAME);
	}

	public static String getServerPort() {
		return getDecrypted(PreferenceKeys.KEY_SERVER_PORT);
	}

	public static String getUserName() {
		return getDecrypted(PreferenceKeys.KEY_USER_NAME);
	}

	public static String getPassword() {
		return getDecrypted(PreferenceKeys.KEY_PASSWORD);
	}

	public static String getClient() {
		return getDecrypted(PreferenceKeys.KEY_CLIENT);
	}

	public static String getServiceName() {
		return getDecrypted(PreferenceKeys.KEY_SERVICE_NAME);
	}
	
	public static String getServiceURL() {
		return getDecrypted(PreferenceKeys.KEY_SERVICE_URL);
	}

	public static boolean getSUPSetting(){
		// With no stored mode the lookup gives null and the result is false; calling equals on the
		// literal avoids a NullPointerException.
		return "sup".equals(msharedPref.getString(PreferenceKeys.KEY_CONNECTION_MODE, null));
	}
	
	public static String getMode(){
		return msharedPref.getString(PreferenceKeys.KEY_APP_MODE, MonitoringConstants.LIVE_MODE);
	}

	public static String getLaunchView(){
		return msharedPref.getString(PreferenceKeys.KEY_LAUNCH,"list");
	}
	
	public static boolean getNavFromMO(){
		return msharedPref.getBoolean("navFromMO", false);
	}
	
	public static void setNavFromMO(boolean navFromMO){
		SharedPreferences.Editor editor = msharedPref.edit();
		editor.putBoolean("navFromMO",navFromMO);
		// commit writes synchronously before returning.
		editor.commit();
	}
	
	public static boolean getNavFromAlert(){
		return msharedPref.getBoolean("navFromAlert", false);
	}
	
	public static void setNavFromAlert(boolean navFromAlert){
		SharedPreferences.Editor editor = msharedPref.edit();
		editor.putBoolean("navFromAlert",navFromAlert);
		editor.commit();
	}
	
	public static String getApplicationId() {
		return msharedPref.getString(PreferenceKeys.KEY_APP_ID, MonitoringConstants.APPLICATION_ID);
	}
	
	public static String getFarmId() {
		return getDecrypted(PreferenceKeys.KEY_FARM_ID);
	}
	
	public static String getSupServerName() {
		return getDecrypted(PreferenceKeys.KEY_SUP_SERVER_NAME);
	}
	
	public static String getSupServerPort() {
		return getDecrypted(PreferenceKeys.KEY_SUP_SERVER_PORT);
	}
	
	public static String getSupUser() {
		return getDecrypted(PreferenceKeys.KEY_SUP_USER_NAME);
	}
	
	public static String getActivationCode() {
		return getDecrypted(PreferenceKeys.KEY_SUP_PASSWORD);
	}
	
	public static int getAppLockTimeout(){
		// Minutes as a string, defaulting to 5. For example, a stored 10 returns 10, which
		// TimerService turns into 600000 ms. A non-numeric value throws NumberFormatException.
		String lockOutTime = msharedPref.getString(PreferenceKeys.KEY_APPLOCK_TIME, "5");
		return Integer.parseInt(lockOutTime);
	}
	
	public static boolean useHttps() {
		// The key name comes from a string resource, so this needs the application set by
		// setSharedPreference.
		return msharedPref.getBoolean(application.getResources().getString(R.string.gwhttps_key), false);
	}

	private static String getDecrypted(String preferenceKey){
		// A missing key yields an empty string, which is still handed to decrypt.
		String encrypted = msharedPref.getString(preferenceKey, "");
		SMRequestUtil.getLogger().i("TechnicalMonitoringApp", "PreferenceUtil. Encrypted value read ");
		String decrypted = null;
		try{
			// Any failure, including a null password manager or Crypto, is caught and logged.
			// Callers then get null rather than an exception and must check for it.
			decrypted = application.getPasswordManager().getCrypto().decrypt(encrypted);
		}catch (Exception e) {
			SMRequestUtil.getLogger().e("TechnicalMonitoringApp", "PreferenceUtil. Exception Raised while decryption");
		}
			return decrypted;
	}
}
