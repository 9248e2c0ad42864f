/*
 * Names the SharedPreferences entries behind PreferenceUtil. Launch view, app mode, lock time,
 * application id and connection mode are read as plain values. The server, user, password, client,
 * service and SUP entries are read through decryption.
 */
package com.sap.techmon.util;

public class PreferenceKeys {
	// App Preferences
	public static final String KEY_LAUNCH = "list_preference_launch";
	public static final String KEY_APP_MODE = "list_preference";
	/**
	 * Holds minutes as a string; PreferenceUtil.getAppLockTimeout parses it, defaulting to 5.
	 */
	public static final String KEY_APPLOCK_TIME = "app_pass_list";
	
	// SUP Preferences
	public static final String KEY_APP_ID = "sup_appid";
	public static final String KEY_FARM_ID = "farm_preference";
	public static final String KEY_SUP_SERVER_NAME = "supserver_preference";
	public static final String KEY_SUP_SERVER_PORT = "support_preference";
	/**
	 * Read back by PreferenceUtil.getActivationCode.
	 */
	public static final String KEY_SUP_PASSWORD = "edittext_preference_suppass";
	public static final String KEY_SUP_USER_NAME = "supuname_preference";
	
	// Gateway Preferences
	public static final String KEY_USER_NAME = "edittext_preference_uname";
	public static final String KEY_PASSWORD = "edittext_preference_pass";
	public static final String KEY_SERVER_NAME = "edittext_preference_sn";
	public static final String KEY_SERVER_PORT = "edittext_preference_port";
	public static final String KEY_CLIENT = "edittext_preference_client";
	public static final String KEY_SERVICE_NAME = "service_preference";
	public static final String KEY_SERVICE_URL = "url_preference";
	
	// Merged Preferences - Connection mode: gateway or SUP
	public static final String KEY_CONNECTION_MODE = "connectionMode";
    public static final String KEY_SUP = "sup_checkbox_preference";
   
    
}
