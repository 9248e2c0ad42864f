/*
 * Keeps events grouped under string keys in a TreeMap sorted numerically by EventSorter, and
 * serves them by group and child position. addEvent creates a group's list on first use. getGroups
 * caches one name per group, taken from its first event. Position lookups walk the keys in sorted
 * order. The constructor stores itself in the static field read by getInstance, so a later `new
 * EventModel()` replaces the shared instance.
 */
package com.sap.techmon.model;

import com.sap.techmon.entities.Event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class EventModel {

	private Map<String, List<Event>> groupListMap;
	private List<String> groupList;
	private static EventModel eventModel;
	private Event  currentEvent;
	
	
	
	public Event getCurrentEvent()
	{
		return currentEvent;
	}



	public void setCurrentEvent(Event currentEvent)
	{
		this.currentEvent = currentEvent;
	}



	public EventModel() {
		EventSorter comparator = new EventSorter();
		// Keys must parse as ints; EventSorter compares them numerically, so "3" precedes "20".
		groupListMap = new TreeMap<String, List<Event>>(comparator);

		eventModel = this;
	}

		/**
		 * Drops the stored events; setting groupList to null makes the next getGroups rebuild it.
		 */
		public void clearModel(){
		groupListMap.clear();
		groupList = null;
		
	}
	
	private List<Event> getListForGroup(String groupType) {
		List<Event> list = null;
		if (groupListMap.containsKey(groupType))
			list = groupListMap.get(groupType);
		else {
			List<Event> evtList = new ArrayList<Event>();
			groupListMap.put(groupType, evtList);
			list = evtList;
		}
		return list;
	}

	/**
	 * Groups added after getGroups has built its cache are not listed until clearModel runs.
	 */
	public void addEvent(String groupType, Event mEvent) {
		getListForGroup(groupType).add(mEvent);
	}

	public int getGroupSize(int position) {
		// Yields 0 instead of failing when the position is negative or beyond the last group.
		return getGroupListForPosition(position) != null ? getGroupListForPosition(
				position).size() : 0;
	}

	public static EventModel getInstance() {
		if (eventModel == null) {
			eventModel = new EventModel();
		}
		return eventModel;
	}

	public TreeMap<String, List<Event>> getGroupMap() {

		// Returns the live TreeMap the constructor created, so changes through it affect this
		// model.
		return (TreeMap<String, List<Event>>) groupListMap;
	}

	public Event getEventObject(int groupPosition, int childPosition) {
		// NullPointerException for an unknown group position, and IndexOutOfBoundsException for a
		// bad child index.
		return getGroupListForPosition(groupPosition).get(childPosition);
	}

	/**
	 * Counts keys in sorted order: with keys "2" and "7", position 1 gives the list stored under
	 * "7".
	 */
	private List<Event> getGroupListForPosition(int groupPosition) {
		List<Event> list = null;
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
	 * Built once and then reused until clearModel. Each name is the category of the first event in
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
				// Each list created by addEvent receives its event immediately, so get(0) has an
				// element.
				Event evt = groupListMap.get(group).get(0);
				String grpName = evt.getCategory();
				groupList.add(grpName);

			}
			grouplist = groupList;
		}
		return grouplist;

	}

}
