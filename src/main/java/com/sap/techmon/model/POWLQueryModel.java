/*
 * Holds a lazily created shared list of POWLQuery items and the query currently chosen. It can
 * also reset every query's selected-system count.
 */
package com.sap.techmon.model;

import com.sap.techmon.entities.POWLQuery;

import java.util.ArrayList;
import java.util.List;

public class POWLQueryModel
{
	
	private POWLQueryModel()
	{
	}
	
	private POWLQuery currentQuery;
	/**
	 * Public and non-final, so it can be reassigned elsewhere; getInstance recreates an empty
	 * model when it is null.
	 */
	public static POWLQueryModel powlQuerymodel;
	private List<POWLQuery> queryList = new ArrayList<POWLQuery>();
	
	public POWLQuery getCurrentQuery()
	{
		return currentQuery;
	}

	public static POWLQueryModel getInstance()
	{
		if (powlQuerymodel == null)
		{
			powlQuerymodel = new POWLQueryModel();
		}
		return powlQuerymodel;
	}

	public void addQuery(POWLQuery mQuery)
	{
		queryList.add(mQuery);
	}

	/**
	 * Same result as getCurrentQuery.
	 */
	public POWLQuery Query()
	{
		return currentQuery;
	}

	public void setCurrentQuery(POWLQuery currentQuery)
	{
		this.currentQuery = currentQuery;
	}

	public int getSize()
	{
		return queryList != null ? queryList.size() : 0;	
	}
	
	public POWLQuery getItemAt(int index)
	{
		// Throws IndexOutOfBoundsException for an index outside 0 to getSize() - 1.
		return queryList!=null? queryList.get(index):null;
	}
	public void clearModel()
	{
		queryList.clear();
	}
	
	public void unSelectSystemsINAllQueries()
	{
		for(int i=0;i<getSize();i++)
		{
			// Zeroes the count on each stored query; a null added through addQuery would throw
			// NullPointerException here.
			getItemAt(i).setNoOfSelectedSystems(0);
		}
	}
}
