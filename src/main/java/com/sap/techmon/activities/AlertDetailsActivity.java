/*
 * Displays the alert currently held in the shared alert model: its processing status, optional
 * processor, and start and end times in an always-expanded list, under a custom title showing the
 * alert name and its system context. A quick-action popup opened from the action button dispatches
 * to home, monitoring, confirm alert group, confirm alert type and notify. Home, monitoring and
 * menu refresh send GET requests in live mode and otherwise make their listener load resource
 * data; the confirm and notify actions send POST requests and run only in live mode. The
 * ISystemMonitoringActivity callbacks show and dismiss dialogs through the shared progDiag and
 * altDiag fields. A lock-application receiver and a restart-timer broadcast on each user
 * interaction tie the screen to the app's inactivity lock.
 */
package com.sap.techmon.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sap.techmon.adapter.AlertDetailsAdapter;
import com.sap.techmon.application.R;
import com.sap.techmon.application.TechnicalMonitoringApp;
import com.sap.techmon.dialogues.DialogueBuilder;
import com.sap.techmon.entities.Alert;
import com.sap.techmon.entities.Event;
import com.sap.techmon.model.AlertModel;
import com.sap.techmon.model.EventModel;
import com.sap.techmon.model.ManagedObjectModel;
import com.sap.techmon.model.TechnicalSystemModel;
import com.sap.techmon.response.listeners.AlertsDetailsListener;
import com.sap.techmon.response.listeners.ConfirmAlertActionListener;
import com.sap.techmon.response.listeners.MetricListener;
import com.sap.techmon.response.listeners.NotifyAlertActionListener;
import com.sap.techmon.response.listeners.TechnicalOverviewListener;
import com.sap.techmon.service.TimerService;
import com.sap.techmon.systems.ISystem;
import com.sap.techmon.util.LocaleUtil;
import com.sap.techmon.util.PreferenceUtil;
import com.sap.techmon.util.SMRequestUtil;
import com.sap.techmon.util.SMURLUtil;

import java.util.ArrayList;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

/**
 * Activity class for the Alert Details Screen.
 */
public class AlertDetailsActivity extends ExpandableListActivity implements
		ISystemMonitoringActivity {

	/**
	 * Progress dialogue.
	 */

	ProgressDialog progDiag;

	/**
	 * Popup to capture the data to be passed on to server for Notify action.
	 */
	AlertDialog.Builder notifyPopup;

	/**
	 * Popup window for showing Monitoring, Confirm, Notify Actions.
	 */
	PopupWindow actionsPopup;

	/**
	 * Action IDs for the quick-action items; the click listener in onCreate dispatches on these
	 * values, so each must stay distinct.
	 */
	private static final int ID_HOME = 1;

	private static final int ID_MONITORING = 2;

	private static final int ID_CONFIRM_GROUP = 3;

	private static final int ID_CONFIRM_TYPE = 4;
	
	private static final int ID_NOTIFY = 5;
	
	/**
	 * Popup of the five actions, built once in onCreate and shown anchored to the tapped view by
	 * onActionClick.
	 */
	private QuickAction mQuickAction;

	/**
	 * Alert dialogue.
	 */
	protected AlertDialog altDiag;

	/**
	 * Holds the options menu passed to onCreateOptionsMenu.
	 */
	protected Menu mMenu;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.ExpandableListActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.alert_detail);
		
		// Runs after setContentView because setFeatureInt and the title views need the installed
		// layout; it expects a current alert to be set.
		setCustomTitle();
		    
	
		/*
		 * Register this activity as a receiver for the lock application intent
		 * event
		 */
		IntentFilter filter = new IntentFilter();
		// Registered here and again in onResume, and unregistered in onPause, so the receiver is
		// normally active only while the screen is in front.
		filter.addAction("com.sap.techmon.LOCK_APPLICATION");
		registerReceiver(mIntentReceiver, filter);

		/* Initialize the intent for restarting the timer */
		timerServiceIntent = new Intent("com.sap.techmon.RESTART_TIMER");

		/* Set custom Adapter */
		AlertDetailsAdapter adapter = new AlertDetailsAdapter(this);
		// The adapter only takes the activity; the displayed values come from setAlertDetailsData,
		// which reads the model directly.
		setListAdapter(adapter);

		/* Expand the list view */
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			// The focus and click flags are set once per group, so with zero groups the list keeps
			// its default flags.
			getExpandableListView().expandGroup(i);
			getExpandableListView().setFocusable(false);
			getExpandableListView().setClickable(false);
		}

		/* Load alert details data */
		setAlertDetailsData();

		 // create quick actions
        ActionItem homeItem = new ActionItem(ID_HOME, getString(R.string.home_link));
        ActionItem monitoringItem = new ActionItem(ID_MONITORING, getString(R.string.monitoring_link));
        ActionItem confirmGroupItem = new ActionItem(ID_CONFIRM_GROUP, getString(R.string.confirm_alt_grp_text));
        ActionItem confirmTypeItem = new ActionItem(ID_CONFIRM_TYPE, getString(R.string.confirm_alt_type_text));
        ActionItem notifyItem = new ActionItem(ID_NOTIFY, getString(R.string.notify_text));
 
       // The item order added below is the display order in the popup; dispatch uses the action
       // ID, not the position.
       mQuickAction  = new QuickAction(this);
 
        mQuickAction .addActionItem(homeItem);
        mQuickAction .addActionItem(monitoringItem);
        mQuickAction .addActionItem(confirmGroupItem);
        mQuickAction .addActionItem(confirmTypeItem);
        mQuickAction .addActionItem(notifyItem);
        
        // Routes each item by its action ID; an unknown ID does nothing.
        mQuickAction .setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {      
                @Override
                public void onItemClick(QuickAction source, int pos, int actionId) {                 
                        if (actionId == ID_HOME) {
                                onHomeClick();
                        } else if (actionId == ID_MONITORING) {
                        	onMonitoringClick();
                        } 
                        else if (actionId == ID_CONFIRM_GROUP) {
                        	performConfirmAlertGroupAction();
                        } 
                        else if (actionId == ID_CONFIRM_TYPE) {
                        	performConfirmAlertTypeAction();
                        } 
                        else if (actionId == ID_NOTIFY) {
                        	performNotifyAction();
                        } 
                }
        });
        
        mQuickAction .setOnDismissListener( new QuickAction.OnDismissListener() {
                public void onDismiss() {                                
                	// Clears the pressed state set by onActionClick, so the button looks pressed
                	// exactly while the popup is open.
                	ImageButton imgBtn = (ImageButton) findViewById(R.id.actionButton);
                	imgBtn.setPressed(false);
                	
                }
        });
	}

	/**
	 * This function sets the alert details data.
	 */
	private void setAlertDetailsData() {
		// Fills the header views from the current alert; if none is set, the views keep their
		// layout defaults.
		TextView sTime = (TextView) this.findViewById(R.id.startTime);
		TextView eTime = (TextView) this.findViewById(R.id.endTime);
		TextView procStatus = (TextView) this.findViewById(R.id.procStatus);
		TextView processor = (TextView) this.findViewById(R.id.processor);
		TextView byprocessorText = (TextView) this.findViewById(R.id.byprocessorText);
		

		if (AlertModel.getInstance().getCurrentAlert() != null) {
			Alert alert = AlertModel.getInstance().getCurrentAlert();
			procStatus.setText(alert.getProcessingStatus());
			procStatus.setContentDescription(alert.getProcessingStatus());

			// A null or empty processor hides both the "by" label and the processor text; in the
			// other branch only the label is made visible again.
			if (alert.getProcessor() == null	|| alert.getProcessor().length() == 0) {
				byprocessorText.setVisibility(View.GONE);
				processor.setVisibility(View.GONE);
			} else {
				byprocessorText.setVisibility(View.VISIBLE);
				processor.setText(alert.getProcessor());
				processor.setContentDescription(alert.getProcessor());
			}
			// Dates are formatted by LocaleUtil with the application context; the same string is
			// used as the content description for accessibility.
			sTime.setText(LocaleUtil.getFormattedDateTime(alert.getStartDate(),getApplicationContext()));
			sTime.setContentDescription(LocaleUtil.getFormattedDateTime(alert.getStartDate(),getApplicationContext()));
			eTime.setText(LocaleUtil.getFormattedDateTime(alert.getEndDate(),getApplicationContext()));
			eTime.setContentDescription(LocaleUtil.getFormattedDateTime(alert.getEndDate(),getApplicationContext()));
		}
	}

	/**
	 * This method sets the custom titles for technical monitoring header bar
	 */
	private void setCustomTitle() {
	
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.alert_details_custom_title);

		TextView alertNameText = (TextView) findViewById(R.id.alertName);
		// Dereferences the current alert without a null check, so the alert model must be
		// populated before this screen starts.
		String alertName = AlertModel.getInstance().getCurrentAlert().getAlertName();
		alertNameText.setText(alertName);
		
		TextView sysNameText = (TextView) findViewById(R.id.systemName);
		
		ISystem system;
		// The navigation flag picks where the system came from: the current managed object, or
		// else the current technical system; both are read as ISystem only for the context name.
		if (PreferenceUtil.getNavFromMO())
			system = ManagedObjectModel.getInstance().getCurrentMO();
		else
			system = TechnicalSystemModel.getInstance().getCurrentSystem();
		
		String sysName = system.getContextName();
		sysNameText.setText(sysName);
	}

	/**
	 * On click handler for Monitoring link.
	 */
	public void onMonitoringClick() {
		/* Show Progress dialogue */
		progDiag = ProgressDialog.show(this, "",getString(R.string.loading_text), true);

		/* Get the application context */
		TechnicalMonitoringApp application = (TechnicalMonitoringApp) getApplication();

		/* Build Responselistener */
		MetricListener listener = new MetricListener(progDiag, application, this);

		// The mode comparison is case-sensitive here, while the refresh menu uses
		// equalsIgnoreCase.
		if (PreferenceUtil.getMode().equals("live")) {

			/* Build URL */
			String metric_url;

			// The metrics URL comes from the current alert when navigation came from an alert,
			// otherwise from the current event; the shared URL parameters are appended in both
			// cases.
			if (PreferenceUtil.getNavFromAlert()) {
				Alert currentAlert = AlertModel.getInstance().getCurrentAlert();
				metric_url = currentAlert.getAlertToMetricsURL()+ SMURLUtil.getUrlParams();
			} else {
				Event currentEvent = EventModel.getInstance().getCurrentEvent();
				metric_url = currentEvent.getEvtToMetricsURL()
						+ SMURLUtil.getUrlParams();
			}

			/* Send a Get Request */
			SMRequestUtil.makeGetRequest(metric_url, listener);

		} else {
			/* Outside live mode load data from resource */
			listener.loadFromResources();
		}
	}

	/**
	 * On click handler for Home link.
	 */
	public void onHomeClick() {
		/* Show Progress dialogue */
		progDiag = ProgressDialog.show(this, "", getString(R.string.loading_text), true);

		/* Get the application context */
		TechnicalMonitoringApp application = (TechnicalMonitoringApp) getApplication();

		/* Build Responselistener */
		TechnicalOverviewListener listener = new TechnicalOverviewListener(
				progDiag, application, this);

		// In live mode the overview feed URL is fetched; otherwise the listener fills the screen
		// from bundled resources.
		if (PreferenceUtil.getMode().equals("live")) {
			/* Send a Get Request */
			SMRequestUtil.makeGetRequest(SMURLUtil.getFeedURl(), listener);
		} else {
			/* Outside live mode load data from resource */
			listener.loadFromResources();
		}
	}
	
	   /**
	    * Marks the action button inside v as pressed and shows the quick actions anchored to v;
	    * the dismiss listener set in onCreate releases the pressed state.
	    */
	   public void onActionClick(View v) {
		   ImageButton imgBtn = (ImageButton) v.findViewById(R.id.actionButton);
		   imgBtn.setPressed(true);
		   mQuickAction .show (v);

   }

	/**
	 * Handler for the Confirm Alert Type action; asks for confirmation
	 * when incidents exist for the alert type.
	 */
	 private void performConfirmAlertTypeAction() {
	     
	     // Outside live mode the action does nothing; no resource fallback exists for confirm.
	     if(PreferenceUtil.getMode().equals("live")){
	         // With zero incidents for the alert type the confirm request is sent at once; any
	         // other count first asks the user, and only OK proceeds.
	         if(AlertModel.getInstance().getCurrentAlert().getAlertTypeIncidents()==0){
	                 confirmAlertType();
	         }else{
	             final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		         builder.setTitle(getString(R.string.confirm_alt_type_text));
		         builder.setMessage(getString(R.string.incidents_available_for_alert_type));
		         
		         builder.setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int which) {
		         dialog.dismiss();
		         confirmAlertType();
		         }
		         }); 
		 
		         builder.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int which) {
		         dialog.dismiss();
		         } 
		         });
		 
		         AlertDialog diag = builder.create();
		         diag.show();
	        }
	     }
	 }
	    
	    
	    /** 
	     * This function is called to confirm alert type  
	     *
	     */
	    private void confirmAlertType() { 
	        /* Get the application context */
	        TechnicalMonitoringApp application = (TechnicalMonitoringApp) getApplication(); 
	 
	        // Confirm is a POST, so the progress dialog, listener and activity are all handed to
	        // makePostRequest.
	        progDiag = ProgressDialog.show(this, "", getString(R.string.confirming_text), true); 
	 
	        /* Build Responselistener */
	        ConfirmAlertActionListener listener = new ConfirmAlertActionListener(progDiag, application, this); 
	 
	        /* Build URL */ 
	        Alert currentAlert = AlertModel.getInstance().getCurrentAlert();
	        // The confirm-type URL combines the alert type ID with the context ID of the current
	        // alert.
	        String techsys_url = SMURLUtil.createConfirmTypeURL(currentAlert.getAlertTypeID(),currentAlert.getContextID()); 
	         
	            /* Send a Post Request */
	           SMRequestUtil.makePostRequest(techsys_url,listener,application, this, progDiag); 
	        
	    }
	    
	    
	    /** 
	     * This function is called to confirm alert group  
	     *
	     */
	    private void performConfirmAlertGroupAction() { 
	         
	        // Also runs only in live mode, like the confirm-type action.
	        if(PreferenceUtil.getMode().equals("live")){
	            Alert currentAlert = AlertModel.getInstance().getCurrentAlert();
	            // A null or empty group incident ID confirms directly; otherwise the user must
	            // accept a dialog that names the incident.
	            if( currentAlert.getAlertGroupIncidentID() == null || currentAlert.getAlertGroupIncidentID().equals("")){
	                    confirmAlertGroup();
	            }else{ 
	                AlertDialog.Builder builder = new AlertDialog.Builder(this); 
	                builder.setTitle(getString(R.string.confirm_alt_grp_text)); 
	                String message =  getString(R.string.confirm_alt_grp_text);
	                // Replaces the "$1" placeholder in the string with the group incident ID; for
	                // example an ID of 42 turns "$1" into "42".
	                message = message.replace("$1", currentAlert.getAlertGroupIncidentID());
	                builder.setMessage(message); 
	         
	                builder.setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() { 
	                    public void onClick(DialogInterface dialog, int which) { 
	                        dialog.dismiss(); 
	                        confirmAlertGroup();
	                    } 
	                }); 
	 
	                builder.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() { 
	                    public void onClick(DialogInterface dialog, int which) { 
	                    dialog.dismiss(); 
	                    } 
	                }); 
	         
	                AlertDialog diag = builder.create();
	                diag.show();
	                
	            }
	        }
	    }
	      /**
	       * Sends the confirm-group POST; unlike the type confirmation, the URL uses only the
	       * alert group ID.
	       */
	      private void confirmAlertGroup() { 
	        /* Get the application context */
	        TechnicalMonitoringApp application = (TechnicalMonitoringApp) getApplication(); 
	 
	        progDiag = ProgressDialog.show(this, "", getString(R.string.confirming_text), true); 
	 
	        /* Build Responselistener */
	        ConfirmAlertActionListener listener = new ConfirmAlertActionListener(progDiag, application, this); 
	 
	        /* Build URL */ 
	        Alert currentAlert = AlertModel.getInstance().getCurrentAlert();
	        String techsys_url = SMURLUtil.createConfirmGroupURL(currentAlert.getAlertGroupID());
	         
	            /* Send a Post Request */
	           SMRequestUtil.makePostRequest(techsys_url,listener,application, this, progDiag); 
	        
	    }
	
	

	/**
	 * This method is called on Click of Notify Button.
	 */
	private void performNotifyAction() {
		// Builds a dialog with email and phone fields; only live mode shows it.
		if (PreferenceUtil.getMode().equals("live")) {
		    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		    // The dialog layout is inflated with the popuplayout view, if found, as the parent
		    // argument.
		    final View layout = inflater.inflate(R.layout.notify_popup, (ViewGroup) findViewById(R.id.popuplayout));	
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this); 
			builder.setTitle(getString(R.string.notify_title));
			builder.setView(layout);
			builder.setPositiveButton(R.string.ok_text, 
					        new DialogInterface.OnClickListener() { 
					          public void onClick(DialogInterface dialog, int whichButton){       
					            EditText emailId =(EditText)layout.findViewById(R.id.emailId);
					      		EditText phoneNo=(EditText)layout.findViewById(R.id.phoneNo);
					      		
					      		// Both fields empty is rejected; one filled field is enough to
					      		// send.
					      		if(emailId.getText().toString().equals("") && phoneNo.getText().toString().equals(""))
						      	{
						      		AlertDialog.Builder builder = new AlertDialog.Builder(AlertDetailsActivity.this);
									builder.setCancelable(false)
										.setMessage(getString(R.string.notify_message));
									builder.setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// After the non-cancelable warning is accepted, the whole
										// notify dialog is rebuilt and shown again, so earlier
										// input is not kept.
										performNotifyAction();
									}
								});
									AlertDialog diag = builder.create();
									diag.show();
						      		
						      	}else{
			
								
					      		
					      			/* Final Request */
			 				 		/* Get the application context */
									TechnicalMonitoringApp application = (TechnicalMonitoringApp) getApplication(); 
									 
							        // Uses AlertDetailsActivity.this because inside the click
							        // listener "this" is the anonymous listener.
							        progDiag = ProgressDialog.show(AlertDetailsActivity.this, "", getString(R.string.notifying_text), true); 
							 
							        /* Build Responselistener */
							        NotifyAlertActionListener listener = new NotifyAlertActionListener(progDiag, application, AlertDetailsActivity.this); 
							 
							        /* Build URL */ 
							        Alert currentAlert = AlertModel.getInstance().getCurrentAlert();
							        // The notify URL carries the alert group ID, alert type ID and
							        // the raw text of both fields, either of which may be empty.
							        String techsys_url = SMURLUtil.createNotifyURL(currentAlert.getAlertGroupID(), currentAlert.getAlertTypeID(), emailId.getText().toString(), phoneNo.getText().toString());
							        
						            /* Send a Post Request */
							        SMRequestUtil.makePostRequest(techsys_url, listener,application,AlertDetailsActivity.this, progDiag); 
				      		
			      
						      	}
					            }
					        });

			builder.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() { 
		         public void onClick(DialogInterface dialog, int which) { 
	             dialog.dismiss(); 
		         } 
		         });
		     AlertDialog diag = builder.create();
		     // Key presses inside the dialog restart the inactivity timer; returning false lets
		     // the dialog handle the key normally.
		     diag.setOnKeyListener(new DialogInterface.OnKeyListener(){

					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if(timerServiceIntent!=null){
							sendBroadcast(timerServiceIntent);						
						}
						return false;
					}
		    	 
		     });
		     // Forces the soft keyboard open so the user can type into the fields immediately.
		     diag.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); 
		     diag.show();
		}
	}
	
	
	/**
	 * Restart-timer broadcast created in onCreate; it is checked for null before each send.
	 */
	private Intent timerServiceIntent;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Stores the menu and inflates the refresh and license items.
		mMenu = menu;
		getMenuInflater().inflate(R.menu.alertdetail_metrics_settings_menu,menu);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		// Set to false only for item IDs not handled here, so the framework can handle them.
		boolean retValue = true;
		TechnicalMonitoringApp application = (TechnicalMonitoringApp) getApplication();

		switch (item.getItemId()) {
		
			case R.id.refresh:
				/* Show Progress dialogue */
				progDiag = ProgressDialog.show(this, "",getString(R.string.loading_text), true);

				/* Build response listener */
				AlertsDetailsListener listener = new AlertsDetailsListener(progDiag, application, this);

				AlertModel model = AlertModel.getInstance();
				Alert alert = model.getCurrentAlert();
				
								
				// Refresh sends both the details and the header URL in one bundle request, so the
				// listener receives both responses together.
				if (PreferenceUtil.getMode().equalsIgnoreCase("live")) {
					ArrayList<String> urls = new ArrayList<String>();
					String Url;
					// From an alert, the alert's own details and header URLs are used; otherwise
					// the current event's URLs are used.
					if (PreferenceUtil.getNavFromAlert()) {
						Url = alert.getAlertToDetailsURL() + SMURLUtil.getUrlParams();
						urls.add(Url);
						Url = alert.getAlertToHeaderURL()+ SMURLUtil.getUrlParams();
						urls.add(Url);
					} else {
						Event currentEvent = EventModel.getInstance().getCurrentEvent();
						// With no current event the list stays empty and is still passed to
						// makeBundleGetRequest.
						if(currentEvent!=null){
							Url = currentEvent.getEvtToAlertDetailsURL() + SMURLUtil.getUrlParams();
							urls.add(Url);
							Url = currentEvent.getEvtToAlertHeaderURL() + SMURLUtil.getUrlParams();
							urls.add(Url);
						}
					}
					SMRequestUtil.makeBundleGetRequest(urls, listener);
				} else {				 
					// Outside live mode the listener loads refresh data from bundled resources.
					listener.loadFromResources();
				}
				
				break;
			case R.id.license:
				// The extra flags that the license is opened for viewing; request code 1000 has no
				// result handler in this activity.
				Intent licIntent = new Intent(this,LicenseActivity.class);
				licIntent.putExtra("VIEW_LICENSE",true);
				startActivityForResult(licIntent, 1000);
				break;
			default:
				retValue = false;
		}
		return retValue;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sap.techmon.activities.ISystemMonitoringActivity#displayDialogue(
	 * int)
	 */
	public void displayDialogue(int dialogueID) {
		// Dialogs go through the managed showDialog path, so onCreateDialog builds each id once
		// and onPrepareDialog runs on every show.
		showDialog(dialogueID);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	protected Dialog onCreateDialog(int id) {
		super.onCreateDialog(id);
		// Keeps the built dialog in altDiag so processAlertOKDecision can dismiss it; only the
		// most recently built dialog is held.
		altDiag = DialogueBuilder.buildAlertDialogue(this, id);
		return altDiag;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.techmon.activities.ISystemMonitoringActivity#
	 * processAlertOKDecision()
	 */
	public void processAlertOKDecision() {
		// Expects both altDiag and progDiag to have been assigned; either being null throws here.
		altDiag.dismiss();
		progDiag.dismiss();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		/* -1 identifies the general exception dialogue */
		if (id == -1) {
			// For id -1 the title is refreshed from the application's current exception message on
			// every show, since the dialog itself is built once and then reused.
			dialog.setTitle(((TechnicalMonitoringApp) (getApplication())).exceptionMessage
					.toString());
		}

		super.onPrepareDialog(id, dialog);
	}
	

	/** Focus Handling Mechanisms Starts here */


	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();

		/* Unregister the broadcast receiver */
		try {
			// The exception is swallowed because unregistering a receiver that is not registered
			// throws IllegalArgumentException.
			unregisterReceiver(mIntentReceiver);
		} catch (IllegalArgumentException e) {
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		super.onRestart(); 
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// A missing crypto object counts as a timeout: the lock screen is started instead of
		// re-registering the receiver.
		if (isTimedOut()) {
			Intent mainIntent = new Intent(this, MainActivity.class);
			// The lock action tells the main activity to show its locked state.
			mainIntent.setAction("com.sap.techmon.LOCK_APPLICATION");
			startActivity(mainIntent);
		}

		else {

			/*
			 * Register this activity as a receiver for the lock application
			 * intent event
			 */
			IntentFilter filter = new IntentFilter(
					"com.sap.techmon.LOCK_APPLICATION");
			// Re-registers the receiver that onPause removed, so lock broadcasts reach this screen
			// while it is in front.
			registerReceiver(mIntentReceiver, filter);
		}

	}

	/**
	 * Returns true if there is a timeout
	 * 
	 * @return true if timer(PasswordManager) has timed out
	 */
	private boolean isTimedOut() {
		// Times out exactly when the password manager holds no crypto object.
		return (((TechnicalMonitoringApp) getApplication()).getPasswordManager()
				.getCrypto() == null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/* Focus Handling Mechanisms end here */

	/* Timer Logic Begins here */

	/**
	 * Calls MainActivity with Action Lock_Application as a part of onReceive
	 * event.
	 */
	BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Only the lock-application action triggers locking; any other action delivered here
			// is ignored.
			if (intent.getAction().equals("com.sap.techmon.LOCK_APPLICATION")) {
				lockApplication();
			}
		}
	};

	/**
	 * Clears any clipboard text, stops the timer service, and starts the main activity with the
	 * lock action.
	 */
	@SuppressWarnings("deprecation")
	public void lockApplication() {
		/* Clear clipboard */
		ClipboardManager cb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		// Only overwrites the clipboard when it has text, replacing it with an empty string.
		if (cb.hasText())
			cb.setText("");

		SMRequestUtil.getLogger().i("TechnicalMonitoringApp", "Locking application");

		/* Stop the timer service */
		Intent timerIntent = new Intent();
		timerIntent.setClass(this, TimerService.class);
		// Stops the timer service before the lock screen starts.
		stopService(timerIntent);

		Intent mainIntent = new Intent(this, MainActivity.class);
		mainIntent.setAction("com.sap.techmon.LOCK_APPLICATION");
		startActivity(mainIntent);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onUserInteraction()
	 */
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Every touch or key on this screen broadcasts the restart-timer intent, resetting the
		// inactivity countdown.
		if(timerServiceIntent!=null){
		     sendBroadcast(timerServiceIntent);
		}
	}

	/* Timer Logic End */
	
}
