/*
 * Lists metric groups from the MetricModel singleton, one list row per group. A group with a
 * single metric becomes an inflated row showing name, value and status icon. A larger group
 * becomes a vertical stack built in code, with the first metric as a header and each further
 * metric as a sub-row beneath it.
 */
package com.sap.techmon.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sap.techmon.activities.MetricListActivity;
import com.sap.techmon.application.R;
import com.sap.techmon.entities.Metric;
import com.sap.techmon.model.MetricModel;
import com.sap.techmon.util.Colors;

import java.util.List;

public class MetricListAdapter extends BaseAdapter {

	/**
	 * Source of the inflater, resources and context for all rows.
	 */
	private MetricListActivity mContext;
	private MetricModel model;

	public MetricListAdapter(MetricListActivity activity) {
		mContext = activity;
		model = MetricModel.getInstance();
	}

	public int getCount() {
		// Rows count groups, not metrics, so a group of many metrics still takes one position.
		return model.getGroups().size();
	}

	public Object getItem(int position) {
		return model.getMetricObject(position, 0);
	}

	public long getItemId(int position) {
		// Ids are positions, so they follow list order rather than any metric.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = mContext.getLayoutInflater();
		View view;

		List<Metric> metricList = model.getMetricList(position);

		// More than one metric builds a container in code: with 3 metrics it holds one header view
		// and then 2 sub views, top to bottom.
		if (metricList.size() > 1) {

			LinearLayout topLayout = new LinearLayout(mContext);

			// The same 16 pixel padding is applied on all four sides of the stack.
			int padding = 16;
			topLayout.setPadding(padding, padding, padding, padding);

			topLayout.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			topLayout.setOrientation(LinearLayout.VERTICAL);

			View topMetricView = createTopMetricView(
					metricList.get(0), parent);
			topLayout.addView(topMetricView);

			// Starts at 1 because index 0 is already shown as the header.
			for (int i = 1; i < metricList.size(); i++) {
				Metric metric = metricList.get(i);
				View subMetricView = createSubMetricView(metric,
						parent);
				topLayout.addView(subMetricView);
			}

			view = topLayout;

		} else {

			// Only the first metric is read, so this path covers one-metric groups.
			Metric metric = metricList.get(0);

			view = inflater.inflate(R.layout.metrics_list_item, parent,
					false);
			TextView metricNameText = (TextView) view
					.findViewById(R.id.metric_name);
			TextView metricValueText = (TextView) view
					.findViewById(R.id.metric_value);
			ImageView metricStatus = (ImageView) view
					.findViewById(R.id.metricStatusImg);

			metricNameText.setText(metric.getMetricName());
			metricNameText.setContentDescription(metric.getMetricName());
			metricValueText.setText(metric.getMetricValue());
			metricValueText.setContentDescription(metric.getMetricValue());
			Colors.setStatusIcon(metric.getMetricStatus(), metricStatus,
					mContext);
		}

		return view;
	}

	/**
	 * Header of a stacked group. It shows the name and status icon but no value, with black text
	 * at 18 scaled pixels set in code on top of the layout's own style.
	 */
	private View createTopMetricView(Metric metric, ViewGroup parent) {

		LayoutInflater inflater = mContext.getLayoutInflater();

		View view = inflater.inflate(R.layout.top_level_metric_item, parent,
				false);
		TextView metricNameText = (TextView) view
				.findViewById(R.id.top_metric_name);
		ImageView metricStatus = (ImageView) view
				.findViewById(R.id.topMetricStatusImg);
		metricNameText.setText(metric.getMetricName());
		metricNameText.setContentDescription(metric.getMetricName());
		metricNameText.setTextColor(Color.BLACK);
		metricNameText.setTextSize(18.0f);

		Colors.setStatusIcon(metric.getMetricStatus(), metricStatus,
				mContext);

		return view;
	}

	/**
	 * Row for each further metric in a stacked group, showing its name, value and status icon from
	 * sub_metric_item.
	 */
	private View createSubMetricView(Metric metric, ViewGroup parent) {

		LayoutInflater inflater = mContext.getLayoutInflater();

		View view = inflater.inflate(R.layout.sub_metric_item, parent, false);
		TextView metricNameText = (TextView) view
				.findViewById(R.id.sub_metric_name);
		TextView metricValueText = (TextView) view
				.findViewById(R.id.sub_metric_value);
		metricNameText.setText(metric.getMetricName());
		metricNameText.setContentDescription(metric.getMetricName());
		metricValueText.setText(metric.getMetricValue());
		metricValueText.setContentDescription(metric.getMetricValue());
		ImageView metricStatus = (ImageView) view
				.findViewById(R.id.subMetricStatusImg);

		Colors.setStatusIcon(metric.getMetricStatus(), metricStatus,
				mContext);

		return view;
	}

}
