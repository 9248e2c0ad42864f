/*
 * Holds a group's object type, short text and name as set; only the short text has a getter, so
 * the other two can be written here but not read back.
 */
package com.sap.techmon.entities;

/**
 * The group of managed objects of one object type.
 */
public class ManagedObjectGroup {

	private String objectType;
	private String objectShortText;
	private String objectName;

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getObjectShortText() {
		return objectShortText;
	}

	public void setObjectShortText(String objectShortText) {
		this.objectShortText = objectShortText;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

}
