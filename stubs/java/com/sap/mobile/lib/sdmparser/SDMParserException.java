/*
 * Stand-in for the maker's mobile SDK parser (com.sap.mobile.lib.sdmparser), which no registry
 * serves: thrown when a reply is not well-formed XML or not the kind of document asked for.
 */
package com.sap.mobile.lib.sdmparser;

public class SDMParserException extends Exception {

	private static final long serialVersionUID = 1L;

	public SDMParserException(String message) {
		super(message);
	}

	public SDMParserException(String message, Throwable cause) {
		super(message, cause);
	}
}
