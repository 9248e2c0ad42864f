/*
 * Stand-in for the maker's mobile SDK connectivity (com.sap.mobile.lib.sdmconnectivity), which no
 * registry serves: why a request failed.
 */
package com.sap.mobile.lib.sdmconnectivity;

public interface ISDMRequestStateElement {

	/** A reply with status 400 or more, other than 401 and 403 */
	int HTTP_ERROR = 1;
	/** No connection or no reply */
	int NETWORK_ERROR = 3;
	/** A reply with status 401 or 403 */
	int AUTHENTICATION_ERROR = 4;
	/** A request that could not be sent, such as one with a malformed URL */
	int CLIENT_ERROR = 5;

	int getErrorCode();

	/** @return the cause, or null when the server's reply is the reason */
	Exception getException();
}
