/*
 * Holds a query's name, its total system count, its selected-system count and the URL string
 * leading to its technical systems. The two counts are independent ints that default to 0, and
 * nothing enforces that the selected count stays within the total.
 */
package com.sap.techmon.entities;

public class POWLQuery {
	
	/**
	 * Set separately from noOfsystems; the class does not compare the two counts.
	 */
	private int noOfSelectedSystems;
	private String queryName;
	private int noOfsystems;
	private String queryToTechSysURL;
	
	public String getQueryToTechSysURL() {
		return queryToTechSysURL;
	}
	public void setQueryToTechSysURL(String queryToTechSysURL) {
		this.queryToTechSysURL = queryToTechSysURL;
	}
	public int getNoOfSelectedSystems() {
		return noOfSelectedSystems;
	}
	public void setNoOfSelectedSystems(int noOfSelectedSystems) {
		this.noOfSelectedSystems = noOfSelectedSystems;
	}
	public String getQueryName() {
		return queryName;
	}
	public void setQueryName(String queryName) {
		this.queryName = queryName;
	}
	public int getNoOfsystems() {
		return noOfsystems;
	}

	public void setNoOfsystems(int noOfsystems) {
		this.noOfsystems = noOfsystems;
	}

}
