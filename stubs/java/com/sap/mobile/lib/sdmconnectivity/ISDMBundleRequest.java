/*
 * Stand-in for the maker's mobile SDK connectivity (com.sap.mobile.lib.sdmconnectivity), which no
 * registry serves: requests that SDMRequestManager sends one after another, in their order.
 */
package com.sap.mobile.lib.sdmconnectivity;

public interface ISDMBundleRequest {

	void addRequest(ISDMRequest request);

	void removeRequest(ISDMRequest request);

	ISDMRequest[] getRequests();

	void clearRequests();
}
