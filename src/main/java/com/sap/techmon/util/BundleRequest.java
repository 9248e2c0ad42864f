package com.sap.techmon.util;

import com.sap.mobile.lib.sdmconnectivity.ISDMBundleRequest;
import com.sap.mobile.lib.sdmconnectivity.ISDMRequest;

import java.util.Vector;

/* 
 * This class has a list of requests and gives the Access for the requests.
 */
class BundleRequest implements ISDMBundleRequest {
	//contains list of requests.
	private Vector<ISDMRequest> requests = new Vector<ISDMRequest>();

	/*@MethodType		Adder 
	 * This Methods added the request into Bundle request .
	 */
	@Override
	public void addRequest(ISDMRequest request) {
		// Insertion order is kept and duplicates are allowed.
		requests.add(request);
		
	}

	/*@MethodType		Removed
	 * This Methods removed the particular request from Bundle request.
	 */
	@Override
	public void removeRequest(ISDMRequest request) {
		// Removes only the first equal entry. A request that is not present is ignored.
		requests.remove(request);
		
	}
	
	/*@MethodType		getter
	 * This Methods returns the array of ISDMRequest. 
	 */
	@Override
	public ISDMRequest[] getRequests(){
		// The array is sized to the current count, so the result is a snapshot. An empty bundle
		// gives a zero-length array.
		ISDMRequest[] ret = new ISDMRequest[requests.size()];
		requests.toArray(ret);
		return ret;
	}

	/*@MethodType		Clear
	 * This Methods clears all the requests from the Bundle request. 
	 */
	@Override
	public void clearRequests() {
		requests.clear();
		
	}
}
