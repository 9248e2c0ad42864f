/*
 * Shows the details of the alert currently selected in AlertModel as one expandable group whose
 * header is that alert's event name and whose children are its detail entries. The detail list is
 * read once in the constructor, but the header text is read from the model each time it is drawn.
 * If the current alert changes later, the header follows the change but the rows do not. Every row
 * and header view is built new on each call, and convertView is never reused.
 */
package com.sap.techmon.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sap.techmon.activities.AlertDetailsActivity;
import com.sap.techmon.application.R;
import com.sap.techmon.entities.AlertDetails;
import com.sap.techmon.model.AlertModel;
import com.sap.techmon.util.Colors;

import java.util.List;

public class AlertDetailsAdapter extends BaseExpandableListAdapter  {

	
	/**
	 * Snapshot of the current alert's details taken at construction; every child method indexes it
	 * by childPosition alone.
	 */
	private List<AlertDetails> alertDetailList;
	private AlertDetailsActivity adActivity;
	
	public AlertDetailsAdapter(AlertDetailsActivity activity) {
		this.adActivity = activity;
		// AlertModel must already hold a current alert when the adapter is created.
		alertDetailList = AlertModel.getInstance().getCurrentAlert().getDetails();
		
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
		// groupPosition is ignored because there is only one group.
		return alertDetailList.get(childPosition);
		
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		
		// Ids are plain positions, which matches hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		AlertDetails alertDetail = alertDetailList.get(childPosition);
		
		LayoutInflater inflater = adActivity.getLayoutInflater();
		
		View view = inflater.inflate(R.layout.alert_detail_item, parent, false);
		
		TextView metricName = (TextView) view.findViewById(R.id.metricName);
		metricName.setText(alertDetail.getName());
		
		TextView textValueText = (TextView) view.findViewById(R.id.message);
		TextView lastValueText = (TextView) view.findViewById(R.id.lastValue);
		TextView minValueText = (TextView) view.findViewById(R.id.minValue);
		TextView maxValueText = (TextView) view.findViewById(R.id.maxValue);
		String textValue = alertDetail.getTextValue();
		String lastValue = alertDetail.getLastValue();
		String minValue = alertDetail.getMinValue();
		String maxValue = alertDetail.getMaxValue();
		// Each of the three numeric values follows the same rule: a null or empty string hides
		// both the value view and its caption view, so the row collapses instead of showing a bare
		// caption.
		if (lastValue!=null && !lastValue.isEmpty()) {
			lastValueText.setVisibility(View.VISIBLE);
			lastValueText.setText(alertDetail.getLastValue());
			lastValueText.setContentDescription(alertDetail.getLastValue());
		}else{
			lastValueText.setVisibility(View.GONE);
			view.findViewById(R.id.lastValueText).setVisibility(View.GONE);
		}
		
		if (minValue!=null && !minValue.isEmpty()) {
			minValueText.setVisibility(View.VISIBLE);
			minValueText.setText(alertDetail.getMinValue());
			minValueText.setContentDescription(alertDetail.getMinValue());
		}else{
			minValueText.setVisibility(View.GONE);
			view.findViewById(R.id.minValueText).setVisibility(View.GONE);
		}
		
		if (maxValue!=null && !maxValue.isEmpty()) {		
			maxValueText.setVisibility(View.VISIBLE);
			maxValueText.setText(alertDetail.getMaxValue());
			maxValueText.setContentDescription(alertDetail.getMaxValue());
		}else{
			maxValueText.setVisibility(View.GONE);
			view.findViewById(R.id.maxValueText).setVisibility(View.GONE);
		}
		// The message has no separate caption, so only its own view is hidden when it is empty.
		if (textValue!=null && !textValue.isEmpty()){
			textValueText.setVisibility(View.VISIBLE);
			textValueText.setText(textValue);
			textValueText.setContentDescription(textValue);
		}else{
			textValueText.setVisibility(View.GONE);
		}
		
		String firstRating = alertDetail.getFirstRating();
		String worstRating = alertDetail.getWorstRating();
		String lastRating = alertDetail.getLastRating();
		
		ImageView firstImage = (ImageView) view.findViewById(R.id.firstImage);
		ImageView worstImage = (ImageView) view.findViewById(R.id.worstImage);
		ImageView lastImage = (ImageView) view.findViewById(R.id.lastImage);
		
		// Each rating string must hold a decimal integer such as "2"; Integer.parseInt throws
		// NumberFormatException for null, empty or non-numeric text.
		Colors.setStatusIcon(Integer.parseInt(firstRating), firstImage, adActivity);
		Colors.setStatusIcon(Integer.parseInt(worstRating),worstImage,adActivity);
		Colors.setStatusIcon(Integer.parseInt(lastRating), lastImage, adActivity);
		
		view.setBackgroundColor(adActivity.getResources().getColor(R.color.list_item_color));
		
		return view;
		
		
		 
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The single group always holds every detail entry.
		return alertDetailList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return AlertModel.getInstance().getCurrentAlert().getEventName();
	}

	@Override
	public int getGroupCount() {
		return 1;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		TextView textView = getGenericView();
		// A null event name yields an empty header and leaves the content description unset.
		if (getGroup(groupPosition) != null) {
			textView.setText(getGroup(groupPosition).toString());
			textView.setContentDescription(getGroup(groupPosition).toString());
		}else {
			textView.setText("");
		}

		
		return textView;
	}
	
	/**
	 * Builds a group header row 64 pixels tall with a 55 pixel left inset; both are raw pixel
	 * values, so they are not scaled by screen density.
	 */
	public TextView getGenericView() {
        // Layout parameters for the ExpandableListView
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 64);
 
        TextView textView = new TextView(adActivity);
        textView.setLayoutParams(lp);
        // Center the text vertically
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // Set the text starting position
        textView.setPadding(55, 0, 0, 0);
        textView.setTextAppearance(adActivity.getApplicationContext(), R.style.SAPTheme_GroupTextAppearance_Medium);
        textView.setBackgroundColor(adActivity.getResources().getColor(R.color.group_hdr_bg_color));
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

}
