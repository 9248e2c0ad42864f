/*
 * Extends ManagedObjectBase with three URL strings linking the object to its categories, alerts
 * and events; all counters, ratings and the severity calculation come from the base class.
 */
package com.sap.techmon.entities;

public class ManagedObject extends ManagedObjectBase {

	private String moToCategoriesURL;
	private String moToAlertsURL;
	private String moToEventsURL;

	public String getMoToCategoriesURL() {
		return moToCategoriesURL;
	}

	public void setMoToCategoriesURL(String moToCategoriesURL) {
		this.moToCategoriesURL = moToCategoriesURL;
	}

	public String getMoToAlertsURL() {
		return moToAlertsURL;
	}

	public void setMoToAlertsURL(String moToAlertsURL) {
		this.moToAlertsURL = moToAlertsURL;
	}

	public String getMoToEventsURL() {
		return moToEventsURL;
	}

	public void setMoToEventsURL(String moToEventsURL) {
		this.moToEventsURL = moToEventsURL;
	}
}
