/*
 * Maps integer ratings 0 to 3 onto colours and drawables: 0 grey, 1 green, 2 yellow, 3 red.
 * getColorForSystem returns an ARGB int from a system's maximum severity. The two icon methods set
 * an ImageView background: setIconForRating picks the image set by row, and setStatusIcon also
 * adds a content description.
 */
package com.sap.techmon.util;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ImageView;

import com.sap.techmon.application.R;
import com.sap.techmon.systems.ISystem;

public class Colors {
	public static final int COLOR_MIN_CRITICALITY = Color.GREEN;
	public static final int COLOR_MAX_CRITICALITY = Color.RED;
	public static final int COLOR_MEDIUM_CRITICALITY = Color.YELLOW;
	public static final int COLOR_UNKNOWN_CRITICALITY = Color.GRAY;
	
	public static int getColorForSystem(ISystem system) {
		// Stays 0, a fully transparent ARGB value, for any severity outside 0 to 3; for example, a
		// severity of 5 returns 0.
		int color = 0;
		
		int criticality = system.getMaxSeviority();
		switch(criticality) {
			case 3:
				color =  COLOR_MAX_CRITICALITY;
				break;
			case 2 :
				color =  COLOR_MEDIUM_CRITICALITY;
				break;
			case 1:
				color =  COLOR_MIN_CRITICALITY;
				break;
			case 0:
				color =  COLOR_UNKNOWN_CRITICALITY;
				break;	
		}
		return color;
	}
	
	/**
	 * row picks the category image set (0 availability, 1 performance, 2 configuration, 3 warning)
	 * and rating picks its colour; for example, row 1 with rating 2 sets tech_perform_yellow. An
	 * unmatched row or rating leaves the background as it was.
	 */
	public static void setIconForRating(int rating,int row, ImageView image){
		switch (row) {
		case 0:
			switch (rating) {
			case 0:
				image.setBackgroundResource(R.drawable.tech_availa_grey);
				break; 
			case 1:
				image.setBackgroundResource(R.drawable.tech_availa_green);
				break; 
			case 2:
				image.setBackgroundResource(R.drawable.tech_availa_yellow);
				break; 
			case 3:
				image.setBackgroundResource(R.drawable.tech_availa_red);
				break;

			}
			break; 
		case 1:
			switch (rating) {
			case 0:
				image.setBackgroundResource(R.drawable.tech_perform_grey);
				break; 
			case 1:
				image.setBackgroundResource(R.drawable.tech_perform_green);
				break; 
			case 2:
				image.setBackgroundResource(R.drawable.tech_perform_yellow);
				break; 
			case 3:
				image.setBackgroundResource(R.drawable.tech_perform_red);
				break; 
			}
			break; 
			//drawing configuration rating
		case 2: 

			switch (rating) {
			case 0:
				image.setBackgroundResource(R.drawable.tech_conf_grey);
				break; 
			case 1:
				image.setBackgroundResource(R.drawable.tech_conf_green);
				break; 
			case 2:
				image.setBackgroundResource(R.drawable.tech_conf_yellow);
				break; 
			case 3:
				image.setBackgroundResource(R.drawable.tech_conf_red);
				break; 
			}
			break;
		case 3:

			switch (rating) {
			case 0:
				image.setBackgroundResource(R.drawable.warning_grey);
				break; 
			case 1:
				image.setBackgroundResource(R.drawable.warning_green);
				break; 
			case 2:
				image.setBackgroundResource(R.drawable.warning_yellow);
				break; 
			case 3:
				image.setBackgroundResource(R.drawable.warning_red);
				break;
			}
			break;
		}
	}
	
	/**
	 * Sets both the image and a content description naming the colour, read from the activity's
	 * string resources, so screen readers get the status too. Any status outside 0 to 3 changes
	 * neither.
	 */
	public static void setStatusIcon(int status, ImageView statusIcon, Activity activity){
		switch (status) {
		case 0:
			statusIcon.setBackgroundResource(R.drawable.status_inactive_24);
			statusIcon.setContentDescription(activity.getResources().getString(R.string.grey_color));
			break;
		case 1:
			statusIcon.setBackgroundResource(R.drawable.status_complete_24);
			statusIcon.setContentDescription(activity.getResources().getString(R.string.green_color));
			break;
		case 2:
			statusIcon.setBackgroundResource(R.drawable.status_to_be_reviewed_24);
			statusIcon.setContentDescription(activity.getResources().getString(R.string.yellow_color));
			break;
		case 3:
			statusIcon.setBackgroundResource(R.drawable.status_error_24);
			statusIcon.setContentDescription(activity.getResources().getString(R.string.red_color));
			break;
		}
	}
}
