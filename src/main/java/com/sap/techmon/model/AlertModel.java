/*
 * Keeps alerts grouped under string keys in a TreeMap sorted numerically by AlertComparator, and
 * serves them by group and child position. addAlert creates a group's list on first use. getGroups
 * builds and caches one display name per group from that group's first alert. getGroupSize and
 * getAlertObject find a group by walking the keys in sorted order. The constructor stores itself
 * in the static field behind getInstance, so the most recently constructed instance is the shared
 * one.
 */
package com.sap.techmon.model;

import com.sap.techmon.entities.Alert;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class AlertModel
{

	private Map<String, List<Alert>> groupListMap;
	private List<String> groupList;
	private static AlertModel alertModel;
	private Alert  currentAlert;

	
	/**
	 * Drops the stored alerts; setting groupList to null makes the next getGroups rebuild it.
	 */
	public void clearModel() {
		groupListMap.clear();
		groupList = null;
	}
	
	public Alert getCurrentAlert()
	{
		return currentAlert;
	}



	public void setCurrentAlert(Alert currentAlert)
	{
		this.currentAlert = currentAlert;
	}



	public AlertModel()
	{
		
			AlertComparator comparator = new AlertComparator();
			// Every key put or looked up here must parse as an int, because each comparison goes
			// through AlertComparator.
			groupListMap = new TreeMap<String, List<Alert>>(comparator);
		

		alertModel = this;
	}

	public TreeMap<String, List<Alert>> getGroupMap() {

		// Hands out the live map rather than a copy; the cast holds because the constructor always
		// assigns a TreeMap.
		return (TreeMap<String, List<Alert>>) groupListMap;
	}

	private List<Alert> getListForGroup(String groupType) {
		List<Alert> list = null;
		if (groupListMap.containsKey(groupType))
			list = groupListMap.get(groupType);
		else {
			List<Alert> alertList = new ArrayList<Alert>();
			groupListMap.put(groupType, alertList);
			list = alertList;
		}
		return list;
	}

	/**
	 * A group added after getGroups has run is missing from the cached names until clearModel
	 * resets them.
	 */
	public void addAlert(String groupType, Alert mAlert) {
		getListForGroup(groupType).add(mAlert);
	}

	public int getGroupSize(int position) {
		// Looks the group up twice; a position past the last group, or a negative one, finds no
		// list and yields 0.
		return getGroupListForPosition(position) != null ? getGroupListForPosition(
				position).size() : 0;
	}

	public static AlertModel getInstance()
	{
		if (alertModel == null)
		{
			alertModel = new AlertModel();
		}
		return alertModel;
	}

	public Alert getAlertObject(int groupPosition, int childPosition) {
		// Throws NullPointerException when groupPosition matches no group, and
		// IndexOutOfBoundsException for a bad childPosition.
		return getGroupListForPosition(groupPosition).get(childPosition);
	}

	/**
	 * Linear walk in key order: with keys "1", "5" and "12", position 2 returns the list under
	 * "12".
	 */
	private List<Alert> getGroupListForPosition(int groupPosition) {
		List<Alert> list = null;
		Set<String> set = groupListMap.keySet();
		Iterator<String> iterator = set.iterator();
		int i = 0;
		while (iterator.hasNext()) {
			if (groupPosition == i) {
				list = groupListMap.get(iterator.next());
				break;
			}
			iterator.next();
			i++;
		}
		return list;
	}

	/**
	 * Built once and then reused until clearModel. Each name is the category of the first alert in
	 * its group.
	 */
	public List<String> getGroups() {
		List<String> grouplist = null;
		if (groupList != null)
			grouplist = groupList;
		else {
			Set<String> set = groupListMap.keySet();
			groupList = new ArrayList<String>();
			Iterator<String> iterator = set.iterator();
			while (iterator.hasNext()) {
				String group = iterator.next();
				// addAlert adds an alert to each list it creates, so get(0) finds an element for
				// those groups.
				Alert alert = groupListMap.get(group).get(0);
				String grpName = alert.getCategory();
				groupList.add(grpName);

			}
			grouplist = groupList;
		}
		return grouplist;

	}

}
