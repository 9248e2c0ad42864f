/*
 * Shows the technical systems of the TechnicalSystemModel singleton as status rows and narrows
 * them with a text filter. The filter matches against originalSystemList and builds a new list on
 * a worker thread. publishResults then replaces filteredSystemList, which every count, item and
 * view lookup reads. Both lists start as the same list object the model returned.
 */
package com.sap.techmon.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.sap.techmon.activities.TechnicalSystemListActivity;
import com.sap.techmon.application.R;
import com.sap.techmon.entities.TechnicalSystem;
import com.sap.techmon.model.TechnicalSystemModel;
import com.sap.techmon.util.Colors;

import java.util.ArrayList;
import java.util.List;

public class TechnicalSystemListAdapter extends BaseAdapter implements Filterable {

	private TechnicalSystemListActivity mContext;	
	/**
	 * Full list the filter matches against.
	 */
	protected List<TechnicalSystem> originalSystemList;
	/**
	 * List currently shown; every position indexes into it.
	 */
	protected List<TechnicalSystem> filteredSystemList;
	private final TechnicalSystemFilter filter ;
	
	public TechnicalSystemListAdapter(TechnicalSystemListActivity activity) {
		super();
		
		mContext = activity;		
		this.originalSystemList = TechnicalSystemModel.getInstance().getSystemList();
		this.filteredSystemList = originalSystemList;
		
		this.filter = new TechnicalSystemFilter();
	}
	
	public int getCount() {		
		// A null shown list counts as empty.
		return filteredSystemList != null ? filteredSystemList.size() : 0;
	}

	public Object getItem(int position) {
		return filteredSystemList.get(position);
	}

	/**
	 * Ids are positions in the current shown list, so they move when the filter changes it.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		TechnicalSystem system = filteredSystemList.get(position);
		
		LayoutInflater inflater = mContext.getLayoutInflater();
		View view = inflater.inflate(R.layout.systems_list, parent, false);
		TextView sysIDText = (TextView) view.findViewById(R.id.contextName);
		TextView wmodeText = (TextView) view.findViewById(R.id.sysWMode);
		TextView alertText = (TextView) view.findViewById(R.id.numAlerts);
		ImageView availImg = (ImageView) view.findViewById(R.id.availImg);
		ImageView perfImg = (ImageView) view.findViewById(R.id.perfImg);
		ImageView confImg = (ImageView) view.findViewById(R.id.confImg);
		ImageView excImg = (ImageView) view.findViewById(R.id.excpImg);

		sysIDText.setText(system.getContextName());
		sysIDText.setContentDescription(system.getContextName());
		wmodeText.setText(system.getCurrentWMode());
		wmodeText.setContentDescription(system.getCurrentWMode());
		
		// The alert count must parse as a decimal int, or parseInt throws. At 0 or below, the
		// alert view keeps its inflated state; a count of 4 gives "4 Alerts" as both text and
		// description.
		int numAlerts = Integer.parseInt(system.getNumOfAlerts());
		
		if (numAlerts > 0) {
			alertText.setText(system.getNumOfAlerts() + " Alerts");
			alertText.setContentDescription(system.getNumOfAlerts() + " Alerts");
		}

		// Each rating string is parsed the same way and turned into an icon by
		// Colors.setStatusIcon.
		Colors.setStatusIcon(Integer.parseInt(system.getAvailabilityRating()), availImg, mContext);
		Colors.setStatusIcon(Integer.parseInt(system.getPerformanceRating()), perfImg, mContext);
		Colors.setStatusIcon(Integer.parseInt(system.getConfigRating()), confImg, mContext);
		Colors.setStatusIcon(Integer.parseInt(system.getExceptionRating()), excImg, mContext);
		
		view.setBackgroundColor(mContext.getResources().getColor(R.color.list_item_color));
		return view;
	}
	
	/**
	 * Filters as getFilter().filter(...) does, so the result is published and the shown list
	 * changes.
	 */
	public void doFilter(CharSequence charSequence) {
		filter.filter(charSequence);
	}

	@Override
	public Filter getFilter() {
		return filter;
	}
	
	/**
	 * As an android.widget.Filter, performFiltering runs on a worker thread and publishResults on
	 * the UI thread.
	 */
	private class TechnicalSystemFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			
			final FilterResults oReturn = new FilterResults();
			final List<TechnicalSystem> results = new ArrayList<TechnicalSystem>();
			
			// If the full list was never set, the shown list is taken as the one to match against.
			if (originalSystemList == null)
                originalSystemList = filteredSystemList;
            if (constraint != null) {
                 if (originalSystemList != null && originalSystemList.size() > 0) {
                    for ( final TechnicalSystem systems : originalSystemList ) {    
				         // Only the query is upper-cased, not the name, so the test is
				         // case-sensitive against the name: "dev" becomes "DEV" and matches
				         // "DEV_01" but not "dev_01".
				         if ( systems.getContextName().contains(constraint.toString().toUpperCase()) ) {
				             results.add(systems);
				      }
                    }
                }
	           
            // Values are set only for a non-null query; when nothing matched, an empty list is
            // still published.
            oReturn.values = results;
			}
			return oReturn;
			
		}

		@Override
	    protected void publishResults(final CharSequence charSequence,
	                                  final FilterResults oResults) {
	      // The list is swapped first and notifyDataSetChanged called after, so the view re-reads
	      // its count and rows from the new list.
	      filteredSystemList = (ArrayList<TechnicalSystem>) oResults.values;
	      notifyDataSetChanged();
	    }
		
	}

}
