/*
 * Stand-in for the maker's mobile SDK preferences (com.sap.mobile.lib.sdmconfiguration), which no
 * registry serves: typed settings the request layer reads, such as its timeouts.
 */
package com.sap.mobile.lib.sdmconfiguration;

import android.content.Context;

import com.sap.mobile.lib.supportability.SDMLogger;

import java.util.HashMap;
import java.util.Map;

public class SDMPreferences {

	private final Context context;
	private final Map<String, Object> values = new HashMap<String, Object>();

	public SDMPreferences(Context context, SDMLogger logger) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	private void put(String key, Object value) throws SDMPreferencesException {
		if (key == null || key.length() == 0) {
			throw new SDMPreferencesException("Preference key is empty");
		}
		values.put(key, value);
	}

	public void setStringPreference(String key, String value) throws SDMPreferencesException {
		put(key, value);
	}

	public void setIntPreference(String key, int value) throws SDMPreferencesException {
		put(key, value);
	}

	public void setBooleanPreference(String key, boolean value) throws SDMPreferencesException {
		put(key, value);
	}

	/** The stored int, or fallback when none is set. */
	public int getIntPreference(String key, int fallback) {
		Object value = values.get(key);
		return value instanceof Integer ? (Integer) value : fallback;
	}
}
