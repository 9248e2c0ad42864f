/*
 * Shows the metric list of the event or alert currently selected in the shared models, through a
 * MetricListAdapter. Two navigation flags decide the sources: navFromAlert picks the current alert
 * or the current event for the title, alert details and metric refresh, and navFromMO picks the
 * current managed object or the current technical system for the system name. Requests run live
 * through SMRequestUtil or from bundled resources through listeners that own the progress dialog.
 * Lock handling, the resume time-out check, error dialogs and the timer-restart broadcast on user
 * interaction follow the same steps as the managed object list screen.
 */
package com.sap.techmon.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sap.techmon.adapter.MetricListAdapter;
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
import com.sap.techmon.response.listeners.MetricListener;
import com.sap.techmon.response.listeners.TechnicalOverviewListener;
import com.sap.techmon.service.TimerService;
import com.sap.techmon.systems.ISystem;
import com.sap.techmon.util.PreferenceUtil;
import com.sap.techmon.util.SMRequestUtil;
import com.sap.techmon.util.SMURLUtil;

import java.util.ArrayList;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

/**
 * MetricListActivity is displaying a list of metrics for tech sys alerts and events.
 */
public class MetricListActivity extends ListActivity implements ISystemMonitoringActivity {

	/**
	 * Action ids for the quick-action menu; the Alerts item is added only when the event or alert
	 * has an alert.
	 */
	private static final int ID_HOME = 1;
	private static final int ID_ALERTS = 2;

	ProgressDialog progDiag;

	/**
	 * Locks the app on the lock broadcast while registered, between onCreate or a non-timed-out
	 * onResume and the next onPause.
	 */
	BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.sap.techmon.LOCK_APPLICATION")) {
				lockApplication();

			}
		}
	};

	/**
	 * Method is creating a layout view
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The custom title has to be requested before setContentView, and setCustomTitle has to
		// run after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.list);

		setCustomTitle();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sap.techmon.LOCK_APPLICATION");
		
		registerReceiver(mIntentReceiver, filter);
		// Broadcast on every user interaction to restart the inactivity timer.
		timerServiceIntent = new Intent("com.sap.techmon.RESTART_TIMER");
		

		ListView listView = getListView();

		MetricListAdapter adapter = new MetricListAdapter(this);

		listView.setAdapter(adapter);
		// The list view itself does not take focus.
		listView.setFocusable(false);
	}

	/**
	 * Method is setting a custom title to the view
	 */
	private void setCustomTitle() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.metrics_custom_title);
		TextView eventNameText = (TextView) findViewById(R.id.eventName);
		boolean hasAlert;
		// Coming from an alert always allows the Alerts item; coming from an event it depends on
		// the event's own hasAlert flag.
		if (!PreferenceUtil.getNavFromAlert()) {
			Event currentEvent = EventModel.getInstance().getCurrentEvent();
			String eventName = currentEvent.getEventName();
			eventNameText.setText(eventName);
			hasAlert = currentEvent.getHasAlert();
		} else {
			Alert currentAlert = AlertModel.getInstance().getCurrentAlert();
			String eventName = currentAlert.getEventName();
			eventNameText.setText(eventName);
			hasAlert = true;
		}
		TextView sysNameText = (TextView) findViewById(R.id.systemName);

		String sysName;
		ISystem system;
		
		boolean navFromMO =
		PreferenceUtil.getNavFromMO();
		// Set to true by a managed object click and to false by the alert-list action, so the name
		// matches the screen the user came from.
		if (navFromMO) {
			system = ManagedObjectModel.getInstance().getCurrentMO();
		} else {
			system = TechnicalSystemModel.getInstance().getCurrentSystem();
		}
		// Both models return an ISystem, so the same context-name getter serves either source.
		sysName = system.getContextName();
		sysNameText.setText(sysName);
		final ActionItem homeItem = new ActionItem(ID_HOME,
				getString(R.string.home_link));

		final ActionItem alertsItem = new ActionItem(ID_ALERTS,
				getString(R.string.alert_link));

		mQuickAction = new QuickAction(this);
		mQuickAction.addActionItem(homeItem);

		if (hasAlert) {
			mQuickAction.addActionItem(alertsItem);
		}
		mQuickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					public void onItemClick(QuickAction quickAction, int pos,
							int actionId) {

						// Other ids only reset the pressed look of the title button.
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

	private QuickAction mQuickAction;

	/**
	 * displays the picture action list on the title bar
	 */
	public void onActionClick(View view) {
		((ImageButton) view.findViewById(R.id.actionButton)).setPressed(true);
		mQuickAction.show(view);

	}

	/**
	 * displays the selected Alert data page for event or alerts.
	 */
	public void onAlertClick() {

		TechnicalMonitoringApp application = (TechnicalMonitoringApp) getApplication();
		progDiag = ProgressDialog.show(this, "",
				getString(R.string.loading_text), true);
		AlertsDetailsListener listener = new AlertsDetailsListener(progDiag,
				application, this);

		// Unlike the other mode checks here, this one ignores case, so "LIVE" also counts as live
		// mode.
		if (PreferenceUtil.getMode().equalsIgnoreCase("live")) {
			ArrayList<String> urls = new ArrayList<String>();
			String Url = "";
			// Both branches build the same two URLs in the same order, details first and header
			// second, and differ only in whether they come from the current alert or the current
			// event.
			if (PreferenceUtil.getNavFromAlert()) {
				Alert currentAlert = AlertModel.getInstance().getCurrentAlert();
				Url = currentAlert.getAlertToDetailsURL()
						+ SMURLUtil.getUrlParams();
				urls.add(Url);
				Url = currentAlert.getAlertToHeaderURL()
						+ SMURLUtil.getUrlParams();
				urls.add(Url);
			} else {
				Event currentEvent = EventModel.getInstance().getCurrentEvent();

				Url = currentEvent.getEvtToAlertDetailsURL()
						+ SMURLUtil.getUrlParams();
				urls.add(Url);

				Url = currentEvent.getEvtToAlertHeaderURL()
						+ SMURLUtil.getUrlParams();
				urls.add(Url);
			}
			// Sends both URLs as one bundle, so the AlertsDetailsListener handles the details and
			// header responses together.
			SMRequestUtil.makeBundleGetRequest(urls, listener);

		} else {
			listener.loadFromResources();
		}
	}

	/**
	 * Method is navigating to the menu of the monitoring which is displaying
	 * systems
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

	protected Menu mMenu;

	/**
	 * method is creating the menu option items for the Metrics view list
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		mMenu = menu;
		MenuInflater inflater = getMenuInflater();

		inflater.inflate(R.menu.alertdetail_metrics_settings_menu, menu);
		return true;
	}

	/**
	 * Method is verifying which menu option item is selected and is performing
	 * the action depending on what button was pressed
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for refresh and license; false for other ids lets the framework process the
		// item.
		boolean handled = true;

		final TechnicalMonitoringApp application = (TechnicalMonitoringApp) getApplication();
		switch (item.getItemId()) {
		case R.id.refresh:
			progDiag = ProgressDialog.show(this, "",
					getString(R.string.loading_text), true);
			final MetricListener listener = new MetricListener(progDiag,
					application, this);
			EventModel model = EventModel.getInstance();
			// Read before the mode check even on the alert path, where only the current alert's
			// metrics URL is used.
			Event event = model.getCurrentEvent();

			if (PreferenceUtil.getMode().equals("live")) {
				String metric_url = "";

				// On the event path the common URL parameters are appended; on the alert path the
				// alert's metrics URL is used as returned, and the URL stays "" when there is no
				// current alert.
				if (!PreferenceUtil.getNavFromAlert()) {
					metric_url = event.getEvtToMetricsURL()
							+ SMURLUtil.getUrlParams();
				} else {
					Alert currentAlert = AlertModel.getInstance()
							.getCurrentAlert();
					if (currentAlert != null) {
						metric_url = currentAlert.getAlertToMetricsURL();
					}
				}

				SMRequestUtil.makeGetRequest(metric_url, listener);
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
		default:
			handled = false;
			break;
		}

		return handled;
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
			// Android throws IllegalArgumentException for a receiver that is not registered, for
			// example after a timed-out resume; it is ignored.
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

		// When timed out, the receiver is not registered and the lock screen is opened instead.
		if (isTimedOut()) {
			Intent mainIntent = new Intent(this, MainActivity.class);
			mainIntent.setAction("com.sap.techmon.LOCK_APPLICATION");
			startActivity(mainIntent);
		} else {

			IntentFilter filter = new IntentFilter(
					"com.sap.techmon.LOCK_APPLICATION");
			registerReceiver(mIntentReceiver, filter);
		}
	}

	private boolean isTimedOut() {

		// A null crypto object means the password has to be entered again.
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
	 * method is responsible to display errors that occured
	 */
	public void displayDialogue(int dialogueID) {

		// The first call for an id builds the dialog in onCreateDialog; later calls reuse it.
		showDialog(dialogueID);
	}

	protected AlertDialog altDiag;

	/**
	 * method is creating a dialogue using the DialogueBuilder for error and
	 * exception display
	 */
	protected Dialog onCreateDialog(int id) {
		super.onCreateDialog(id);
		// Stored so processAlertOKDecision can dismiss the dialog last built.
		altDiag = DialogueBuilder.buildAlertDialogue(this, id);
		return altDiag;
	}

	/**
	 * after an error message is displayed and the user pressed "OK", the
	 * progress dialog is dismissed
	 */
	public void processAlertOKDecision() {
		// Unlike the managed object list, this does not refresh the adapter; it assumes both
		// dialogs exist, otherwise it throws a NullPointerException.
		altDiag.dismiss();
		progDiag.dismiss();
	}
	
	/**
	 * Method is locking the application - the user must re enter the password
	 * 
	 */
	public void lockApplication() {
		// Clears clipboard text, stops the timer service and opens MainActivity with the lock
		// action so the password must be entered again.
		ClipboardManager cb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		if (cb.hasText()) { 
			cb.setText("");
		}
		SMRequestUtil.getLogger().i("TechnicalMonitoringApp", "Locking application");
		final Intent timerIntent = new Intent();		
		timerIntent.setClass(this, TimerService.class);
		stopService(timerIntent);
		Intent mainIntent = new Intent(this, MainActivity.class);
		mainIntent.setAction("com.sap.techmon.LOCK_APPLICATION");
		startActivity(mainIntent);
	}
	
	private Intent timerServiceIntent;
	@Override
	public void onUserInteraction() {
        super.onUserInteraction();
        // Null until onCreate assigns it, so nothing is sent before then.
        if(timerServiceIntent !=null)
        	this.sendBroadcast(timerServiceIntent);
    }
}
