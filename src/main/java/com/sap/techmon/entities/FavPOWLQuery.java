/*
 * Pairs a favourite query's name with the URL string that leads to its technical-system details.
 */
package com.sap.techmon.entities;

public class FavPOWLQuery {
	private String queryName;
	/**
	 * Stored and returned unchanged, null until set.
	 */
	private String queryToTechSysDetailsURL;

	public String getQueryToTechSysDetailsURL() {
		return queryToTechSysDetailsURL;
	}

	public void setQueryToTechSysDetailsURL(String queryToTechSysDetailsURL) {
		this.queryToTechSysDetailsURL = queryToTechSysDetailsURL;
	}

	public String getQueryName() {
		return queryName;
	}

	public void setQueryName(String queryName) {
		this.queryName = queryName;
	}
}
