package com.sap.techmon.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sap.techmon.adapter.POWLQueryListAdapter;
import com.sap.techmon.application.R;
import com.sap.techmon.application.TechnicalMonitoringApp;
import com.sap.techmon.dialogues.DialogueBuilder;
import com.sap.techmon.entities.POWLQuery;
import com.sap.techmon.entities.POWLQuerySystem;
import com.sap.techmon.model.POWLQueryModel;
import com.sap.techmon.model.POWLQuerySystemModel;
import com.sap.techmon.response.listeners.POWLQuerySystemListener;
import com.sap.techmon.response.listeners.SaveFavouriteSystemListener;
import com.sap.techmon.response.listeners.TechnicalOverviewListener;
import com.sap.techmon.service.TimerService;
import com.sap.techmon.util.PreferenceUtil;
import com.sap.techmon.util.SMRequestUtil;
import com.sap.techmon.util.SMURLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

/**
 * Lists the systems of the current query and lets the user select or deselect
 * them as favorite systems.
 */
public class POWLQuerySystemActivity extends ListActivity implements
		ISystemMonitoringActivity, ISaveFavouriteActivity {

	// Internal unique Ids for the Quick Action Items
	private static final int ID_HOME = 1;

	/**
	 * Redrawn after every save attempt so rows reflect the model again.
	 */
	private POWLQueryListAdapter adapter;
	private Intent timerServiceIntent;

	/**
	 * Holds the dialog returned by the most recent onCreateDialog call; processAlertOKDecision
	 * dismisses it.
	 */
	protected AlertDialog altDiag;
	private QuickAction mQuickAction;
	/**
	 * Reassigned by every request; processAlertOKDecision dismisses whichever one is current.
	 */
	ProgressDialog progDiag;
	protected Menu mMenu;

	// System selected or deselected and reference variable for updating
	// UI in case of failure
	private boolean sys_selected;
	/**
	 * Set just before a PUT is sent so onSaveSuccessful and onSaveFailed know what to apply. Null
	 * means the request was for all systems of the query, and both callbacks reset it to null.
	 */
	private POWLQuerySystem selected_system;

	BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.sap.techmon.LOCK_APPLICATION")) {
				lockApplication();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Enable custom title styling
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// Set content view
		setContentView(R.layout.list);
		// Get the List View reference
		ListView lv = getListView();

		// Set View Adapter for List View
		adapter = new POWLQueryListAdapter(this);
		// setCustomTitle calls setFeatureInt, which must run after setContentView, and that in
		// turn must follow requestWindowFeature.
		lv.setAdapter(adapter);
		// Set custom title
		setCustomTitle();

		// Register a broadcast receiver
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sap.techmon.LOCK_APPLICATION");
		// Also registered in onResume; onPause catches IllegalArgumentException if the receiver is
		// not registered.
		registerReceiver(mIntentReceiver, filter);

		// Initializing the Intent related to Timer for Lock Functionality
		timerServiceIntent = new Intent("com.sap.techmon.RESTART_TIMER");

		// Set description for Empty text view
		TextView empty = (TextView) findViewById(android.R.id.empty);
		empty.setText( getResources().getString(R.string.no_sys_in_query_text));

		// Set ClickListener for List View Items
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				// Set background color for Selected Item in List
				v.setBackgroundColor(getResources().getColor(
						R.color.list_item_selected_color));
				// Set the View to respond to click events
				v.setSelected(true);
				POWLQuerySystem system = POWLQuerySystemModel.getInstance()
						.getItemAt(position);
				// In live mode the model is not changed here; the new state is applied only in
				// onSaveSuccessful.
				boolean isSysSelected = system.isSysSelected();

				if (isSysSelected != true) {

					// Any mode other than "live" toggles the system locally without a request and
					// clears the highlight at once.
					if (PreferenceUtil.getMode()
							.equals("live")) {

						// Get application reference
						TechnicalMonitoringApp app = (TechnicalMonitoringApp) getApplication();

						// Initialize Progress Dialog
						progDiag = ProgressDialog.show(
								POWLQuerySystemActivity.this, "",
								getString(R.string.saving_text), true);

						// Create an instance of SaveFavouriteSystemListener and
						// then make Put request for Saving Favorite Systems
						SaveFavouriteSystemListener msl = new SaveFavouriteSystemListener(
								progDiag, app, POWLQuerySystemActivity.this);
						String queryId = system.getQueryId();
						String sid = system.getSid();
						String type = system.getType();
						String techsys_url = SMURLUtil.createSaveFavoritesURL(
								queryId, sid, type);

						InputStream io_stream = getResources()
								.openRawResource(R.raw.sav_fav_request_body);
						InputStreamReader reader = new InputStreamReader(
								io_stream);
						// Stays null if the raw template cannot be read, and is still passed to
						// makePutRequest.
						byte[] request_body = null;
						char[] buffer = new char[5000];
						StringBuilder output = new StringBuilder(5000);
						int read;
						String requestBodyString;
						try {
							read = reader.read(buffer, 0, buffer.length);
							// Reads the template in 5000-char chunks until -1, so templates longer
							// than the buffer are read in full.
							while (read != -1) {
								output.append(buffer, 0, read);
								read = reader.read(buffer, 0, buffer.length);

							}
							requestBodyString = output.toString();
							// replaceAll treats its first argument as a regex and "$" or "\" in
							// the replacement as special. Each placeholder is replaced at every
							// occurrence.
							requestBodyString = requestBodyString.replaceAll(
									"queryId_value", queryId);
							requestBodyString = requestBodyString.replaceAll(
									"sid_value", sid);
							requestBodyString = requestBodyString.replaceAll(
									"type_value", type);
							requestBodyString = requestBodyString.replaceAll(
									"selected_value", "true");
							requestBodyString = requestBodyString.replaceAll(
									"base_url", SMURLUtil.getBaseURL());

							request_body = requestBodyString.getBytes();
						} catch (IOException e) {
							// request_body stays null if the template cannot be read
						}

						// Recorded before the request so the listener callbacks can update this
						// system or revert it.
						selected_system = system;
						sys_selected = true;
						SMRequestUtil.makePutRequest(techsys_url, request_body,
								msl);
					} else {

						// Find List View Item reference
						CheckedTextView temp = (CheckedTextView) v
								.findViewById(R.id.systemName);
						// Set CheckedTextView Item to be checked
						temp.setChecked(true);
						// Set isSysSelected variable to be true
						system.setSysSelected(true);
						// Set background color to list item color
						v.setBackgroundColor(getResources().getColor(
								R.color.list_item_color));
						// Set the View to not respond to click events
						v.setSelected(false);
					}
				} else {
					// Same request as the select branch, but the body carries "false".
					if (PreferenceUtil.getMode()
							.equals("live")) {
						// Get application reference
						TechnicalMonitoringApp app = (TechnicalMonitoringApp) getApplication();

						// Initialize Progress Dialog
						progDiag = ProgressDialog.show(
								POWLQuerySystemActivity.this, "",
								getString(R.string.saving_text), true);

						// Create an instance of SaveFavouriteSystemListener and
						// then make Put request for Saving Favorite Systems
						SaveFavouriteSystemListener msl = new SaveFavouriteSystemListener(
								progDiag, app, POWLQuerySystemActivity.this);
						String queryId = system.getQueryId();
						String sid = system.getSid();
						String type = system.getType();
						String techsys_url = SMURLUtil.createSaveFavoritesURL(
								queryId, sid, type);

						InputStream io_stream = getResources()
								.openRawResource(R.raw.sav_fav_request_body);
						InputStreamReader reader = new InputStreamReader(
								io_stream);
						byte[] request_body = null;
						char[] buffer = new char[5000];
						StringBuilder output = new StringBuilder(5000);
						int read;
						String requestBodyString;
						try {
							read = reader.read(buffer, 0, buffer.length);
							while (read != -1) {
								output.append(buffer, 0, read);
								read = reader.read(buffer, 0, buffer.length);

							}
							requestBodyString = output.toString();
							requestBodyString = requestBodyString.replaceAll(
									"queryId_value", queryId);
							requestBodyString = requestBodyString.replaceAll(
									"sid_value", sid);
							requestBodyString = requestBodyString.replaceAll(
									"type_value", type);
							requestBodyString = requestBodyString.replaceAll(
									"selected_value", "false");
							requestBodyString = requestBodyString.replaceAll(
									"base_url", SMURLUtil.getBaseURL());

							request_body = requestBodyString.getBytes();
						} catch (IOException e) {
							// request_body stays null if the template cannot be read
						}

						// sys_selected false tells onSaveSuccessful to decrement the selected
						// count.
						selected_system = system;
						sys_selected = false;
						SMRequestUtil.makePutRequest(techsys_url, request_body,
								msl);
					} else {

						// Find List View Item reference
						CheckedTextView temp = (CheckedTextView) v
								.findViewById(R.id.systemName);
						// Set CheckedTextView Item to be unchecked
						temp.setChecked(false);
						// Set isSysSelected variable to be false
						system.setSysSelected(false);
						// Set background color to list item color
						v.setBackgroundColor(getResources().getColor(
								R.color.list_item_color));
						// Set the View to not respond to click events
						v.setSelected(false);
					}
				}
			}
		});
	}

	/**
	 * Method which performs action on the custom title components
	 */
	private void setCustomTitle() {
		// Set custom title layout
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.fav_custom_title);

		// Set Title text
		((TextView) findViewById(R.id.favTitle))
				.setText(R.string.fav_sys_hdr);

		// Set/Change the title in The custom title bar
		TextView titleView = (TextView) findViewById(R.id.title);
		POWLQuery q = POWLQueryModel.getInstance().getCurrentQuery();
		titleView.setText(q.getQueryName());

		CheckBox selectAll = (CheckBox) findViewById(R.id.selectAllCheckbox);
		// Stays true for an empty list, so the zero-size case is handled separately below.
		boolean all_checked = true;

		for (int i = 0; i < POWLQuerySystemModel.getInstance().getSize(); i++) {

			POWLQuerySystem system = POWLQuerySystemModel.getInstance().getItemAt(i);
			boolean isSysSelected = system.isSysSelected();

			if (isSysSelected == false) {
				all_checked = false;
				break;
			}
		}

		// Disabling select-all on an empty list keeps getItemAt(0) in the click handler from
		// running with no systems.
		if (POWLQuerySystemModel.getInstance().getSize() == 0) {
			selectAll.setChecked(false);
			selectAll.setEnabled(false);
		} else {
			selectAll.setEnabled(true);
			// Left unchanged when not all systems are selected, so it keeps the layout's initial
			// state.
			if (all_checked)
				selectAll.setChecked(true);
		}

		selectAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Get reference to Select All Check Box View
				CheckBox selectAll = (CheckBox) findViewById(R.id.selectAllCheckbox);
				// Get Select All Check Box value
				boolean selection = selectAll.isChecked();

				// Get System model reference and set State for each system
				// in system list
				POWLQuerySystemModel systemModel = POWLQuerySystemModel.getInstance();

				if (PreferenceUtil.getMode()
						.equals("live")) {

					// Get application reference
					TechnicalMonitoringApp app = (TechnicalMonitoringApp) getApplication();

					// Initialize Progress Dialog
					progDiag = ProgressDialog.show(POWLQuerySystemActivity.this,
							"", getString(R.string.saving_text), true);

					// Create an instance of SaveFavouriteSystemListener and
					// then make Put request for Saving Favorite Systems
					SaveFavouriteSystemListener msl = new SaveFavouriteSystemListener(
							progDiag, app, POWLQuerySystemActivity.this);

					// The query id is taken from the first system; this needs a non-empty model,
					// which the disabled checkbox ensures.
					String queryId = systemModel.getItemAt(0).getQueryId();
					// "*" for sid and type addresses every system of the query in one request.
					String sid = "*";
					String type = "*";

					String techsys_url = SMURLUtil.createSaveFavoritesURL(
							queryId, sid, type);

					InputStream io_stream = getResources().openRawResource(
							R.raw.sav_fav_request_body);
					InputStreamReader reader = new InputStreamReader(io_stream);
					byte[] request_body = null;
					char[] buffer = new char[5000];
					StringBuilder output = new StringBuilder(5000);
					int read;
					String requestBodyString;
					try {
						read = reader.read(buffer, 0, buffer.length);
						while (read != -1) {
							output.append(buffer, 0, read);
							read = reader.read(buffer, 0, buffer.length);

						}
						requestBodyString = output.toString();
						requestBodyString = requestBodyString.replaceAll(
								"queryId_value", queryId);
						requestBodyString = requestBodyString.replaceAll(
								"sid_value", "*");
						requestBodyString = requestBodyString.replaceAll(
								"type_value", "*");
						requestBodyString = requestBodyString.replaceAll(
								"selected_value", String.valueOf(selection));
						requestBodyString = requestBodyString.replaceAll(
								"base_url", SMURLUtil.getBaseURL());

						request_body = requestBodyString.getBytes();
					} catch (IOException e) {
						// request_body stays null if the template cannot be read
					}

					// Null marks a select-all request; onSaveFailed then sets the checkbox back to
					// !sys_selected.
					selected_system = null;
					sys_selected = selection;
					SMRequestUtil.makePutRequest(techsys_url, request_body, msl);
				} else {

					selectAll.setChecked(selection);
					int total_systems = systemModel.getSize();
					for (int i = 0; i < total_systems; i++) {
						POWLQuerySystem system = systemModel.getItemAt(i);
						system.setSysSelected(selection);
					}
					adapter.notifyDataSetChanged();
				}

			}
		});

		// Set The Home link action item
		ActionItem homeItem = new ActionItem(ID_HOME,
				getString(R.string.home_link));
		mQuickAction = new QuickAction(this);
		mQuickAction.addActionItem(homeItem);

		mQuickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction source, int pos,
							int actionId) {

						if (actionId == ID_HOME) {
							onHomeClick();
						}

						// Clears the pressed state that onActionClick set, for any item, including
						// the non-home ones.
						ImageButton btn = (ImageButton) findViewById(R.id.actionButton);
						btn.setPressed(false);
					}
				});

		mQuickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
				ImageButton btn = (ImageButton) findViewById(R.id.actionButton);
				btn.setPressed(false);
			}
		});

	}

	/**
	 * Method which handles the click on the custom title action button
	 */
	public void onActionClick(View v) {
		// Show button as pressed
		ImageButton btn = (ImageButton) v.findViewById(R.id.actionButton);
		btn.setPressed(true);

		// Show menu
		mQuickAction.show(v);
	}

	/**
	 * Method initializes Home view when home action performed
	 */
	public void onHomeClick() {
		// Initialize Progress Dialog
		progDiag = ProgressDialog.show(POWLQuerySystemActivity.this, "",
				getString(R.string.loading_text), true);

		TechnicalMonitoringApp app = (TechnicalMonitoringApp) getApplication();
		TechnicalOverviewListener tsl = new TechnicalOverviewListener(progDiag,
				app, POWLQuerySystemActivity.this);

		// Create and initialize the PowlRequest for stored URL
		if (PreferenceUtil.getMode().equals("live")) {
			// Other modes load the overview from bundled resources instead of the network.
			SMRequestUtil.makeGetRequest(SMURLUtil.getFeedURl(), tsl);
		} else {
			tsl.loadFromResources();
		}
	}

	/**
	 * Method displays dialogue for success or failure of save favorite systems
	 * request
	 */
	@Override
	public void displayDialogue(int dialogueID) {
		showDialog(dialogueID);
	}

	/**
	 * Method returns instance of alert dialogue item which displays success or
	 * failure messages
	 * 
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		// The return value is ignored; the dialog comes from DialogueBuilder by id.
		super.onCreateDialog(id);
		// build a dialog box and return
		altDiag = DialogueBuilder.buildAlertDialogue(this, id);

		return altDiag;
	}

	/**
	 * Method updates data model and UI in case of save favorite systems request
	 * successful
	 */
	@Override
	public void onSaveSuccessful() {

		// Update the current query and systems based on request
		// and then update the UI
		POWLQuery currentQuery = POWLQueryModel.getInstance().getCurrentQuery();
		POWLQuerySystemModel systemModel = POWLQuerySystemModel.getInstance();
		CheckBox selectAll = (CheckBox) findViewById(R.id.selectAllCheckbox);

		if (selected_system != null) {
			selected_system.setSysSelected(sys_selected);

			if (sys_selected) {
				// Adjusts the count by one per single-system save. Example: 3 of 4 selected,
				// select one, 4 equals size 4, so select-all becomes checked.
				int selectedSystems = currentQuery.getNoOfSelectedSystems();
				currentQuery.setNoOfSelectedSystems(selectedSystems + 1);
			} else {
				int selectedSystems = currentQuery.getNoOfSelectedSystems();
				currentQuery.setNoOfSelectedSystems(selectedSystems - 1);
			}

			if (currentQuery.getNoOfSelectedSystems() == systemModel.getSize())
				selectAll.setChecked(true);
			else
				selectAll.setChecked(false);

		} else {
			// Select-all case: the checkbox already shows the requested state, so it is copied to
			// every system.
			boolean selection = selectAll.isChecked();
			// Get System model reference and set State for each system
			// in system list
			int total_systems = systemModel.getSize();
			for (int i = 0; i < total_systems; i++) {

				POWLQuerySystem system = systemModel.getItemAt(i);
				system.setSysSelected(selection);
			}

			// The count becomes the full model size or 0 to match the bulk change.
			if (sys_selected) {
				currentQuery.setNoOfSelectedSystems(systemModel.getSize());
			} else {
				currentQuery.setNoOfSelectedSystems(0);
			}

			selectAll.setChecked(sys_selected);

		}

		// Update UI for Favorite Systems
		adapter.notifyDataSetChanged();
		selected_system = null;
	}

	/**
	 * Method updates the UI in case of request failure
	 */
	public void onSaveFailed() {

		CheckBox selectAll = (CheckBox) findViewById(R.id.selectAllCheckbox);

		if (selected_system == null) {
			// Only select-all needs reverting here. A failed single-system request never changed
			// the model, so the redraw below restores the row.
			selectAll.setChecked(!sys_selected);
		}
		adapter.notifyDataSetChanged();
		selected_system = null;

	}

	/**
	 * Method dismisses dialogue on clicking on OK
	 */
	@Override
	public void processAlertOKDecision() {
		// The OK decision is treated as the failure path: both dialogs are closed and the UI is
		// reverted.
		altDiag.dismiss();
		progDiag.dismiss();
		onSaveFailed();
	}

	/**
	 * Method for creating options menu using menu overflow button
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		mMenu = menu;

		MenuInflater menu_inflater = getMenuInflater();
		menu_inflater.inflate(R.menu.fav_system_settings_menu, mMenu);
		return true;
	}

	/**
	 * Method for handling options menu item selection
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// False for unknown items so the framework can handle them further.
		boolean retVal = true;
		// Get the selected item type
		int item_id = item.getItemId();
		// Get application reference
		TechnicalMonitoringApp app = (TechnicalMonitoringApp) getApplication();
		// Based on item type perform action
		switch (item_id) {
		case R.id.refresh:

			// Initialize Progress Dialog
			progDiag = ProgressDialog.show(POWLQuerySystemActivity.this, "",
					getString(R.string.loading_text), true);

			POWLQuerySystemListener psl = new POWLQuerySystemListener(progDiag,
					app, POWLQuerySystemActivity.this);
			POWLQueryModel model = POWLQueryModel.getInstance();

			if (PreferenceUtil.getMode().equals("live")) {

				// Create and initialize the PowlRequest for stored URL
				String techsys_url = model.getCurrentQuery()
						.getQueryToTechSysURL() + SMURLUtil.getUrlParams();

				SMRequestUtil.makeGetRequest(techsys_url, psl);
			} else {
				psl.loadFromResources();
			}
			break;
		case R.id.license:
			// Create Intent for License Screen activity and pass the flag to
			// view license information
			Intent i = new Intent(this, LicenseActivity.class);
			// Flag that opens LicenseActivity for viewing rather than acceptance.
			i.putExtra("VIEW_LICENSE", true);
			// Start Activity for seeing SAP EEM License Agreement
			startActivityForResult(i, 1000);
			break;
			
		default:
			retVal = false;
		}
		return retVal;
	}

	// On Pause state unregister receiver for Timer
	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Throws IllegalArgumentException if the receiver is not registered; that case is
			// caught and ignored.
			unregisterReceiver(mIntentReceiver);
		} catch (IllegalArgumentException e) {
			// Receiver was not registered
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	// On Resume check if the timer has runout and then call Main Activity to
	// lock the application or register receiver for Timer Lock event
	@Override
	protected void onResume() {
		super.onResume();

		// If the lock already happened while away, MainActivity is started to lock instead of
		// listening for the broadcast.
		if (isTimedOut()) {
			Intent i = new Intent(this, MainActivity.class);
			i.setAction("com.sap.techmon.LOCK_APPLICATION");
			startActivity(i);
		} else {

			IntentFilter filter = new IntentFilter(
					"com.sap.techmon.LOCK_APPLICATION");
			registerReceiver(mIntentReceiver, filter);
		}
	}

	private boolean isTimedOut() {

		TechnicalMonitoringApp app = (TechnicalMonitoringApp) getApplication();
		// A null crypto object is treated as locked; PasswordActivity clears it when license
		// acceptance is cancelled.
		if (app.getPasswordManager().getCrypto() == null) {
			return true;
		}
		return false;
	}

	/**
	 * Method for locking application on timer runout
	 */
	public void lockApplication() {

		// Clear clip board
		ClipboardManager cb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

		// Clear Clip Board only if something is copied to it
		if (cb.hasText()) {
			// Clears the clipboard only when it holds text.
			cb.setText("");
		}

		SMRequestUtil.getLogger().i("TechnicalMonitoringApp",
				"Locking application");

		// Stop Timer service
		Intent i = new Intent();
		i.setClass(this, TimerService.class);
		// Stops TimerService before MainActivity is started with the lock action.
		stopService(i);

		// Call Main Activity to lock the application
		Intent authActivity = new Intent(this, MainActivity.class);
		authActivity.setAction("com.sap.techmon.LOCK_APPLICATION");
		startActivity(authActivity);

	}

	/**
	 * Method for resetting timer on every user interaction
	 * 
	 * @see android.app.Activity#onUserInteraction()
	 */
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();

		// Broadcast reset Timer intent
		if (timerServiceIntent != null) {
			// Each interaction broadcasts the restart intent to reset the lock timer. The null
			// check covers calls before onCreate has set it.
			sendBroadcast(timerServiceIntent);
		}

	}

}
