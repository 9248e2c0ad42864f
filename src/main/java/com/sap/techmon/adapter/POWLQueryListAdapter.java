/*
 * Lists the systems of the POWLQuerySystemModel singleton as check rows, one per system, each
 * check mark mirroring that system's selected flag.
 */
package com.sap.techmon.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.sap.techmon.activities.POWLQuerySystemActivity;
import com.sap.techmon.application.R;
import com.sap.techmon.entities.POWLQuerySystem;
import com.sap.techmon.model.POWLQuerySystemModel;

/**
 * POWL Query System Selection 
 *
 */
public class POWLQueryListAdapter extends BaseAdapter {

	private POWLQuerySystemActivity mContext;
	private POWLQuerySystemModel model;
	
	public POWLQueryListAdapter(POWLQuerySystemActivity activity) {
		
		mContext = activity;
		model = POWLQuerySystemModel.getInstance();
	}
	
	public int getCount() {
		return model.getSize();
	}

	public Object getItem(int position) {
		return model.getItemAt(position);
	}

	/**
	 * Ids are positions, so they follow list order rather than the system.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = mContext.getLayoutInflater();
		View view = inflater.inflate(R.layout.powl_system_list, parent, false);

		CheckedTextView systemName = (CheckedTextView) view.findViewById(R.id.systemName);

		POWLQuerySystem system = model.getItemAt(position);
		
		systemName.setText(system.getSystemName());
		// The check mark is set from the model each time the row is built, so a toggle only
		// survives a redraw if the model's flag changes.
		systemName.setChecked(system.isSysSelected());

		// Any $1 in sys_selected_text becomes the system name; both branches below apply this same
		// text.
		String desc = mContext.getResources().getString(R.string.sys_selected_text);
		desc = desc.replace("$1",system.getSystemName());
		
		
		if (system.isSysSelected()) {
			systemName.setContentDescription(desc);
		} else {
			systemName.setContentDescription(desc);
		}
		
		view.setBackgroundColor(mContext.getResources().getColor(R.color.list_item_color));
		// The row itself starts unselected; selection shows only through the check mark.
		view.setSelected(false);
		
		return view;
	}

}
