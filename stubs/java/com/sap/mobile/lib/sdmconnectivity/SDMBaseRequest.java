/*
 * Stand-in for the maker's mobile SDK connectivity (com.sap.mobile.lib.sdmconnectivity), which no
 * registry serves: the plain request bean.
 */
package com.sap.mobile.lib.sdmconnectivity;

import java.util.Map;

public class SDMBaseRequest implements ISDMRequest {

	private ISDMNetListener listener;
	private String url;
	private int method = REQUEST_METHOD_GET;
	private Map<String, String> headers;
	private byte[] data;
	private int priority;

	@Override
	public void setListener(ISDMNetListener listener) {
		this.listener = listener;
	}

	@Override
	public ISDMNetListener getListener() {
		return listener;
	}

	@Override
	public void setRequestUrl(String url) {
		this.url = url;
	}

	@Override
	public String getRequestUrl() {
		return url;
	}

	@Override
	public void setRequestMethod(int method) {
		this.method = method;
	}

	@Override
	public int getRequestMethod() {
		return method;
	}

	@Override
	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	@Override
	public void setData(byte[] data) {
		this.data = data;
	}

	@Override
	public byte[] getData() {
		return data;
	}

	/** Kept only; the request manager serves requests in the order they come. */
	@Override
	public void setPriority(int priority) {
		this.priority = priority;
	}
}
