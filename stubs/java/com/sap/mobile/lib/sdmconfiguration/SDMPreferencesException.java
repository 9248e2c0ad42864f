/*
 * Stand-in for the maker's mobile SDK (com.sap.mobile.lib.sdmconfiguration), which no registry
 * serves: thrown when a preference can't be stored.
 */
package com.sap.mobile.lib.sdmconfiguration;

public class SDMPreferencesException extends Exception {

	private static final long serialVersionUID = 1L;

	public SDMPreferencesException(String message) {
		super(message);
	}
}
