/*
 * Holds one named measurement of an alert: first, last and worst ratings, min, max and last
 * values, and a free-text value. Every field is a string stored exactly as set, so any numeric
 * comparison needs parsing by the caller.
 */
package com.sap.techmon.entities;

public class AlertDetails {
	private String name;
	private String firstRating;
	private String lastRating;
	private String worstRating;
	private String minValue;
	private String maxValue;
	private String lastValue;
	private String textValue;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFirstRating() {
		return firstRating;
	}

	public void setFirstRating(String firstRating) {
		this.firstRating = firstRating;
	}

	public String getWorstRating() {
		return worstRating;
	}

	public void setWorstRating(String worstRating) {
		this.worstRating = worstRating;
	}

	public String getLastRating() {
		return lastRating;
	}

	public void setLastRating(String lastRating) {
		this.lastRating = lastRating;
	}

	public String getMinValue() {
		return minValue;
	}

	/**
	 * The parameter names min, max and last differ from the field names but fill minValue,
	 * maxValue and lastValue.
	 */
	public void setMinValue(String min) {
		this.minValue = min;
	}

	public String getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(String max) {
		this.maxValue = max;
	}

	public String getLastValue() {
		return lastValue;
	}

	/**
	 * Stored as a string like the other values; nothing here checks that it lies between minValue
	 * and maxValue.
	 */
	public void setLastValue(String last) {
		this.lastValue = last;
	}

	public String getTextValue() {
		return textValue;
	}

	public void setTextValue(String textValue) {
		this.textValue = textValue;
	}

}
