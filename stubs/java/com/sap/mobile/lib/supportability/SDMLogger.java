/*
 * Stand-in for the maker's mobile SDK logger (com.sap.mobile.lib.supportability), which no
 * registry serves: the calls the app makes, written onto android.util.Log.
 */
package com.sap.mobile.lib.supportability;

import android.util.Log;

public class SDMLogger {

	private int logLevel = Log.VERBOSE;
	private boolean toAndroid = true;

	public void setLogLevel(int level) {
		logLevel = level;
	}

	public void logToAndroid(boolean enabled) {
		toAndroid = enabled;
	}

	private boolean on(int priority) {
		return toAndroid && priority >= logLevel;
	}

	public void d(String tag, String msg) {
		if (on(Log.DEBUG)) Log.d(tag, String.valueOf(msg));
	}

	public void i(String tag, String msg) {
		if (on(Log.INFO)) Log.i(tag, String.valueOf(msg));
	}

	public void e(String tag, String msg) {
		if (on(Log.ERROR)) Log.e(tag, String.valueOf(msg));
	}

	public void e(String tag, String msg, Throwable t) {
		if (on(Log.ERROR)) Log.e(tag, String.valueOf(msg), t);
	}

	public void wtf(String tag, String msg) {
		if (toAndroid) Log.wtf(tag, String.valueOf(msg));
	}

	public void wtf(String tag, String msg, Throwable t) {
		if (toAndroid) Log.wtf(tag, String.valueOf(msg), t);
	}
}
