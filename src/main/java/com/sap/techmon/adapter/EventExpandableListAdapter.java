/*
 * Shows events from EventModel's group map as an expandable list, with one group per key and a
 * filter on event names. Each group is labelled by the category of its first event. originalEvents
 * holds the model's map and is the only input to filtering. filteredEvents starts as the same map
 * and drives every count, label and row lookup. EventsFilter builds a new map of matching events,
 * and publishResults swaps it in, refreshes the list and expands every group; positions follow the
 * TreeMap's sorted key order.
 */
package com.sap.techmon.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.sap.techmon.activities.EventExpandableActivity;
import com.sap.techmon.application.R;
import com.sap.techmon.entities.Event;
import com.sap.techmon.model.EventModel;
import com.sap.techmon.util.Colors;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class EventExpandableListAdapter extends BaseExpandableListAdapter
		implements Filterable {
	
	private EventModel model;
	protected TreeMap<String, List<Event>> originalEvents;
	protected TreeMap<String, List<Event>> filteredEvents;
	private EventExpandableActivity evtActivity;
	/**
	 * Shared by doFilter and getFilter, so both update the same filteredEvents.
	 */
	private final EventsFilter filter;
	/**
	 * Set from the parent argument in getGroupView; publishResults expands groups through it, so a
	 * result must not arrive before the list has drawn a header.
	 */
	private ExpandableListView parentView;

	public EventExpandableListAdapter(EventExpandableActivity activity) {
		evtActivity = activity;
        model = EventModel.getInstance();
        originalEvents = model.getGroupMap();
        filteredEvents = originalEvents;
        filter = new EventsFilter();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
        return getEvent(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
       // Strings are immutable and have good hashCode() supplied.
       Event evt = getEvent(groupPosition, childPosition);
       // Events with equal names share an id.
       return evt.getEventName().hashCode();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		// get reference to the parent...
		parentView = (ExpandableListView) parent;
		Event event = getEvent(groupPosition, childPosition);
		
		// A new row is inflated on every call; convertView is not reused.
		View view = evtActivity.getLayoutInflater().inflate(R.layout.event_list_item, parent, false);
		TextView evtNameText = (TextView) view.findViewById(R.id.eventNameText);
		ImageView evtStatusImage = (ImageView) view.findViewById(R.id.eventStatusIcon);
		
		//set row eventName text and ContentDescription
		evtNameText.setText(event.getEventName());
		evtNameText.setContentDescription(event.getEventName());
		
		//set row eventStatus Icon
		Colors.setStatusIcon(event.getEventStatus(), evtStatusImage, evtActivity);
		
		view.setBackgroundColor(evtActivity.getResources().getColor(R.color.list_item_color));
		
		return view;
		
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		
		List<Event> list = getGroupListForPosition(groupPosition);
        // Out-of-range positions give a null list and count as empty.
        return list != null ? list.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Positions index the labels in sorted key order; the label is the first event's category,
		// so two keys can show the same label.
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
		String groupLabel = getLabelForGroup(groupPosition);
		textView.setText(groupLabel);
		textView.setContentDescription(groupLabel);	
		return textView;
	}
	
	/**
	 * Header row 64 pixels tall with a 55 pixel left inset; these are raw pixel values, not scaled
	 * by screen density.
	 */
	public TextView getGenericView() {
         // Layout parameters for the ExpandableListView
         AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                 ViewGroup.LayoutParams.MATCH_PARENT, 64);
 
         TextView textView = new TextView(evtActivity);
         textView.setLayoutParams(lp);
         
         // Center the text vertically
         textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
         // Set the text starting position
         textView.setPadding(55, 0, 0, 0);
         textView.setTextAppearance(evtActivity.getApplicationContext(), R.style.SAPTheme_GroupTextAppearance_Medium);
         textView.setBackgroundColor(evtActivity.getResources().getColor(R.color.group_hdr_bg_color));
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
	
	private Event getEvent(int groupPosition, int childPosition) {
		Event requestedEvent = getEventObject(groupPosition, childPosition);
        return requestedEvent;

	}

	/**
	 * Linear walk over the sorted keys: for keys "X", "Y" and position 1, "X" is skipped and the
	 * list for "Y" is returned; positions past the end return null.
	 */
	private List<Event> getGroupListForPosition(int position) {
        List<Event> list = null;
        Set<String> set = filteredEvents.keySet();
        Iterator<String> it = set.iterator();
        int cnt = 0;
        while (it.hasNext()) {
            if (position==cnt){
            	list = filteredEvents.get(it.next());
                break;
            }
            it.next();
            cnt++;
        }
        return list;
    }
	
	public Event getEventObject(int groupPosition, int childPosition) {
        List<Event> list = getGroupListForPosition(groupPosition);
        // Throws NullPointerException for an out-of-range groupPosition, and
        // IndexOutOfBoundsException if childPosition is not below the group's size.
        return list.get(childPosition);
    }
	
	private String getLabelForGroup(int groupPosition) {
        String label = getGroups().get(groupPosition);
        return label;
    }

	public List<String> getGroups() {
		// filteredEvents must be non-null here, and every list in it must be non-empty for the
		// get(0) below.
		Set<String> set = filteredEvents.keySet();
		List<String> groupList = new ArrayList<String>();
		Iterator<String> it = set.iterator();
		while (it.hasNext()){
			String group = it.next();
			// The group's category is taken from its first event
			Event evt = filteredEvents.get(group).get(0);
	        String grpName = evt.getCategory();
	        groupList.add(grpName);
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
	
	class EventsFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			
			FilterResults oReturn = new FilterResults();
           // Always filters from originalEvents, so each new search starts from the full set
           // rather than narrowing the last result.
           TreeMap<String, List<Event>> results = new TreeMap<String, List<Event>>();
       
           // A null constraint leaves values null, and publishResults stores that null into
           // filteredEvents.
           if (constraint!=null){
        	
        	   Set<String> set = originalEvents.keySet();
        	   Iterator<String> it = set.iterator();
        	   while (it.hasNext()){
        		   String key = it.next();
        		   List<Event> eventList = originalEvents.get(key);
        		 
                   List<Event> resultEvents = new ArrayList<Event>();
              
                   for(Event evt: eventList) {
                	   // Case-insensitive substring match on the name only: "disk" matches "Disk
                	   // Full". An empty constraint matches every event.
                	   if (evt.getEventName().toUpperCase().contains(constraint.toString().toUpperCase())){
                		   resultEvents.add(evt);	        		   
                	   }
                   }
                   
                   // Keys without matches are left out, which keeps every stored list non-empty
                   // for getGroups.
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
			filteredEvents = (TreeMap<String, List<Event>>)results.values;
			notifyDataSetChanged();
			// Expands every group of the new result so matches are shown without opening headers.
			for (int i = 0; i < getGroupCount (); i ++)
	        {
	            parentView.expandGroup (i);
	        }
		}
		
	}

}
