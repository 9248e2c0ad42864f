/*
 * Holds the technical-system list handed to setSystemList, together with the index of the current
 * system. The list is kept by reference, not copied. getCurrentSystem resolves the stored index
 * against that list on each call.
 */
package com.sap.techmon.model;

import com.sap.techmon.entities.TechnicalSystem;

import java.util.List;

public class TechnicalSystemModel
{
	private TechnicalSystemModel()
	{
	}

	private List<TechnicalSystem> techSysList;
	private static TechnicalSystemModel model;
	/**
	 * Starts at 0, so getCurrentSystem returns the first system until setCurrentSystem is called.
	 */
	private int currentSystem;

	public static TechnicalSystemModel getInstance()
	{
		if (model == null)
		{
			model = new TechnicalSystemModel();
		}

		return model;
	}

	public void setSystemList(List<TechnicalSystem> systemList)
	{
		this.techSysList = systemList;
	}
	public List<TechnicalSystem> getSystemList()
	{
		return techSysList;
	}

	public TechnicalSystem getSystem(int position)
	{
		// Null before any list is set; otherwise throws IndexOutOfBoundsException for a position
		// outside the list.
		return techSysList != null ? techSysList.get(position) : null;
	}

	public void setCurrentSystem(int position)
	{
		this.currentSystem = position;
	}
	
	public TechnicalSystem getCurrentSystem()
	{
		return getSystem(currentSystem);
	}
	
	public void clearModel()
	{
		if(techSysList != null){
			// Clears the caller's list object in place, since setSystemList stored that same
			// reference; currentSystem is kept.
			techSysList.clear();
		}
		
	}
}
