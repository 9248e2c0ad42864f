/*
 * Stand-in for the middleware (SUP) client library (com.sybase.mobile.lib.client), which no
 * registry serves: business transaction (BTX) recording, written to the log.
 */
package com.sybase.mobile.lib.client;

import android.util.Log;

import com.sybase.mo.MessagingClientException;

public class LiteMessagingClient {

	private static final String TAG = "LiteMessagingClient";

	private static LiteMessagingClient instance;

	/** The transaction's last step: none, started, ended or sent */
	private String btxState = "none";

	public static synchronized LiteMessagingClient getInstance() throws MessagingClientException {
		if (instance == null) {
			instance = new LiteMessagingClient();
		}
		return instance;
	}

	public synchronized void startBTX() {
		record("started");
	}

	public synchronized void endBTX() {
		record("ended");
	}

	public synchronized void sendBTX() {
		record("sent");
	}

	private void record(String state) {
		Log.i(TAG, "BTX " + state + " (was " + btxState + ")");
		btxState = state;
	}
}
