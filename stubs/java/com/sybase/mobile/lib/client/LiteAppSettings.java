/*
 * Stand-in for the middleware (SUP) client library (com.sybase.mobile.lib.client), which no
 * registry serves: the application's settings given by the server.
 */
package com.sybase.mobile.lib.client;

public class LiteAppSettings {

	/**
	 * The service URL of the connection profile set on LiteUserManager:
	 * (https if enabled, else http)://host:port/farmId
	 */
	public String getApplicationEndPoint() {
		LiteUserManager um = LiteUserManager.getInstance();
		return (LiteUserManager.isHttpsEnabled() ? "https://" : "http://") + um.host + ":" + um.port + "/" + um.farmId;
	}
}
