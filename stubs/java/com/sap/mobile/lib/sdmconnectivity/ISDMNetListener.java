/*
 * Stand-in for the maker's mobile SDK connectivity (com.sap.mobile.lib.sdmconnectivity), which no
 * registry serves: receives the outcome of a request, on a worker thread of SDMRequestManager.
 */
package com.sap.mobile.lib.sdmconnectivity;

import org.apache.http.HttpResponse;

public interface ISDMNetListener {

	/** Called for a reply with a 2xx status; the body is the response's entity. */
	void onSuccess(ISDMRequest aRequest, HttpResponse aResponse);

	/**
	 * Called for any other outcome.
	 * @param aResponse the server's reply, or null when none came
	 * @param aRequestStateElement the error code and its cause
	 */
	void onError(ISDMRequest aRequest, HttpResponse aResponse,
			ISDMRequestStateElement aRequestStateElement);
}
