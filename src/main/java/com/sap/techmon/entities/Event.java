/*
 * Holds one monitored event as plain properties: a category, a name, an integer status, an alert
 * flag and three URL strings that lead on to its metrics, its alert details and its alert header.
 * Each setter stores its argument as given, with no check or conversion.
 */
package com.sap.techmon.entities;

/**
 * One event of a managed object: its category, name, status and the links to its metrics and alerts.
 */
public class Event {

	private String category;
	private String eventName;
	/**
	 * An int with no range check here; what each number means is left to the code that sets and
	 * reads it.
	 */
	private int eventStatus;
	private boolean hasAlert;
	private String evtToMetricsURL;
	private String evtToAlertDetailsURL;
	private String evtToAlertHeaderURL;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public int getEventStatus() {
		return eventStatus;
	}

	public void setEventStatus(int eventStatus) {
		this.eventStatus = eventStatus;
	}

	public boolean getHasAlert() {
		return hasAlert;
	}

	public void setHasAlert(boolean hasAlert) {
		this.hasAlert = hasAlert;
	}

	public String getEvtToMetricsURL() {
		return evtToMetricsURL;
	}

	public void setEvtToMetricsURL(String evtToMetricsURL) {
		this.evtToMetricsURL = evtToMetricsURL;
	}

	public String getEvtToAlertDetailsURL() {
		return evtToAlertDetailsURL;
	}

	public void setEvtToAlertDetailsURL(String evtToAlertDetailsURL) {
		this.evtToAlertDetailsURL = evtToAlertDetailsURL;
	}

	public String getEvtToAlertHeaderURL() {
		return evtToAlertHeaderURL;
	}

	public void setEvtToAlertHeaderURL(String evtToAlertHeaderURL) {
		this.evtToAlertHeaderURL = evtToAlertHeaderURL;
	}

}
