/*
 * Compares string keys as integers, so "2" precedes "10"; a non-numeric key makes Integer.valueOf
 * throw NumberFormatException.
 */
package com.sap.techmon.model;

import java.util.Comparator;

class ManagedObjectComparator implements Comparator<String>
{
	public ManagedObjectComparator()
	{
	}

	public int compare(String key1, String key2)
	{

		Integer i = Integer.valueOf(key1);
		Integer j = Integer.valueOf(key2);
		return i.compareTo(j);
	}

}
