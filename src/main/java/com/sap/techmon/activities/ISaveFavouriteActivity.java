package com.sap.techmon.activities;

/**
 * Callback for screens that start saving a favourite setting.
 */
public interface ISaveFavouriteActivity {

	/**Defines what the activity must do
	 * after a successful save of favourite
	 * setting
	 */
	public void onSaveSuccessful();
}
