/*
 * Holds a lazily created shared list of POWLQuerySystem items, read by index. getInstance is the
 * only way in, because the constructor is private.
 */
package com.sap.techmon.model;

import com.sap.techmon.entities.POWLQuerySystem;

import java.util.ArrayList;
import java.util.List;

public class POWLQuerySystemModel
{
	
	private POWLQuerySystemModel()
	{
	}
	
	/**
	 * Public and non-final; if it is set to null, the next getInstance starts a new, empty list.
	 */
	public static POWLQuerySystemModel powlQuerySystemModel;
	private List<POWLQuerySystem> querySystemList = new ArrayList<POWLQuerySystem>();
	

	public static POWLQuerySystemModel getInstance()
	{
		if (powlQuerySystemModel == null)
		{
			powlQuerySystemModel = new POWLQuerySystemModel();
		}
		return powlQuerySystemModel;
	}

	public void addSystem(POWLQuerySystem system)
	{
		querySystemList.add(system);
	}

	public int getSize()
	{
		return querySystemList != null ? querySystemList.size() : 0;	
	}
	
	public POWLQuerySystem getItemAt(int index)
	{
		// Throws IndexOutOfBoundsException when index is not below getSize().
		return querySystemList!=null? querySystemList.get(index):null;
	}
	public void clearModel()
	{
		querySystemList.clear();
	}
}
