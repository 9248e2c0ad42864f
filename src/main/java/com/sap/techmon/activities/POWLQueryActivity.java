/*
 * Lists the favourite POWL queries held in the shared POWLQueryModel singleton, and on a tap loads
 * that query's technical systems, either by an HTTP GET in "live" mode or from bundled resources
 * otherwise. Each request gets a listener that is handed the progress dialog and this activity,
 * and that listener reports back through onSaveSuccessful, displayDialogue and
 * processAlertOKDecision. The options menu refreshes the query list, opens the license screen, or
 * clears every system selection, by a PUT in live mode or locally otherwise. A lock broadcast
 * receiver is registered while the activity is in front, each user interaction broadcasts a timer
 * restart, and locking returns to MainActivity.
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
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sap.techmon.adapter.POWLQueryAdapter;
import com.sap.techmon.application.R;
import com.sap.techmon.application.TechnicalMonitoringApp;
import com.sap.techmon.dialogues.DialogueBuilder;
import com.sap.techmon.model.POWLQueryModel;
import com.sap.techmon.response.listeners.POWLQueryListener;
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

public class POWLQueryActivity extends ListActivity implements
		ISystemMonitoringActivity, ISaveFavouriteActivity {

	protected Menu mMenu;
	protected AlertDialog altDiag;
	ProgressDialog progDiag;

	private Intent timerServiceIntent;
	private static final int ID_HOME = 1;

	/**
	 * The adapter is redrawn with notifyDataSetChanged after the singleton model changes, both on
	 * resume and after saves or alerts.
	 */
	POWLQueryAdapter adapter = new POWLQueryAdapter(this);

	private QuickAction mQuickAction;

	/**
	 * Only the lock action is handled; the receiver is registered in onCreate and again in
	 * onResume, and unregistered in onPause.
	 */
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

		// A custom title must be requested before setContentView, and setCustomTitle can only
		// install its layout after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.list);

		setCustomTitle();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sap.techmon.LOCK_APPLICATION");
		registerReceiver(mIntentReceiver, filter);
		// Kept so onUserInteraction can rebroadcast the same timer-restart intent on every touch
		// or key.
		timerServiceIntent = new Intent("com.sap.techmon.RESTART_TIMER");

		// ListActivity shows this view instead of the list whenever the adapter has no rows.
		TextView textView = (TextView) findViewById(android.R.id.empty);
		textView.setText(getResources().getString(R.string.no_queries_text));

		ListView listView = getListView();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parentView, View childView,
					final int position, long id) {

				// Set selector
				childView.setBackgroundColor(getResources().getColor(
						R.color.list_item_selected_color));
				childView.setSelected(true);

				// The dialog is stored in the field so processAlertOKDecision can dismiss the most
				// recently shown one.
				progDiag = ProgressDialog.show(POWLQueryActivity.this, "",
						getString(R.string.loading_text), true);

				TechnicalMonitoringApp application = (TechnicalMonitoringApp) getApplication();
				POWLQuerySystemListener listener = new POWLQuerySystemListener(
						progDiag, application, POWLQueryActivity.this);

				final POWLQueryModel model = POWLQueryModel.getInstance();

				// The clicked position indexes straight into the model, so the list order must
				// match the model's item order.
				model.setCurrentQuery(model.getItemAt(position));

				String mode = PreferenceUtil.getMode();
				if (mode.equals("live")) {
					// The query's own URL is extended with the shared request parameters, for
					// example the query URL followed by the string SMURLUtil.getUrlParams returns.
					String techsys_url = model.getCurrentQuery()
							.getQueryToTechSysURL() + SMURLUtil.getUrlParams();
					SMRequestUtil.makeGetRequest(techsys_url, listener);
				} else {
					// fallback, local file
					listener.loadFromResources();
				}
			}
		});

	}

	private void setCustomTitle() {

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.fav_custom_title);
		((TextView) findViewById(R.id.title))
				.setText(R.string.fav_query_hdr);
		((CheckBox) findViewById(R.id.selectAllCheckbox)).setVisibility(View.GONE);

		// The same ID_HOME constant is checked in the click handler below to route to onHomeClick.
		ActionItem homeItem = new ActionItem(ID_HOME,
				getString(R.string.home_link));

		mQuickAction = new QuickAction(this);
		mQuickAction.addActionItem(homeItem);

		mQuickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction quickAction, int pos,
							int actionid) {
						if (actionid == ID_HOME) {
							onHomeClick();
						}

						// Changes the image button pressed state
						ImageButton imageButton = (ImageButton) findViewById(R.id.actionButton);
						// The button is released after any item click as well as on dismiss, since
						// the popup may close either way.
						imageButton.setPressed(false);
					}
				});

		mQuickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Changes the image button pressed state
				ImageButton imageButton = (ImageButton) findViewById(R.id.actionButton);
				imageButton.setPressed(false);
			}
		});

	}

	/**
	 * The action button is shown as pressed while the quick-action popup is open, anchored to the
	 * tapped view; the listeners set in setCustomTitle release it.
	 */
	public void onActionClick(View view) {
		// Changes the image button pressed state
		ImageButton imageButton = (ImageButton) view
				.findViewById(R.id.actionButton);
		imageButton.setPressed(true);

		mQuickAction.show(view);
	}

	/**
	 * Loads the technical overview feed; the TechnicalOverviewListener takes over the response and
	 * the progress dialog.
	 */
	public void onHomeClick() {

		progDiag = ProgressDialog.show(this, "",
				getString(R.string.loading_text), true);

		TechnicalMonitoringApp application = (TechnicalMonitoringApp) getApplication();
		TechnicalOverviewListener systemListener = new TechnicalOverviewListener(
				progDiag, application, this);

		String mode = PreferenceUtil.getMode();
		if (mode.equals("live")) {
			SMRequestUtil.makeGetRequest(SMURLUtil.getFeedURl(),
					systemListener);
		} else {

			// fallback, local file
			systemListener.loadFromResources();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mMenu = menu;
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.fav_settings_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		TechnicalMonitoringApp application = (TechnicalMonitoringApp) getApplication();
		// Handled items return true; the clear-favourites branch ends at the final return false.
		switch (item.getItemId()) {

		case R.id.refresh:

			progDiag = ProgressDialog.show(this, "",
					getString(R.string.loading_text), true);

			POWLQueryListener powlListener = new POWLQueryListener(progDiag,
					application, this);

			String mode = PreferenceUtil.getMode();
			if (mode.equals("live")) {
				SMRequestUtil.makeGetRequest(SMURLUtil.createFavoritesURL(),
						powlListener);
			} else {

				// fall back to local file
				powlListener.loadFromResources();
			}
			return true;

		case R.id.license:

			Intent licIntent = new Intent(this, LicenseActivity.class);
			licIntent.putExtra("VIEW_LICENSE", true);
			startActivityForResult(licIntent, 1000);
			return true;
		case R.id.clearfav:
			String mode1 = PreferenceUtil.getMode();
			if (mode1.equals("live")) {

			progDiag = ProgressDialog.show(this, "",
					getString(R.string.saving_text), true);

			SaveFavouriteSystemListener listener = new SaveFavouriteSystemListener(
					progDiag, application, this);

			// Asterisks act as wildcards so a single PUT covers every query, system and type.
			String queryId = "*";
			String sid = "*";
			String type = "*";

			String techsys_url = SMURLUtil.createSaveFavoritesURL(queryId, sid,
					type);
			// The raw request template is read fully in 5000-character chunks, then its
			// placeholders are replaced by regex substitution.
			InputStream io_stream = this.getResources().openRawResource(
					R.raw.sav_fav_request_body);

			InputStreamReader reader = new InputStreamReader(io_stream);
			// If reading the template throws IOException, request_body stays null and the PUT
			// below is still sent with it.
			byte[] request_body = null;
			try {
				StringBuilder output = null;
				char[] buffer = new char[5000];
				output = new StringBuilder(buffer.length);

				int read;
				read = reader.read(buffer, 0, buffer.length);
				while (read != -1) {
					output.append(buffer, 0, read);
					read = reader.read(buffer, 0, buffer.length);
				}

				String requestBodyString = output.toString();

				requestBodyString = requestBodyString.replaceAll(
						"queryId_value", queryId);
				requestBodyString = requestBodyString.replaceAll(
						"sid_value", "*");
				requestBodyString = requestBodyString.replaceAll(
						"type_value", "*");

				// Setting selected to false is what turns this save into clearing all favourites.
				requestBodyString = requestBodyString.replaceAll(
						"selected_value",
						String.valueOf(false));
				requestBodyString = requestBodyString.replaceAll(
						"base_url", SMURLUtil.getBaseURL());

				request_body = requestBodyString.getBytes();
			} catch (IOException e) {

			}

			SMRequestUtil.makePutRequest(techsys_url, request_body, listener);
			} else {
				// Without a server the selections are cleared locally, the same steps
				// onSaveSuccessful takes after a live save.
				POWLQueryModel.getInstance().unSelectSystemsINAllQueries();
				adapter.notifyDataSetChanged();
			}
		}
		return false;
	}

	/**
	 * Called after a successful save. Remove selection of all the systems in
	 * all the queries and update the list view(show default icons for all the
	 * systems).
	 */
	@Override
	public void onSaveSuccessful() {
		POWLQueryModel.getInstance().unSelectSystemsINAllQueries();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {

		super.onPause();
		// Unregistering a receiver that is not registered throws IllegalArgumentException, which
		// is ignored here.
		try {

			unregisterReceiver(mIntentReceiver);
		} catch (IllegalArgumentException e) {
		}
	}

	@Override
	protected void onRestart() {

		super.onRestart();
	}

	@Override
	protected void onResume() {

		super.onResume();
		adapter.notifyDataSetChanged();
		// When timed out the receiver is not re-registered; MainActivity is started with the lock
		// action instead.
		if (isTimedOut()) {
			Intent mainIntent = new Intent(this, MainActivity.class);
			mainIntent.setAction("com.sap.techmon.LOCK_APPLICATION");
			startActivity(mainIntent);
		} else {
			IntentFilter filter = new IntentFilter("com.sap.techmon.LOCK_APPLICATION");
			registerReceiver(mIntentReceiver, filter);
		}
	}

	private boolean isTimedOut() {
		TechnicalMonitoringApp application = (TechnicalMonitoringApp) getApplication();
		// A null crypto object from the password manager is taken to mean the session has expired
		// and the app must be unlocked again.
		return application.getPasswordManager().getCrypto() == null;
	}

	@Override
	public void onBackPressed() {

		finish();

	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	public void displayDialogue(int dialogueID) {

		showDialog(dialogueID);
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		super.onCreateDialog(id);
		// Android caches the dialog per id, so altDiag holds the dialog most recently built by
		// DialogueBuilder.
		altDiag = DialogueBuilder.buildAlertDialogue(this, id);
		return altDiag;
	}

	@Override
	public void processAlertOKDecision() {

		// Both the alert and the progress dialog are closed, so a progress dialog must have been
		// shown before any alert reaches here.
		altDiag.dismiss();
		progDiag.dismiss();
		adapter.notifyDataSetChanged();

	}

	public void lockApplication() {
		ClipboardManager cb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// Clipboard text is wiped only when some is present, before the timer service is stopped
		// and the lock screen opens.
		if (cb.hasText()) {
			cb.setText("");
		}
		SMRequestUtil.getLogger().i("TechnicalMonitoringApp",
				"Locking application");
		Intent timerIntent = new Intent();
		timerIntent.setClass(this, TimerService.class);
		stopService(timerIntent);
		Intent mainIntent = new Intent(this, MainActivity.class);
		mainIntent.setAction("com.sap.techmon.LOCK_APPLICATION");
		startActivity(mainIntent);
	}

	// restarts timer
	@Override
	public void onUserInteraction() {

		super.onUserInteraction();
		// The intent is only created in onCreate, so interactions before that point send nothing.
		if (null != timerServiceIntent) {
			sendBroadcast(timerServiceIntent);
		}
	}
}
