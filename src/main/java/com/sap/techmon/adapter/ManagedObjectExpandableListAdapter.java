/*
 * Feeds an ExpandableListView with managed objects grouped under the keys of a sorted map taken
 * from the ManagedObjectModel singleton. Each group header shows the model's short text for its
 * key, and each child is a status row. Positions become data by walking the key set of the
 * currently shown map in sorted order, so group order follows the keys, not the labels. A text
 * filter builds a reduced map off the UI thread, and publishResults swaps it in, refreshes the
 * list and expands every group through the list view captured while rows were built.
 */
package com.sap.techmon.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.sap.techmon.activities.ManagedObjectExpandableListActivity;
import com.sap.techmon.application.R;
import com.sap.techmon.entities.ManagedObject;
import com.sap.techmon.model.ManagedObjectModel;
import com.sap.techmon.util.Colors;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class ManagedObjectExpandableListAdapter extends BaseExpandableListAdapter implements
		Filterable {

	/**
	 * Supplies the inflater, strings, colors and context for every row built here.
	 */
	private ManagedObjectExpandableListActivity tsdActivity; 
	private ManagedObjectModel model;	
	/**
	 * Unfiltered groups, key to objects; performFiltering reads only this map.
	 */
	protected TreeMap<String, List<ManagedObject>> originalMOs;
	/**
	 * The map currently shown, which every position lookup walks. It starts as the same map object
	 * as originalMOs and is replaced by each published filter result.
	 */
	protected TreeMap<String, List<ManagedObject>> filteredMOs;
	private final ManagedObjectsFilter filter ;
	private ExpandableListView parentView;

	/**
	 * Both maps start as the one object getGroupMap returned, so the list shows that map until a
	 * filter result is published.
	 */
	public ManagedObjectExpandableListAdapter(ManagedObjectExpandableListActivity activity) {
		super();
		this.tsdActivity = activity;
		this.model = ManagedObjectModel.getInstance();	
		
		this.originalMOs = this.model.getGroupMap();
		this.filteredMOs = this.originalMOs;
		
		this.filter = new ManagedObjectsFilter();
	}
	
	public Object getChild(int groupPosition, int childPosition) {
		return getSystem(groupPosition, childPosition);
	}

	/**
	 * Ids come from the context ID's hashCode and hasStableIds reports true, so a child keeps its
	 * id when filtering moves it; two objects with equal context IDs would share one id.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		ManagedObject system = getSystem(groupPosition, childPosition);
		return system.getContextID().hashCode();
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		// Kept for publishResults, which expands every group through it. getGroupView sets it too,
		// so it is there once any row has been built.
		this.parentView = (ExpandableListView) parent;

		ManagedObject system = getSystem(groupPosition, childPosition);

		LayoutInflater inflater = tsdActivity.getLayoutInflater();

		// A fresh row is inflated on each call and convertView is not reused, so views this method
		// does not touch keep the state the layout gives them.
		View view = inflater.inflate(R.layout.systems_list, parent, false);
		
		TextView sysIDText = (TextView) view.findViewById(R.id.contextName);
		TextView wmodeText = (TextView) view.findViewById(R.id.sysWMode);
		TextView runsOnText = (TextView) view.findViewById(R.id.runsOn);
		TextView alertText = (TextView) view.findViewById(R.id.numAlerts);
		ImageView availImg = (ImageView) view.findViewById(R.id.availImg);
		ImageView perfImg = (ImageView) view.findViewById(R.id.perfImg);
		ImageView confImg = (ImageView) view.findViewById(R.id.confImg);
		ImageView excImg = (ImageView) view.findViewById(R.id.excpImg);

		sysIDText.setText(system.getContextName());
		wmodeText.setContentDescription(system.getCurrentWMode());
		wmodeText.setText(system.getCurrentWMode());
		wmodeText.setContentDescription(system.getCurrentWMode());
		
		// The runs-on line is only filled for groups after the first; in group 0 it keeps whatever
		// the inflated layout gives it. A null, blank or whitespace-only host hides it.
		if(groupPosition > 0) {
			String runsOnHost = system.getRunsonHost();
			if (runsOnHost != null && !runsOnHost.trim().equalsIgnoreCase("")) {
				runsOnText.setVisibility(View.VISIBLE);
				String runs_on_text = tsdActivity.getString(R.string.runs_on_text);
				// Any $1 in the resource string is replaced by the host name.
				runs_on_text = runs_on_text.replace("$1", runsOnHost);
				runsOnText.setText(runs_on_text);
				runsOnText.setContentDescription(runs_on_text);
			} else {
				runsOnText.setVisibility(View.GONE);
			}
		}
		
		// The alert count arrives as a string and must parse as a decimal int, or parseInt throws
		// NumberFormatException. At 0 or below, the alert view is left as inflated; with "3", each
		// $1 in num_alerts_text becomes "3".
		int numAlerts = Integer.parseInt(system.getNumOfAlerts());
		if (numAlerts > 0) {
			alertText.setVisibility(View.VISIBLE);
			String alert_text = tsdActivity.getString(R.string.num_alerts_text);
			alert_text = alert_text.replace("$1", system.getNumOfAlerts());
			alertText.setText(alert_text);
			alertText.setContentDescription(alert_text);
		}

		// Each rating string is parsed to an int under the same rule as the alert count and handed
		// to Colors.setStatusIcon with its image view.
		Colors.setStatusIcon(Integer.parseInt(system.getAvailabilityRating()),
				availImg, tsdActivity);
		Colors.setStatusIcon(Integer.parseInt(system.getPerformanceRating()),
				perfImg, tsdActivity);
		Colors.setStatusIcon(Integer.parseInt(system.getConfigRating()),
				confImg, tsdActivity);
		Colors.setStatusIcon(Integer.parseInt(system.getExceptionRating()),
				excImg, tsdActivity);
		view.setBackgroundColor(tsdActivity.getResources().getColor(R.color.list_item_color));
		return view;
	}

	/**
	 * A null lookup means the position is past the last key, which counts here as an empty group;
	 * the keys are walked twice on the non-null path.
	 */
	public int getChildrenCount(int groupPosition) {
		return getGroupListForPosition(groupPosition) != null ? getGroupListForPosition(
				groupPosition).size()
				: 0;
	}

	public Object getGroup(int groupPosition) {
		// Builds the whole label list on each call and returns the short text at this index, not
		// the map key.
		return getGroups().get(groupPosition);
	}

	public int getGroupCount() {
		return getGroups().size();
	}

	public long getGroupId(int groupPosition) {
		// Group ids are plain positions, so after filtering the same id can name a different
		// group.
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		this.parentView = (ExpandableListView) parent;
		TextView textView = getGenericView();
		String groupText = getLabelForGroup(groupPosition);
		textView.setText(groupText);
		textView.setContentDescription(groupText);
		return textView;
	}
	
	/**
	 * Builds a header view in code rather than from a layout, one new view per call, with a fixed
	 * row height of 64 pixels.
	 */
	public TextView getGenericView() {
		// Layout parameters for the ExpandableListView
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, 64);

		TextView textView = new TextView(tsdActivity);
		textView.setLayoutParams(lp);
		// Center the text vertically
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		// Set the padding at 55 for the left
		textView.setPadding(55, 0, 0, 0);
		textView.setTextAppearance(tsdActivity.getApplicationContext(),R.style.SAPTheme_GroupTextAppearance_Medium);
		textView.setBackgroundColor(tsdActivity.getResources().getColor(R.color.group_hdr_bg_color));
		return textView;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private ManagedObject getSystem(int groupPosition, int childPosition) {
		return getManagedObject(groupPosition, childPosition);
	}

	/**
	 * Steps through the sorted keys counting from 0 and returns the list of the key at
	 * groupPosition. With keys A, B and C and position 1, it skips A and returns the list for B; a
	 * position of 3 or more ends the loop and returns null.
	 */
	private List<ManagedObject> getGroupListForPosition(
			int groupPosition) {

		Set<String> set = filteredMOs.keySet();
		Iterator<String> iterator = set.iterator();
		List<ManagedObject> list = null;

		int i = 0;
		
		while (iterator.hasNext()) {

			if (groupPosition == i) {
				String group = iterator.next();
				list = filteredMOs.get(group);
				return list;
			}
			iterator.next();
			i++;
		}
		return list;
	}

	/**
	 * groupPos must be below getGroupCount and childPos below that group's size; otherwise the
	 * null lookup or List.get throws.
	 */
	public ManagedObject getManagedObject(int groupPos, int childPos) {
		return getGroupListForPosition(groupPos).get(childPos);
	}

	private String getLabelForGroup(int position) {
		String label = getGroups().get(position);
		return label;
	}

	/**
	 * Maps every key of the shown map, in key order, to the short text of the group the model
	 * stores under that key, so index i here matches index i of getGroupListForPosition.
	 */
	public List<String> getGroups() {

		Set<String> set = filteredMOs.keySet();
		List<String> groupList = new ArrayList<String>();
		Iterator<String> iterator = set.iterator();
		while (iterator.hasNext()) {
			String group = model.getManagedObjectGroups().get(iterator.next()).getObjectShortText();
			groupList.add(group);
		}
		
		return groupList;
	}

	/**
	 * Filters as getFilter().filter(...) does: the result reaches publishResults, which swaps the
	 * shown map and expands every group.
	 */
	public void doFilter(CharSequence charSequence) {
		filter.filter(charSequence);
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	/**
	 * Works as an android.widget.Filter: performFiltering runs on a worker thread and
	 * publishResults on the UI thread.
	 */
	class ManagedObjectsFilter extends Filter {

		@Override
		protected FilterResults performFiltering(final CharSequence charSequence) {
			final FilterResults oReturn = new FilterResults();
			final TreeMap<String, List<ManagedObject>> results = new TreeMap<String, List<ManagedObject>>();
			
			if (charSequence != null) {
				
				Set<String> set = originalMOs.keySet();
				Iterator<String> iterator = set.iterator();
				while (iterator.hasNext()) {

					String key = iterator.next();
					List<ManagedObject> moList = originalMOs.get(key);
					List<ManagedObject> resultMOs = new ArrayList<ManagedObject>();
					for ( final ManagedObject mos : moList ) {    
					        // Case-insensitive substring test on the display name, since both
					        // sides are upper-cased: "sap" matches "MY_SAP_SYS". Matching objects
					        // are added as the same references.
					        if ( mos.getDisplayName().toUpperCase().contains(charSequence.toString().toUpperCase()) ) {
					        	resultMOs.add(mos);
					        }
					}
					
					// Groups left without a match are dropped, so the group count and positions
					// shrink with the filter.
					if(resultMOs.size() != 0) {
						results.put(key, resultMOs);
					}
				}
				oReturn.values = results;
			}

			return oReturn;
		}

		@Override
		protected void publishResults(final CharSequence charSequence,
				final FilterResults oResults) {
			// Swapping the map changes what every position lookup sees; notifyDataSetChanged
			// follows so the list re-reads counts and rows.
			filteredMOs = (TreeMap<String, List<ManagedObject>>) oResults.values;
			notifyDataSetChanged();
			
			// Each group of the new result is expanded through the stored list view.
			for(int i=0; i < getGroupCount(); i++)
				parentView.expandGroup(i);
			
		}

	};
}
