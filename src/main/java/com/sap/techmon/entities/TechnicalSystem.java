/*
 * A ManagedObjectBase that adds a caption, three URL strings and a string configuration status,
 * and can be passed between Android components as a Parcelable. writeToParcel writes ten strings,
 * and the Parcel constructor reads them back in the same order. The caption, URLs, runsOnHost,
 * displayName and all int counters and statuses are not written, so a restored object has them as
 * null or 0. Reordering, adding or removing a field in one of the two methods without the other
 * shifts every later value into the wrong field.
 */
package com.sap.techmon.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class TechnicalSystem extends ManagedObjectBase implements Parcelable {

	private String techSysCaption;
	private String techSysToManagedObjectsURL;
	private String techSysToAlertsURL;
	private String techSysToCategoriesURL;
	/**
	 * A string separate from the inherited int configStatus; only this field travels through the
	 * parcel.
	 */
	private String configurationStatus;

	public String getTechSysCaption() {
		return techSysCaption;
	}

	public void setTechSysCaption(String techSysCaption) {
		this.techSysCaption = techSysCaption;
	}

	/**
	 * Leaves every field null or 0; callers fill it through the setters.
	 */
	public TechnicalSystem() {
		super();
	}

	/**
	 * Restores the fields written by {@link #writeToParcel(Parcel, int)}, in
	 * the same order.
	 * 
	 * @param in
	 */
	public TechnicalSystem(Parcel in) {
		this.contextID = in.readString();
		this.contextName = in.readString();
		this.currentWMode = in.readString();
		this.systemType = in.readString();
		this.configurationStatus = in.readString();
		this.availabilityRating = in.readString();
		this.configRating = in.readString();
		this.exceptionRating = in.readString();
		this.numOfAlerts = in.readString();
		this.performanceRating = in.readString();
	}

	public String getTechSysToCategoriesURL() {
		return techSysToCategoriesURL;
	}

	public void setTechSysToCategoriesURL(String techSysToCategoriesURL) {
		this.techSysToCategoriesURL = techSysToCategoriesURL;
	}

	public String getTechSysToAlertsURL() {
		return techSysToAlertsURL;
	}

	public void setTechSysToAlertsURL(String techSysToAlertsURL) {
		this.techSysToAlertsURL = techSysToAlertsURL;
	}

	public String getTechSysToManagedObjectsURL() {
		return techSysToManagedObjectsURL;
	}

	public void setTechSysToManagedObjectsURL(String techSysToManagedObjectsURL) {
		this.techSysToManagedObjectsURL = techSysToManagedObjectsURL;
	}

	/**
	 * Reads and writes the same inherited field as the base methods.
	 */
	@Override
	public String getSystemType() {
		return systemType;
	}

	@Override
	public void setSystemType(String systemType) {
		this.systemType = systemType;
	}

	public String getConfigurationStatus() {
		return configurationStatus;
	}

	public void setConfigurationStatus(String configurationStatus) {
		this.configurationStatus = configurationStatus;
	}

	/**
	 * Android finds this static field by name to rebuild objects; createFromParcel passes the
	 * Parcel to the matching constructor.
	 */
	public static final Parcelable.Creator<TechnicalSystem> CREATOR = new Parcelable.Creator<TechnicalSystem>() {
		public TechnicalSystem createFromParcel(Parcel in) {
			return new TechnicalSystem(in);
		}

		public TechnicalSystem[] newArray(int size) {
			return null;
		}
	};

	@Override
	public int describeContents() {
		// 0 means the parcel holds no special objects such as file descriptors.
		return 0;
	}

	/**
	 * The flags argument is ignored; the write order here must match the read order in the Parcel
	 * constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Seralization
		dest.writeString(this.contextID);
		dest.writeString(this.contextName);
		dest.writeString(this.currentWMode);
		dest.writeString(this.systemType);
		dest.writeString(this.configurationStatus);
		dest.writeString(this.availabilityRating);
		dest.writeString(this.configRating);
		dest.writeString(this.exceptionRating);
		dest.writeString(this.numOfAlerts);
		dest.writeString(this.performanceRating);
	}

}
