/*
 * Holds managed objects in lists keyed by group name, plus group descriptors keyed by id in a
 * TreeMap sorted numerically. Group positions come from getGroups, which caches each descriptor's
 * short text in id order. A position lookup reads that cached name and uses it as the key into the
 * object lists, so objects must be added under the same short text. The constructor stores itself
 * in the static field behind getInstance.
 */
package com.sap.techmon.model;

import com.sap.techmon.entities.ManagedObject;
import com.sap.techmon.entities.ManagedObjectGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public  class ManagedObjectModel
{

	private Map<String, List<ManagedObject>> groupListMap;
	private List<String> groupList;
	private Map<String, ManagedObjectGroup> managedObjectGroups;
	private static ManagedObjectModel model;
	private ManagedObject currentMO;
	/**
	 * Stored and returned as given; nothing in this class derives or updates it.
	 */
	private int totalNoOfAlerts;

	public int getTotalNoOfAlerts()
	{
		return totalNoOfAlerts;
	}

	public void setTotalNoOfAlerts(int totalNoOfAlerts)
	{
		this.totalNoOfAlerts = totalNoOfAlerts;
	}
	
	public void clearModel()
	{
		managedObjectGroups.clear();
		groupListMap.clear();
		// currentMO and totalNoOfAlerts are not reset here.
		groupList = null;
	}

	private List<ManagedObject> getListForGroup(String groupType)
	{
		List<ManagedObject> list = null;
		if (groupListMap.containsKey(groupType))
			list = groupListMap.get(groupType);
		else
		{
			List<ManagedObject> moList = new ArrayList<ManagedObject>();
			groupListMap.put(groupType, moList);
			list = moList;
		}
		return list;
	}

	public void addManagedObject(String groupType, ManagedObject mObject)
	{
		getListForGroup(groupType).add(mObject);
	}

	public int getGroupSize(int position)
	{
		// NullPointerException if no list exists under that group's short text;
		// IndexOutOfBoundsException if position is outside the group names.
		return getGroupListForPosition(position).size();
	}

	public ManagedObjectModel()
	{
		ManagedObjectComparator comparator = new ManagedObjectComparator();
		// This map uses natural String order, while the descriptor map below sorts numerically,
		// and only the descriptor map decides group positions.
		groupListMap = new TreeMap<String, List<ManagedObject>>();
		managedObjectGroups = new TreeMap<String, ManagedObjectGroup>(comparator);

		model = this;
	}

	public static ManagedObjectModel getInstance()
	{
		if (model == null)
		{
			model = new ManagedObjectModel();
		}

		return model;
	}

	public ManagedObject getManagedObject(int groupPosition, int childPosition)
	{
		return getGroupListForPosition(groupPosition).get(childPosition);
	}

	private List<ManagedObject> getGroupListForPosition(int groupPosition)
	{
		// Example: ids "2" → short text "A" and "10" → "B" give names ["A", "B"]. Position 1 then
		// reads groupListMap.get("B").
		return groupListMap.get(getGroups().get(groupPosition));
	}

	public List<String> getGroups()
	{
		List<String> grouplist = null;
		if (groupList != null)
			grouplist = groupList;
		else
		{
			Set<String> set = managedObjectGroups.keySet();
			groupList = new ArrayList<String>();
			Iterator<String> iterator = set.iterator();
			while (iterator.hasNext())
			{
				String group = managedObjectGroups.get(iterator.next()).getObjectShortText();
				groupList.add(group);

			}
			grouplist = groupList;
		}
		return grouplist;

	}

	public void setCurrentMO(ManagedObject mo)
	{
		this.currentMO = mo;
	}

	public ManagedObject getCurrentMO()
	{
		return currentMO;
	}

	public void addGroup(String groupId, ManagedObjectGroup group)
	{
		// A group added after getGroups has cached its names stays unlisted until clearModel.
		managedObjectGroups.put(groupId, group);
	}

	public Map<String, ManagedObjectGroup> getManagedObjectGroups()
	{
		// Returns the live map, so callers' changes alter the group order and contents.
		return managedObjectGroups;
	}

	public TreeMap<String, List<ManagedObject>> getGroupMap()
	{
		return (TreeMap<String, List<ManagedObject>>) groupListMap;
	}

}
