/*
 * Plain data holder for one alert, read and written only through getter and setter pairs. Dates,
 * status, processor, category, priority and the current and worst values are kept as strings.
 * Three URL strings point to the alert's details, metrics and header. Two ints hold the incident
 * count and the rating, and a list holds the alert's AlertDetails rows. Nothing is validated or
 * converted: unset object fields read as null and unset ints as 0.
 */
package com.sap.techmon.entities;

import java.util.List;

public class Alert {

	private String groupName;
	/**
	 * Dates are stored as received, with no parsing or format check, so callers must parse them
	 * before comparing.
	 */
	private String startDate;
	private String endDate;
	private String processingStatus;
	private String processor;
	/**
	 * These three strings are stored and returned unchanged; this class never opens or checks
	 * them.
	 */
	private String alertToDetailsURL;
	private String alertToMetricsURL;
	private String alertToHeaderURL;
	private String category;
	private String alertGroupIncidentID;
	private String lastChangedDate;
	private String eventName;
	/**
	 * Stays 0 until setAlertTypeIncidents is called.
	 */
	private int alertTypeIncidents;
	/**
	 * alertCurrent and alertWorst are kept as strings, so numeric use needs parsing by the caller.
	 */
	private String alertCurrent;
	private String alertWorst;
	private String alertGroupID;
	private String alertName;
	private String alertTypeID;
	/**
	 * Unlike AlertDetails, whose ratings are strings, the rating here is an int that defaults to
	 * 0.
	 */
	private int rating;
	private String priority;
	private String contextID;
	/**
	 * Holds the exact list passed to setDetails, so later changes to that list by the caller show
	 * up here.
	 */
	private List<AlertDetails> details;

	public String getContextID() {
		return contextID;
	}

	public void setContextID(String contextID) {
		this.contextID = contextID;
	}

	public String getAlertGroupID() {
		return alertGroupID;
	}

	public void setAlertGroupID(String alertGroupID) {
		this.alertGroupID = alertGroupID;
	}

	public int getAlertTypeIncidents() {
		return alertTypeIncidents;
	}

	public void setAlertTypeIncidents(int alertTypeIncidents) {
		this.alertTypeIncidents = alertTypeIncidents;
	}

	public String getAlertGroupIncidentID() {
		return alertGroupIncidentID;
	}

	public void setAlertGroupIncidentID(String alertGroupIncidentID) {
		this.alertGroupIncidentID = alertGroupIncidentID;
	}

	public String getEventName() {
		return eventName;
	}

	public String getAlertToMetricsURL() {
		return alertToMetricsURL;
	}

	public void setAlertToMetricsURL(String alertToMetricsURL) {
		this.alertToMetricsURL = alertToMetricsURL;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public String getAlertToHeaderURL() {
		return alertToHeaderURL;
	}

	public void setAlertToHeaderURL(String alertToHeaderURL) {
		this.alertToHeaderURL = alertToHeaderURL;
	}

	public String getLastChangedDate() {
		return lastChangedDate;
	}

	public void setLastChangedDate(String lastChangedDate) {
		this.lastChangedDate = lastChangedDate;
	}

	public String getProcessingStatus() {
		return processingStatus;
	}

	public void setProcessingStatus(String processingStatus) {
		this.processingStatus = processingStatus;
	}

	public String getProcessor() {
		return processor;
	}

	public void setProcessor(String processor) {
		this.processor = processor;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * Returns the stored list itself, or null if setDetails was never called.
	 */
	public List<AlertDetails> getDetails() {
		return details;
	}

	/**
	 * Keeps the reference as given, with no copy and no null check.
	 */
	public void setDetails(List<AlertDetails> details) {
		this.details = details;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getAlertToDetailsURL() {
		return alertToDetailsURL;
	}

	public void setAlertToDetailsURL(String alertToDetailsURL) {
		this.alertToDetailsURL = alertToDetailsURL;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getAlertName() {
		return alertName;
	}

	public void setAlertName(String alertName) {
		this.alertName = alertName;
	}

	public String getAlertTypeID() {
		return alertTypeID;
	}

	public void setAlertTypeID(String alertTypeID) {
		this.alertTypeID = alertTypeID;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getAlertCurrent() {
		return alertCurrent;
	}

	public void setAlertCurrent(String alertCurrent) {
		this.alertCurrent = alertCurrent;
	}

	public String getAlertWorst() {
		return alertWorst;
	}

	public void setAlertWorst(String alertWorst) {
		this.alertWorst = alertWorst;
	}

}
