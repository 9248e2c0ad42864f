/*
 * Shows the managed objects of the current technical system as an expandable list, grouped by the
 * adapter, with every group expanded on creation. Tapping a child stores it as the current managed
 * object, clears the event and alert models, and loads its events live or from bundled resources
 * through a listener that owns the progress dialog. The custom title shows the current system and
 * a quick-action menu for Home and, if the alert count is above zero, Alerts. A lock broadcast or
 * a missing crypto object on resume sends the user to MainActivity to re-enter the password. Every
 * user interaction broadcasts a timer-restart intent.
 */
package com.sap.techmon.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sap.techmon.adapter.ManagedObjectExpandableListAdapter;
import com.sap.techmon.application.R;
import com.sap.techmon.application.TechnicalMonitoringApp;
import com.sap.techmon.dialogues.DialogueBuilder;
import com.sap.techmon.entities.ManagedObject;
import com.sap.techmon.model.AlertModel;
import com.sap.techmon.model.EventModel;
import com.sap.techmon.model.ManagedObjectModel;
import com.sap.techmon.model.TechnicalSystemModel;
import com.sap.techmon.response.listeners.AlertListener;
import com.sap.techmon.response.listeners.ManagedObjectListener;
import com.sap.techmon.response.listeners.TechnicalOverviewListener;
import com.sap.techmon.response.listeners.TechnicalSystemListItemListener;
import com.sap.techmon.service.TimerService;
import com.sap.techmon.util.PreferenceUtil;
import com.sap.techmon.util.SMRequestUtil;
import com.sap.techmon.util.SMURLUtil;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

/**
 * ManagedObjectExpandableListActivity is an expandable list of managed
 * objects stored under groups.
 */
public class ManagedObjectExpandableListActivity extends ExpandableListActivity
		implements ISystemMonitoringActivity {

	/**
	 * Action ids for the title-bar quick-action menu; the click listener in setCustomTitle
	 * dispatches on them.
	 */
	private static final int ID_HOME = 1;
	private static final int ID_ALERTS = 2;

	private ManagedObjectExpandableListAdapter adapter;
	/**
	 * Replaced on each child click, so it always belongs to the request started by the latest
	 * click.
	 */
	private ManagedObjectListener listener;

	/**
	 * Shared by every request method; processAlertOKDecision dismisses whatever dialog was stored
	 * here last.
	 */
	ProgressDialog progDiag;
	/**
	 * Locks the app when the lock broadcast arrives while this activity is registered, which is
	 * between onCreate or a non-timed-out onResume and the next onPause.
	 */
	BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.sap.techmon.LOCK_APPLICATION")) {
				lockApplication();

			}
		}
	};

	/**
	 * Method is creating a layout view
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The custom title feature has to be requested before setContentView, and setCustomTitle
		// has to run after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.listview);

		setCustomTitle();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sap.techmon.LOCK_APPLICATION");
		
		// Registered here and again in onResume; onPause is the only place it is unregistered.
		registerReceiver(mIntentReceiver, filter);
		// Sent by onUserInteraction on every touch or key, so user activity keeps restarting the
		// timer.
		timerServiceIntent = new Intent("com.sap.techmon.RESTART_TIMER");		
		
		adapter = getAdapter();

		// Needed for the search menu item, which only opens the soft keyboard so that typing
		// filters this list.
		getExpandableListView().setTextFilterEnabled(true);

		this.setListAdapter(adapter);

		// The adapter must be set first, because the group count is read from it; for 3 groups
		// this expands indexes 0, 1 and 2.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			getExpandableListView().expandGroup(i);
		}

		TextView empText = (TextView) findViewById(android.R.id.empty);
		empText.setText(getResources().getString(R.string.no_mos_text));

		getExpandableListView().setOnChildClickListener(
				new ExpandableListView.OnChildClickListener() {

					// Returns true so the list treats the click as consumed.
					public boolean onChildClick(ExpandableListView parent, View v,
							int groupPosition, int childPosition, long id) {

						v.setBackgroundColor(getResources().getColor(
								R.color.list_item_selected_color));
						v.setSelected(true);

						// Drops events and alerts of a previously viewed object so that screens
						// opened next do not show stale data.
						clearModels();

						// Read by MetricListActivity to take its system name from the current
						// managed object rather than from the current technical system.
						PreferenceUtil.setNavFromMO(true);
						progDiag = ProgressDialog.show(
								ManagedObjectExpandableListActivity.this, "",
								getString(R.string.loading_text), true);
						TechnicalMonitoringApp application = (TechnicalMonitoringApp) getApplication();
						listener = new ManagedObjectListener(progDiag,
								application, ManagedObjectExpandableListActivity.this);

						ManagedObjectModel mo_model = ManagedObjectModel
								.getInstance();
						ManagedObject currentMO = adapter.getManagedObject(
								groupPosition, childPosition);
						// Must be set before the request starts, since the listener and later
						// screens read the current object from the shared model.
						mo_model.setCurrentMO(currentMO);

						// Any mode other than "live" is served by the listener from bundled
						// resources instead of the network.
						if (PreferenceUtil.getMode().equals("live")) {
							String event_url = currentMO.getMoToEventsURL()
									+ SMURLUtil.getUrlParams();
							SMRequestUtil.makeGetRequest(event_url, listener);
						} else {
							listener.loadFromResources();
						}

						return true;
					}
				});

	}

	/**
	 * Method is creating an instance of the adapter if it was not previously
	 * created. It will return the ManagedObjectExpandableListAdapter.
	 * 
	 */
	private ManagedObjectExpandableListAdapter getAdapter() {
		// Lazily creates the single adapter, so onCreate, onResume and processAlertOKDecision all
		// work on the same instance.
		if (adapter == null) {
			adapter = new ManagedObjectExpandableListAdapter(this);
		}
		return adapter;
	}

	/**
	 * Method is setting a custom title to the view
	 * 
	 */
	private void setCustomTitle() {
		// Fills the custom title from the technical system currently selected in
		// TechnicalSystemModel, which must be set before this activity starts.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.sys_details_custom_title);
		TextView sysNameText = (TextView) findViewById(R.id.selectedIsNames);
		TextView sysRunsOnText = (TextView) findViewById(R.id.selectedTsRunsOn);

		String caption = TechnicalSystemModel.getInstance().getCurrentSystem()
				.getTechSysCaption();
		String hostName = TechnicalSystemModel.getInstance().getCurrentSystem()
				.getContextName();

		sysNameText.setText(hostName);

		// A null or blank caption hides the "runs on" line instead of showing an empty row.
		if (caption == null || caption.trim().equalsIgnoreCase("")) {
			sysRunsOnText.setVisibility(View.GONE);
		} else {
			sysRunsOnText.setText(caption);
		}

		TextView totalNoOfAlertsText = (TextView) findViewById(R.id.totalAlertText);
		String totalAlerts = TechnicalSystemModel.getInstance()
				.getCurrentSystem().getNumOfAlerts();
		// Puts the count into the "$1" placeholder of the string resource; for "3" the text reads
		// with 3 alerts.
		totalNoOfAlertsText.setText(getString(R.string.num_alerts_text)
				.replace("$1", totalAlerts));

		// Throws NumberFormatException if the count is not an integer string; for "0" the menu
		// gets only Home, and for "3" it gets Home and Alerts.
		int totalNOfAlerts = Integer.parseInt(totalAlerts);

		ActionItem homeItem = new ActionItem(ID_HOME,
				getString(R.string.home_link));

		ActionItem alertsItem = new ActionItem(ID_ALERTS,
				getString(R.string.alert_link));

		mQuickAction = new QuickAction(this);
		mQuickAction.addActionItem(homeItem);

		if (totalNOfAlerts > 0) {
			mQuickAction.addActionItem(alertsItem);
		}
		mQuickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					public void onItemClick(QuickAction quickAction, int pos,
							int actionId) {

						// Any other action id does nothing but still resets the pressed look of
						// the title button.
						if (actionId == ID_HOME) {
							onHomeClick();
						} else if (actionId == ID_ALERTS) {
							onAlertClick();
						}
						((ImageButton) findViewById(R.id.actionButton))
								.setPressed(false);
					}
				});
		mQuickAction.setOnDismissListener(new QuickAction.OnDismissListener() {

			public void onDismiss() {
				((ImageButton) findViewById(R.id.actionButton))
						.setPressed(false);

			}
		});
	}

	/**
	 * displays the Alert list data page.
	 */

	public void onAlertClick() {
		// Opens the alert list of the current technical system; the AlertListener receives the
		// progress dialog.
		progDiag = ProgressDialog.show(this, "",
				getString(R.string.loading_text), true);
		TechnicalMonitoringApp application = (TechnicalMonitoringApp) getApplication();
		AlertListener listener = new AlertListener(progDiag, application,
				this);
		// Cleared so that metric screens reached from these alerts take their system name from the
		// technical system rather than the managed object.
		PreferenceUtil.setNavFromMO(false);

		clearModels();

		if (PreferenceUtil.getMode().equals("live")) {

			String alert_url = TechnicalSystemModel.getInstance()
					.getCurrentSystem().getTechSysToAlertsURL()
					+ SMURLUtil.getUrlParams();
			SMRequestUtil.makeGetRequest(alert_url, listener);
		} else {
			listener.loadFromResources();
		}
	}

	private QuickAction mQuickAction;

	/**
	 * displays the picture action list on the title bar
	 */
	public void onActionClick(View view) {
		((ImageButton) view.findViewById(R.id.actionButton)).setPressed(true);
		mQuickAction.show(view);
	}

	/**
	 * Both singletons are shared with other screens, so clearing here affects what they display
	 * next.
	 */
	private void clearModels() {
		EventModel.getInstance().clearModel();
		AlertModel.getInstance().clearModel();

	}

	/**
	 * Method is navigating to the menu of the monitoring which is displaying
	 * systems
	 * 
	 */
	public void onHomeClick() {
		// Reloads the systems overview from the feed URL in live mode, otherwise from resources.
		progDiag = ProgressDialog.show(this, "",
				getString(R.string.loading_text), true);

		TechnicalMonitoringApp application = (TechnicalMonitoringApp) getApplication();
		TechnicalOverviewListener listener = new TechnicalOverviewListener(
				progDiag, application, this);

		if (PreferenceUtil.getMode().equals("live")) {
			SMRequestUtil.makeGetRequest(SMURLUtil.getFeedURl(), listener);
		} else {
			listener.loadFromResources();
		}

	}

	/**
	 * method is creating the menu option items for the Managed Object
	 * expandable view list
	 * 
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		mMenu = menu;
		MenuInflater inflater = getMenuInflater();

		inflater.inflate(R.menu.mo_alert_event_settings_menu, menu);
		return true;
	}

	/**
	 * Method is verifying which menu option item is selected and is performing
	 * the action depending on what button was pressed
	 * 
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		// Stays true for the three handled ids; false for any other id lets the framework process
		// the item.
		boolean handled = true;

		final TechnicalMonitoringApp application = (TechnicalMonitoringApp) getApplication();
		switch (item.getItemId()) {
		// Refresh reloads the managed objects of the current technical system, reusing the
		// listener that loads them from the system list.
		case R.id.refresh:
			progDiag = ProgressDialog.show(this, "",
					getString(R.string.loading_text), true);
			TechnicalSystemListItemListener listener = new TechnicalSystemListItemListener(
					progDiag, application, this);
			TechnicalSystemModel model = TechnicalSystemModel.getInstance();

			if (PreferenceUtil.getMode().equals("live")) {
				String managed_url = model.getCurrentSystem()
						.getTechSysToManagedObjectsURL()
						+ SMURLUtil.getUrlParams();
				SMRequestUtil.makeGetRequest(managed_url, listener);
			} else {
				listener.loadFromResources();
			}
			break;
		case R.id.license:
			Intent licIntent = new Intent(this, LicenseActivity.class);
			licIntent.putExtra("VIEW_LICENSE", true);
			// Request code 1000 has no matching onActivityResult in this class.
			startActivityForResult(licIntent, 1000);
			break;
		case R.id.search:

			InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.showSoftInput(getExpandableListView(), 0);

			break;

		default:
			handled = false;
			break;
		}

		return handled;
	}

	/**
	 * method is responsible to display errors that occured
	 */
	public void displayDialogue(int dialogueID) {

		// The first showDialog call for an id creates the dialog through onCreateDialog; later
		// calls reuse it and only run onPrepareDialog.
		showDialog(dialogueID);
	}

	protected AlertDialog altDiag;

	protected Menu mMenu;

	/**
	 * method is creating a dialogue using the DialogueBuilder for error and
	 * exception display
	 */
	protected Dialog onCreateDialog(int id) {
		super.onCreateDialog(id);
		// Kept in altDiag so processAlertOKDecision can dismiss the dialog last built.
		altDiag = DialogueBuilder.buildAlertDialogue(this, id);
		return altDiag;
	}

	/**
	 * after an error message is displayed and the user pressed "OK", the
	 * progress dialog is dismissed and any changes on the adapter are notified
	 */
	public void processAlertOKDecision() {
		// Assumes a dialog was built and a progress dialog shown earlier; if either field is null,
		// this call throws a NullPointerException.
		altDiag.dismiss();
		progDiag.dismiss();

		// Refreshes the list with whatever data the models hold after the failed or finished
		// request.
		getAdapter().notifyDataSetChanged();

	}

	/**
	 * method is preparing an error dialog to be displayed
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Id -1 is the exception dialog; its title is set on every showing from the application's
		// latest exception message.
		if (id == -1) {
			String excMsg = ((TechnicalMonitoringApp) getApplication()).exceptionMessage
					.toString();
			dialog.setTitle(excMsg);
		}
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * method is destroying the activity
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/**
	 * method is pausing the activity
	 */
	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Android throws IllegalArgumentException when the receiver is not registered, for
			// example after onResume took the timed-out branch; it is ignored here.
			unregisterReceiver(mIntentReceiver);
		} catch (IllegalArgumentException e) {

		}

	}

	/**
	 * method is to restart the activity
	 */
	@Override
	protected void onRestart() {

		super.onRestart();

	}

	@Override
	/**
	 * method is to resume the activity
	 */
	protected void onResume() {
		super.onResume();
		// A timed-out session skips registering the receiver and refreshing the list, and goes
		// straight to the lock screen.
		if (isTimedOut()) {
			Intent mainIntent = new Intent(this, MainActivity.class);
			mainIntent.setAction("com.sap.techmon.LOCK_APPLICATION");
			startActivity(mainIntent);
		} else {

			IntentFilter filter = new IntentFilter(
					"com.sap.techmon.LOCK_APPLICATION");
			registerReceiver(mIntentReceiver, filter);

			getAdapter().notifyDataSetChanged();
		}

	}

	private boolean isTimedOut() {

		// A null crypto object from the password manager counts as timed out, since nothing can be
		// decrypted until the password is entered again.
		return ((TechnicalMonitoringApp) getApplication())
				.getPasswordManager().getCrypto() == null;

	}

	@Override
	/**
	 * method is to start the activity
	 */
	protected void onStart() {
		super.onStart();
	}

	
	@Override 
	public void onConfigurationChanged(Configuration newConfig) { 

		super.onConfigurationChanged(newConfig); 

	}
	
	/**
	 * method is notifying the data set adapter of any changes after the back
	 * button is pressed
	 */
	@Override
	public void onBackPressed() {

		((ManagedObjectExpandableListAdapter) getExpandableListAdapter())
				.notifyDataSetChanged();
		// The adapter is notified before the activity is finished by the superclass call.
		super.onBackPressed();
	}
	
	/**
	 * Method is locking the application - the user must re enter the password
	 * 
	 */
	public void lockApplication() {
		// Clears any clipboard text before locking, so copied data does not stay available on the
		// lock screen.
		ClipboardManager cb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		if (cb.hasText()) { 
			cb.setText("");
		}
		SMRequestUtil.getLogger().i("TechnicalMonitoringApp", "Locking application");
		final Intent timerIntent = new Intent();		
		timerIntent.setClass(this, TimerService.class);
		// Stops the inactivity timer service; MainActivity is then opened with the lock action to
		// ask for the password again.
		stopService(timerIntent);
		Intent mainIntent = new Intent(this, MainActivity.class);
		mainIntent.setAction("com.sap.techmon.LOCK_APPLICATION");
		startActivity(mainIntent);
	}
	
	private Intent timerServiceIntent;
	@Override
	public void onUserInteraction() {
        super.onUserInteraction();
        // Null until onCreate assigns it, so interactions before that send nothing.
        if(timerServiceIntent !=null)
        	this.sendBroadcast(timerServiceIntent);
    }
}
