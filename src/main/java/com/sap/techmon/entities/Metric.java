/*
 * Carries one metric's group id, id, name, integer status, value, threshold and type, each stored
 * as set with no conversion; only name, status and value can be read back.
 */
package com.sap.techmon.entities;

/**
 * One metric of an event or alert. Value and threshold are kept as the strings received.
 */
public class Metric {

	private String metricGroupID;
	private String metricID;
	private String metricName;
	private int metricStatus;
	/**
	 * Value and threshold stay Strings, so nothing in this class parses them into numbers or
	 * compares them.
	 */
	private String metricValue;
	private String metricThreshold;
	private String metricType;

	public void setMetricGroupID(String metricGroupID) {
		this.metricGroupID = metricGroupID;
	}

	public void setMetricID(String metricID) {
		this.metricID = metricID;
	}

	public String getMetricName() {
		return metricName;
	}

	public void setMetricName(String metricName) {
		this.metricName = metricName;
	}

	public int getMetricStatus() {
		return metricStatus;
	}

	public void setMetricStatus(int metricStatus) {
		this.metricStatus = metricStatus;
	}

	public String getMetricValue() {
		return metricValue;
	}

	public void setMetricValue(String metricValue) {
		this.metricValue = metricValue;
	}

	public void setMetricThreshold(String metricThreshold) {
		this.metricThreshold = metricThreshold;
	}

	public void setMetricType(String metricType) {
		this.metricType = metricType;
	}

}
