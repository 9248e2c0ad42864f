/*
 * Shows the events of the currently selected managed object or technical system as an expandable
 * list. From here the user can drill into an event's metrics, jump home or to the alert inbox, or
 * refresh the list. Every load follows one pattern: show a ProgressDialog and hand it to a
 * response listener. The load then either issues a GET to a URL built from a model object plus
 * SMURLUtil.getUrlParams() in "live" mode, or calls loadFromResources(). Listeners receive this
 * activity, whose ISystemMonitoringActivity methods show a dialogue by id and, on OK, dismiss it
 * together with the progress dialog. A lock broadcast, or a missing crypto object on resume, sends
 * the user back to MainActivity with the lock action.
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
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sap.techmon.adapter.EventExpandableListAdapter;
import com.sap.techmon.application.R;
import com.sap.techmon.application.TechnicalMonitoringApp;
import com.sap.techmon.dialogues.DialogueBuilder;
import com.sap.techmon.entities.Event;
import com.sap.techmon.entities.ManagedObject;
import com.sap.techmon.model.EventModel;
import com.sap.techmon.model.ManagedObjectModel;
import com.sap.techmon.model.TechnicalSystemModel;
import com.sap.techmon.response.listeners.AlertListener;
import com.sap.techmon.response.listeners.ManagedObjectListener;
import com.sap.techmon.response.listeners.MetricListener;
import com.sap.techmon.response.listeners.TechnicalOverviewListener;
import com.sap.techmon.service.TimerService;
import com.sap.techmon.systems.ISystem;
import com.sap.techmon.util.PreferenceUtil;
import com.sap.techmon.util.SMRequestUtil;
import com.sap.techmon.util.SMURLUtil;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class EventExpandableActivity extends ExpandableListActivity implements ISystemMonitoringActivity {

	EventExpandableListAdapter adapter;
	private static final int ID_HOME = 1;  
    private static final int ID_ALERTS = 2;
    private QuickAction mQuickAction; 
    /**
     * Progress dialog of the most recent load; each loading path replaces it, and
     * processAlertOKDecision dismisses whichever one is current.
     */
    ProgressDialog progDiag;
    /**
     * Set by onCreateDialog, so it refers to the last dialogue the activity created;
     * processAlertOKDecision dismisses it.
     */
    protected AlertDialog altDiag;
    protected Menu mMenu;
    /**
     * Broadcast on each user interaction to restart the timer; it stays null until onCreate builds
     * it, which is why onUserInteraction checks it first.
     */
    private Intent timerServiceIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The custom title must be requested before setContentView, and setCustomTitle must run
		// after it so the title layout and its views exist.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.listview);
		setCustomTitle();
		// Listens for the lock broadcast; onPause unregisters it and onResume registers it again.
		IntentFilter filter = new IntentFilter();  
        filter.addAction("com.sap.techmon.LOCK_APPLICATION");  
        registerReceiver(mIntentReceiver, filter);
        
        timerServiceIntent = new Intent("com.sap.techmon.RESTART_TIMER");

		adapter = new EventExpandableListAdapter(this);
		// Enables filtering by typed text, which the search menu item uses by opening the soft
		// keyboard over the list.
		getExpandableListView().setTextFilterEnabled(true);
		setListAdapter(adapter);
		
		// Expands every group up front so all events are visible without tapping group headers.
		for(int i=0; i<adapter.getGroupCount(); i++)
			getExpandableListView().expandGroup(i);
		((TextView)findViewById(android.R.id.empty)).setText(getResources().getString(R.string.no_events_text));

		// Tapping an event highlights it, records it as the current event in EventModel and loads
		// its metrics, with MetricListener taking over the progress dialog.
		getExpandableListView().setOnChildClickListener(new OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				v.setBackgroundColor(getResources().getColor(R.color.list_item_selected_color));
				v.setSelected(true);
				PreferenceUtil.setNavFromAlert(false);
				progDiag = ProgressDialog.show(EventExpandableActivity.this, "", getString(R.string.loading_text), true);
				TechnicalMonitoringApp application = (TechnicalMonitoringApp)getApplication();
				MetricListener listener = new MetricListener(progDiag,application,EventExpandableActivity.this);
				EventModel model = EventModel.getInstance();
				Event event = adapter.getEventObject(groupPosition, childPosition);
				model.setCurrentEvent(event);
				
				// In live mode the event's metrics URL plus the common query parameters is
				// fetched; any other mode reads the data from resources instead.
				if(PreferenceUtil.getMode().equals("live")){
					String metric_url = model.getEventObject(groupPosition, childPosition).getEvtToMetricsURL();
					metric_url = metric_url + SMURLUtil.getUrlParams();
					SMRequestUtil.makeGetRequest(metric_url, listener);
				}	
				else
					listener.loadFromResources();
				// Returning true marks the click as handled.
				return true;
			}
		});
	}
	
	/*
	 * Creates the custom title and programs accordingly
	 */
	private void setCustomTitle() {
		// Swaps in the events title layout; findViewById below finds sysNameText only after this.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.events_custom_title);
		TextView sysNameText = (TextView)findViewById(R.id.sysNameText);
		String sysName = "";
		int totalNOfAlerts = 0;
		boolean navFromMO = PreferenceUtil.getNavFromMO();
		
		ISystem system;
		// The navFromMO preference picks the title source: the current managed object when reached
		// from one, otherwise the current technical system; both supply the context name and alert
		// count through ISystem.
		if(navFromMO){
			ManagedObjectModel mo_model = ManagedObjectModel.getInstance();
			system = mo_model.getCurrentMO();
			sysName = system.getContextName();
		}
		else{
			TechnicalSystemModel ts_model = TechnicalSystemModel.getInstance();
			system = ts_model.getCurrentSystem();
			sysName = system.getContextName();
		}
		
		sysNameText.setText(sysName);
		// The alert count arrives as a string; a non-numeric value makes parseInt throw
		// NumberFormatException here, during onCreate.
		totalNOfAlerts = Integer.parseInt(system.getNumOfAlerts());
		ActionItem homeItem      = new ActionItem(ID_HOME, getString(R.string.home_link));
		ActionItem alertsItem      = new ActionItem(ID_ALERTS, getString(R.string.alert_link));
		
		mQuickAction 	= new QuickAction(this);
    	mQuickAction.addActionItem(homeItem);
		// The alerts action is offered only when there are alerts, e.g. a count of "0" leaves only
		// the home item.
		if(totalNOfAlerts > 0){
			mQuickAction.addActionItem(alertsItem);
		}
		
		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
			@Override
			public void onItemClick(QuickAction quickAction, int pos, int actionId) {
				
				if(actionId==ID_HOME)
					onHomeClick();
				else if(actionId==ID_ALERTS)
					onAlertClick();
				
				// Releases the pressed look that onActionClick set on the title button; the
				// dismiss listener does the same when the popup closes without a choice.
				ImageButton actionButton = (ImageButton)findViewById(R.id.actionButton);
				actionButton.setPressed(false);
			}
		});
		
		mQuickAction.setOnDismissListener(new QuickAction.OnDismissListener() {			
			@Override
			public void onDismiss() {
				ImageButton actionButton = (ImageButton)findViewById(R.id.actionButton);
				actionButton.setPressed(false);				
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mMenu = menu;
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mo_alert_event_settings_menu, menu);
		
		return(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		TechnicalMonitoringApp application = (TechnicalMonitoringApp)getApplication();

		switch (item.getItemId()) {

		// Reloads the event list for the current managed object, whichever model the title came
		// from; ManagedObjectListener handles the response and owns the progress dialog.
		case R.id.refresh:
				progDiag = ProgressDialog.show(EventExpandableActivity.this, "", getString(R.string.loading_text), true);
				ManagedObjectListener listener = new ManagedObjectListener(progDiag,application,EventExpandableActivity.this);
				String event_url = "";
				ManagedObjectModel mo_model = ManagedObjectModel.getInstance();
				ManagedObject currentMO = mo_model.getCurrentMO();
				
				if(PreferenceUtil.getMode().equals("live")){
					event_url = currentMO.getMoToEventsURL();
					event_url = event_url + SMURLUtil.getUrlParams();
					SMRequestUtil.makeGetRequest(event_url, listener);
				}	
				else
					listener.loadFromResources();
			break;

		case R.id.search:
			// Shows the keyboard over the list so typed text goes to its text filter.
			InputMethodManager mgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			mgr.showSoftInput(getExpandableListView(), 0);
			break;
			
		case R.id.license:
			Intent licIntent = new Intent(EventExpandableActivity.this, LicenseActivity.class);
			// Opens the license screen in view mode via the VIEW_LICENSE extra.
			licIntent.putExtra("VIEW_LICENSE", true);
			startActivityForResult(licIntent, 1000);
			break;

		default:
			// Unknown items return false so the framework can handle them.
			result = false;
			break;
		}
		
		return result;
	}
	
	@Override
	public void displayDialogue(int dialogueID) {
		// Uses the activity-managed dialogue mechanism: onCreateDialog builds a dialogue the first
		// time its id is shown, and onPrepareDialog runs before every showing.
		showDialog(dialogueID);		
	}
	
	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		super.onCreateDialog(id);
		// DialogueBuilder decides the dialogue's content from the id; the result is kept in
		// altDiag for processAlertOKDecision.
		altDiag = DialogueBuilder.buildAlertDialogue(this,id);
		return altDiag;
	}
	
	@Override
	public void processAlertOKDecision() {
		// Both altDiag and progDiag are dereferenced without checks, so a dialogue must have been
		// created and a load started first; the adapter refresh then redraws the list from the
		// models' current data.
		altDiag.dismiss();
		progDiag.dismiss();
		adapter.notifyDataSetChanged();
	}

	@Override
	@Deprecated
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Id -1 gets its title refreshed on each showing with the application's current exception
		// message, since the dialogue itself is created only once.
		if(id == -1)
			dialog.setTitle(((TechnicalMonitoringApp)getApplication()).exceptionMessage.toString());
		super.onPrepareDialog(id, dialog);
	}
	
	public void onActionClick(View view){
		ImageButton actionButton = (ImageButton)view.findViewById(R.id.actionButton);
		// Keeps the title button looking pressed while the quick-action popup, anchored to the
		// clicked view, is open.
		actionButton.setPressed(true);
		mQuickAction.show(view);
	}
	
	public void onAlertClick() {
		launchAlertInbox();
	}

	public void onHomeClick() {
		progDiag = ProgressDialog.show(EventExpandableActivity.this, "", getString(R.string.loading_text), true);
		TechnicalMonitoringApp application = (TechnicalMonitoringApp)getApplication();
		TechnicalOverviewListener listener = new TechnicalOverviewListener(progDiag,application,EventExpandableActivity.this);
		// Loads the technical overview feed, which TechnicalOverviewListener handles.
		if(PreferenceUtil.getMode().equals("live"))
			SMRequestUtil.makeGetRequest(SMURLUtil.getFeedURl(), listener);
		else
			listener.loadFromResources();
	}

	private void launchAlertInbox() {
		TechnicalMonitoringApp application = (TechnicalMonitoringApp)getApplication();
		progDiag = ProgressDialog.show(EventExpandableActivity.this, "", getString(R.string.loading_text), true);
		AlertListener listener = new AlertListener(progDiag,application,EventExpandableActivity.this);
		// Marks navigation as coming from a managed object, the same flag setCustomTitle reads to
		// pick its title source.
		PreferenceUtil.setNavFromMO(true);

		if(PreferenceUtil.getMode().equals("live")){
			String alert_url="";
			ManagedObjectModel mo_model = ManagedObjectModel.getInstance();
			alert_url = mo_model.getCurrentMO().getMoToAlertsURL();
			alert_url = alert_url + SMURLUtil.getUrlParams();
			SMRequestUtil.makeGetRequest(alert_url, listener);
		}	
		else
			listener.loadFromResources();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		try{
			// Unregistering a receiver that is not registered throws IllegalArgumentException,
			// which is ignored so pausing continues.
			unregisterReceiver(mIntentReceiver);
		}
		catch(IllegalArgumentException e){}
	}
	
	@Override
	protected void onRestart () {
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A null crypto object in the password manager counts as timed out, and the app is sent to
		// MainActivity with the lock action instead of showing data.
		if(isTimedOut()){
			Intent i = new Intent(this, MainActivity.class);
			i.setAction("com.sap.techmon.LOCK_APPLICATION");
			startActivity(i);
		}
		else{
			IntentFilter filter = new IntentFilter("com.sap.techmon.LOCK_APPLICATION");  
	        registerReceiver(mIntentReceiver, filter); 
	        // Redraws the list so it reflects the models' current data.
	        adapter.notifyDataSetChanged();
		}
	}
	
	private boolean isTimedOut(){
    	TechnicalMonitoringApp application = (TechnicalMonitoringApp)getApplication();
        if(application.getPasswordManager().getCrypto()==null)
        	return true;
        
        return false;
    }
	
	@Override
	protected void onStart() {
		super.onStart();		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}

	BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {  
		@Override  
		public void onReceive(Context context, Intent intent) {  
			// Only the lock action triggers locking.
			if (intent.getAction().equals("com.sap.techmon.LOCK_APPLICATION"))  
			{  
				lockApplication();
			}  
		}  
	};  

	public void lockApplication(){
		ClipboardManager cb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		// Empties clipboard text as part of locking, then stops TimerService and hands over to
		// MainActivity with the lock action.
		if(cb.hasText())
			cb.setText("");
		SMRequestUtil.getLogger().i("TechnicalMonitoringApp", "Locking application");
		Intent timerIntent = new Intent();
		timerIntent.setClass(EventExpandableActivity.this, TimerService.class);

		stopService(timerIntent);

		Intent i = new Intent(EventExpandableActivity.this, MainActivity.class);
		i.setAction("com.sap.techmon.LOCK_APPLICATION");
		startActivity(i);
	}

	@Override
	public void onUserInteraction() {

		super.onUserInteraction();
		// Every touch or key press broadcasts the restart-timer action, so the timer restarts from
		// this moment.
		if(timerServiceIntent!=null)
			sendBroadcast(timerServiceIntent);
	}
}
