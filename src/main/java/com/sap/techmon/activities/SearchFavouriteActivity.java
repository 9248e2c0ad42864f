/*
 * Declares a list screen that adds no fields or methods to ListActivity.
 */
package com.sap.techmon.activities;

import android.app.ListActivity;

public class SearchFavouriteActivity extends ListActivity{
}
