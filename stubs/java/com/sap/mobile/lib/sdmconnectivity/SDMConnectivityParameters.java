/*
 * Stand-in for the maker's mobile SDK connectivity (com.sap.mobile.lib.sdmconnectivity), which no
 * registry serves: the credentials and language every request carries.
 */
package com.sap.mobile.lib.sdmconnectivity;

public class SDMConnectivityParameters {

	private String userName;
	private String userPassword;
	private String language;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getUserPassword() {
		return userPassword;
	}

	/** @param language sent as Accept-Language */
	public void setLanguage(String language) {
		this.language = language;
	}

	public String getLanguage() {
		return language;
	}
}
