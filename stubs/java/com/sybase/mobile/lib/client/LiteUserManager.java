/*
 * Stand-in for the middleware (SUP) client library (com.sybase.mobile.lib.client), which no
 * registry serves: keeps the connection profile and registers the user. A registration lasts
 * across starts in the private shared preferences "Suplite".
 */
package com.sybase.mobile.lib.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.sybase.mo.MessagingClientException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class LiteUserManager {

	private static final String TAG = "LiteUserManager";

	private static final String PREFS_NAME = "Suplite";
	private static final String KEY_USER = "registeredUser";
	private static final String KEY_SERVER_VERIFICATION = "serverVerificationKey";

	private static LiteUserManager instance;
	private static boolean https;

	private final SharedPreferences prefs;
	private final String applicationId;
	String host;
	int port;
	String farmId;

	private LiteUserManager(Context context, String applicationId) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		this.applicationId = applicationId;
	}

	/** Creates the instance getInstance returns. */
	public static void initInstance(Context context, String applicationId) {
		instance = new LiteUserManager(context, applicationId);
	}

	/** @param enabled whether the end point uses https */
	public static void enableHTTPS(boolean enabled) {
		https = enabled;
	}

	static boolean isHttpsEnabled() {
		return https;
	}

	/** @return the instance of the last initInstance, or null before it */
	public static LiteUserManager getInstance() {
		return instance;
	}

	public void setConnectionProfile(String host, int port, String farmId) {
		this.host = host;
		this.port = port;
		this.farmId = farmId;
	}

	public boolean isRegistered() {
		return prefs.getString(KEY_USER, null) != null;
	}

	/** Forgets the key the server was verified with. */
	public void clearServerVerificationKey() {
		prefs.edit().remove(KEY_SERVER_VERIFICATION).commit();
	}

	/**
	 * Registers the user for the application, for this and later starts.
	 * @throws MessagingClientException when user or activation code is empty, or the server of
	 *             the connection profile can't be reached
	 */
	public void registerUser(String user, String activationCode) throws MessagingClientException {
		if (user == null || user.length() == 0 || activationCode == null || activationCode.length() == 0) {
			throw new MessagingClientException("Registration failed: user and activation code are required.");
		}
		try (Socket server = new Socket()) {
			server.connect(new InetSocketAddress(host, port), 5000);
		} catch (IOException e) {
			throw new MessagingClientException("Registration failed: server " + host + ":" + port + " can't be reached.");
		}
		prefs.edit().putString(KEY_USER, user).commit();
		Log.i(TAG, "Registered user " + user + " for " + applicationId + " at " + host + ":" + port + "/" + farmId);
	}
}
