/*
 * Holds a lazily created shared list of FavPOWLQuery items and the query currently chosen. The
 * private constructor leaves getInstance as the only way to obtain the model.
 */
package com.sap.techmon.model;

import com.sap.techmon.entities.FavPOWLQuery;

import java.util.ArrayList;
import java.util.List;

public class FavPOWLQueryModel
{
	
	private FavPOWLQueryModel()
	{
	}
	
	private FavPOWLQuery currentQuery;
	/**
	 * Public and non-final, so other code can reassign it; after a reset to null, getInstance
	 * builds a new, empty model.
	 */
	public static FavPOWLQueryModel powlQuerymodel;
	private List<FavPOWLQuery> queryList = new ArrayList<FavPOWLQuery>();
	
	public FavPOWLQuery getCurrentQuery()
	{
		return currentQuery;
	}

	public static FavPOWLQueryModel getInstance()
	{
		if (powlQuerymodel == null)
		{
			powlQuerymodel = new FavPOWLQueryModel();
		}
		return powlQuerymodel;
	}

	public void addQuery(FavPOWLQuery mQuery)
	{
		queryList.add(mQuery);
	}

	/**
	 * Returns the same field as getCurrentQuery.
	 */
	public FavPOWLQuery Query()
	{
		return currentQuery;
	}

	public void setCurrentQuery(FavPOWLQuery currentQuery)
	{
		this.currentQuery = currentQuery;
	}

	public int getSize()
	{
		return queryList != null ? queryList.size() : 0;	
	}
	
	public FavPOWLQuery getItemAt(int index)
	{
		// Throws IndexOutOfBoundsException when index lies outside 0 to getSize() - 1.
		return queryList!=null? queryList.get(index):null;
	}
	public void clearModel()
	{
		// Empties the list but leaves currentQuery unchanged.
		queryList.clear();
	}
}
