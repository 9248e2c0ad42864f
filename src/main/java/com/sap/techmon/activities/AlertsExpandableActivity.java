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

import com.sap.techmon.adapter.AlertExpandableListAdapter;
import com.sap.techmon.application.R;
import com.sap.techmon.application.TechnicalMonitoringApp;
import com.sap.techmon.dialogues.DialogueBuilder;
import com.sap.techmon.entities.Alert;
import com.sap.techmon.model.AlertModel;
import com.sap.techmon.model.ManagedObjectModel;
import com.sap.techmon.model.TechnicalSystemModel;
import com.sap.techmon.response.listeners.AlertListener;
import com.sap.techmon.response.listeners.AlertsDetailsListener;
import com.sap.techmon.response.listeners.ManagedObjectListener;
import com.sap.techmon.response.listeners.ResponseListener;
import com.sap.techmon.response.listeners.TechnicalOverviewListener;
import com.sap.techmon.response.listeners.TechnicalSystemListItemListener;
import com.sap.techmon.service.TimerService;
import com.sap.techmon.systems.ISystem;
import com.sap.techmon.util.PreferenceUtil;
import com.sap.techmon.util.SMRequestUtil;
import com.sap.techmon.util.SMURLUtil;

import java.util.ArrayList;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

/**
 * Activity which lists the alerts of the current technical system or managed
 * object in expandable groups.
 * 
 */
public class AlertsExpandableActivity extends ExpandableListActivity implements
		ISystemMonitoringActivity {

	ProgressDialog progDiag;
	protected AlertDialog altDiag;
	protected Menu mMenu;

	private static final int ID_HOME = 1;
	private static final int ID_MONITORING = 2;

	private int dialogueID;

	private QuickAction mQuickAction;

	AlertExpandableListAdapter adapter;

	private Intent timerServiceIntent;

	/**
	 * Method which executes upon creation of the Activity, sets up the title,
	 * the alert list and its click handling
	 * 
	 * @param savedInstanceState
	 *            Object containing details of the last used instance of the
	 *            activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Custom title must be requested before setContentView, or Android rejects the window
		// feature request.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.listview);

		// Runs after setContentView so the custom title layout and its sysNameText view exist for
		// findViewById.
		setCustomTitle();

		// Register for Intents
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sap.techmon.LOCK_APPLICATION");
		// The receiver is unregistered in onPause and registered again in onResume.
		registerReceiver(mIntentReceiver, filter);

		// Set up the timer service intent
		timerServiceIntent = new Intent("com.sap.techmon.RESTART_TIMER");

		// Lets typing filter the list; the search menu item only opens the soft keyboard over this
		// view.
		getExpandableListView().setTextFilterEnabled(true);

		adapter = new AlertExpandableListAdapter(this);

		setListAdapter(adapter);

		// Expand all the groups
		for (int counter = 0; counter < adapter.getGroupCount(); counter++)
			getExpandableListView().expandGroup(counter);

		// Text shown through the empty view when the adapter has no alerts.
		TextView tv = (TextView) findViewById(android.R.id.empty);
		tv.setText(getResources().getString(R.string.no_alerts_text));

		getExpandableListView().setOnChildClickListener(
				new ExpandableListView.OnChildClickListener() {

					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// Keeps the tapped row highlighted while its details load.
						v.setBackgroundColor(getResources().getColor(
								R.color.list_item_selected_color));
						v.setSelected(true);
						// Set before the request starts, so it is already in place when the detail
						// listener runs.
						PreferenceUtil.setNavFromAlert(true);
						// Kept in progDiag so processAlertOKDecision can dismiss it; the listener
						// also receives it.
						progDiag = ProgressDialog.show(
								AlertsExpandableActivity.this, "",
								getString(R.string.loading_text), true);
						TechnicalMonitoringApp applicationContext = (TechnicalMonitoringApp) AlertsExpandableActivity.this
								.getApplication();
						AlertsDetailsListener listener = new AlertsDetailsListener(
								progDiag, applicationContext,
								AlertsExpandableActivity.this);

						AlertModel model = AlertModel.getInstance();

						Alert alert = adapter.getAlertObject(groupPosition,
								childPosition);
						model.setCurrentAlert(alert);

						// Mode is matched ignoring case here, while the other mode checks in this
						// class use exact equals.
						if (PreferenceUtil.getMode().equalsIgnoreCase(
								"live")) {
							// Bundle of two requests: details URL first, header URL second, each
							// with the same URL parameters appended.
							ArrayList<String> alertRequests=new ArrayList<String>();
							String Url = alert.getAlertToDetailsURL() + SMURLUtil.getUrlParams();
							alertRequests.add(Url);
							Url = alert.getAlertToHeaderURL() + SMURLUtil.getUrlParams();
							alertRequests.add(Url);
							SMRequestUtil.makeBundleGetRequest(alertRequests, listener);
						} else {
							listener.loadFromResources();
						}

						// Returns false, so the click is not reported as consumed and the list
						// view's default handling still runs.
						return false;
					}
				});
	}

	/**
	 * Sets up the custom title bar with the system name and the quick action
	 * menu.
	 */
	private void setCustomTitle() {
		// Set the custom view of the screen
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.alerts_custom_title);

		TextView sysNameText = (TextView) findViewById(R.id.sysNameText);
		String sysName;
		boolean navFromMO = PreferenceUtil.getNavFromMO();

		ISystem system;

		if (navFromMO) {
			// The title names the managed object or the technical system, following the same nav
			// flag that onMonitoringClick uses.
			system = ManagedObjectModel.getInstance().getCurrentMO();
		} else {
			system = TechnicalSystemModel.getInstance().getCurrentSystem();
		}

		sysName = system.getContextName();
		sysNameText.setText(sysName);

		ActionItem homeItem = new ActionItem(ID_HOME, getString(R.string.home_link));
		ActionItem monitoringItem = new ActionItem(ID_MONITORING,
				getString(R.string.monitoring_link));

		mQuickAction = new QuickAction(this);
		mQuickAction.addActionItem(homeItem);
		mQuickAction.addActionItem(monitoringItem);

		mQuickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					public void onItemClick(QuickAction source, int pos,
							int actionId) {

						// Only the two registered IDs are handled; any other action just resets
						// the button.
						if (actionId == ID_HOME) {
							onHomeClick();
						} else if (actionId == ID_MONITORING) {
							onMonitoringClick();
						}

						((ImageButton) findViewById(R.id.actionButton))
								.setPressed(false);
					}
				});

		// Dismissing without picking an item must also release the pressed look set in
		// onActionClick.
		mQuickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
			public void onDismiss() {
				((ImageButton) findViewById(R.id.actionButton))
						.setPressed(false);
			}
		});
	}

	/**
	 * Shows the quick action menu for the pressed action button.
	 */
	public void onActionClick(View view) {
		// Looks up the button within the clicked view; with the view itself having this ID, that
		// returns the view.
		ImageButton button = (ImageButton) view
				.findViewById(R.id.actionButton);
		button.setPressed(true);

		mQuickAction.show(view);
	}

	/**
	 * Navigates to the monitoring view of the current managed object or
	 * technical system.
	 */
	public void onMonitoringClick() {

		this.progDiag = ProgressDialog.show(this, "",
				getString(R.string.loading_text), true);

		TechnicalMonitoringApp applicationContext = (TechnicalMonitoringApp) this
				.getApplication();
		boolean navFromMO = PreferenceUtil.getNavFromMO();

		ResponseListener listener = null;
		// Listener type must match the request below: events response for a managed object,
		// managed objects response for a system.
		if (navFromMO) {
			listener = new ManagedObjectListener(this.progDiag,
					applicationContext, this);
		} else {
			listener = new TechnicalSystemListItemListener(this.progDiag,
					applicationContext, this);
		}

		// Check if the list is to be populated from live data or static
		// resources
		if (PreferenceUtil.getMode().equals("live")) {
			// Populate the list with live data

			if (navFromMO) {
				ManagedObjectModel model = ManagedObjectModel.getInstance();
				// Set the URL parameters
				String event_url = model.getCurrentMO().getMoToEventsURL() + SMURLUtil.getUrlParams();
				SMRequestUtil.makeGetRequest(event_url, listener);

			} else {

				TechnicalSystemModel model = TechnicalSystemModel.getInstance();

				String mo_url = model.getCurrentSystem().getTechSysToManagedObjectsURL() + SMURLUtil.getUrlParams();
				SMRequestUtil.makeGetRequest(mo_url, listener);
			}
		} else {

			listener.loadFromResources();
		}

	}

	/**
	 * Navigates to the technical overview.
	 */
	public void onHomeClick() {
		this.progDiag = ProgressDialog.show(this, "",
				getString(R.string.loading_text), true);

		TechnicalMonitoringApp applicationContext = (TechnicalMonitoringApp) this
				.getApplication();

		TechnicalOverviewListener listener = new TechnicalOverviewListener(
				this.progDiag, applicationContext, this);

		// Check if the list is to be populated from live data or static
		// resources
		if (PreferenceUtil.getMode().equals("live")) {
			// Populate the list with live data

			SMRequestUtil.makeGetRequest(SMURLUtil.getFeedURl(), listener);

		} else {

			listener.loadFromResources();
		}

	}

	/**
	 * @param menu
	 *            Options menu from the application
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mMenu = menu;
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mo_alert_event_settings_menu, menu);
		return true;
	}

	/**
	 * @param item
	 *            Menu item which has been selected from the list
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent licIntent;
		boolean retVal = true;
		TechnicalMonitoringApp applicationContext = (TechnicalMonitoringApp) AlertsExpandableActivity.this
				.getApplication();

		switch (item.getItemId()) {
		case R.id.license:
			licIntent = new Intent(this, LicenseActivity.class);
			licIntent.putExtra("VIEW_LICENSE", true);
			// Opens the license screen in view-only mode via the VIEW_LICENSE extra.
			startActivityForResult(licIntent, 1000);
			break;

		case R.id.refresh:

			this.progDiag = ProgressDialog.show(this, "",
					getString(R.string.loading_text), true);

			AlertListener listener = new AlertListener(this.progDiag,
					applicationContext, this);

			if(PreferenceUtil.getNavFromMO()){
				if (PreferenceUtil.getMode()
						.equals("live")) {
	
					ManagedObjectModel model = ManagedObjectModel.getInstance();
					// Set the URL parameters
					String alert_url = model.getCurrentMO().getMoToAlertsURL() + SMURLUtil.getUrlParams();
	
					SMRequestUtil.makeGetRequest(alert_url, listener);
				} else {
					listener.loadFromResources();
				}
			}
			else{
				if (PreferenceUtil.getMode()
						.equals("live")) {
	
					TechnicalSystemModel model = TechnicalSystemModel
							.getInstance();
	
					String alert_url = model.getCurrentSystem().getTechSysToAlertsURL() + SMURLUtil.getUrlParams();
	
					SMRequestUtil.makeGetRequest(alert_url, listener);
				} else {
	
					listener.loadFromResources();
				}
			}

			break;

		case R.id.search:
			InputMethodManager mgr = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// With the text filter enabled in onCreate, keys typed here filter the alert list.
			mgr.showSoftInput(this.getExpandableListView(), 0);
			break;

		default:
			// Unhandled items return false so the framework can pass them to other handlers.
			retVal = false;
		}

		return retVal;
	}

	/**
	 * Displays the required dialog to the user
	 * 
	 * @param dialogueID
	 *            ID of the dialogue Message to be displayed
	 */
	public void displayDialogue(int dialogueID) {
		// Zero means no dialog has been shown yet. Otherwise the previous dialog is removed, so
		// onCreateDialog builds a fresh one and the old ID does not stay cached.
		if (this.dialogueID != 0) {
			this.removeDialog(this.dialogueID);
		}

		this.dialogueID = dialogueID;
		this.showDialog(dialogueID);
	}

	/**
	 * Method to indicate to the calling activity that the positive button in
	 * the Alert dialog was pressed
	 */
	public void processAlertOKDecision() {
		// Requires that a dialog was created and a progress dialog shown before; either field
		// being null throws here.
		altDiag.dismiss();
		progDiag.dismiss();
		this.removeDialog(dialogueID);
		
		// Notify the Adapter about the data changes
		adapter.notifyDataSetChanged();
	}

	/**
	 * Sub-routine which handles the creation of new dialog messages based on an
	 * input ID
	 * 
	 * @param id
	 *            ID of the Dialog message to be made
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		super.onCreateDialog(id);
		// altDiag always holds the most recently built dialog, which processAlertOKDecision
		// dismisses.
		altDiag = DialogueBuilder.buildAlertDialogue(this, id);
		return altDiag;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		// ID -1 is the error dialog; its title is reset from the app's exception message on every
		// show, so exceptionMessage must be non-null then.
		if (id == -1) {
			TechnicalMonitoringApp applicationContext = (TechnicalMonitoringApp) AlertsExpandableActivity.this
					.getApplication();
			String message = applicationContext.exceptionMessage.toString();
			dialog.setTitle(message);
		}

		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Custom code which executes on destruction of the activity
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Unregisters the lock receiver when the activity is paused
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// unregisterReceiver throws IllegalArgumentException if the receiver is not registered.
		// That happens when onResume took the lock path and skipped registration.
		try {
			unregisterReceiver(mIntentReceiver);
		} catch (IllegalArgumentException iae) {

		}
	}

	/**
	 * Custom code which executes upon restarting of the activity
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

	}

	/**
	 * Custom code which executes upon resuming the activity
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// If the password data has been cleared, the user is prompted for
		// the password before resuming.
		if (isTimedOut()) {
			Intent mainIntent = new Intent(this, MainActivity.class);
			mainIntent.setAction("com.sap.techmon.LOCK_APPLICATION");
			startActivity(mainIntent);
		} else {
			IntentFilter filter = new IntentFilter("com.sap.techmon.LOCK_APPLICATION");
			registerReceiver(mIntentReceiver, filter);
			// Refreshes the list with any alert data changed while the activity was paused.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns a boolean if our password data has been cleared.
	 * 
	 * @return true if the password data is cleared, false otherwise.
	 */
	private boolean isTimedOut() {
		// Check if locked.
		TechnicalMonitoringApp app = (TechnicalMonitoringApp) getApplication();
		// A null crypto object means the password data was cleared, which this activity treats as
		// timed out.
		return app.getPasswordManager().getCrypto() == null;
	}

	/**
	 * Custom code which executes upon starting the activity
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Custom code which executes when the device configuration is changed
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Displays the request to log in for the user.
	 */
	public void lockApplication() {
		
		// Clear the clipboard if it holds text
		ClipboardManager cb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
	    // Text is cleared only if the clipboard holds some, so copied alert data does not outlive
	    // the lock.
	    if (cb.hasText()) {
	        cb.setText("");
	    }
		
		SMRequestUtil.getLogger().i("TechnicalMonitoringApp", "Locking application");
		// Stop our timer service so that its data can be cleared.
		Intent timerIntent = new Intent();
		timerIntent.setClass(AlertsExpandableActivity.this,
				TimerService.class);
		// The timer service is stopped before MainActivity starts, so its data can be cleared
		// first.
		stopService(timerIntent);
		Intent mainIntent = new Intent(AlertsExpandableActivity.this,
				MainActivity.class);
		mainIntent.setAction("com.sap.techmon.LOCK_APPLICATION");
		startActivity(mainIntent);
	}

	/**
	 * Receives the lock broadcast intent and locks the application.
	 */
	BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the lock action is acted on; any other action is ignored.
			if (action.equals("com.sap.techmon.LOCK_APPLICATION")) {
				lockApplication();
			}
		}
	};
	
	/**
	 * Handle the User Interacting with the screen.
	 * 
	 * @see android.app.Activity#onUserInteraction()
	 */
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Every touch or key restarts the inactivity timer; the null check covers interaction
		// before onCreate sets the intent.
		if (timerServiceIntent != null) {
			this.sendBroadcast(timerServiceIntent);
		}
	}

}
