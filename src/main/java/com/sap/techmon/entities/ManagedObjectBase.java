/*
 * Shared state for monitored objects that implement ISystem: identity and type strings, four
 * per-category alert counters, four int statuses, and four rating strings. getTotalNoOfAlerts adds
 * up the counters each time it is called, and getMaxSeviority parses the rating strings and
 * returns the largest. The fields are protected so subclasses such as TechnicalSystem can fill
 * them directly, for example when restoring from a Parcel. Nothing is validated when set, so the
 * ratings must hold integer text before getMaxSeviority is called.
 */
package com.sap.techmon.entities;

import com.sap.techmon.systems.ISystem;

import java.util.Arrays;

public abstract class ManagedObjectBase implements ISystem {

	protected String contextID;
	protected String contextName;
	protected String currentWMode;
	protected String systemType;
	protected String runsOnHost;
	/**
	 * Four per-category alert counts that getTotalNoOfAlerts adds together; they default to 0.
	 */
	protected int numPerfAlerts;
	protected int numConfigAlerts;
	protected int numExceptionAlerts;
	protected int availStatus;
	protected int configStatus;
	protected int perfStatus;
	protected int exceptionStatus;
	protected String displayName;
	/**
	 * A string count set on its own; getTotalNoOfAlerts does not read it, so it can differ from
	 * the computed sum.
	 */
	protected String numOfAlerts;
	protected String availabilityRating;
	protected String configRating;
	protected String exceptionRating;
	protected String performanceRating;
	protected int numAvailAlerts;
	protected int totalNoOfAlerts;

	/**
	 * Recomputed on every call from the four counters rather than read from a stored field: for
	 * example 2 availability, 1 performance, 0 config and 3 exception alerts give 6.
	 */
	public int getTotalNoOfAlerts() {
		return numAvailAlerts+numPerfAlerts+numConfigAlerts+numExceptionAlerts;
	}

	public String getCurrentWMode() {
		return currentWMode;
	}

	public void setCurrentWMode(String currentWMode) {
		this.currentWMode = currentWMode;
	}

	public int getNumPerfAlerts() {
		return numPerfAlerts;
	}

	public void setNumPerfAlerts(int numPerfAlerts) {
		this.numPerfAlerts = numPerfAlerts;
	}

	public int getNumConfigAlerts() {
		return numConfigAlerts;
	}

	public void setNumConfigAlerts(int numConfigAlerts) {
		this.numConfigAlerts = numConfigAlerts;
	}

	public int getNumExceptionAlerts() {
		return numExceptionAlerts;
	}

	public void setNumExceptionAlerts(int numExceptionAlerts) {
		this.numExceptionAlerts = numExceptionAlerts;
	}

	public int getAvailStatus() {
		return availStatus;
	}

	public void setAvailStatus(int availStatus) {
		this.availStatus = availStatus;
	}

	public int getConfigStatus() {
		return configStatus;
	}

	public void setConfigStatus(int configStatus) {
		this.configStatus = configStatus;
	}

	public int getPerfStatus() {
		return perfStatus;
	}

	public void setPerfStatus(int perfStatus) {
		this.perfStatus = perfStatus;
	}

	public int getExceptionStatus() {
		return exceptionStatus;
	}

	public void setExceptionStatus(int exceptionStatus) {
		this.exceptionStatus = exceptionStatus;
	}

	public String getContextID() {
		return contextID;
	}

	@Override
	public void setContextID(String contextId) {
		this.contextID = contextId;

	}

	/**
	 * Same value as getRunsOnHost; this spelling satisfies the ISystem override.
	 */
	@Override
	public String getRunsonHost() {
		return runsOnHost;
	}

	public String getContextName() {
		return contextName;
	}

	public void setContextName(String contextName) {
		this.contextName = contextName;
	}

	public String getSystemType() {
		return systemType;
	}

	public void setSystemType(String systemType) {
		this.systemType = systemType;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getNumOfAlerts() {
		return numOfAlerts;
	}

	public void setNumOfAlerts(String numOfAlerts) {
		this.numOfAlerts = numOfAlerts;
	}

	public String getRunsOnHost() {
		return runsOnHost;
	}

	public void setRunsOnHost(String runsOnHost) {
		this.runsOnHost = runsOnHost;
	}

	public String getAvailabilityRating() {
		return availabilityRating;
	}

	public void setAvailabilityRating(String availabilityRating) {
		this.availabilityRating = availabilityRating;
	}

	public String getConfigRating() {
		return configRating;
	}

	public void setConfigRating(String configRating) {
		this.configRating = configRating;
	}

	public String getExceptionRating() {
		return exceptionRating;
	}

	public void setExceptionRating(String exceptionRating) {
		this.exceptionRating = exceptionRating;
	}

	public String getPerformanceRating() {
		return performanceRating;
	}

	public void setPerformanceRating(String performanceRating) {
		this.performanceRating = performanceRating;
	}

	public int getNumAvailAlerts() {
		return numAvailAlerts;
	}

	public void setNumAvailAlerts(int numAvailAlerts) {
		this.numAvailAlerts = numAvailAlerts;
	}

	/**
	 * Throws NumberFormatException if any of the four rating strings is null or not integer text.
	 * Example: availability "1", config "3", performance "2", exception "0" are placed as
	 * [1,3,2,0], sorted to [0,1,2,3], and 3 is returned.
	 */
	public int getMaxSeviority() {
		int seviority = 0;
		int[] seviorityArray = new int[4];
		seviorityArray[0] = Integer.parseInt(this.availabilityRating);
		seviorityArray[1] = Integer.parseInt(this.configRating);
		seviorityArray[2] = Integer.parseInt(this.performanceRating);
		seviorityArray[3] = Integer.parseInt(this.exceptionRating);

		// An ascending sort leaves the largest value in the last slot, which is the one read next.
		Arrays.sort(seviorityArray);
		seviority = seviorityArray[seviorityArray.length-1];
		return seviority;
	}

}
