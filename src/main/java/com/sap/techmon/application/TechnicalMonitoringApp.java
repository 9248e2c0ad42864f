/*
 * Holds process-wide state for the app. On creation it hands the default shared preferences to
 * PreferenceUtil and raises the initializationRequired flag. When the SUP setting allows it, it
 * looks up three no-argument LiteMessagingClient methods by reflection and later calls them to
 * start, send or end a recording, tracking whether recording is active. isBtxSupported must run
 * before these calls do anything, because until then the cached Method fields are null. It also
 * keeps a lazily created PasswordManager, a TimerService reference, and a token and cookie that
 * other code sets and reads.
 */
package com.sap.techmon.application;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.sap.techmon.security.PasswordManager;
import com.sap.techmon.service.TimerService;
import com.sap.techmon.util.PreferenceUtil;
import com.sybase.mo.MessagingClientException;
import com.sybase.mobile.lib.client.LiteMessagingClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TechnicalMonitoringApp extends Application {

	public static final String TAG = "TechnicalMonitoringApp";

	/**
	 * Passed as the argument list to Method.invoke, because every cached method takes no
	 * arguments.
	 */
	private static final Object[] EMPTY_OJBECT_ARRAY = new Object[] {};

	public StringBuilder exceptionMessage = null;

	private TimerService timerService;
	private boolean recordingActive = false;
	private Class<LiteMessagingClient> clLightMessagingClient = null;
	private Method startBtx = null;
	private Method endBtx = null;
	private Method sendBtx = null;

	public boolean initializationRequired = false;

	private String token = null;
	private String cookie = null;

	private PasswordManager passwordManager;

	@Override
	public void onCreate() {
		super.onCreate();

		// PreferenceUtil receives the preferences here, before any of its getters such as
		// getSUPSetting is used.
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		PreferenceUtil.setSharedPreference(sharedPrefs, this);

		initializationRequired = true;
	}

	/**
	 * Returns true only when the SUP setting is on and all three methods resolve. Each lookup
	 * failure is logged at debug level rather than thrown. The Method fields are filled as a side
	 * effect, so this call must come before startBtx, sendBtx or endBtx.
	 */
	public boolean isBtxSupported() {
		boolean supported = false;
		if (PreferenceUtil.getSUPSetting()) {
			try {
				clLightMessagingClient = (Class<LiteMessagingClient>) Class
						.forName("com.sybase.mobile.lib.client.LiteMessagingClient");
				startBtx = clLightMessagingClient.getMethod("startBTX");
				endBtx = clLightMessagingClient.getMethod("endBTX");
				sendBtx = clLightMessagingClient.getMethod("sendBTX");

			} catch (ClassNotFoundException e) {
				Log.d(TAG, "", e);
			} catch (SecurityException e) {
				Log.d(TAG, "", e);
			} catch (NoSuchMethodException e) {
				Log.d(TAG, "", e);
			}
			if (startBtx != null && endBtx != null && sendBtx != null) {
				supported = true;
			}
		}
		return supported;
	}

	/**
	 * Calls m on the LiteMessagingClient singleton. A null m does nothing, and any reflection or
	 * messaging error is only logged, so callers never see a failure.
	 */
	private void invokeLMC(Method m) {
		if (m != null) {
			try {
				m.invoke(LiteMessagingClient.getInstance(), EMPTY_OJBECT_ARRAY);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, m.getName(), e);
			} catch (IllegalAccessException e) {
				Log.e(TAG, m.getName(), e);
			} catch (InvocationTargetException e) {
				Log.e(TAG, m.getName(), e);
			} catch (MessagingClientException e) {
				Log.e(TAG, m.getName(), e);
			}
		}

	}

	public void startBtx() {
		invokeLMC(startBtx);
		// The flag is set even when the method was never resolved or the call failed, so it
		// records the request, not a confirmed start.
		recordingActive = true;
	}

	public void sendBtx() {
		// Both sendBtx and endBtx clear the flag first, so recording counts as inactive even if
		// the call then fails.
		recordingActive = false;
		invokeLMC(sendBtx);
	}

	public void endBtx() {
		recordingActive = false;
		invokeLMC(endBtx);
	}

	public boolean isBtxRecordingActive() {
		return recordingActive;
	}

	public TimerService getTimerService() {
		return timerService;
	}

	public void setTimerService(TimerService timerService) {
		this.timerService = timerService;
	}

	/**
	 * Created on first request with this Application as its context, then reused for later calls.
	 */
	public PasswordManager getPasswordManager() {
		if (passwordManager == null) {
			passwordManager = new PasswordManager(this);
		}
		return passwordManager;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

}
