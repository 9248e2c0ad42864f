/*
 * Accessors for one monitored object's identity, host, work mode, per-category status and rating
 * values, and alert counts, which display code reads. SystemFactory hands out instances through
 * this type.
 */
package com.sap.techmon.systems;

/*
 *The Products creates an interface for some or all of the product
 *classes that is common to all products.
 */
public interface ISystem {
	
	public String getContextID();
	public void setContextID(String contextID);
	
	public String getContextName();
	public void setContextName(String contextName);
	
	/**
	 * Status values are plain ints. Colors maps the ints 0 to 3 to grey, green, yellow and red
	 * images, so values passed there should stay in that range.
	 */
	public int getAvailStatus();
	public void setAvailStatus(int availStatus);
	
	public int getPerfStatus();
	public void setPerfStatus(int perfStatus);
	
	public int getConfigStatus();
	public void setConfigStatus(int configStatus);
	
	public String getConfigRating();
	public void setConfigRating(String configRating);
	
	public String getPerformanceRating();
	public void setPerformanceRating(String performanceRating);
	
	public String getAvailabilityRating();
	public void setAvailabilityRating(String availabilityRating);
	
	public String getCurrentWMode();
	public void setCurrentWMode(String currentWMode);
	
	public String getExceptionRating();
	public void setExceptionRating(String exceptionRating);
	
	public String getDisplayName();
	public void setDisplayName(String displayName);
	
	public int getNumAvailAlerts();
	public void setNumAvailAlerts(int numAvailAlerts);
	
	public int getNumPerfAlerts();
	public void setNumPerfAlerts(int numPerfAlerts);
	
	public int getNumConfigAlerts();
	public void setNumConfigAlerts(int numConfigAlerts);
	
	public int getNumExceptionAlerts();
	public void setNumExceptionAlerts(int numExceptionAlerts);
	
	/**
	 * Read-only here. Colors.getColorForSystem turns 3, 2, 1 and 0 into red, yellow, green and
	 * gray, and anything else into 0.
	 */
	public int getMaxSeviority();
	
	public String getRunsonHost();
	public void setRunsOnHost(String runsonHost);
	
	public int getExceptionStatus();
	public void setExceptionStatus(int exceptionStatus);
	
	/**
	 * Unlike the per-category int counts, the total is held as a String.
	 */
	public String getNumOfAlerts();
	public void setNumOfAlerts(String num_Alerts);
}
