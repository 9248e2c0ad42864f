/*
 * Fills the shared POWLQueryModel from an OData "FavouriteCollection" feed and then opens
 * POWLQueryActivity for a result. updateResponse parses the HTTP stream, and loadFromResources
 * parses a bundled raw resource on a worker thread; both pass the entries to updateResultsInUi.
 * updateResults clears the model and adds one POWLQuery per entry. Each query gets its selected
 * and total system counts and its TechSysListCollection URL. Errors on the network path show
 * DIAG_XML_ERROR through displayDialog.
 */
package com.sap.techmon.response.listeners;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ParseException;
import android.util.Log;

import com.sap.mobile.lib.sdmconnectivity.ISDMRequest;
import com.sap.mobile.lib.sdmparser.ISDMODataEntry;
import com.sap.mobile.lib.sdmparser.ISDMODataLink;
import com.sap.mobile.lib.sdmparser.SDMParser;
import com.sap.mobile.lib.sdmparser.SDMParserException;
import com.sap.techmon.activities.ISystemMonitoringActivity;
import com.sap.techmon.activities.POWLQueryActivity;
import com.sap.techmon.application.R;
import com.sap.techmon.application.TechnicalMonitoringApp;
import com.sap.techmon.dialogues.DialoguesID;
import com.sap.techmon.entities.POWLQuery;
import com.sap.techmon.model.POWLQueryModel;
import com.sap.techmon.util.SMRequestUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

/* Listener used to handle responses of retrieving Query Information,
 * List of Queries from /FavouriteCollection
 */
public class POWLQueryListener extends ResponseListener {

	/**
	 * Tag for android.util.Log output, kept separate from the SDMLogger calls.
	 */
	private String DEBUGTAG = "*****OVERVIEW_LISTENER*****";
	/**
	 * This class's own reference to the constructor's dialog. Inside this class it hides the
	 * inherited field of the same name, so every dismiss here goes through it.
	 */
	private ProgressDialog pgDialogue;
	/**
	 * Used as the Intent context and the UI-thread target; it must implement
	 * ISystemMonitoringActivity for displayDialog's cast.
	 */
	private Activity activity;

	public POWLQueryListener(ProgressDialog dialogue, TechnicalMonitoringApp app, Activity activity) {
		super(dialogue, app);
		// Sets the inherited application field, which the error handlers write to.
		application= app;
		pgDialogue = dialogue;
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.techmon.response.listeners.ResponseListener#startNewActivity()
	 */
	@Override
	protected void startNewActivity() {

		Intent intent = new Intent(activity, POWLQueryActivity.class);
		// Unlike the other listeners, CLEAR_TOP is always set. If a POWLQueryActivity is already
		// in the task, the activities above it are finished.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 1 is what the calling activity's onActivityResult receives when
		// POWLQueryActivity finishes.
		activity.startActivityForResult(intent, 1);
		pgDialogue.dismiss();
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.techmon.response.listeners.ResponseListener#updateResults(java.util.List)
	 */
	@Override
	protected void updateResults(List<ISDMODataEntry> entries) {
		// Creating Query objects from the passed Entry and assigning to
		// the POWLQueryModel

		POWLQueryModel queryModel = POWLQueryModel.getInstance();
		// Clearing first makes each load replace the previous query list; with no entries the
		// model stays empty.
		queryModel.clearModel();

		if (!entries.isEmpty()) {

			for (int i = 0; i < entries.size(); i++) {

				ISDMODataEntry entry = entries.get(i);
				Map<String, String> entryValues = entry.getPropertyValues();

				POWLQuery query = new POWLQuery();
				query.setQueryName(entryValues.get("QueryName"));

				// Both counts must be integer strings. For example, "3" and "12" record a query
				// covering 3 of 12 systems, while a missing value throws NumberFormatException.
				int noOfSelectedSystems= Integer.parseInt(entryValues.get("NoOfSelectedSystems"));
				query.setNoOfSelectedSystems(noOfSelectedSystems);

				int totalNoOfSystems = Integer.parseInt(entryValues.get("TotalNoOfSystems"));
				query.setNoOfsystems(totalNoOfSystems);

				List<ISDMODataLink> links = entry.getRelatedDataLinks();
				for (ISDMODataLink link : links) {
					String targetCollection = link.getTargetCollectionId();
					String URL = link.getUrl();
					// Links without a target collection id are skipped. Only a
					// TechSysListCollection link sets the URL, and a later one overrides an
					// earlier one.
					if (targetCollection != null)
						if(targetCollection.equals("TechSysListCollection")){
							query.setQueryToTechSysURL(URL);
						}
				}

				// Add Query Object to the POWLQueryModel
				queryModel.addQuery(query);					

			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.techmon.response.listeners.ResponseListener#updateResponse(com.sap.mobile.lib.sdmconnectivity.ISDMRequest, org.apache.http.HttpResponse)
	 */
	@Override
	protected void updateResponse(ISDMRequest request, HttpResponse response) {
		try {

			InputStream in = response.getEntity().getContent();

			// Creating SDMParser to parse the Stream Data.
			SDMParser parser = new SDMParser(
					SMRequestUtil.getPreferences(), logger);

			// Only the stream object's string form is logged; the body stays unread, so the parser
			// receives all of it.
			logger.i("TechnicalMonitoringApp", "POWLQueryListener Response: "+ in.toString());

			List<ISDMODataEntry> entries = parser
					.parseSDMODataEntriesXML(in, "FavouriteCollection",
							SMRequestUtil.getSchema());

			logger.d("TechnicalMonitoringApp",
					"POWLQueryListener entries size:" + entries.size());
			Log.d(DEBUGTAG, "entries size:" + entries.size());

			updateResultsInUi(entries);// Updates the UI and displays the fetched data.
		} catch (SDMParserException e) {
			// As in every handler below, the error is logged and appended to exceptionMessage. The
			// progress dialog is closed and DIAG_XML_ERROR is shown.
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

	@Override
	protected void displayDialog(final int dialogueID) {
		// Posted with runOnUiThread because dialogs must be shown on the UI thread.
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				((ISystemMonitoringActivity) activity).displayDialogue(dialogueID);
			}
		});

	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.techmon.response.listeners.ResponseListener#loadFromResources()
	 */
	@Override
	public void loadFromResources() {
		Thread thread = new Thread() {

			public void run() {
				try {
					SDMParser parser = new SDMParser(SMRequestUtil.getPreferences(), logger);

					List<ISDMODataEntry> entries = parser.parseSDMODataEntriesXML(activity.
							getResources().openRawResource(R.raw.sample_data_powl_queries),
							"FavouriteCollection", SMRequestUtil.getSchema());
					logger.i("TechnicalMonitoringApp", "entries size:"+entries.size());

					updateResultsInUi(entries);           

				} catch (SDMParserException ex) {
					// On this path, parse errors are only logged; unlike updateResponse, no error
					// dialog is shown.
					logger.e("TechnicalMonitoringApp", ex.getMessage());
				} catch (ParseException ex) {
					logger.e("TechnicalMonitoringApp", ex.getMessage());
				}			    
			};

		};
		thread.start();
	}

}
