/*
 * Shows the queries held by the POWLQueryModel singleton as a list, one inflated row per query,
 * each with its name and a selected-over-total system count.
 */
package com.sap.techmon.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sap.techmon.activities.POWLQueryActivity;
import com.sap.techmon.application.R;
import com.sap.techmon.entities.POWLQuery;
import com.sap.techmon.model.POWLQueryModel;

public class POWLQueryAdapter extends BaseAdapter {
	
	private POWLQueryActivity mContext;
	private POWLQueryModel model;
	
	public POWLQueryAdapter(POWLQueryActivity activity) {
		this.mContext = activity;
		this.model = POWLQueryModel.getInstance();
	}

	public int getCount() {
		return model.getSize();
	}

	public Object getItem(int position) {
		return model.getItemAt(position);
	}

	/**
	 * Ids are positions, so they follow list order rather than the query.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = mContext.getLayoutInflater();
		// Each call inflates a new row; convertView is not reused.
		View view = inflater.inflate(R.layout.powl_query_list, parent, false);

		TextView queryName = (TextView) view.findViewById(R.id.queryName);
		TextView noOfSystems = (TextView) view.findViewById(R.id.noOfSystems);
		
		POWLQuery query = model.getItemAt(position);
		
		String powlQueryName = query.getQueryName();
		
		queryName.setText(powlQueryName);
		queryName.setContentDescription(powlQueryName);
		
		// Selected count, a slash, then the total: 2 of 5 systems selected shows as "2 / 5", and
		// the same text is set as the spoken description.
		noOfSystems.setText(String.valueOf(query.getNoOfSelectedSystems()) + " / "
				+ String.valueOf(query.getNoOfsystems()));
		noOfSystems.setContentDescription(String.valueOf(query.getNoOfSelectedSystems()) + " / "
				+ String.valueOf(query.getNoOfsystems()));
		
		view.setBackgroundColor(mContext.getResources().getColor(R.color.list_item_color));
		return view;
	}

}
