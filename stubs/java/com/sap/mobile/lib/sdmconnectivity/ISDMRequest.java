/*
 * Stand-in for the maker's mobile SDK connectivity (com.sap.mobile.lib.sdmconnectivity), which no
 * registry serves: one HTTP request handed to SDMRequestManager.
 */
package com.sap.mobile.lib.sdmconnectivity;

import java.util.Map;

public interface ISDMRequest {

	/** GET request method */
	int REQUEST_METHOD_GET = 1;
	/** POST request method */
	int REQUEST_METHOD_POST = 2;
	/** PUT request method */
	int REQUEST_METHOD_PUT = 3;

	void setListener(ISDMNetListener listener);

	ISDMNetListener getListener();

	void setRequestUrl(String url);

	String getRequestUrl();

	/** @param method 1 GET, 2 POST, 3 PUT */
	void setRequestMethod(int method);

	int getRequestMethod();

	void setHeaders(Map<String, String> headers);

	Map<String, String> getHeaders();

	/** @param data the request body, or null for none */
	void setData(byte[] data);

	byte[] getData();

	void setPriority(int priority);
}
