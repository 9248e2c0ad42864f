/*
 * Holds metrics grouped under string keys in a LinkedHashMap, so groups keep the order in which
 * their first metric arrived. The group names are the keys themselves. getGroups caches those
 * names, and the position-based getters index into that cache. Lookups by position therefore see
 * only groups that existed when the cache was built. getInstance lazily creates the one instance
 * behind the private constructor.
 */
package com.sap.techmon.model;

import com.sap.techmon.entities.Metric;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MetricModel
{

	private Map<String, List<Metric>> groupListMap;
	private List<String> groupList;
	private static MetricModel metricModel;

	private MetricModel()
	{
		groupListMap = new LinkedHashMap<String, List<Metric>>();
	}

	public void clearModel()
	{
		// Replaces the map and clears the cached names only when getGroups has built a cache since
		// the last reset. Without one, the stored metrics stay.
		if (groupList != null)
		{
			groupListMap = new LinkedHashMap<String, List<Metric>>();
			groupList = null;
		}
	}

	private List<Metric> getListForGroup(String groupType)
	{
		List<Metric> list = null;
		if (groupListMap.containsKey(groupType))
			list = groupListMap.get(groupType);
		else
		{
			List<Metric> metricList = new ArrayList<Metric>();
			groupListMap.put(groupType, metricList);
			list = metricList;
		}
		return list;
	}

	public List<Metric> getMetricList(int position)
	{
		List<Metric> metricList = null;
		int counter = 0;
		// Scans every entry without stopping early. With keys "a" and "b", position 1 returns b's
		// list, and any position outside 0..1 returns null.
		for (Map.Entry<String, List<Metric>> entry : groupListMap.entrySet())
		{
			if (counter == position)
				metricList = entry.getValue();
			counter++;
		}
		return metricList;
	}

	public void addMetric(String groupType, Metric metric)
	{
		getListForGroup(groupType).add(metric);
	}

	public int getGroupSize(int position)
	{
		// Throws IndexOutOfBoundsException when position is outside the cached group names.
		return getGroupListForPosition(position).size();
	}

	public static MetricModel getInstance()
	{
		if (metricModel == null)
		{
			metricModel = new MetricModel();
		}
		return metricModel;
	}

	public Metric getMetricObject(int groupPosition, int childPosition)
	{
		return getGroupListForPosition(groupPosition).get(childPosition);
	}

	private List<Metric> getGroupListForPosition(int groupPosition)
	{
		// Relies on the cached name list, so a group added after the first getGroups call cannot
		// be reached here.
		return groupListMap.get(getGroups().get(groupPosition));
	}

	public List<String> getGroups()
	{
		List<String> grouplist = null;
		if (groupList != null)
			grouplist = groupList;
		else
		{
			Set<String> set = groupListMap.keySet();
			groupList = new ArrayList<String>();
			Iterator<String> iterator = set.iterator();
			while (iterator.hasNext())
			{
				String group = iterator.next();
				groupList.add(group);
			}
			grouplist = groupList;
		}
		return grouplist;

	}

}
