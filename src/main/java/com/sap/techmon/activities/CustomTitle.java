package com.sap.techmon.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.sap.techmon.application.R;
import com.sap.techmon.application.TechnicalMonitoringApp;
import com.sap.techmon.dialogues.DialogueBuilder;
import com.sap.techmon.response.listeners.POWLQueryListener;
import com.sap.techmon.util.PreferenceUtil;
import com.sap.techmon.util.SMRequestUtil;
import com.sap.techmon.util.SMURLUtil;

/**
 * This class extends <i>ListActivity</i> and implements 
 * <i>ISystemMonitoringActivity</i>. This class has been designed 
 * to make use of the custom title bar support in the applications. An alert 
 * dialog can be displayed along with a progress dialog later on depending 
 * on the application. In addition to this the class also defines common 
 * methods which can be used at varied places for referral purposes.
 */
public class CustomTitle extends ListActivity
implements ISystemMonitoringActivity{

	protected AlertDialog altDiag;
	protected ProgressDialog progDiag;
	protected TextView title;
	protected static final int REQUST_PREF_SCREEN = 0;
	protected Intent timerServiceIntent;
	/**
	 * A subclass that sets this before super.onCreate skips the custom title and layout once. The
	 * flag is then cleared and title stays null.
	 */
	protected boolean hidden = false;
	protected Menu mMenu;	

	/**
	 * Defines the default behaviour for onCreate activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!hidden){
			// requestWindowFeature must come before setContentView, and setFeatureInt after it.
			// Android rejects a window feature requested after content is set.
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.list);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);

			// Loads the title textView.
			title = (TextView) findViewById(R.id.title);
		}else{
			hidden = false;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){

		/*
		 * Any selection from the options restarts the timer.
		 */
		sendBroadcast(timerServiceIntent);

		switch (item.getItemId()){
		case R.id.refresh:
			// refresh
			this.onRefresh();
			break;
		case R.id.license:
			// Starts the LicenseInfo activity to display the
			// licensing and copyright information.
			Intent licIntent = new Intent(this, LicenseActivity.class);	
			licIntent.putExtra("VIEW_LICENSE", true);
			// Uses request code 1000, separate from REQUST_PREF_SCREEN (0) used for settings.
			this.startActivityForResult(licIntent, 1000);
			break;
		case R.id.search:
			InputMethodManager imm = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(this.getListView(), 0);
			break;
		case R.id.settings:
			this.launchPreferencesscreen();
			break;
		case R.id.favourites:
			this.launchFavorites();
			break;
		}
		// Returns true for every item, known or not, so the selection is always treated as
		// consumed.
		return true;	}

	// Hook for subclasses to refresh their content
	public void onRefresh(){
	}

	/**
	 * Activity to launch the user favorites from preference option menu
	 */
	public void launchFavorites()
	{	
		// Loads the progress dialogue
		progDiag = ProgressDialog.show(this, ""
				, this.getString(R.string.loading_text) ,true);
		TechnicalMonitoringApp application = ((TechnicalMonitoringApp)(getApplication()));
		// Load the xml data.
		// Using the listener to load the XML onto the power list.
		POWLQueryListener powlListener = new POWLQueryListener(this.progDiag,application,this);
		// Only "live" mode fetches favorites from the server; any other mode loads them from
		// bundled resources.
		if(PreferenceUtil.getMode().equals("live"))
			SMRequestUtil.makeGetRequest(SMURLUtil.createFavoritesURL(),powlListener);
		else
			powlListener.loadFromResources();
	}

	/**
	 * Generic method for displaying any of the defined dialogues.
	 */
	public void displayDialogue(int dialogueID){
		showDialog(dialogueID);
	}	

	@Override
	protected Dialog onCreateDialog(int id){
		super.onCreateDialog(id);
		// Managed dialogs are created once per id, so altDiag holds the most recently created
		// dialog, not necessarily the one on screen.
		altDiag = DialogueBuilder.buildAlertDialogue(this, id);		
		return altDiag;
	}

	public void processAlertOKDecision(){
		altDiag.dismiss();
		launchPreferencesscreen();
	}

	/**
	 * Activity to launch the preferences screen in SUP
	 */
	private void launchPreferencesscreen()
	{
		Intent intent = new Intent(this, ApplicationSettingsActivity.class);
		// CLEAR_TOP reuses an existing settings activity in the task and removes the activities
		// above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent,REQUST_PREF_SCREEN);
	}



	@Override
	protected void onPrepareDialog(int id,Dialog dialog){


		// onPrepareDialog runs before every display of dialog -1, so its title follows the current
		// exceptionMessage, which must be non-null.
		if(id == -1){
			dialog.setTitle( 
					((TechnicalMonitoringApp)getApplication()).exceptionMessage
					.toString());
		}

		super.onPrepareDialog(id, dialog);
	}

	/**
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	/*
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause(){
		super.onPause();
	}

	/**
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart(){
		super.onRestart();
	}

	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume(){
		super.onResume();
		this.getListView().clearTextFilter();
	}

	/**
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart(){
		super.onStart();

	}


	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Returning false without calling super skips the default search key handling.
		if(keyCode == KeyEvent.KEYCODE_SEARCH)
			return false;
		else
			return super.onKeyDown(keyCode, event);	
	}	
}
