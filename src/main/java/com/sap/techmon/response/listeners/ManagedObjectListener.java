/*
 * Turns an OData "EventCollection" feed into Event objects, and startNewActivity opens
 * EventExpandableActivity. updateResponse reads the HTTP body as a stream, parses it with
 * SDMParser and passes the entries to updateResultsInUi. loadFromResources does the same from a
 * bundled raw resource on a worker thread. updateResults builds one Event per entry, files it
 * under its category code and copies its metric and alert link URLs. Error paths show a dialog
 * through displayDialog, which posts to the stored activity's UI thread.
 */
package com.sap.techmon.response.listeners;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ParseException;

import com.sap.mobile.lib.sdmconnectivity.ISDMRequest;
import com.sap.mobile.lib.sdmparser.ISDMODataEntry;
import com.sap.mobile.lib.sdmparser.ISDMODataLink;
import com.sap.mobile.lib.sdmparser.SDMParser;
import com.sap.mobile.lib.sdmparser.SDMParserException;
import com.sap.mobile.lib.supportability.SDMLogger;
import com.sap.techmon.activities.EventExpandableActivity;
import com.sap.techmon.activities.ISystemMonitoringActivity;
import com.sap.techmon.application.R;
import com.sap.techmon.application.TechnicalMonitoringApp;
import com.sap.techmon.dialogues.DialoguesID;
import com.sap.techmon.entities.Event;
import com.sap.techmon.model.EventModel;
import com.sap.techmon.util.SMRequestUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

/* Listener used to handle responses when retrieving ManagedObject information,
 * List of Events parsed from the EventCollection
 */
public class ManagedObjectListener extends ResponseListener {

	SDMLogger logger = SMRequestUtil.getLogger();
	/**
	 * Serves as the Context for the Intent and as the UI-thread target; it must implement
	 * ISystemMonitoringActivity or the cast in displayDialog throws ClassCastException.
	 */
	Activity tsdActivity;

	public ManagedObjectListener(ProgressDialog dialogue,
			TechnicalMonitoringApp app, Activity activity) {
		super(dialogue, app);
		tsdActivity = activity;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.techmon.response.listeners.ResponseListener#displayDialog(int)
	 */
	@Override
	protected void displayDialog(final int dialogueID) {
		// displayDialog is also called from the worker thread in loadFromResources, so the call is
		// posted with runOnUiThread; dialogueID is final so the Runnable can capture it.
		tsdActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				((ISystemMonitoringActivity) tsdActivity).displayDialogue(dialogueID);
			}
		});

	}

	/* (non-Javadoc)
	 * @see com.sap.techmon.response.listeners.ResponseListener#startNewActivity()
	 */
	@Override
	protected void startNewActivity() {

		Intent intent = new Intent(tsdActivity, EventExpandableActivity.class);
		// When the caller is already an EventExpandableActivity, FLAG_ACTIVITY_CLEAR_TOP returns
		// to the instance in the task and finishes the activities above it, instead of stacking
		// another copy.
		if(tsdActivity instanceof EventExpandableActivity){
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		tsdActivity.startActivity(intent);
		// The progress dialog is closed only after the new activity has been requested.
		pgDialogue.dismiss();
	}	

	/* (non-Javadoc)
	 * @see com.sap.techmon.response.listeners.ResponseListener#updateResponse(com.sap.mobile.lib.sdmconnectivity.ISDMRequest, org.apache.http.HttpResponse)
	 */
	@Override
	protected void updateResponse(ISDMRequest request, HttpResponse response) {
		String respBody = "";
		try {

			InputStream in = response.getEntity().getContent();
			SDMParser parser = new SDMParser(SMRequestUtil.getPreferences(), logger);
			logger.i("TechnicalMonitoringApp", "ManagedObjectListener Response: "+ respBody);
			// Only entries of the "EventCollection" feed are extracted, checked against the schema
			// from SMRequestUtil.
			List<ISDMODataEntry> entries = parser.parseSDMODataEntriesXML(
					in, "EventCollection", SMRequestUtil.getSchema());
			logger.i("TechnicalMonitoringApp", 
					"ManagedObjectListener entries size:" + entries.size());

			updateResultsInUi(entries);

		} catch (SDMParserException e) {
			// The four handlers behave the same way. Each logs the error, appends its message to
			// the app-wide exceptionMessage buffer, closes the progress dialog and then shows
			// DIAG_XML_ERROR.
			logger.e("TechnicalMonitoringApp", e.getMessage());
			application.exceptionMessage.append(e.getMessage());
			pgDialogue.dismiss();
			dialogueID = DialoguesID.DIAG_XML_ERROR;
			displayDialog(dialogueID);
		} catch (ParseException e) {			
			logger.e("TechnicalMonitoringApp", e.getMessage());
			application.exceptionMessage.append(e.getMessage());
			pgDialogue.dismiss();
			dialogueID = DialoguesID.DIAG_XML_ERROR;
			displayDialog(dialogueID);
		} catch (IOException e) {
			logger.e("TechnicalMonitoringApp", e.getMessage());
			application.exceptionMessage.append(e.getMessage());
			pgDialogue.dismiss();
			dialogueID = DialoguesID.DIAG_XML_ERROR;
			displayDialog(dialogueID);
		}catch (Exception e) {
			logger.e("TechnicalMonitoringApp", e.getMessage());
			application.exceptionMessage.append(e.getMessage());
			pgDialogue.dismiss();
			dialogueID = DialoguesID.DIAG_XML_ERROR;
			displayDialog(dialogueID);
		}		    
	}

	/* (non-Javadoc)
	 * @see com.sap.techmon.response.listeners.ResponseListener#updateResults(java.util.List)
	 */
	@Override
	protected void updateResults(List<ISDMODataEntry> entries) {

		EventModel model = new EventModel();

		// Creating Event object

		for (int i = 0; i < entries.size(); i++) {
			ISDMODataEntry entry = entries.get(i);
			Map<String, String> entryValues = entry.getPropertyValues();

			// categoryCode chooses the group the Event is added under, while categoryText is
			// stored on the Event itself.
			String groupType = entryValues.get("categoryCode");

			Event mEvent = new Event();
			mEvent.setCategory(entryValues.get("categoryText"));
			mEvent.setEventName(entryValues.get("eventName"));
			// Integer.parseInt needs a whole number: "2" gives 2, but a missing or empty status
			// throws NumberFormatException.
			mEvent.setEventStatus(Integer.parseInt(entryValues.get("status")));
			// Boolean.parseBoolean gives true only for "true" in any letter case; null, "yes" or
			// "1" all give false.
			mEvent.setHasAlert(Boolean.parseBoolean(entryValues.get("hasAlert")));

			List<ISDMODataLink> links = entry.getRelatedDataLinks();
			
			// Links are matched on their target collection id; if two links name the same
			// collection, the later URL replaces the earlier one.
			for (ISDMODataLink link : links) {
				String targetCollection = link.getTargetCollectionId();
				String URL = link.getUrl();
				if (targetCollection.equals("MetricCollection")) {					
					mEvent.setEvtToMetricsURL(URL);
				}
				if (targetCollection.equals("AlertDetailCollection")) {
					mEvent.setEvtToAlertDetailsURL(URL);
				}
				if (targetCollection.equals("AlertHeaderCollection")) {
					mEvent.setEvtToAlertHeaderURL(URL);
				}
			}
			model.addEvent(groupType, mEvent);
		}
	}

	/*
	 * Load data from embedded resources. 
	 */
	@Override
	public void loadFromResources() {
		Thread thread = new Thread() {

			public void run() {
				try {
					SDMParser parser = new SDMParser(SMRequestUtil.getPreferences(), logger);
					List<ISDMODataEntry> entries = parser
							.parseSDMODataEntriesXML(tsdActivity.getResources()
									.openRawResource(R.raw.sample_data_events),
									"EventCollection", SMRequestUtil.getSchema());

					updateResultsInUi(entries);           
				} catch (SDMParserException ex) {
					// Failures in the bundled data show DIAG_PARSE_ERROR rather than
					// DIAG_XML_ERROR and add nothing to exceptionMessage; other exception types
					// are not caught and end the thread.
					dialogueID = DialoguesID.DIAG_PARSE_ERROR;
					displayDialog(dialogueID);
					logger.e("TechnicalMonitoringApp", ex.getMessage());
				} catch (ParseException ex) {
					dialogueID = DialoguesID.DIAG_PARSE_ERROR;
					displayDialog(dialogueID);			
					logger.e("TechnicalMonitoringApp", ex.getMessage());
				}			    
			};

		};
		thread.start();
	}

}
