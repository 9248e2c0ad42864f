/*
 * Presents alerts from AlertModel's group map as an expandable list, with one group per map key,
 * one row per alert, and text filtering. originalAlerts is the model's map and the only input to
 * filtering. filteredAlerts drives every count and lookup, and it starts as the same map.
 * AlertsFilter builds a new map of matching alerts, and publishResults swaps it into
 * filteredAlerts, refreshes the list and expands every group. A group position is the index of a
 * key in the TreeMap's sorted key order.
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

import com.sap.techmon.activities.AlertsExpandableActivity;
import com.sap.techmon.application.R;
import com.sap.techmon.entities.Alert;
import com.sap.techmon.model.AlertModel;
import com.sap.techmon.util.Colors;
import com.sap.techmon.util.LocaleUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class AlertExpandableListAdapter extends BaseExpandableListAdapter implements
		Filterable {

	private AlertModel model;
	protected TreeMap<String, List<Alert>> originalAlerts;
	protected TreeMap<String, List<Alert>> filteredAlerts;
	private AlertsExpandableActivity alertActivity;
	/**
	 * One filter instance serves both doFilter and getFilter, so both entry points update the same
	 * filteredAlerts.
	 */
	private final AlertsFilter filter;
	/**
	 * Captured from the parent argument whenever a header is drawn; publishResults expands groups
	 * through it, so the list must have drawn something before a filter result arrives.
	 */
	private ExpandableListView parentView;

	public AlertExpandableListAdapter(AlertsExpandableActivity activity) {
		alertActivity = activity;
        model = AlertModel.getInstance();
        originalAlerts = model.getGroupMap();
        // Both fields point to the same map until the first filter result is published.
        filteredAlerts = originalAlerts;
        filter = new AlertsFilter();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
        return getAlert(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
         // Strings are immutable and have good hashCode() supplied.
         Alert alert = getAlert(groupPosition, childPosition);
         // Two alerts with the same name, in any group, produce the same id.
         return alert.getAlertName().hashCode();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
        // A ConvertView can be reused, but we don't take advantage of that here
		
        //get reference to the parent View
        parentView = (ExpandableListView) parent;
		Alert alert = getAlert(groupPosition, childPosition);
		
		LayoutInflater inflater = alertActivity.getLayoutInflater();
		
		View view = inflater.inflate(R.layout.alert_list_item, parent, false);

		TextView alertNameText = (TextView) view.findViewById(R.id.alert_name);
		alertNameText.setText(alert.getAlertName());
		alertNameText.setContentDescription(alert.getAlertName());

		TextView alertDateTimeText = (TextView) view
				.findViewById(R.id.alert_date_time);
		alertDateTimeText.setText(LocaleUtil.getFormattedDateTime(alert.getLastChangedDate(),alertActivity.getApplicationContext()));
		alertDateTimeText.setContentDescription(LocaleUtil.getFormattedDateTime(alert.getLastChangedDate(),alertActivity.getApplicationContext()));

		TextView alertPriorityText = (TextView) view
				.findViewById(R.id.alert_priority);
		alertPriorityText.setText(alert.getPriority());
		alertPriorityText.setContentDescription(alert.getPriority());

		String currentRating = alert.getAlertCurrent();
		String worstRating = alert.getAlertWorst();
		ImageView alertCurrentImage = (ImageView) view.findViewById(R.id.alert_current_icon);
		ImageView alertWorstImage= (ImageView) view.findViewById(R.id.alert_worst_icon);
		
		// Both rating strings must parse as decimal integers; Integer.parseInt throws
		// NumberFormatException on null or non-numeric text.
		Colors.setStatusIcon(Integer.parseInt(currentRating), alertCurrentImage, alertActivity);
		Colors.setStatusIcon(Integer.parseInt(worstRating), alertWorstImage, alertActivity);
		
		view.setBackgroundColor(alertActivity.getResources().getColor(R.color.list_item_color));
		
		return view;
		
	}

	@Override
	public int getChildrenCount(int groupPosition) {
	      List<Alert> list = getGroupListForPosition(groupPosition);
	        // A position past the last key makes the lookup return null, which is reported here as
	        // zero children.
	        return list != null ? list.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// The label is the category of the group's first alert, not the map key, so two keys may
		// show the same label.
		return getGroups().get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return getGroups().size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		parentView = (ExpandableListView) parent;
		TextView textView = getGenericView();
		String groupText = getLabelForGroup(groupPosition);
		textView.setText(groupText);
		textView.setContentDescription(groupText);
		return textView;
	}

	public TextView getGenericView() {
        // Layout parameters for the ExpandableListView
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 64);
 
        TextView textView = new TextView(alertActivity);
        textView.setLayoutParams(lp);
        // Center the text vertically
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // Set the text starting position
        textView.setPadding(55, 0, 0, 0);
        textView.setTextAppearance(alertActivity.getApplicationContext(), R.style.SAPTheme_GroupTextAppearance_Medium);
        textView.setBackgroundColor(alertActivity.getResources().getColor(R.color.group_hdr_bg_color));
        return textView;
    }

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private Alert getAlert(int groupPosition, int childPosition) {
		Alert requestedAlert = getAlertObject(groupPosition, childPosition);
        return requestedAlert;

	}

	/**
	 * Walks the sorted keys, advancing the iterator once per skipped key, and stops at the key
	 * whose index equals position. For keys "A", "B", "C" and position 1, "A" is skipped with cnt
	 * becoming 1, and then the list for "B" is returned. A position at or beyond the key count
	 * returns null.
	 */
	private List<Alert> getGroupListForPosition(int position) {
        List<Alert> list = null;
        Set<String> set = filteredAlerts.keySet();
        Iterator<String> it = set.iterator();
        int cnt = 0;
        while (it.hasNext()) {
            if (position==cnt){
            	list = filteredAlerts.get(it.next());
                break;
            }
            it.next();
            cnt++;
        }
        return list;
    }
	
	public Alert getAlertObject(int groupPosition, int childPosition) {
        List<Alert> list = getGroupListForPosition(groupPosition);
        // An out-of-range groupPosition leaves list null, so this throws NullPointerException;
        // childPosition must be below the group's size.
        return list.get(childPosition);
    }
	
	private String getLabelForGroup(int groupPosition) {
        String label = getGroups().get(groupPosition);
        return label;
    }

	public List<String> getGroups() {
		List<String> groupList = new ArrayList<String>();
		String grpName;
		// A null map, stored when a filter runs with a null constraint, yields no groups.
		if (filteredAlerts  != null){
			Set<String> set = filteredAlerts.keySet();
			Iterator<String> it = set.iterator();
			while (it.hasNext()){
				String group = it.next();
				// Each group list must be non-empty for get(0); the filter only stores keys with
				// at least one match, which keeps this true for filtered maps.
				Alert alert = filteredAlerts.get(group).get(0);
				grpName = alert.getCategory();
				groupList.add(grpName);
			}
		}
		return groupList;
	}
	
	public void doFilter(CharSequence search){
		filter.filter(search);
	}

	@Override
	public Filter getFilter() {
		return filter;
	}
	
	class AlertsFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			
			FilterResults oReturn = new FilterResults();
	           // Reads only originalAlerts, so each new search starts from the full set rather
	           // than narrowing the previous result.
	           TreeMap<String, List<Alert>> results = new TreeMap<String, List<Alert>>();
	       
	           // With a null constraint values stays null, which publishResults stores and
	           // getGroups treats as no groups.
	           if (constraint!=null){
	        	
	        	   Set<String> set = originalAlerts.keySet();
	        	   Iterator<String> it = set.iterator();
	        	   while (it.hasNext()){
	        		   String key = it.next();
	        		   List<Alert> alertList = originalAlerts.get(key);
	        		 
	                   List<Alert> resultEvents = new ArrayList<Alert>();
	              
	                   for(Alert alert: alertList) {
	                	   // Case-insensitive substring match on name or priority: "cpu" matches
	                	   // "High CPU Load". An empty constraint matches every alert, which
	                	   // rebuilds the full set in new lists.
	                	   if (alert.getAlertName().toUpperCase().contains(constraint.toString().toUpperCase()) || 
	                			   (alert.getPriority().toUpperCase().contains(constraint.toString().toUpperCase()))){
	                		   resultEvents.add(alert);	        		   
	                	   }
	                   }
	                   
	                   // Groups without matches are dropped, so group positions shift after
	                   // filtering.
	                   if (resultEvents.size() != 0){
	                	   results.put(key, resultEvents);
	                   }
	        	   }
	              
	               oReturn.values = results;            
	           }      	
	           return oReturn;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Unchecked cast because FilterResults.values is typed Object.
			filteredAlerts = (TreeMap<String, List<Alert>>)results.values;
			notifyDataSetChanged();
			// Every group of the new result is expanded so matches are visible without opening
			// headers.
			for (int i = 0; i < getGroupCount (); i ++)
	        {
	            parentView.expandGroup (i);
	        }
		}
		
	}

}
