/*
 * Holds one system of a favourite query, tied to the query by queryId, with its name, sid and type
 * and a selection flag that can be set again at any time. Nothing is validated or derived.
 */
package com.sap.techmon.entities;

/**
 * One technical system of a favourite query, with its selection state.
 */
public class POWLQuerySystem {

	private String systemName;
	private String sid;
	private String type;
	private String queryId;
	/**
	 * false until setSysSelected(true) is called.
	 */
	private boolean sysSelected;

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getQueryId() {
		return queryId;
	}

	public void setQueryId(String queryId) {
		this.queryId = queryId;
	}

	public boolean isSysSelected() {
		return sysSelected;
	}

	public void setSysSelected(boolean sysSelected) {
		this.sysSelected = sysSelected;
	}

}
